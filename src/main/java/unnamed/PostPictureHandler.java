/*
 * Receives picture callbacks from the post-storage layer and turns them into save requests for
 * StorageUtil.saveImage. onPictureTaken takes JPEG bytes from a bundle and drops them when this
 * process's user is not the current user or the data is bad. It then derives a stage code from the
 * image id and cloud flag, packs everything into a PictureData and, unless a preprocess barrier
 * takes the bytes, runs them through the optional process callback into savePicture.
 * onPictureSaved handles a file already written below: it rebuilds name and directory from the
 * path, rereads the bytes and submits a media-store save, or deletes the file on status 2 from SDK
 * 30. The storage path and current user id are shared across threads, each guarded by its own
 * lock, and both processing callbacks are injected through setters and may stay null.
 */
package unnamed;

import app.shortcut.CaptureTimingTracker;
import app.shortcut.GalleryBurstManager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.JpegPreprocessBarrierService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FrameNumberUtil;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PathMatchUtil;
import com.huawei.camera2.utils.PostPictureProcessCallback;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TwoPicturesUtil;
import com.huawei.camera2.utils.UserManagerUtil;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.huawei.camera.controller.ValueUtil;

import java.nio.charset.StandardCharsets;

/**
 * Implements both the post-picture callback and the storage-path listener, so PostStorageHelper
 * can register one instance with the post storage layer and with StorageService.
 */
public final class PostPictureHandler implements HwPostStorageInterface.PostPictureCallback, StorageService.CameraStoragePathChangedCallback {
    private Context context;
    /**
     * Null until a path callback sets it, or until savePicture fills it with the internal storage
     * path.
     */
    private String storagePath = null;
    /**
     * Held by the path setters and around the whole save in onPictureTaken, so a path change
     * cannot take effect halfway through one picture's save.
     */
    private final Object storagePathLock = new Object();
    /**
     * Guards currentUserId, which the user-switch broadcast writes and onPictureTaken reads.
     */
    private final Object userLock = new Object();
    /**
     * User id derived from this process's uid at construction; pictures are accepted only while
     * currentUserId equals it.
     */
    private int ownerUserId;
    private int currentUserId;
    /**
     * Attached to every request built by savePicture; onPictureSaved's requests pass no callback
     * instead.
     */
    private PictureSavedListener pictureSavedCallback;
    private JpegPreprocessBarrierService.JpegPreprocessBarrierCallback jpegPreprocessBarrierCallback = null;
    private JpegProcessService.JpegProcessCallback jpegProcessCallback = null;

    /**
     * Receives the Uri of a finished save from the storage service and hands it to
     * GalleryBurstManager.notifyImageDeleted with the application context.
     */
    static final class PictureSavedListener implements RealStorageService.PictureSavedCallback {
        private Context context;

        public PictureSavedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onPictureSaved(Uri uri) {
            // A null Uri is ignored, so nothing is forwarded for it.
            if (uri != null) {
                GalleryBurstManager.getInstance().notifyImageDeleted(context, uri);
            }
        }
    }

    PostPictureHandler(Context context) {
        this.context = context;
        // Both ids start equal, so pictures are accepted until a user-switch broadcast reports a
        // different user.
        ownerUserId = UserManagerUtil.getUserId(android.os.Process.myUid());
        currentUserId = ownerUserId;
        pictureSavedCallback = new PictureSavedListener(this.context);
    }

    /**
     * Builds and submits the save request for a JPEG from onPictureTaken. The jpeg argument can
     * differ from picture.getJpeg() when the process callback rewrote it, while width and height
     * still come from picture. It runs inside onPictureTaken's storagePathLock block, because it
     * reads and may fill storagePath.
     */
    private void savePicture(byte[] jpeg, PictureData picture, long[] jpegTimeInfo) {
        int specialFileType;
        PictureData pictureData = picture;
        ExifInterface exif = StorageUtil.getExifInterface(jpeg);
        String imageDescription = StorageUtil.getExifDescription(exif);
        // An EXIF description containing "burst" marks a burst frame. Burst frames keep their
        // pending file-name and timing entries and are titled by file name instead of title.
        boolean isBurstTag = imageDescription != null && imageDescription.contains("burst");
        String fileName = pictureData.getFileName();
        String title = pictureData.getTitle();
        String photoTitle;
        // A non-empty title was already found among the pending jpeg file names in onPictureTaken,
        // so its entry can be cleared here.
        boolean thumbnailMatchJpeg = !TextUtils.isEmpty(title);
        if (thumbnailMatchJpeg) {
            ValueUtil.debugLog("[SavingRealPicture] PostStorage, thumbnail match jpeg,title is ", title, "PostPictureCallback");
            if (!isBurstTag) {
                // jpegTimeInfo[0] is the recorded start time: the elapsed milliseconds are logged,
                // then the record is removed by title.
                if (jpegTimeInfo != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Log.warn("d", "capture picture " + title + " taken cost " + (currentTimeMillis - jpegTimeInfo[0]) + "ms");
                    CameraPerformanceRecorder.removeJpegTimeInfo(title);
                }
                // Two-picture shots are removed by title and file name together; other shots by
                // title alone.
                if (TwoPicturesUtil.isTwoPicturePhoto(fileName)) {
                    JpegFileNameUtil.removeJpegFileNameForTwoPictures(title, fileName);
                } else {
                    Log.info("PostPictureCallback", "jpeg has received, remove jpeg file name");
                    JpegFileNameUtil.removeJpegFileName(title);
                }
            }
        }
        // Title choice: burst frames use the file name, other matched frames the title, and
        // unmatched frames a fresh title from StorageUtil.getPhotoTitle.
        if (thumbnailMatchJpeg) {
            if (isBurstTag) {
                photoTitle = pictureData.getFileName();
            } else {
                photoTitle = pictureData.getTitle();
            }
        } else {
            photoTitle = StorageUtil.getPhotoTitle();
        }
        String title2 = photoTitle;
        // Filled lazily when no path callback has set a storage path yet.
        if (this.storagePath == null) {
            this.storagePath = StorageUtil.getCameraInternalStoragePath(context);
        }
        CaptureResultMode resultMode = CaptureResultMode.NORMAL_MODE;
        // Any positive HDR type switches the result mode to HDR for the capture-mode lookup.
        int hdrType = StorageUtil.getHdrType(jpeg, imageDescription);
        if (hdrType > 0) {
            resultMode = CaptureResultMode.HDR_MODE;
        }
        CaptureModeType modeType = CameraUtil.getCaptureModeType(jpeg, resultMode, hdrType, CameraUtil.getPicturePath(this.storagePath, title2));
        // Two-picture shots take a fixed special type; other shots derive it from the EXIF
        // description.
        if (TwoPicturesUtil.isTwoPicturePhoto(pictureData.getFileName())) {
            specialFileType = StorageUtil.getTwoPicturesSpecialFileType();
        } else {
            specialFileType = StorageUtil.getSpecialFileType(imageDescription);
        }
        Log.info("PostPictureCallback", "getSpecialFileType is " + specialFileType);
        // Stays the input array unless a file tag is appended below.
        byte[] final_jpeg = jpeg;
        String fileName2 = pictureData.getFileName();
        if (TwoPicturesUtil.isTwoPicturePhoto(fileName2)) {
            // Two-picture shots carry a file tag appended after the JPEG data
            byte[] fileTagBytes = new byte[0];
            // If the name passes both checks, the org tag wins because it is assigned last; if it
            // passes neither, the tag stays empty and final_jpeg is a plain copy.
            if (TwoPicturesUtil.isTwoPictureWidePhoto(fileName2)) {
                Log.info("PostPictureCallback", "addFileTag: FOV_WIDE.");
                fileTagBytes = TwoPicturesUtil.getFileTagWide().getBytes(StandardCharsets.UTF_8);
            }
            if (TwoPicturesUtil.isTwoPictureOrgPhoto(fileName2)) {
                Log.info("PostPictureCallback", "addFileTag: FOV_ORG.");
                fileTagBytes = TwoPicturesUtil.getFileTagOrg().getBytes(StandardCharsets.UTF_8);
            }
            // Example: a 1000-byte JPEG with a 12-byte tag gives 1012 bytes, the JPEG at 0..999
            // and the tag at 1000..1011.
            final_jpeg = new byte[(jpeg.length + fileTagBytes.length)];
            System.arraycopy(jpeg, 0, final_jpeg, 0, jpeg.length);
            System.arraycopy(fileTagBytes, 0, final_jpeg, jpeg.length, fileTagBytes.length);
        }
        String pictureSavePath = this.storagePath;
        // Wide two-picture shots are saved under a .hidden/ subdirectory, and the next statement
        // keeps them out of the media store.
        if (TwoPicturesUtil.isTwoPictureWidePhoto(pictureData.getFileName())) {
            pictureSavePath = androidx.constraintlayout.solver.MessageJoin.appendSuffix(pictureSavePath, ".hidden/");
        }
        Log.info("PostPictureCallback", "getPictureSavePath is " + pictureSavePath);
        int orientation = StorageUtil.getOrientation(exif);
        // This first chain sets orientation 0 and turns the media store off; the next statement
        // overrides both, so only the later values reach saveImage. The jpeg length matches
        // final_jpeg, including any appended tag.
        SaveRequest.ImageSaveRequest imageSaveRequest = new SaveRequest.ImageSaveRequest(pictureData.getFrameNum()).setCr((android.content.ContentResolver) null).setThumbnailMatchJpeg(thumbnailMatchJpeg).setTitle((String) null).setDate(0).setLocation(null).setOrientation(0).setJpeg(final_jpeg).setWidth(pictureData.getWidth()).setHeight(pictureData.getHeight()).setAddToMediaStore(false).setPictureSavedCallback(this.pictureSavedCallback).setJpegLength(final_jpeg.length).setCaptureModeType(modeType).setIsInDocRecog((String) null);
        imageSaveRequest.setSpecialFileType(specialFileType).setExifDescription(imageDescription).setOrientation(orientation).setSavePath(pictureSavePath).setAddToMediaStore(!TwoPicturesUtil.isTwoPictureWidePhoto(pictureData.getFileName())).setImageId(pictureData.getImageId()).setStageCapture(pictureData.isStageCapture()).setCloudPhotoAlgoParam(pictureData.getCloudPhotoAlgoParam());
        // Submitted under the same title that fed the capture-mode path lookup above.
        StorageUtil.saveImage(title2, imageSaveRequest);
    }

    /**
     * Called from the user-switch receiver. Once the id differs from ownerUserId, onPictureTaken
     * drops incoming pictures until a switch back.
     */
    void onUserSwitchedFinished(int userId) {
        androidx.fragment.app.IntLog.debugInt("onUserSwitchedFinished,userid is ", userId, "PostPictureCallback");
        synchronized (this.userLock) {
            this.currentUserId = userId;
        }
    }

    /**
     * Takes the same lock as the save in onPictureTaken, so a save in progress finishes with the
     * old path.
     */
    void setStoragePath(String storagePath2) {
        synchronized (this.storagePathLock) {
            this.storagePath = storagePath2;
            Log.debug("PostPictureCallback", "set camera prefer storage path: " + this.storagePath);
        }
    }

    /**
     * Stored without a lock; onPictureTaken copies it into a local once per picture.
     */
    void setJpegPreprocessBarrierCallback(JpegPreprocessBarrierService.JpegPreprocessBarrierCallback callback) {
        this.jpegPreprocessBarrierCallback = callback;
    }

    /**
     * While null, JPEGs are saved unmodified, and onPictureSaved sends no saved-data notice.
     */
    void setJpegProcessCallback(JpegProcessService.JpegProcessCallback callback) {
        this.jpegProcessCallback = callback;
    }

    @Override // com.huawei.camera2.api.platform.StorageService.CameraStoragePathChangedCallback
    public void onCameraPreferStoragePathChanged(String storagePath2) {
        synchronized (this.storagePathLock) {
            this.storagePath = storagePath2;
            Log.debug("PostPictureCallback", "camera prefer storage path is " + this.storagePath);
        }
    }

    @Override // com.huawei.camera2.ability.HwPostStorageInterface.PostPictureCallback
    public void onPictureSaved(Bundle bundle) {
        // A null bundle is ignored.
        if (bundle != null) {
            int captureResultStatus = bundle.getInt("captureResultStatus");
            int captureResultWidth = bundle.getInt("captureResultWidth");
            int captureResultHeight = bundle.getInt("captureResultHeight");
            int captureResultSize = bundle.getInt("captureResultSize");
            String captureResultExif = bundle.getString("captureResultExif");
            StringBuilder builder = LogBuilders.of("imageWidth: ", captureResultWidth, " imageHeight: ", captureResultHeight, " imageSize : ");
            androidx.fragment.app.IntLog.appendValues(builder, captureResultSize, " imageSaveState:", captureResultStatus, " exifDescription:");
            AppFlags.DebugLogger.logWithBuilder(builder, captureResultExif, "PostPictureCallback");
            // Negative sizes fall back to 3264 by 2448 for the save request.
            if (captureResultWidth < 0) {
                captureResultWidth = 3264;
            }
            if (captureResultHeight < 0) {
                captureResultHeight = 2448;
            }
            int captureResultModeValue = bundle.getInt("captureResultMode");
            CaptureResultMode captureResultMode = CaptureResultMode.NORMAL_MODE;
            // The mode is an ordinal into CaptureResultMode; an out-of-range value, such as -1 or
            // values().length, keeps NORMAL_MODE.
            if (captureResultModeValue >= 0 && captureResultModeValue < CaptureResultMode.values().length) {
                captureResultMode = CaptureResultMode.values()[captureResultModeValue];
            }
            Log.debug("PostPictureCallback", "capture result mode: " + captureResultMode);
            Log.debug("PostPictureCallback", "capture result imageSaveState: " + captureResultStatus);
            String captureResultFilePath = bundle.getString("captureResultFilePath");
            // Only status 0 saves. Status 2 deletes the file on SDK 30 and later, and any other
            // status is only logged.
            if (captureResultStatus == 0) {
                PathMatchUtil.processJpegPath(captureResultFilePath);
                Log begin = Log.begin("PostPictureCallback", "onJpegSaved, jpeg path is  " + captureResultFilePath);
                int[] imageSize = {captureResultWidth, captureResultHeight};
                if (TextUtils.isEmpty(captureResultFilePath)) {
                    Log.error("PostPictureCallback", "Image path is null.");
                } else {
                    Log begin2 = Log.begin("PostPictureCallback", "decodeJpeg");
                    int exifOrientation = ExifUtil.getOrientationFromPath(captureResultFilePath);
                    String imageName = "";
                    // The name is the text between the last '/' and the last '.': /a/b/IMG_1.jpg
                    // gives IMG_1. A missing mark, or a dot before the slash, leaves the name
                    // empty.
                    int indexImage = captureResultFilePath.lastIndexOf("/");
                    int indexImageForThumbnail = captureResultFilePath.lastIndexOf(".");
                    if (indexImage == -1 || indexImageForThumbnail == -1) {
                        Log.error("PostPictureCallback", "invalid index image path!");
                    } else {
                        int nameStart = indexImage + 1;
                        if (nameStart > indexImageForThumbnail || nameStart > captureResultFilePath.length()) {
                            Log.error("PostPictureCallback", "invalid image path!");
                        } else {
                            imageName = captureResultFilePath.substring(nameStart, indexImageForThumbnail);
                        }
                    }
                    String storagePath2 = "";
                    // The directory keeps its trailing slash, so /a/b/IMG_1.jpg gives /a/b/.
                    int storagePathIndex = captureResultFilePath.lastIndexOf("/");
                    if (storagePathIndex != -1) {
                        int pathEnd = storagePathIndex + 1;
                        if (pathEnd > captureResultFilePath.length()) {
                            Log.error("PostPictureCallback", "invalid image path!");
                        } else {
                            storagePath2 = captureResultFilePath.substring(0, pathEnd);
                        }
                    } else {
                        Log.error("PostPictureCallback", "invalid image path!");
                    }
                    // Without an EXIF description the special file type is 0.
                    int specialFileType = !TextUtils.isEmpty(captureResultExif) ? StorageUtil.getSpecialFileType(captureResultExif) : 0;
                    // HDR mode maps to HDR type 1 and every other mode to 0.
                    int hdrType = captureResultMode == CaptureResultMode.HDR_MODE ? 1 : 0;
                    StringBuilder builder2 = new StringBuilder("save image, name is  ");
                    builder2.append(imageName);
                    builder2.append(" , storagePath is  ");
                    builder2.append(storagePath2);
                    builder2.append(" , exifOrientation is ");
                    androidx.fragment.app.IntLog.appendValues(builder2, exifOrientation, " , specialFileType is ", specialFileType,
                            " , hdrType is ");
                    Log.debug("PostPictureCallback", builder2.append(hdrType).toString());
                    begin2.end();
                    // No bytes are passed, so the capture mode is judged from result mode, HDR
                    // type and file path alone.
                    CaptureModeType captureModeType = CameraUtil.getCaptureModeType((byte[]) null, captureResultMode, hdrType, captureResultFilePath);
                    String path = null;
                    // Both parts are initialised to empty strings, so the path is rebuilt as
                    // directory + name + .jpg; /a/b/IMG_1.jpg yields the same path again.
                    if (!(storagePath2 == null || imageName == null)) {
                        path = storagePath2 + imageName + ".jpg";
                    }
                    ValueUtil.debugLog("save image, path is  ", path, "PostPictureCallback");
                    // Rereads the written file, so the request carries the bytes the lower layer
                    // stored.
                    byte[] data = path != null ? FileUtil.readBytes(path) : null;
                    // Uses frame number -1000 and no saved callback, unlike savePicture's
                    // requests. It is added to the media store with the EXIF orientation and the
                    // bundle's size and byte count.
                    StorageUtil.saveImage(imageName, new SaveRequest.ImageSaveRequest(-1000).setCr((android.content.ContentResolver) null).setThumbnailMatchJpeg(true).setTitle((String) null).setSavePath(storagePath2).setDate(0).setLocation(null).setOrientation(exifOrientation).setJpeg(data).setWidth(imageSize[0]).setHeight(imageSize[1]).setAddToMediaStore(true).setPictureSavedCallback((RealStorageService.PictureSavedCallback) null).setSpecialFileType(specialFileType).setJpegLength(captureResultSize).setCaptureModeType(captureModeType).setIsInDocRecog((String) null));
                    // Reached only after the save request was submitted; the process callback
                    // receives the original file path.
                    if (this.jpegProcessCallback != null) {
                        Log begin3 = Log.begin("PostPictureCallback", "notifyJpegDataSaved");
                        this.jpegProcessCallback.onCaptureDataSaved(captureResultFilePath);
                        begin3.end();
                    }
                }
                begin.end();
            } else if (Build.VERSION.SDK_INT >= 30 && captureResultStatus == 2) {
                FileUtil.deleteFile(captureResultFilePath);
                Log.debug("PostPictureCallback", "delete file path: " + captureResultFilePath);
            }
        }
    }

    @Override // com.huawei.camera2.ability.HwPostStorageInterface.PostPictureCallback
    public void onPictureTaken(Bundle bundle) {
        boolean valid;
        Log.info("PostPictureCallback", Log.Domain.WKF, "PostCameraAPI2 onPictureTaken, process user id=" + this.ownerUserId);
        // Only the user-id comparison is made under userLock; all later work runs outside it.
        synchronized (this.userLock) {
            valid = true;
            if (this.currentUserId != this.ownerUserId) {
                Log.warn("PostPictureCallback", "user id is not valid");
                valid = false;
            }
        }
        if (valid) {
            int status = bundle.getInt("post_status");
            byte[] jpeg = bundle.getByteArray("post_data");
            // Checks run in the order status, null, length, and fewer than 8 bytes counts as
            // invalid. Any failure only logs and ends the call.
            if (status != 0) {
                valid = false;
                Log.error("PostPictureCallback", "PostCameraAPI2 data invalid, status = " + status);
            } else if (jpeg == null) {
                valid = false;
                Log.error("PostPictureCallback", "PostCameraAPI2 data invalid, jpeg = null");
            } else if (jpeg.length < 8) {
                valid = false;
                Log.error("PostPictureCallback", "PostCameraAPI2 data invalid, jpeg.length = " + jpeg.length);
            }
            // -1 means no stage code yet; it is resolved below.
            int retStageCloudCode = -1;
            int retCloudPhotoAlgoParam = -1;
            if (valid) {
                Log.debug("PostPictureCallback", "PostCameraAPI2 onPictureTaken called: status = " + status);
                String fileName = bundle.getString("post_file");
                // This title, derived from the quick-thumbnail file name, keys the timing records
                // and the pending jpeg file names.
                String fileNameWithoutQuickThumbnail = FrameNumberUtil.getQuickThumbnailFileTitle(fileName);
                Log.info("PostPictureCallback", "PostStorage, quickThumbnailFileName is" + fileName);
                // An empty title is accepted. A non-empty one must be a pending jpeg file name of
                // this process, or the picture is dropped in the else branch.
                if (TextUtils.isEmpty(fileNameWithoutQuickThumbnail) || JpegFileNameUtil.checkIfJpegFileNameExist(fileNameWithoutQuickThumbnail)) {
                    String imageId = bundle.getString("post_uuid", (String) null);
                    // An image id of "0" is treated like no id, so the picture goes down the
                    // non-staged path.
                    if ("0".equals(imageId)) {
                        Log.warn("PostPictureCallback", "stagedCapture pass-through mode");
                        imageId = null;
                    }
                    Log.info("PostPictureCallback", "stagedCapture get from onPictureTaken:" + imageId);
                    // The frame number comes from the file name when one is present, otherwise
                    // from the bundle.
                    int frameNum = !TextUtils.isEmpty(fileName) ? FrameNumberUtil.getFrameNum(fileName) : bundle.getInt("post_framenum");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decodes bounds only, so outWidth and outHeight are filled without allocating
                    // a bitmap.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
                    Log.debug("PostPictureCallback", "PostCameraAPI2 onPictureTaken, current camera process id=" + android.os.Process.myPid() + ", storage path=" + this.storagePath);
                    CaptureTimingTracker.getInstance().updateRecordStartDelay(fileNameWithoutQuickThumbnail);
                    ReporterWrap.reporterReportJpegTimeOut("onPictureTaken");
                    // When this returns true the JPEG was taken by a custom post step, and this
                    // handler does nothing further with it.
                    boolean post_pictures = PostPictureProcessCallback.getInstance().onCustomJpegSaved(jpeg);
                    boolean isStagedCapture = true;
                    // Stage code: no image id gives 100. With an id, a flag of -1 leaves the code
                    // unset; otherwise a low byte of 1 gives 80 and a nonzero second byte adds 1,
                    // so 0x0101 gives 81 and 0x0100 gives 101.
                    if (imageId == null) {
                        Log.info("PostPictureCallback", "cloudStageCode: single & non cloud");
                        retStageCloudCode = 100;
                    } else {
                        retCloudPhotoAlgoParam = bundle.getInt("post_cloudflag", -1);
                        androidx.activity.result.MessageLog.debugInt("cloudPhotoAlgoParam ", retCloudPhotoAlgoParam, "PostPictureCallback");
                        String cloudMessage;
                        if (retCloudPhotoAlgoParam == -1) {
                            cloudMessage = "cloud photo not supported";
                        } else {
                            // Low byte selects the stage, the next byte marks a cloud algorithm
                            int stage = 100;
                            if ((retCloudPhotoAlgoParam & 255) == 1) {
                                stage = 100 - 20;
                            }
                            int cloudAlgo = (retCloudPhotoAlgoParam >> 8) & 255;
                            androidx.activity.result.MessageLog.debugInt("cloudAlgo: ", cloudAlgo, "PostPictureCallback");
                            if (cloudAlgo != 0) {
                                stage++;
                            }
                            retStageCloudCode = stage;
                            cloudMessage = Texts.Joiner.join("cloudStageCode: ", retStageCloudCode);
                        }
                        Log.info("PostPictureCallback", cloudMessage);
                    }
                    // Still -1 only when an id was given but the flag was -1; that case becomes 80
                    // and stays staged.
                    if (retStageCloudCode == -1) {
                        if (imageId == null) {
                            isStagedCapture = false;
                        }
                        if (isStagedCapture) {
                            retStageCloudCode = 100 - 20;
                        } else {
                            retStageCloudCode = 100;
                        }
                    } else {
                        // Only codes 80 and 81 count as staged, so 100 and 101 clear the flag.
                        if (retStageCloudCode != 100 - 19 && retStageCloudCode != 100 - 20) {
                            isStagedCapture = false;
                        }
                    }
                    if (!post_pictures) {
                        Log.info("PostPictureCallback", "Not starting from 3rd post process action");
                        // Boost mode brackets the save and is ended after the lock block below.
                        CameraScene.startBoostSavingPicture();
                        // Staged pictures get the image id recorded and are marked saved before
                        // the interrupt mark carrying the stage code.
                        if (isStagedCapture) {
                            Log.info("PostPictureCallback", " stagedCapture picture id" + imageId);
                            CaptureTimingTracker.getInstance().setRecordExtraInfo(fileNameWithoutQuickThumbnail, imageId);
                            CaptureTimingTracker.getInstance().markRecordSaved(fileNameWithoutQuickThumbnail);
                        }
                        CaptureTimingTracker.getInstance().markRecordInterrupted(retStageCloudCode, fileNameWithoutQuickThumbnail);
                        PictureData picInfo = new PictureData(jpeg);
                        picInfo.setHeight(opts.outHeight);
                        picInfo.setWidth(opts.outWidth);
                        picInfo.setFileName(fileName);
                        picInfo.setTitle(fileNameWithoutQuickThumbnail);
                        picInfo.setFrameNum(frameNum);
                        picInfo.setImageId(imageId);
                        picInfo.setStageCapture(isStagedCapture);
                        // The derived stage code travels with the picture instead of the raw
                        // bundle flag.
                        picInfo.setCloudPhotoAlgoParam(retStageCloudCode);
                        long[] jpegTimeInfo = null;
                        // Looked up by title; savePicture logs the elapsed time and removes the
                        // record.
                        if (picInfo.getTitle() != null) {
                            jpegTimeInfo = CameraPerformanceRecorder.getJpegTimeInfo(picInfo.getTitle());
                        }
                        // Read into a local once, so one picture sees a single barrier callback
                        // even if the field is replaced meanwhile.
                        JpegPreprocessBarrierService.JpegPreprocessBarrierCallback barrierCallback = this.jpegPreprocessBarrierCallback;
                        synchronized (this.storagePathLock) {
                            Log.debug("PostPictureCallback", "PostCameraAPI2 onPictureTaken, storage path is " + this.storagePath);
                            Log begin = Log.begin("PostPictureCallback", "saveRealImage");
                            byte[] jpegData = picInfo.getJpeg();
                            boolean preprocessed = false;
                            // A barrier that returns true takes over the JPEG: no processing and
                            // no save happen here.
                            if (barrierCallback != null) {
                                Log.debug("PostPictureCallback", "jpegProcessCallback onJpegProcessed jpeg.");
                                preprocessed = barrierCallback.onJpegPreprocessed(jpegData, picInfo.getWidth(), picInfo.getHeight(), picInfo.getFileName(), picInfo.getFrameNum());
                            }
                            if (!preprocessed) {
                                // The process callback may return new bytes. savePicture saves
                                // those, while the sizes stay those decoded from the original
                                // header.
                                if (this.jpegProcessCallback != null) {
                                    Log.debug("PostPictureCallback", "width is " + picInfo.getWidth() + " height is " + picInfo.getHeight());
                                    jpegData = this.jpegProcessCallback.onJpegProcessed(picInfo.getJpeg(), picInfo.getFileName(), 0);
                                }
                                savePicture(jpegData, picInfo, jpegTimeInfo);
                                begin.end();
                            }
                        }
                        CameraScene.endBoostSavingPicture();
                    }
                } else {
                    // Reached when the title is non-empty but is not a pending jpeg file name of
                    // this process.
                    Log.error("PostPictureCallback", "this jpeg file is not belong to current camera process");
                }
            }
        }
    }
}
