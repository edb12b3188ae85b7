/*
 * Static helpers for the tracking UI. They give preview sizes and centre from the screen width and
 * a settable aspect ratio, swapping width and height when the main view is rotated 90°
 * anticlockwise. They also test whether two rects overlap by more than half of the smaller one.
 * report() sends tele-tracking statistics and keeps a static loss timestamp between calls, so that
 * a later recovery can report how long tracking was lost.
 */
package com.huawei.camera2.function.aitrackingservice.model;

import android.graphics.Rect;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

public class Utils {
    private static final String TAG = "MelteZoService_Util";
    /**
     * Shared by all callers and changed only by setPreviewRatio, which affects every later size
     * calculation.
     */
    private static float previewRatio = (float) 16 / 9;
    private static final int SCREEN_WIDTH = 1080;
    private static final int SCREEN_HEIGHT = 1920;

    private static final float HALF = 0.5f;

    private static Long lostTime;

    /**
     * Always half the screen width, whatever the rotation.
     */
    public static int getPreviewCenterX() {
        return AppUtil.getScreenWidth()/2;
    }

    public static int getPreviewCenterY() {
        return (int) ((LandscapeUtil.isMainViewRotate90Acw() ? getPreviewWidth() : getPreviewHeight()) / 2);
    }

    /**
     * With a screen width of 1080 and a 16/9 ratio, the height is 1920 in portrait; when rotated
     * it is 1080 and the width is 1920.
     */
    public static float getPreviewHeight() {
        if(LandscapeUtil.isMainViewRotate90Acw()) {
            return AppUtil.getScreenWidth();
        }
        return (float) AppUtil.getScreenWidth() * previewRatio;
    }

    public static float getPreviewWidth() {
        if(LandscapeUtil.isMainViewRotate90Acw()) {
            return (float) AppUtil.getScreenWidth() * previewRatio;
        }
        return AppUtil.getScreenWidth();
    }

    /**
     * @return if the sqare View have overlap
     */
    public static boolean isOverLap(final Rect movingRect, final Rect targetRect) {
        // A missing rect counts as overlapping.
        if (movingRect == null || targetRect == null) {
            return true;
        }
        int sOne = movingRect.width() * movingRect.height();
        int sTwo = targetRect.width() * targetRect.height();
        int lx = Math.max(movingRect.left, targetRect.left);
        int ly = Math.max(movingRect.top, targetRect.top);
        int rx = Math.min(movingRect.right, targetRect.right);
        int ry = Math.min(movingRect.bottom, targetRect.bottom);
        int sOverLap = 0;

        // Example: two 100x100 rects 60 px apart horizontally share 40x100=4000, which is not
        // above half of 10000 (5000), so the result is false.
        if (!((lx >= rx) || (ly >= ry))) {
            sOverLap = (rx - lx) * (ry - ly);
            Log.debug(TAG, "over lap size = " + sOverLap + " size = " + Math.min(sOne, sTwo) * 0.5f);
            return sOverLap > Math.min(sOne, sTwo) * 0.5f;
        } else {
            return false;
        }
    }

    public static void report(int status, int reason) {
        // Status 4 stores the loss time and reports a close. Status 1 with reason 2 clears it and
        // reports a success. Status 1 with reason 4 reports the milliseconds since that loss.
        // Status 2 clears it and reports an entry only for reason 3 or 0. Any other status just
        // clears it.
        switch (status) {
            case 1:
                if (reason == 2) {
                    lostTime = null;
                    ReporterWrap.reportTeleTrackingSuccess(reason, status);
                }

                if (reason == 4 && lostTime != null) {
                    // lostTime is set only by status 4; without it there is no back time to report.
                    ReporterWrap.reportTeleTrackingBackTime(reason, status, System.currentTimeMillis() - lostTime);
                }
                break;

            case 2:
                lostTime = null;
                if (reason == 3 || reason == 0) {
                    ReporterWrap.reportTeleTrackingEntry(reason, status);
                }
                break;
            case 4:
                lostTime = System.currentTimeMillis();
                ReporterWrap.reportTeleTrackingClose(reason, status);
                break;
            default:
                lostTime = null;
        }
    }

    public static void setPreviewRatio(float targetRatio) {
        previewRatio = targetRatio;
    }
}
