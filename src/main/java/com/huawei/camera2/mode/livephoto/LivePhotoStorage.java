/*
 * Pairs each live-photo capture's preprocessed JPEG with the MP4 clip recorded for it and writes
 * both as one file. createSaveImageInfo queues a JpegData task keyed by title and starts a
 * timeout. onJpegPreprocessed fills the task's bytes, and onFinish fills its MP4 path, start and
 * duration; whichever arrives second lets combineFile proceed. combineFile writes the JPEG to a
 * .tmp file, appends the MP4 and two 20-character trailers, renames the file, records it in the
 * media store and drops the task. The task list is shared by all callbacks under mLock, and
 * timeouts and deactivation prune tasks that never progressed.
 */
package com.huawei.camera2.mode.livephoto;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUri;
import com.huawei.camera2.storageservice.UriPrepareThreadFactory;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileInputStream;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives preprocessed JPEGs through the barrier callback and expired titles through the timeout
 * detector callback, matching both to queued tasks by title.
 */
class LivePhotoStorage extends JpegPreprocessBarrierService.JpegPreprocessBarrierCallback
        implements ITaskTimeOutDetectorCallback<String> {
    private TaskTimeOutDetector mTaskTimeOutDetector;
    /**
     * Pending captures in creation order; every read or write happens under mLock, and lookups
     * scan linearly and take the first match.
     */
    private List<JpegData> mDataTaskList = new ArrayList<JpegData>();
    private final Object mLock = new Object();
    private StorageService mStorageService;
    /**
     * Handed to the timeout detector for every task created by createSaveImageInfo.
     */
    private int JEPG_TIMEOUT = 60000;
    private Context mContext;

    LivePhotoStorage(Context context, PlatformService platformService) {
        this.mContext = context;
        this.mTaskTimeOutDetector = new TaskTimeOutDetector(this);
        this.mStorageService = platformService.getService(StorageService.class);
    }

    int getTasksSize() {
        int size;
        synchronized (this.mLock) {
            size = this.mDataTaskList.size();
            Log.i("LVP-LivePhotoStorage", "isCaptureAvailable lps task size : " + size);
        }
        return size;
    }

    /**
     * The task starts in state 0 (preparing) with no data or MP4; a duplicate title adds a second
     * entry, but title lookups always stop at the first.
     */
    void createSaveImageInfo(String title) {
        Log.i("LVP-LivePhotoStorage", "createSaveImageInfo : " + title);
        JpegData jd = new JpegData();
        jd.title = title;
        synchronized (this.mLock) {
            this.mDataTaskList.add(jd);
        }
        this.mTaskTimeOutDetector.addTaskDetect(title, this.JEPG_TIMEOUT);
    }

    /**
     * Moves only the first task with this title to state 1, which hides it from
     * getFirstPreparingTaskTitle and from clearPreparingWhenDeactive; an unknown title changes
     * nothing.
     */
    public void setEncodingTaskState(String title) {
        synchronized (this.mLock) {
            int size = this.mDataTaskList.size();
            for (int i = 0; i < size; i++) {
                JpegData jd = this.mDataTaskList.get(i);
                if (jd.title.equals(title)) {
                    Log.i("LVP-LivePhotoStorage", "start for encoding : " + title);
                    jd.mTaskState = 1;
                    return;
                }
            }
        }
    }

    /**
     * Returns the oldest task still in state 0, or null when every task has moved on or the list
     * is empty.
     */
    public String getFirstPreparingTaskTitle() {
        synchronized (this.mLock) {
            int size = this.mDataTaskList.size();
            for (int i = 0; i < size; i++) {
                JpegData jd = this.mDataTaskList.get(i);
                Log.i("LVP-LivePhotoStorage", "getFirstPreparingTaskTitle all : " + jd.title);
                if (jd.mTaskState == 0) {
                    String taskTitle = jd.title;
                    return taskTitle;
                }
            }
            return null;
        }
    }

    /**
     * Returns true only when a task was matched. It then stores frame number and size, tries to
     * combine (which just waits if the MP4 has not arrived) and cancels that title's timeout.
     */
    @Override
    public boolean onJpegPreprocessed(byte[] data, int width, int height, String name, int framcNum) {
        boolean isHandled = false;
        JpegData jd = processData(data, name);
        if (jd != null) {
            Log.i("LVP-LivePhotoStorage", "onJpegPreprocessed : " + name);
            jd.mFrameNum = framcNum;
            jd.width = width;
            jd.height = height;
            combineFile(jd);
            this.mTaskTimeOutDetector.removeTaskDetect(jd.title);
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * A name that yields a quick-thumbnail title is matched exactly; otherwise the bytes go to the
     * oldest task still without data.
     */
    private JpegData processData(byte[] data, String name) {
        String title = FrameNumberUtil.getQuickThumbnailFileTitle(name);
        if (TextUtils.isEmpty(title)) {
            return getJpegDataBySequence(data);
        }
        return getJpegDataByTitle(data, name, title);
    }

    /**
     * A prepared URI supplies uri, location and save path; without one, the location is read from
     * the JPEG's EXIF. The save path falls back from the prepared path to camera storage, then to
     * the quick-thumbnail internal path.
     */
    private void getUriData(JpegData jd) {
        Location location = null;
        Log.i("LVP-LivePhotoStorage", "getUriData : " + jd.title);
        StorageUri storageUri = UriPrepareThreadFactory.instance(jd.name).getUri(false, jd.title);
        if (storageUri == null || storageUri.getUri() == null) {
            location = CameraUtil.getExifLocation(jd.data);
            Log.d("LVP-LivePhotoStorage", "location is null, so read from jpeg success? " + (location != null));
        } else {
            Uri uri = storageUri.getUri();
            location = storageUri.getLocation();
            Log.d("LVP-LivePhotoStorage", "[Background Storage] update image ");
            Log.d("LVP-LivePhotoStorage", "updateImage: " + uri);
            jd.uri = uri;
            jd.mSavePath = storageUri.getSavePath();
        }
        if (location != null) {
            jd.location = new Location(location);
        }
        if (StringUtil.isEmptyString(jd.mSavePath)) {
            jd.mSavePath = getLivePhotoDirectory(this.mStorageService);
        }
        if (StringUtil.isEmptyString(jd.mSavePath)) {
            jd.mSavePath = StorageQuickThumbnailManager.getInstance().getInternalPath();
        }
    }

    /**
     * Attaches data and name to the first task with this title; returns null when none matches.
     */
    private JpegData getJpegDataByTitle(byte[] data, String name, String title) {
        JpegData rst = null;
        synchronized (this.mLock) {
            if (this.mDataTaskList.size() == 0) {
                return null;
            }
            int sizeValue = this.mDataTaskList.size();
            for (int i = 0; i < sizeValue; i++) {
                if (this.mDataTaskList.get(i).title.equals(title)) {
                    Log.i("LVP-LivePhotoStorage", "onJpegPreprocessed find empty data in task list, choose it : " + title);
                    rst = this.mDataTaskList.get(i);
                    rst.data = data;
                    rst.name = name;
                    break;
                }
            }
            return rst;
        }
    }

    /**
     * Only data is set here, so the chosen task keeps a null name when it reaches getUriData.
     */
    private JpegData getJpegDataBySequence(byte[] data) {
        JpegData rst = null;
        synchronized (this.mLock) {
            if (this.mDataTaskList.size() == 0) {
                return null;
            }
            int sizeValue = this.mDataTaskList.size();
            for (int i = 0; i < sizeValue; i++) {
                if (this.mDataTaskList.get(i).data == null) {
                    Log.i("LVP-LivePhotoStorage", "onJpegPreprocessed find empty data in task list, choose it : " + this.mDataTaskList.get(i).title);
                    rst = this.mDataTaskList.get(i);
                    rst.data = data;
                    break;
                }
            }
            return rst;
        }
    }

    /**
     * The check and the combining flag are set together under the lock, so when the JPEG and MP4
     * callbacks race only one of them goes on to write the file.
     */
    private boolean combineFile(JpegData jd) {
        synchronized (this.mLock) {
            if (jd.data == null || jd.mp4Path == null || jd.combining) {
                Log.i("LVP-LivePhotoStorage", "jpeg is not coming, or mp4 is not ready, just return and wait");
                return false;
            }
            jd.combining = true;
        }
        getUriData(jd);
        // Without any save path the task is dropped and nothing is written.
        if (StringUtil.isEmptyString(jd.mSavePath)) {
            synchronized (this.mLock) {
                Log.i("LVP-LivePhotoStorage", "combineFile fail, mSavePath isEmptyString" + jd.title);
                this.mDataTaskList.remove(jd);
                return false;
            }
        }
        // mSavePath is used as a plain prefix, with no separator added before the title.
        String path = jd.mSavePath + jd.title + ".jpg";
        Log.i("LVP-LivePhotoStorage", "combineFile process : " + jd.title);
        // Writing to a .tmp name and renaming afterwards means the final .jpg name appears only
        // once the MP4 has been appended.
        String filename = path + ".tmp";
        int totalLen = jd.data.length;
        FileUtil.writeFileWithCheck(jd.data, filename, 1);
        // Example: a 3,000,000-byte JPEG plus a 2,000,000-byte MP4 makes copyMp4 return 2,000,040
        // (MP4 plus 40 trailer bytes), so totalLen is 5,000,040.
        totalLen = (int) (((long) totalLen) + copyMp4(jd, filename, jd.mp4Path));
        FileUtil.rename(filename, path);
        boolean combineSuccess;
        // A failed copy returns 0, leaving totalLen equal to the JPEG length; that case or a
        // non-positive duration saves the file with special type 0 instead of 50.
        if (totalLen <= jd.data.length || jd.duration <= 0) {
            combineSuccess = false;
        } else {
            combineSuccess = true;
        }
        Log.i("LVP-LivePhotoStorage", "combineFile combineSuccess : " + combineSuccess);
        FrameNumberUtil.processJpegFrameNum(jd.mFrameNum, jd.title);
        // Without a prepared URI a new media store record is inserted with the current time;
        // otherwise the existing URI is updated in place.
        if (jd.uri == null) {
            Storage.addImageToMediaStore(new SaveRequest.ImageSaveRequest(jd.mFrameNum)
                    .setCr(AppUtil.getApplicationContext().getContentResolver()).setTitle(jd.title)
                    .setDate(System.currentTimeMillis()).setLocation(jd.location).setOrientation(0)
                    .setJpegLength(totalLen).setSavePath(path).setWidth(jd.width).setHeight(jd.height)
                    .setSpecialFileType(combineSuccess ? 50 : 0).setCaptureModeType(CaptureModeType.TYPE_NORMAL), 0, false);
        } else {
            Storage.updateUri(new SaveRequest.ImageSaveRequest(jd.mFrameNum)
                    .setCr(AppUtil.getApplicationContext().getContentResolver()).setTitle(jd.title).setOrientation(0)
                    .setJpegLength(totalLen).setLocation(jd.location).setWidth(jd.width).setHeight(jd.height)
                    .setSavePath(path).setSpecialFileType(combineSuccess ? 50 : 0)
                    .setCaptureModeType(CaptureModeType.TYPE_NORMAL), jd.uri);
        }
        this.mStorageService.updateStorageSpace(null);
        // The task is removed whether or not the MP4 was merged.
        synchronized (this.mLock) {
            Log.i("LVP-LivePhotoStorage", "combineFile finish, remove it : " + jd.title);
            this.mDataTaskList.remove(jd);
        }
        return true;
    }

    /**
     * An empty name does nothing. Otherwise the first matching task moves to state 2, and unless
     * mute is supported the shutter sound may play.
     */
    public void onDataCollectionFinish(String nameString) {
        if (!StringUtil.isEmptyString(nameString)) {
            synchronized (this.mLock) {
                int sizeValue = this.mDataTaskList.size();
                for (int i = 0; i < sizeValue; i++) {
                    JpegData jd = this.mDataTaskList.get(i);
                    if (nameString.equals(jd.title)) {
                        Log.i("LVP-LivePhotoStorage", "onDataCollectionFinish find title = " + nameString);
                        jd.mTaskState = 2;
                        break;
                    }
                }
            }
            if (!CustomConfigurationUtil.isMuteSupported(this.mContext)) {
                playSound();
            }
        }
    }

    /**
     * Plays sound 5 only when no remaining task is below state 2; an empty list also counts as all
     * finished.
     */
    private void playSound() {
        boolean allEncoderFinished = true;
        synchronized (this.mLock) {
            int sizeValue = this.mDataTaskList.size();
            for (int i = 0; i < sizeValue; i++) {
                JpegData jd = this.mDataTaskList.get(i);
                if (jd.mTaskState < 2) {
                    Log.e("LVP-LivePhotoStorage", "Encode not Finished, title = " + jd.title);
                    allEncoderFinished = false;
                    break;
                }
            }
        }
        if (allEncoderFinished) {
            SoundUtil.playSound(this.mContext, 5);
        }
    }

    /**
     * The MP4 path is dir + "/" + title with no extension added. If the JPEG has not arrived yet,
     * combineFile returns early and onJpegPreprocessed finishes the work later.
     */
    public void onFinish(String dir, String title, long start, long duration) {
        JpegData rst = null;
        Log.i("LVP-LivePhotoStorage", "onFinish begin: " + title + ", start : " + start + ", duration : " + duration);
        synchronized (this.mLock) {
            int sizeValue = this.mDataTaskList.size();
            for (int i = 0; i < sizeValue; i++) {
                if (title.equals(this.mDataTaskList.get(i).title)) {
                    Log.i("LVP-LivePhotoStorage", "onFinish find empty data in task list, choose it");
                    rst = this.mDataTaskList.get(i);
                    rst.mp4Path = dir + "/" + title;
                    rst.start = start;
                    rst.duration = duration;
                    rst.mTaskState = 3;
                    break;
                }
            }
        }
        if (rst == null) {
            Log.w("LVP-LivePhotoStorage", "onFinish jd == null, there must be wrong");
        } else {
            combineFile(rst);
            Log.i("LVP-LivePhotoStorage", "onFinish end: " + title);
        }
    }

    /**
     * Drops the task only if it has no JPEG data yet, then records the event.
     */
    public void onEncoderTimeOut(String name) {
        Log.i("LVP-LivePhotoStorage", "onEncoderTimeOut : " + name);
        removeTask(name);
        saveRadarWithLog("LivePhoto capture onEncoderTimeOut : " + name);
    }

    // Appends the mp4 file plus a time and length trailer to the jpeg file, then deletes the mp4 file.
    private static long copyMp4(JpegData jd, String jpgFile, String mp4File) {
        // This early return happens before the try block, so the MP4 file is left in place.
        if (StringUtil.isEmptyString(jpgFile)) {
            Log.e("LVP-LivePhotoStorage", "cannot copy voice file because of the jpeg path is null");
            return 0;
        }
        DataOutputStream dataOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        File fileMp4 = new File(mp4File);
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(mp4File));
            // Opened in append mode so the MP4 lands after the JPEG bytes already in the file.
            dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(jpgFile, true)));
            byte[] buffer = new byte[1048576];
            while (true) {
                int total = bufferedInputStream.read(buffer);
                if (-1 == total) {
                    break;
                }
                dataOutputStream.write(buffer, 0, total);
            }
            // The time trailer comes before the length tag; each is padded to 20 characters but is
            // not cut if the numbers are longer.
            dataOutputStream.write(getTIME(jd).getBytes("utf-8"));
            dataOutputStream.write(getTAG(fileMp4.length()).getBytes("utf-8"));
            dataOutputStream.flush();
            // size() counts only bytes written through this stream, that is MP4 plus trailers, not
            // the JPEG already in the file.
            return (long) dataOutputStream.size();
        } catch (IOException e) {
            Log.w("LVP-LivePhotoStorage", "Failed to copyMp4", e);
            return 0;
        } catch (Exception e) {
            Log.w("LVP-LivePhotoStorage", "Fail copyMp4", e);
            return 0;
        } finally {
            FileUtil.closeSilently(bufferedInputStream);
            FileUtil.closeSilently(dataOutputStream);
            // Runs on success and on every exception, so the source MP4 is removed either way.
            if (!fileMp4.delete()) {
                Log.w("LVP-LivePhotoStorage", "Fail delete mp4 file");
            }
        }
    }

    /**
     * Example: start 1000 and duration 3000 give "1000:3000", which is 9 characters followed by 11
     * spaces.
     */
    private static String getTIME(JpegData jd) {
        StringBuffer mp4Length = new StringBuffer(20);
        Log.i("LVP-LivePhotoStorage", "getTIME start =  " + jd.start + ", duration = " + jd.duration);
        mp4Length.append(Long.toString(jd.start));
        mp4Length.append(":");
        mp4Length.append(Long.toString(jd.duration));
        int leftLen = 20 - mp4Length.length();
        for (int i = 0; i < leftLen; i++) {
            mp4Length.append(' ');
        }
        return mp4Length.toString();
    }

    /**
     * Example: a 2048-byte MP4 gives "LIVE_2048", which is 9 characters followed by 11 spaces.
     */
    private static String getTAG(long fileSize) {
        String videoLength = "LIVE_" + Long.toString(fileSize);
        StringBuffer tag = new StringBuffer(20);
        tag.append(videoLength);
        int leftLen = 20 - tag.length();
        for (int i = 0; i < leftLen; i++) {
            tag.append(' ');
        }
        return tag.toString();
    }

    /**
     * Uses the preferred camera storage path, or the internal path when the preferred one is null.
     */
    private String getLivePhotoDirectory(StorageService storageService) {
        String directory = storageService.getCameraPreferStoragePath();
        if (directory == null) {
            Log.d("LVP-LivePhotoStorage", "save image,storage prefer path is null");
            return storageService.getCameraInternalStoragePath();
        }
        return directory;
    }

    /**
     * Removes only a task still lacking JPEG data; once the bytes have arrived the task stays so
     * the combine can complete.
     */
    public void removeTask(String name) {
        synchronized (this.mLock) {
            int sizeValue = this.mDataTaskList.size();
            JpegData rst = null;
            for (int i = 0; i < sizeValue; i++) {
                JpegData jd = this.mDataTaskList.get(i);
                if (jd.title.equals(name) && jd.data == null) {
                    rst = jd;
                    break;
                }
            }
            if (rst != null) {
                Log.w("LVP-LivePhotoStorage", "removeTask : " + rst.title);
                this.mDataTaskList.remove(rst);
            }
        }
    }

    /**
     * Same cleanup as onEncoderTimeOut, logged with different text.
     */
    @Override
    public void onTimeOut(String name) {
        Log.w("LVP-LivePhotoStorage", "onTimeOut : " + name);
        removeTask(name);
        saveRadarWithLog("LivePhoto capture Jpeg onTimeOut : " + name);
    }

    private void saveRadarWithLog(String exception) {
        CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2007", 65, exception);
    }

    /**
     * Drops only state-0 tasks; removing through the iterator keeps the traversal valid while the
     * list shrinks.
     */
    public void clearPreparingWhenDeactive() {
        synchronized (this.mLock) {
            Log.i("LVP-LivePhotoStorage", "clearPreparingWhenDeactive begin : " + this.mDataTaskList.size());
            Iterator<JpegData> iter = this.mDataTaskList.iterator();
            while (iter.hasNext()) {
                JpegData jd = iter.next();
                if (jd.mTaskState == 0) {
                    Log.i("LVP-LivePhotoStorage", "clearPreparingWhenDeactive needDelete : " + jd.title);
                    iter.remove();
                }
            }
            Log.i("LVP-LivePhotoStorage", "clearPreparingWhenDeactive end : " + this.mDataTaskList.size());
        }
    }

    /**
     * One pending capture: filled from createSaveImageInfo, onJpegPreprocessed, onFinish and
     * getUriData, then consumed by combineFile.
     */
    static class JpegData {
        public long duration;
        int height;
        int mFrameNum;
        public long start;
        int width;
        String name = null;
        String title = null;
        byte[] data = null;
        Location location = null;
        Uri uri = null;
        String mp4Path = null;
        String mSavePath = null;
        /**
         * Set once combining begins so a later callback for the same task returns early.
         */
        boolean combining = false;
        // 0: preparing, 1: encoding, 2: data collected, 3: mp4 finished
        public int mTaskState = 0;
    }
}
