/*
 * Keeps a bounded list of recent timestamped key messages for radar reports and renders the
 * matching ones into a size-limited text block. appendMsg adds each message at the front and drops
 * the oldest once 200 are held. dumpMsgBuffer walks the list newest first and picks messages with
 * the requested bug type and scene, plus every common-type message. Both methods lock the list
 * itself, and dumping removes nothing.
 */
package com.huawei.camera2.utils.radar;

import java.util.Calendar;
import java.util.LinkedList;

public class CameraBusinessRadarMsgBuffer {

    public static final int CAMERA_MSG_COUNT_MAX = 200;
    public static final int CAMERA_MSG_BUFFER_LENGTH_MAX = 512;
    private static final String STRING_COLON = ":";
    private final LinkedList<CameraBusinessRadarMsg> mMsgList = new LinkedList<>();

    /**
     * Hour, minute and second without zero padding, so 09:05:03 becomes 9:5:3; this prefixes every
     * buffered message.
     */
    public static String getLightTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY) + STRING_COLON
                + calendar.get(Calendar.MINUTE) + STRING_COLON
                + calendar.get(Calendar.SECOND);
    }

    public static String getTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH is zero-based
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
                + " " + calendar.get(Calendar.HOUR_OF_DAY) + STRING_COLON + calendar.get(Calendar.MINUTE) + STRING_COLON
                + calendar.get(Calendar.SECOND);
    }

    public void appendMsg(String bugType, String radarSceneID, String key) {
        if (bugType == null || radarSceneID == null || key == null) {
            return;
        }

        synchronized (mMsgList) {
            int msgCount = mMsgList.size();
            // Checking before insertion keeps the size at most 200: the 201st message evicts the
            // oldest one at the tail.
            if (msgCount >= CAMERA_MSG_COUNT_MAX) {
                mMsgList.removeLast();
            }
            mMsgList.addFirst(new CameraBusinessRadarMsg(bugType, radarSceneID, key));
        }
    }

    public String dumpMsgBuffer(String bugType, String radarSceneID, String head) {
        if (bugType == null || radarSceneID == null) {
            // When bugType or radarSceneID is null, head comes back unchanged, without a timestamp
            // or any buffered messages.
            return head;
        }

        StringBuilder result = new StringBuilder(CAMERA_MSG_BUFFER_LENGTH_MAX);
        result.append(getTimeStamp());
        result.append(":");
        result.append(head);
        result.append(System.lineSeparator());
        synchronized (mMsgList) {
            for(CameraBusinessRadarMsg item : mMsgList) {
                if ((!bugType.equals(item.getBugType()) || !radarSceneID.equals(item.getSceneId())) &&
                        !CameraBusinessRadar.CAMERA_BUG_TYPE_COMMON.equals(item.getBugType())) {
                    continue;
                }

                String msg = item.getMsg();
                if (msg == null) {
                    continue;
                }

                // The limit counts the message but not its line separator. The first message that
                // would reach 512 characters ends the dump, so smaller older messages after it are
                // never tried, and the header line itself is never trimmed.
                if (result.length() + msg.length() < CAMERA_MSG_BUFFER_LENGTH_MAX) {
                    result.append(msg);
                    result.append(System.lineSeparator());
                } else {
                    break;
                }
            }
        }

        return result.toString();
    }

    public static class CameraBusinessRadarMsg {
        private String bugType;
        private String message;
        private String sceneId;

        public CameraBusinessRadarMsg(String bugType,String sceneId,String msg){
            message = getLightTimeStamp() + STRING_COLON + msg;
            this.bugType = bugType;
            this.sceneId = sceneId;
        }

        public String getBugType(){
            return this.bugType;
        }

        public String getSceneId() { return this.sceneId; }

        public String getMsg(){
            return this.message;
        }
    }

}
