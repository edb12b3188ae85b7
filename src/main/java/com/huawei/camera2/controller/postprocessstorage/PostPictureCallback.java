/*
 * Receives finished pictures from a post-processing storage service and passes them to the app's
 * image storage. onPictureTaken carries JPEG bytes and drops them in several cases: when the
 * current user differs from the process user, when the status is nonzero, when the data is too
 * short, or when the quick-thumbnail title was not registered for this process. A third-party hook
 * may then claim the bytes; otherwise savePicture runs the barrier and process callbacks and
 * builds an ImageSaveRequest. onPictureSaved instead reports a file already written elsewhere,
 * which onJpegDataSaved reads back and stores, or which is deleted on failure. The preferred
 * storage path and the current user id are shared with the setters under two separate locks.
 */
package com.huawei.camera2.controller.postprocessstorage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.internal.RefocusFlowImpl.RefocusJpegProcessCallback;
import com.huawei.camera2.api.platform.StorageService.CameraStoragePathChangedCallback;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService.JpegPreprocessBarrierCallback;
import com.huawei.camera2.api.platform.service.JpegProcessService.JpegProcessCallback;
import com.huawei.camera2.platform.DefaultJpegProcessService;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.RealStorageService.PictureSavedCallback;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.SaveRequest.ImageSaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2.utils.PostPictureProcessCallback;
import com.huawei.camera2.utils.TwoPicturesUtil;
import com.huawei.camera2.utils.UserManagerUtil;
import com.huawei.util.CameraProcessReport;
import com.huawei.util.PerformanceDog;

import outline.string.log.helper.LogHelper;

import java.nio.charset.StandardCharsets;

public class PostPictureCallback implements HwPostStorageInterface.PostPictureCallback, CameraStoragePathChangedCallback {
    /**
     * Fallback size that onPictureSaved uses when the reported width or height is negative; that
     * method writes the height fallback as the literal 2448.
     */
    private static final int DEFAULT_IMAGE_HEIGHT = 2448;
    private static final int DEFAULT_IMAGE_WIDTH = 3264;
    private static final int ERROR_INDEX = -1;
    private static final String PATH_SIG = "/";
    private static final String POST_FILE = "post_file";
    private static final String TAG = "PostPictureCallback";
    private static final int WIDTH_HEIGHT_ARRAY_LENGTH = 2;
    /**
     * Directory that savePicture writes to. It stays null until a setter runs, and savePicture
     * fills it with the internal storage path on first use. Writes take
     * mCameraPreferStoragePathLock.
     */
    private String mCameraPreferStoragePath = null;
    private final Object mCameraPreferStoragePathLock = new Object();
    private Context mContext;
    /**
     * Starts equal to mProcessUserId and is changed only by onUserSwitchedFinished; onPictureTaken
     * drops pictures whenever the two differ.
     */
    private int mCurrentUserId;
    private JpegPreprocessBarrierCallback mJpegPreprocessBarrierCallback = null;
    private JpegProcessCallback mJpegProcessCallback = null;
    private int mProcessUserId;
    /**
     * Shared by every request built in getImageSaveRequest, so each successful save from
     * onPictureTaken reports its end.
     */
    private SavePhotoEndReporter mSavePhotoEndReporter;
    private final Object mUserObject = new Object();

    /**
     * Reports a save end only for a non-null uri, so a save that yields no uri reports nothing.
     */
    static class SavePhotoEndReporter implements PictureSavedCallback {
        SavePhotoEndReporter() {
        }

        @Override
        public void onPictureSaved(Uri uri) {
            if (uri != null) {
                CameraPerformanceRadar.reportSavePhotoEnd();
            }
        }
    }

    /**
     * Both user ids start as the user owning this process uid, so pictures pass the user check
     * until a switch to another user is reported.
     */
    PostPictureCallback(Context context) {
        this.mContext = context;
        this.mProcessUserId = UserManagerUtil.getUserId(Process.myUid());
        this.mCurrentUserId = this.mProcessUserId;
        this.mSavePhotoEndReporter = new SavePhotoEndReporter();
    }

    /**
     * Same effect as onCameraPreferStoragePathChanged. It blocks while savePicture holds the lock,
     * so a save never sees the path change partway through.
     */
    void setCameraPreferStoragePath(String storagePath) {
        synchronized (this.mCameraPreferStoragePathLock) {
            this.mCameraPreferStoragePath = storagePath;
            String tag = TAG;
            Log.debug(tag, "set camera prefer storage path: " + this.mCameraPreferStoragePath);
        }
    }

    /**
     * Unlike the storage path, the two callbacks are set without a lock; savePicture copies the
     * barrier callback into a local once per picture.
     */
    void setJpegProcessCallback(JpegProcessCallback jpegProcessCallback) {
        this.mJpegProcessCallback = jpegProcessCallback;
    }

    void setJpegPreprocessBarrierCallback(JpegPreprocessBarrierCallback callback) {
        this.mJpegPreprocessBarrierCallback = callback;
    }

    @Override
    public void onCameraPreferStoragePathChanged(String path) {
        synchronized (this.mCameraPreferStoragePathLock) {
            this.mCameraPreferStoragePath = path;
            String tag = TAG;
            Log.debug(tag, "camera prefer storage path is " + this.mCameraPreferStoragePath);
        }
    }

    /**
     * After a switch to another user, onPictureTaken rejects every picture; switching back to the
     * process user enables them again.
     */
    void onUserSwitchedFinished(int userId) {
        LogHelper.infoInt("onUserSwitchedFinished,userid is ", userId, TAG);
        synchronized (this.mUserObject) {
            this.mCurrentUserId = userId;
        }
    }

    @Override
    public void onPictureTaken(Bundle result) {
        LogHelper.debugBuilderInt(LogHelper.newBuilder("PostCameraAPI2 onPictureTaken, process user id="), this.mProcessUserId, "PostPictureCallback");
        synchronized (this.mUserObject) {
            // Compared under mUserObject so a concurrent onUserSwitchedFinished is seen
            // consistently.
            if (this.mCurrentUserId != this.mProcessUserId) {
                Log.warn(TAG, "user id is not valid");
                return;
            }
        }
        if (result == null) {
            Log.error(TAG, "PostCameraAPI2 picture call back receive null data");
            return;
        }
        int status = result.getInt("post_status");
        byte[] jpeg = result.getByteArray("post_data");
        // Rejects a nonzero status, null bytes or fewer than 8 bytes, so the decode below always
        // receives a non-null array.
        if (!isDataValid(status, jpeg)) {
            return;
        }
        String tag = TAG;
        Log.debug(tag, "PostCameraAPI2 onPictureTaken called: status = " + status);
        String quickThumbnailFileName = result.getString("post_file");
        String title = FrameNumberUtil.getQuickThumbnailFileTitle(quickThumbnailFileName);
        String str2 = TAG;
        Log.info(str2, "PostStorage, quickThumbnailFileName is" + quickThumbnailFileName);
        // A non-empty title must have been registered through JpegFileNameUtil, otherwise the JPEG
        // belongs to another camera process. An empty title skips this check entirely.
        if (!TextUtils.isEmpty(title) && !JpegFileNameUtil.checkIfJpegFileNameExist(title)) {
            Log.error(str2, "this jpeg file is not belong to current camera process");
            return;
        }
        int frameNum;
        // Without a thumbnail file name the frame number comes from the bundle; otherwise it is
        // parsed from the name.
        if (TextUtils.isEmpty(quickThumbnailFileName)) {
            frameNum = result.getInt("post_framenum");
        } else {
            frameNum = FrameNumberUtil.getFrameNum(quickThumbnailFileName);
        }
        Options options = new Options();
        // Decodes only the JPEG header, filling outWidth and outHeight without allocating a
        // bitmap; these sizes feed the callbacks and the save request.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        String str3 = TAG;
        Log.debug(str3, "PostCameraAPI2 onPictureTaken, current camera process id=" + Process.myPid() + ", storage path=" + this.mCameraPreferStoragePath);
        CameraProcessReport.getInstance().updateOnPictureTakenTime(title);
        // A true result means a third-party post-process action took the bytes, so nothing is
        // saved here.
        if (!PostPictureProcessCallback.getInstance().onCustomJpegSaved(jpeg)) {
            Log.info(str3, "Not starting from 3rd post process action");
            savePicture(jpeg, options, quickThumbnailFileName, title, frameNum);
        }
    }

    private void savePicture(byte[] jpeg, Options options, String path, String title, int frameNum) {
        byte[] data = jpeg;
        long[] jpegTimeInfo = null;
        // Timing info is looked up only for a non-null title; handleWithTitle consumes it for
        // non-burst pictures.
        if (title != null) {
            jpegTimeInfo = CameraPerformanceRecorder.getJpegTimeInfo(title);
        }
        long[] timeInfo = jpegTimeInfo;
        JpegPreprocessBarrierCallback jpegPreprocessBarrierCallback = this.mJpegPreprocessBarrierCallback;
        // The whole save runs under the path lock, so the logged path, the lazy default and the
        // save path below all see one value.
        synchronized (this.mCameraPreferStoragePathLock) {
            String tag = TAG;
            Log.debug(tag, "PostCameraAPI2 onPictureTaken, storage path is " + this.mCameraPreferStoragePath);
            CameraPerformanceRadar.reportSavePhotoStart();
            Log saveRealImageLog = Log.begin(tag, "saveRealImage");
            if (jpegPreprocessBarrierCallback != null) {
                Log.debug(tag, "jpegProcessCallback onJpegProcessed jpeg.");
                // A barrier callback returning true consumes the picture, and nothing further is
                // done with it here.
                if (jpegPreprocessBarrierCallback.onJpegPreprocessed(jpeg, options.outWidth, options.outHeight, path, frameNum)) {
                    return;
                }
            }
            if (this.mJpegProcessCallback != null) {
                Log.debug(tag, "jpegProcessCallback onJpegProcessed jpeg.");
                Log.debug(tag, "width is " + options.outWidth + " height is " + options.outHeight);
                // Refocus and contrast-message JPEGs are routed to handle instead of the general
                // processor, and no request is built for them here.
                if (CameraUtil.isRefocusPicture(jpeg) || CameraUtil.isContrastMessage(jpeg)) {
                    handle(options, jpeg, path, frameNum);
                    return;
                }
                // Processed bytes replace the original. Without a process callback the original
                // bytes are saved unchanged.
                data = this.mJpegProcessCallback.onJpegProcessed(jpeg, path, 0);
            }
            byte[] processed = data;
            boolean isBurstPicture = ExifUtil.isPostBurstPicture(processed);
            String str2 = TAG;
            Log.info(str2, "isBurstPicture is " + isBurstPicture);
            String title2 = null;
            // A match requires only a non-empty title. Matched burst pictures take the path as
            // their title and other pictures keep the thumbnail title; unmatched pictures get a
            // fresh title from StorageUtil.
            boolean thumbnailMatchJpeg = handleWithTitle(isBurstPicture, path, timeInfo, title);
            if (thumbnailMatchJpeg) {
                if (isBurstPicture) {
                    title2 = path;
                } else {
                    title2 = title;
                }
                title = title2;
            } else {
                title = StorageUtil.getPhotoTitle();
            }
            String title3 = title;
            // Lazy default, assigned under the lock held above.
            if (this.mCameraPreferStoragePath == null) {
                this.mCameraPreferStoragePath = StorageUtil.getCameraInternalStoragePath(this.mContext);
            }
            String exifDescription = StorageUtil.getExifDescription(StorageUtil.getExifInterface(processed));
            CaptureModeType captureModeType = getCaputureModeType(processed, title3, exifDescription);
            int fileType = getSpecialFileType(path, exifDescription);
            // Appends the two-picture tag after EXIF has been read from the untagged bytes.
            byte[] filedata = getJpegProceeds(processed, path);
            String savePath = getPictureSavePath(this.mCameraPreferStoragePath, path);
            SaveRequest.ImageSaveRequest request = getImageSaveRequest(options, frameNum, filedata, thumbnailMatchJpeg, captureModeType);
            request.setSpecialFileType(fileType);
            request.setSavePath(savePath);
            // Must follow getImageSaveRequest, which sets false; this overrides it with the
            // two-picture rule.
            request.setAddToMediaStore(getAddToMediaStore(path));
            StorageUtil.saveImage(title3, request);
            saveRealImageLog.end();
        }
    }

    /**
     * Wide two-picture photos go into a ".hidden" subfolder of the storage path. For example,
     * "/x/Camera/" becomes the same path joined with ".hidden" and "/". All other photos use the
     * storage path unchanged.
     */
    private String getPictureSavePath(String storagePath, String path) {
        String result = storagePath;
        if (TwoPicturesUtil.isTwoPictureWidePhoto(path)) {
            result = LogHelper.concat(storagePath, ".hidden", "/");
        }
        LogHelper.debugPath("getPictureSavePath is ", result, TAG);
        return result;
    }

    /**
     * Finds the first RefocusJpegProcessCallback inside a DefaultJpegProcessService and passes it
     * the context, the storage path, the long side and the short side, then lets it process the
     * JPEG. For a 3000x4000 image it receives 4000 and then 3000. Either way the frame number is
     * processed exactly once.
     */
    private void handle(Options options, byte[] jpeg, String fileName, int frameNum) {
        JpegProcessCallback jpegProcessCallback = this.mJpegProcessCallback;
        if (jpegProcessCallback instanceof DefaultJpegProcessService) {
            for (JpegProcessCallback callback : ((DefaultJpegProcessService) jpegProcessCallback).getJpegProcessCallbacks()) {
                if (callback instanceof RefocusJpegProcessCallback) {
                    ((RefocusJpegProcessCallback) callback).setSavingEnvironment(this.mContext, this.mCameraPreferStoragePath, options.outWidth > options.outHeight ? options.outWidth : options.outHeight, options.outWidth < options.outHeight ? options.outWidth : options.outHeight);
                    callback.onJpegProcessed(jpeg, fileName, 0);
                    FrameNumberUtil.processJpegFrameNum(frameNum, fileName);
                    return;
                }
            }
        }
        FrameNumberUtil.processJpegFrameNum(frameNum, fileName);
    }

    /**
     * Requires a zero status and at least 8 bytes; for example, a 5-byte array is rejected and
     * logged with its length.
     */
    private boolean isDataValid(int status, byte[] jpeg) {
        if (status != 0) {
            LogHelper.warnInt("PostCameraAPI2 data invalid, status = ", status, TAG);
            return false;
        } else if (jpeg == null) {
            Log.error(TAG, "PostCameraAPI2 data invalid, jpeg = null");
            return false;
        } else if (jpeg.length >= 8) {
            return true;
        } else {
            LogHelper.errorBuilderInt(LogHelper.newBuilder("PostCameraAPI2 data invalid, jpeg.length = "), jpeg.length, TAG);
            return false;
        }
    }

    /**
     * Returns false only for an empty title. Non-burst pictures record their taken time against
     * the first timing entry, then drop the timing and the registered file name. Two-picture
     * photos are removed by both title and path. Burst pictures keep their registrations but still
     * count as matched.
     */
    private boolean handleWithTitle(boolean isBurstPicture, String filePath, long[] timeInfo, String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        LogHelper.debugMessage("[SavingRealPicture] PostStorage, thumbnail match jpeg,title is ", title, TAG);
        if (!isBurstPicture) {
            if (timeInfo != null) {
                PerformanceDog.onCapturePictureTakenTime(title, timeInfo[0], System.currentTimeMillis());
                CameraPerformanceRecorder.removeJpegTimeInfo(title);
            }
            if (TwoPicturesUtil.isTwoPicturePhoto(filePath)) {
                JpegFileNameUtil.removeJpegFileNameForTwoPictures(title, filePath);
            } else {
                Log.info(TAG, "jpeg has received, remove jpeg file name");
                JpegFileNameUtil.removeJpegFileName(title);
            }
        }
        return true;
    }

    private ImageSaveRequest getImageSaveRequest(Options options, int frameNum, byte[] jpeg, boolean thumbnailMatchJpeg, CaptureModeType captureModeType) {
        // Null and zero fields are placeholders. The frame number keys the request, the length is
        // taken from the bytes passed (including any two-picture tag), and addToMediaStore is
        // later overridden by the caller.
        return new ImageSaveRequest(frameNum).setCr(null).setThumbnailMatchJpeg(thumbnailMatchJpeg).setTitle(null).setDate(0).setLocation(null).setOrientation(0).setJpeg(jpeg).setWidth(options.outWidth).setHeight(options.outHeight).setAddToMediaStore(false).setPictureSavedCallback(this.mSavePhotoEndReporter).setJpegLength(jpeg.length).setCaptureModeType(captureModeType).setIsInDocRecog(null);
    }

    /**
     * Any HDR type above zero selects HDR_MODE. The picture path is storage path plus title plus
     * ".jpg", or null when either part is null.
     */
    private CaptureModeType getCaputureModeType(byte[] jpegData, String title, String exifDescription) {
        int hdr = StorageUtil.getHdrType(jpegData, exifDescription);
        CaptureResultMode captureResultMode = CaptureResultMode.NORMAL_MODE;
        if (hdr > 0) {
            captureResultMode = CaptureResultMode.HDR_MODE;
        }
        return CameraUtil.getCaptureModeType(jpegData, captureResultMode, hdr, getPicturePath(this.mCameraPreferStoragePath, title));
    }

    // Appends the wide or original file tag to two-picture photos.
    private byte[] getJpegProceeds(byte[] jpeg, String path) {
        if (!TwoPicturesUtil.isTwoPicturePhoto(path)) {
            return jpeg;
        }
        // A two-picture path that is neither wide nor original keeps the empty tag, so the result
        // is a plain copy of the bytes.
        byte[] tagByteArray = new byte[0];
        if (TwoPicturesUtil.isTwoPictureWidePhoto(path)) {
            Log.info(TAG, "addFileTag: FOV_WIDE.");
            tagByteArray = TwoPicturesUtil.getFileTagWide().getBytes(StandardCharsets.UTF_8);
        }
        // If a path matches both checks, the original tag wins because it is assigned last.
        if (TwoPicturesUtil.isTwoPictureOrgPhoto(path)) {
            Log.info(TAG, "addFileTag: FOV_ORG.");
            tagByteArray = TwoPicturesUtil.getFileTagOrg().getBytes(StandardCharsets.UTF_8);
        }
        // For example, a 100-byte JPEG with an 8-byte tag becomes 108 bytes, with the tag
        // following the JPEG data.
        byte[] jpegFileeTag = new byte[(jpeg.length + tagByteArray.length)];
        System.arraycopy(jpeg, 0, jpegFileeTag, 0, jpeg.length);
        System.arraycopy(tagByteArray, 0, jpegFileeTag, jpeg.length, tagByteArray.length);
        return jpegFileeTag;
    }

    private boolean getAddToMediaStore(String path) {
        // XOR with true negates, so wide two-picture photos are kept out of the media store and
        // every other photo is added.
        return true ^ TwoPicturesUtil.isTwoPictureWidePhoto(path);
    }

    private String getPicturePath(String storagePath, String title) {
        if (storagePath == null || title == null) {
            return null;
        }
        return LogHelper.concat(storagePath, title, ".jpg");
    }

    private int getSpecialFileType(String path, String exifDescription) {
        int fileType;
        // Two-picture photos get a fixed special type regardless of their EXIF description.
        if (TwoPicturesUtil.isTwoPicturePhoto(path)) {
            fileType = StorageUtil.getTwoPicturesSpecialFileType();
        } else {
            fileType = StorageUtil.getSpecialFileType(exifDescription);
        }
        LogHelper.debugInt("getSpecialFileType is ", fileType, TAG);
        return fileType;
    }

    /**
     * Returns the name between the last slash and the last dot; for example, "/a/b/IMG_1.jpg"
     * gives "IMG_1". It returns "" when either character is missing or the dot precedes the slash,
     * as in "/a.b/c".
     */
    private String getFileName(String path) {
        int indexOfFileSig = path.lastIndexOf("/");
        int indexOfDot = path.lastIndexOf(".");
        if (indexOfFileSig == -1 || indexOfDot == -1) {
            Log.error(TAG, "invalid index image path!");
            return "";
        }
        int indexOfFileSig2 = indexOfFileSig + 1;
        if (indexOfFileSig2 <= indexOfDot && indexOfFileSig2 <= path.length()) {
            return path.substring(indexOfFileSig2, indexOfDot);
        }
        Log.error(TAG, "invalid image path!");
        return "";
    }

    /**
     * Keeps everything through the last slash, so "/a/b/IMG_1.jpg" gives "/a/b/"; that trailing
     * slash lets getPicturePath rebuild "/a/b/IMG_1.jpg".
     */
    private String getStoragePath(String filePath) {
        int indexOfFileSig = filePath.lastIndexOf("/");
        if (indexOfFileSig == -1) {
            Log.error(TAG, "invalid image path!");
            return "";
        }
        int indexOfFileSig2 = indexOfFileSig + 1;
        if (indexOfFileSig2 <= filePath.length()) {
            return filePath.substring(0, indexOfFileSig2);
        }
        Log.error(TAG, "invalid image path!");
        return "";
    }

    /**
     * Stores a file already written by the service. The directory and name are split from the path
     * and the file is read back as a ".jpg" path. Orientation comes from the file's EXIF, a
     * special type comes only from a non-empty description, and hdrType is 1 only in HDR_MODE.
     * Afterwards the process callback is notified.
     */
    private void onJpegDataSaved(String path, String exifDescription, int[] widthAndHeight, int jpegLength, CaptureResultMode captureResultMode) {
        if (TextUtils.isEmpty(path)) {
            Log.error(TAG, "Image path is null.");
            return;
        }
        Log imageParseLog = Log.begin(TAG, "decodeJpeg");
        // onPictureSaved always passes a two-element array, so this guard only matters for other
        // callers.
        if (widthAndHeight != null && widthAndHeight.length == 2) {
            int width = widthAndHeight[0];
            int height = widthAndHeight[1];
            int exifOrientation = ExifUtil.getOrientationFromPath(path);
            String name = getFileName(path);
            String storagePath = getStoragePath(path);
            int specialFileType = 0;
            if (!TextUtils.isEmpty(exifDescription)) {
                specialFileType = StorageUtil.getSpecialFileType(exifDescription);
            }
            int hdrType = 0;
            if (captureResultMode == CaptureResultMode.HDR_MODE) {
                hdrType = 1;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("save image, name is  ");
            sb.append(name);
            sb.append(" , storagePath is  ");
            sb.append(storagePath);
            sb.append(" , exifOrientation is ");
            LogHelper.appendLabeled(sb, exifOrientation, " , specialFileType is ", specialFileType, " , hdrType is ");
            Log.debug(TAG, sb.append(hdrType).toString());
            imageParseLog.end();
            CaptureModeType captureModeType = CameraUtil.getCaptureModeType(null, captureResultMode, hdrType, path);
            String imagePath = getPicturePath(storagePath, name);
            LogHelper.debugMessage("save image, path is  ", imagePath, TAG);
            // A null picture path yields null bytes instead of a read.
            byte[] jpeg = imagePath != null ? FileUtil.readBytes(imagePath) : null;
            StorageUtil.saveImage(name, new ImageSaveRequest(-1000).setCr(null).setThumbnailMatchJpeg(true).setTitle(null).setSavePath(storagePath).setDate(0).setLocation(null).setOrientation(exifOrientation).setJpeg(jpeg).setWidth(width).setHeight(height).setAddToMediaStore(true).setPictureSavedCallback(null).setSpecialFileType(specialFileType).setJpegLength(jpegLength).setCaptureModeType(captureModeType).setIsInDocRecog(null));
            notifyJpegDataSaved(path);
        }
    }

    private void notifyJpegDataSaved(String path) {
        // Skipped when no process callback is set.
        if (this.mJpegProcessCallback != null) {
            Log log = Log.begin(TAG, "notifyJpegDataSaved");
            this.mJpegProcessCallback.onCaptureDataSaved(path);
            log.end();
        }
    }

    @Override
    public void onPictureSaved(Bundle result) {
        String exifDescription = null;
        if (result == null) {
            return;
        }
        int finalHeight = 2448;
        int width = result.getInt("captureResultWidth");
        int height = result.getInt("captureResultHeight");
        int jpegLength = result.getInt("captureResultSize");
        int imageSaveState = result.getInt("captureResultStatus");
        exifDescription = result.getString("captureResultExif");
        StringBuilder sb = LogHelper.newLabeledBuilder("imageWidth: ", width, " imageHeight: ", height, " imageSize : ");
        LogHelper.appendLabeled(sb, jpegLength, " imageSaveState:", imageSaveState, " exifDescription:");
        LogHelper.logBuilder(sb, exifDescription, TAG);
        if (width < 0) {
            width = DEFAULT_IMAGE_WIDTH;
        }
        if (height < 0) {
            height = 2448;
        } else {
            finalHeight = height;
        }
        int height2 = finalHeight;
        String exifDescription2 = exifDescription;
        int finalWidth = width;
        int captureModeTypeIndex = result.getInt("captureResultMode");
        CaptureResultMode captureResultMode = CaptureResultMode.NORMAL_MODE;
        // Out-of-range mode indexes fall back to NORMAL_MODE; for example, -1 or an index equal to
        // the enum's length.
        if (captureModeTypeIndex >= 0 && captureModeTypeIndex < CaptureResultMode.values().length) {
            captureResultMode = CaptureResultMode.values()[captureModeTypeIndex];
        }
        String tag = TAG;
        Log.debug(tag, "capture result mode: " + captureResultMode);
        Log.debug(tag, "capture result imageSaveState: " + imageSaveState);
        String filePath = result.getString("captureResultFilePath");
        if (imageSaveState == 0) {
            // The path is passed to PathMatchUtil before the image is stored and the callback is
            // notified.
            PathMatchUtil.processJpegPath(filePath);
            Log onJpegSavedLog = Log.begin(tag, "onJpegSaved, jpeg path is  " + filePath);
            int captureModeTypeIndex2 = jpegLength;
            CaptureResultMode captureResultMode2 = captureResultMode;
            onJpegDataSaved(filePath, exifDescription2, new int[]{finalWidth, height2}, captureModeTypeIndex2, captureResultMode2);
            onJpegSavedLog.end();
        } else if (VERSION.SDK_INT >= 30 && imageSaveState == 2) {
            FileUtil.deleteFile(filePath);
            Log.debug(TAG, "delete file path: " + filePath);
        }
    }
}
