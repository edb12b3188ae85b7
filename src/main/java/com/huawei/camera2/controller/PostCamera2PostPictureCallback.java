/*
 * Receives finished pictures from the post-processing camera service as a Bundle, checks them and
 * hands them to storage. onPictureTaken drops a picture in four cases: a user switch has left the
 * current user different from the process user, the status or data fails isDataValid, or the
 * quick-thumbnail title is not registered in JpegFileNameUtil. Otherwise it reads the image size
 * and lets optional barrier and processing callbacks cancel, consume or replace the JPEG. It then
 * builds an ImageSaveRequest for StorageUtil.saveImage. The preferred storage path is shared with
 * the two path setters under one lock, and the current user id is shared with
 * onUserSwitchedFinished under another.
 */
package com.huawei.camera2.controller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.camera2.api.internal.RefocusFlowImpl;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.platform.DefaultJpegProcessService;
import com.huawei.camera2.postprocess.PostCamera2;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UserManagerUtil;

public class PostCamera2PostPictureCallback implements StorageService.CameraStoragePathChangedCallback, PostCamera2.PostPictureCallback {
    private static final String tag = "PostCamera2PostPictureCallback";
    /**
     * Stays null until a path is set; onPictureTaken then falls back to the internal storage path
     * and keeps it in this field for later pictures.
     */
    private String mCameraPreferStoragePath = null;
    /**
     * Guards mCameraPreferStoragePath and is held for the whole save step of onPictureTaken, so a
     * path change waits until the current picture has been handed to storage.
     */
    private Object mCameraPreferStoragePathLock = new Object();
    private PictureSavedFinishedCallback mPictureSavedCallback;
    /**
     * mProcessUserId is fixed at construction, while mCurrentUserId follows user switches;
     * pictures are accepted only while the two are equal.
     */
    private int mProcessUserId = 0;
    private int mCurrentUserId = 0;
    private Object mUserObject = new Object();
    private Context mContext;
    /**
     * Both stage callbacks are optional, and null skips that stage.
     */
    private JpegPreprocessBarrierService.JpegPreprocessBarrierCallback jpegPreprocessBarrierCallback = null;
    private JpegProcessService.JpegProcessCallback jpegProcessCallback = null;

    public PostCamera2PostPictureCallback(Context context) {
        super();
        mContext = context;
        // The uid of this process is turned into a user id, and both ids start equal so pictures
        // are accepted until a user switch.
        int processId = android.os.Process.myUid();
        mProcessUserId = UserManagerUtil.getUserId(processId);
        mCurrentUserId = mProcessUserId;
        // One instance is shared by every save request built in onPictureTaken.
        mPictureSavedCallback = new PictureSavedFinishedCallback();
    }

    static class PictureSavedFinishedCallback implements RealStorageService.PictureSavedCallback {
        @Override
        public void onPictureSaved(Uri picUri) {
            // Only a non-null Uri reports the end of a save; a null Uri reports nothing.
            if (picUri != null) {
                CameraPerformanceRadar.reportSavePhotoEnd();
            }
        }
    }

    public void setCameraPreferStoragePath(String preferStoragePath) {
        synchronized (mCameraPreferStoragePathLock) {
            mCameraPreferStoragePath = preferStoragePath;
        }
        Log.d(tag, "set camera prefer storage path: " + mCameraPreferStoragePath);
    }

    public void setJpegProcessCallback(JpegProcessService.JpegProcessCallback callback) {
        Log.d(tag, "setJpegProcessCallback");
        // Replaces any earlier callback, and null switches the processing stage off.
        this.jpegProcessCallback = callback;
    }

    public void setJpegPreprocessBarrierCallback(JpegPreprocessBarrierService.JpegPreprocessBarrierCallback callback) {
        Log.d(tag, "setJpegPreprocessBarrierCallback");
        this.jpegPreprocessBarrierCallback = callback;
    }

    @Override
    public void onPictureTaken(Bundle pictureDataInfo) {
        Log.i(tag, "PostCameraAPI2 onPictureTaken");
        Log.d(tag, "process user id is " + mProcessUserId);
        synchronized (mUserObject) {
            // After a switch to another user, every picture is ignored until
            // onUserSwitchedFinished restores the process user id.
            if (mCurrentUserId != mProcessUserId) {
                Log.w(tag, "user id is not valid");
                return;
            }
        }

        if (pictureDataInfo == null) {
            Log.e(tag, "PostCameraAPI2 picture call back receive null data");
            return;
        }

        // Bundle.getInt returns 0 for a missing key, and isDataValid accepts 0 as a success
        // status.
        int status = pictureDataInfo.getInt("post_status");
        byte[] jpeg = pictureDataInfo.getByteArray("post_data");
        if (!isDataValid(status, jpeg)) {
            return;
        }

        Log.d(tag, "PostCameraAPI2 onPictureTaken called: status = " + status);

        String quickThumbnailFileName = pictureDataInfo.getString("post_file");
        String quickThumbnailFileTitle = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        Log.i(tag, "PostCamera2,quickThumbnailFileName is" + quickThumbnailFileName);
        // An empty title skips this check, but a non-empty title must be registered in
        // JpegFileNameUtil or the picture is dropped.
        if (!TextUtils.isEmpty(quickThumbnailFileTitle) && !JpegFileNameUtil.checkIfJpegFileNameExist
                (quickThumbnailFileTitle)) {
            Log.e(tag, "this jpeg file is not belong to current camera process");
            return;
        }
        int frameNum;
        // Without a thumbnail file name the frame number comes from the Bundle; otherwise it is
        // parsed from the file name.
        if(TextUtils.isEmpty(quickThumbnailFileName)) {
            frameNum = pictureDataInfo.getInt("post_framenum");
        }else {
            frameNum = FrameNumberUtil.getFrameNum(quickThumbnailFileName);
        }
        // Decode image size for storage
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded; if the bytes cannot be decoded, both are -1.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, newOpts);
        int width = newOpts.outWidth;
        int height = newOpts.outHeight;

        Log.d(tag, "PostCameraAPI2 onPictureTaken, current camera process id is  " + android.os.Process.myPid());
        Log.d(tag, "PostCameraAPI2 onPictureTaken, storage path is " + mCameraPreferStoragePath);
        // Held until the request is handed to StorageUtil, so a concurrent path change cannot
        // alter the path between building the picture path and setting the save path.
        synchronized (mCameraPreferStoragePathLock) {
            CameraPerformanceRadar.reportSavePhotoStart();
            Log.begin(tag, "saveRealImage");

            if(jpegPreprocessBarrierCallback != null){
                Log.d(tag,"jpegProcessCallback onJpegProcessed jpeg.");
                // The barrier callback sees the JPEG first, and a true result cancels the save
                // entirely.
                boolean isCancelSave = jpegPreprocessBarrierCallback.onJpegPreprocessed(jpeg,width,height,quickThumbnailFileName,frameNum);
                if(isCancelSave){
                    return;
                }
            }

            if(jpegProcessCallback != null){
                Log.d(tag,"jpegProcessCallback onJpegProcessed jpeg.");
                Log.d(tag,"width is " + width + " height is " + height);
                // For refocus or contrast pictures, jpegProcessCallback must be a
                // DefaultJpegProcessService, since it is cast to reach its list of callbacks.
                if(CameraUtil.isRefocusPicture(jpeg) || CameraUtil.isContrastMessage(jpeg)){
                    for (JpegProcessService.JpegProcessCallback callback : ((DefaultJpegProcessService)jpegProcessCallback).getJpegProcessCallbacks()) {
                        // The first refocus callback gets the longer side and then the shorter
                        // side, so a 3000x4000 picture gives 4000 then 3000; that callback handles
                        // the picture, and this method returns without saving it here.
                        if (callback instanceof RefocusFlowImpl.RefocusJpegProcessCallback) {
                            ((RefocusFlowImpl.RefocusJpegProcessCallback) callback).setSavingEnvironment(mContext, mCameraPreferStoragePath,width > height ? width : height , width < height ? width : height);
                            callback.onJpegProcessed(jpeg, quickThumbnailFileName, 0);
                            FrameNumberUtil.processJpegFrameNum(frameNum, quickThumbnailFileName);
                            return;
                        }
                    }
                    // No refocus callback handles this picture, so it is not saved.
                    FrameNumberUtil.processJpegFrameNum(frameNum, quickThumbnailFileName);
                    return;
                }else{
                    // The returned array replaces the JPEG for every later step, including the
                    // burst check, EXIF reads and saved length; width and height still come from
                    // the earlier bounds decode.
                    jpeg = jpegProcessCallback.onJpegProcessed(jpeg,quickThumbnailFileName, 0);
                }
            }

            boolean isSaved = false;
            boolean burstPicture = CameraUtil.isPostBurstPicture(jpeg);
            Log.i(tag, "burstPicture is " + burstPicture);
            // A non-empty title means a quick thumbnail was already shown for this JPEG, which is
            // recorded as setThumbnailMatchJpeg.
            if(!TextUtils.isEmpty(quickThumbnailFileTitle)){
                Log.d(tag,"[SavingRealPicture] PostCamera2,thumbnail match jpeg,title is " + quickThumbnailFileTitle);
                isSaved = true;
                // Single pictures have their registered name removed once the JPEG arrives, so a
                // second JPEG with the same title fails the ownership check; burst pictures keep
                // the name registered.
                if(!burstPicture){
                    Log.i(tag, "jpeg has received, remove jpeg file name");
                    JpegFileNameUtil.removeJpegFileName(quickThumbnailFileTitle);
                }
            }

            String photoTitle = null;
            if (isSaved) {
                // Burst pictures use the full thumbnail file name as the title and single pictures
                // use the title part; without a thumbnail, StorageUtil supplies a fresh title.
                photoTitle = burstPicture ? quickThumbnailFileName : quickThumbnailFileTitle;
            } else{
                photoTitle = StorageUtil.getPhotoTitle();
            }

            if (mCameraPreferStoragePath == null) {
                mCameraPreferStoragePath = StorageUtil.getCameraInternalStoragePath(mContext);
            }
            String exifMatteInfo = StorageUtil.getExifDescription(StorageUtil.getExifInterface(jpeg));
            int specialFileType = StorageUtil.getSpecialFileType(exifMatteInfo);
            int hdrType = StorageUtil.getHdrType(jpeg, exifMatteInfo);
            CaptureResultMode resultMode = CaptureResultMode.NORMAL_MODE;
            // Any positive HDR type selects HDR_MODE; zero or negative keeps NORMAL_MODE.
            if(hdrType > 0){
                resultMode = CaptureResultMode.HDR_MODE;
            }
            CaptureModeType modeType = CameraUtil.getCaptureModeType(jpeg, resultMode, hdrType,
                    CameraUtil.getPicturePath(mCameraPreferStoragePath, photoTitle));
            // Orientation is always 0 and location is always null, and the request is always added
            // to the media store.
            StorageUtil.saveImage(photoTitle, new SaveRequest.ImageSaveRequest(frameNum).setThumbnailMatchJpeg(isSaved)
                    .setJpeg(jpeg).setWidth(width).setHeight(height).setOrientation(0)
                    .setSavePath(mCameraPreferStoragePath).setLocation(null).setAddToMediaStore(true)
                    .setPictureSavedCallback(mPictureSavedCallback).setJpegLength(jpeg.length)
                    .setSpecialFileType(specialFileType).setCaptureModeType(modeType));

            Log.end(tag, "saveRealImage");
        }
    }

    /**
     * The first failing check is logged: status must be 0, the array must be non-null and it must
     * hold at least 8 bytes, so a 5-byte array is rejected.
     */
    private boolean isDataValid(int status, byte[] jpeg) {
        if (status != 0) {
            Log.e(tag, "PostCameraAPI2 data invalid, status = " + status);
            return false;
        } else if (jpeg == null) {
            Log.e(tag, "PostCameraAPI2 data invalid, jpeg = null");
            return false;
        } else if (jpeg.length < 8) {
            Log.e(tag, "PostCameraAPI2 data invalid, jpeg.length = " + jpeg.length);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCameraPreferStoragePathChanged(String newPath) {
        // Takes the same lock as the save step, so a new path applies from the next picture.
        synchronized (mCameraPreferStoragePathLock) {
            mCameraPreferStoragePath = newPath;
        }
        Log.d(tag, "camera prefer storage path is " + mCameraPreferStoragePath);

    }

    public void onUserSwitchedFinished(int newUserId) {
        Log.d(tag, "onUserSwitchedFinished,userid is " + newUserId);
        // Switching back to the process user id accepts pictures again.
        synchronized (mUserObject) {
            mCurrentUserId = newUserId;
        }
    }

}
