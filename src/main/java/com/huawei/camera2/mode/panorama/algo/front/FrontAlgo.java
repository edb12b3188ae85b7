/*
 * Drives a front-camera panorama by setting up a native stitching algorithm from the preview and
 * picture sizes, feeding it preview frames for position detection and up to three still frames,
 * then stitching, optionally beautifying, encoding and storing the result. Preview frames arrive
 * through mPreviewCallback, are copied on the UI thread into a detect buffer and handed to
 * FrontPanorama.startDetect; detectPreview, onDetectSuccess and onDetectFailed are the public
 * entry points that turn a detection result into UI updates or a still request. Stills come back
 * through addStillImage, and savePanoramaPicture ends the sweep. State shared between the capture
 * callback and the UI thread, chiefly mShouldIgnorPreview, canHandlePreview and the frame
 * counters, is guarded by mSyncObj. registerSensor must run before detection, and finishAlgo
 * releases the native process and buffers so that a later start rebuilds them.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.media.Image;
import android.util.Size;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.algo.StillImageData;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaMode;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.mode.panorama.mode.PanoramaCaptureFlowImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.jalravik.utils.multimedia.JpegHandler;
import com.jalravik.utils.multimedia.MediaProviderUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FrontAlgo {
    private static final String TAG = "OSGI_NCAM_" + FrontAlgo.class.getSimpleName();

    private FrontPanorama mFrontPanorama;
    private IPanoramaModeContext mContext;
    /**
     * Set only when creatProcess returns 0 and cleared in finishAlgo, so deleteProcess is never
     * called on a process that was not created.
     */
    private boolean mAlgoHasCreated = false;
    private FrontpanoramaAlgo mAlgo;

    private FrontPanoramaUIProcessor mFrontPanoramaUIProcessor;

    private FrontpanoramaAlgo.InputParam mInputPara;
    /**
     * Allocated once in prepare as a YUV 4:2:0 frame of the preview size and kept until finishAlgo
     * sets it back to null.
     */
    private byte[] mCameraPreviewBuff;
    private byte[] mCameraRawPictureBuff;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPictureWidth;
    private int mPictureHeight;

    /**
     * Number of stills requested so far in this sweep, from 0 to 3; it also numbers each
     * FrontStillImageData, so the third request carries ID 3, which needFinishAndSave treats as
     * the last.
     */
    private int mWillStillPictureNum = 0;

    private FrontpanoramaAlgo.DetectInfo mDetectInfo;
    private FrontpanoramaAlgo.OutputInfo mOutPutInfo;

    /**
     * Angles sampled from the sensor while no still has been requested; they stay fixed for the
     * rest of the sweep and are the reference for the sensor-validity and slop-over checks.
     */
    private float mOriginZ2Y = 0;
    private float mOriginX2Y = 0;

    /**
     * Device orientation taken in init; a value of 180 makes doSaveResultJpeg rotate both the
     * saved image and the thumbnail by 180 degrees.
     */
    private float mShotOrientation = 0;

    private Object mSyncObj = new Object();

    /**
     * When true, preview frames are dropped, detectPreview returns -1 and the UI is not updated;
     * it is set by setIgnorPreview, by a successful stitch and by finishAlgo, and cleared only
     * when startAlgo succeeds.
     */
    private boolean mShouldIgnorPreview = false;

    private SensorProcessor mSensorProcess;
    private FrontpanoramaAlgo.SensorInfo mSensorInfo;

    /**
     * Beauty strength passed to both beauty paths; it stays 5 unless init reads a stored level.
     */
    private int mBeautyLevel = 5;

    private FrontPanoramaBeautyAlgo mBeautyAlgo;
    private FrontPanoramaBeautyAlgo.OutputFaceInfo mBeautyResult;

    private FrontPanoramaBeautyHIDLAlgo beautyHIDLAlgo;

    /**
     * Consecutive preview frames deferred while waiting for the first sensor reading; the preview
     * handler caps it at 10 and resets it once a frame goes to detection.
     */
    private int mSensorWaitCount = 0;

    public FrontAlgo(IPanoramaModeContext panoramaModeContext, FrontPanorama frontPanorama) {
        mContext = panoramaModeContext;
        mFrontPanorama = frontPanorama;
    }

    /**
     * Order matters: prepare fixes the sizes that init copies into the input parameters, and
     * startAlgo hands those parameters to creatProcess. The result is false only when creatProcess
     * reports a non-zero code.
     */
    public boolean start() {
        Log.d(TAG, "start");
        prepare();
        init();
        return startAlgo();
    }

    private void prepare() {
        // If a size is null the previous width and height are kept, so on a first run they stay 0
        // and the buffers are allocated with zero length.
        Size previewSize = mContext.getPreviewSize();
        if (previewSize != null) {
            mPreviewWidth = previewSize.getWidth();
            mPreviewHeight = previewSize.getHeight();
        }
        synchronized (mSyncObj) {
            if (mCameraPreviewBuff == null) {
                // Three halves of a byte per pixel is one full luma plane plus quarter-size chroma
                // planes; 1920x1080 gives 2,073,600 * 3 / 2 = 3,110,400 bytes.
                mCameraPreviewBuff = new byte[mPreviewWidth * mPreviewHeight * 3 / 2];
            }
        }

        Size pictureSize = mContext.getPostPictureSize();
        if (pictureSize != null) {
            mPictureWidth = pictureSize.getWidth();
            mPictureHeight = pictureSize.getHeight();
        }
        if (mCameraRawPictureBuff == null) {
            mCameraRawPictureBuff = new byte[mPictureWidth * mPictureHeight * 3 / 2];
        }
        // Counters are reset so every start begins a new sweep of up to three stills.
        mWillStillPictureNum = 0;
        mPictureHasTaken = 0;

        mSensorWaitCount = 0;
    }

    private void init() {
        // A new native wrapper is created on each start, while the parameter and result holders
        // below are reused across runs.
        mAlgo = new FrontpanoramaAlgo();

        if (mInputPara == null) {
            mInputPara = new FrontpanoramaAlgo.InputParam();
        }

        if (mOutPutInfo == null) {
            mOutPutInfo = new FrontpanoramaAlgo.OutputInfo();
        }

        if (mDetectInfo == null) {
            mDetectInfo = new FrontpanoramaAlgo.DetectInfo();
        }

        if (mSensorInfo == null) {
            mSensorInfo = new FrontpanoramaAlgo.SensorInfo();
        }

        mInputPara.pucPath = "/system/etc/facerecognition/face_detect_classifiers/";

        mInputPara.iDetectWidth = mPreviewWidth;
        mInputPara.iDetectHeight = mPreviewHeight;

        // The panorama preview height comes from a dimension resource and the width is 1.46 times
        // it, truncated; a height of 300 pixels gives a width of 438.
        mInputPara.iPanoPreviewHeight = AppUtil.getDimensionPixelSize(R.dimen.front_panorama_preview_height);
        mInputPara.iPanoPreviewWidth = (int) (1.46 * mInputPara.iPanoPreviewHeight);

        mInputPara.iPhotoWidth = mPictureWidth;
        mInputPara.iPhotoHeight = mPictureHeight;

        mInputPara.ePicDetectType = 0;
        mInputPara.ePicStitchType = 1;

        mInputPara.ePicDetectPanoType = 3;
        mInputPara.ePicStitchPanoType = 0;

        // Only the stored value "on" selects mirror type 1; any other value selects 0.
        if (readPhotoMirrorValue() == true) {
            mInputPara.ePicStitchPanoMirrorTpye = 1;
        } else {
            mInputPara.ePicStitchPanoMirrorTpye = 0;
        }

        mInputPara.ePicDetectRotateType = 1;
        mInputPara.ePicStitchRotateType = 1;

        mInputPara.eImgSizeCoef = 2;

        // The detect buffer uses the detection size, which is set to the preview size above, so
        // fillDetectBuffer can copy a whole preview frame into it.
        if (mPreviewDetectBuff == null) {
            mPreviewDetectBuff = new byte[mInputPara.iDetectWidth * mInputPara.iDetectHeight * 3 / 2];
            Log.d(TAG, "mPreviewDetectBuff == null new  mInputPara.iDetectWidth == " + mInputPara.iDetectWidth);
            Log.d(TAG, "mPreviewDetectBuff == null new  mInputPara.iDetectHeight == " + mInputPara.iDetectHeight);
            Log.d(TAG,
                    "mPreviewDetectBuff == null new  length == " + mInputPara.iDetectWidth * mInputPara.iDetectHeight
                            * 3 / 2);
        }

        if (mSensorProcess != null) {
            mSensorProcess.resetSensor();
        }
        // The UI processor is built only once, with whatever mSensorProcess holds at that moment;
        // if registerSensor has not run before the first start, it keeps a null sensor processor.
        if (mFrontPanoramaUIProcessor == null) {
            mFrontPanoramaUIProcessor = new FrontPanoramaUIProcessor(mContext, mInputPara, mSensorProcess);
        }
        mFrontPanoramaUIProcessor.initialize();

        mWillStillPictureNum = 0;
        mPreviewNumHasProcessed = 0;
        mPictureHasTaken = 0;

        mSensorWaitCount = 0;

        mShotOrientation = mContext.getOrientation();

        // The stored level is read only when the mode reports beauty support; otherwise
        // mBeautyLevel keeps its earlier value.
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport() == true) {
            mBeautyLevel = (int) readBeautyLevel();

        }
    }

    /**
     * Parses the stored string as a float, which init then truncates, so "5.0" gives 5 and "7.9"
     * gives 7; a non-numeric string makes Float.valueOf throw NumberFormatException.
     */
    private float readBeautyLevel() {
        String beautyLevel = PreferencesUtil
                .readString(
                        "persist_forever"/* preferenceName */,
                        "beauty_extension_photo"/* beauty_photo_level_key */,
                        1/* cameraId */,
                        48/* modeId */,
                        "5.0"/* defaultLevel */);
        return Float.valueOf(beautyLevel);
    }

    private boolean readPhotoMirrorValue() {
        String photoMirrorValue = PreferencesUtil
                .readString(
                        "persist_forever"/* preferenceName */,
                        "photo_mirror"/* key */,
                        1/* cameraId */,
                        63/* modeId */,
                        "on"/* defaultValue */);
        return "on".equals(photoMirrorValue);
    }

    /**
     * A non-zero code from creatProcess leaves mAlgoHasCreated false and the ignore flag
     * untouched, so finishAlgo will not call deleteProcess afterwards.
     */
    private boolean startAlgo() {

        boolean ret = true;
        Log.d(TAG, "startAlgo");
        int res = mAlgo.creatProcess(mInputPara);
        if (res == 0) {
            mAlgoHasCreated = true;
            synchronized (mSyncObj) {
                mShouldIgnorPreview = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    // if this is true, no preview is allowed to process in postCaptureHandle
    public void setIgnorPreview() {
        synchronized (mSyncObj) {
            mShouldIgnorPreview = true;
        }
    }

    /**
     * Creates the sensor processor once and keeps it across runs; registration and reset happen
     * only when the device has the sensor. detectPreview and needWaitSensorInfo read
     * mSensorProcess without a null check, so this must run before frames are processed.
     */
    public void registerSensor() {
        if (mSensorProcess == null) {
            mSensorProcess = new SensorProcessor(mContext);
        }
        if (mSensorProcess.hasSensor()) {
            mSensorProcess.registerSensor();
            mSensorProcess.resetSensor();
        }
    }

    public void unRegisterSensor() {
        if (mSensorProcess != null) {
            Log.e(TAG, "unRegisterSensor");
            mSensorProcess.unRegisterSensor();
        }
    }

    /**
     * True while a present, registered sensor has not yet delivered any message; the preview
     * handler uses it to hold back detection.
     */
    private boolean needWaitSensorInfo() {
        boolean ret = false;
        if (mSensorProcess.hasSensor() && mSensorProcess.hasRegistered() && !mSensorProcess.hasGetSensorMessage()) {
            ret = true;
        }

        return ret;
    }

    /**
     * Copies only when the frame fits; a longer frame is skipped and the detect buffer keeps its
     * previous contents.
     */
    private void fillDetectBuffer(byte[] previewBuffer) {
        if (mPreviewDetectBuff != null && mPreviewDetectBuff.length >= previewBuffer.length) {
            System.arraycopy(previewBuffer, 0, mPreviewDetectBuff, 0, previewBuffer.length);
        }
    }

    private byte[] mPreviewDetectBuff;
    private int mPreviewNumHasProcessed = 0;

    private int mPictureHasTaken = 0;

    /**
     * Gate for mPreviewCallback: it is turned off as soon as a frame is taken and turned on again
     * after detection, a sensor wait or still processing, so frames arriving in between are
     * released without processing.
     */
    public boolean canHandlePreview = false;

    public void registerPreviewCallbackHandle() {
        synchronized (mSyncObj) {
            canHandlePreview = true;
        }
    }

    public void unRegisterPreviewCallbackHandle() {
        synchronized (mSyncObj) {
            canHandlePreview = false;
        }
    }

    public void setHandlePreviewFlag(boolean b) {
        synchronized (mSyncObj) {
            canHandlePreview = b;
        }
    }

    // do detect
    public int detectPreview() {
        // Returns -1 without calling the native detector while previews are ignored; otherwise the
        // native result code is returned to the caller.
        synchronized (mSyncObj) {
            if (mShouldIgnorPreview) {
                return -1;
            }
        }

        // Reference angles are refreshed on every frame until the first still is requested, then
        // frozen for the sweep.
        if (mWillStillPictureNum == 0) {
            mOriginZ2Y = mSensorProcess.getAngleBetweenZ2Y();
            mOriginX2Y = mSensorProcess.getAngleBetweenX2Y();
        }

        // The sensor counts as valid only after it has reported and both reference angles,
        // truncated to int, lie from 81 to 99; 90.7 gives 90 and passes, 80.2 gives 80 and fails.
        if (mSensorProcess.hasGetSensorMessage() && isOriginValueCredible((int) mOriginX2Y)
                && isOriginValueCredible((int) mOriginZ2Y) == true) {
            mSensorInfo.bSensorVaild = 1;
        } else {
            mSensorInfo.bSensorVaild = 0;
        }

        mSensorInfo.orgY = mSensorProcess.getAngleRotateY();
        mSensorInfo.XYThea = mSensorProcess.getAngleBetweenX2Y();
        mSensorInfo.ZYThea = mSensorProcess.getAngleBetweenZ2Y();

        return mAlgo.detectProcess(mPreviewDetectBuff, mSensorInfo, mDetectInfo);
    }

    // front panorama interrupt
    public void onDetectFailed() {
        mFrontPanorama.onInterrupt();
    }

    // process detect info
    public void onDetectSuccess() {

        // A still is requested only when the detector asks to save and the current offset is close
        // enough to the UI target for the next shot; preview handling then stays off until
        // addStillImage turns it back on, and after three requests no further still is requested.
        if (mDetectInfo.iSavePhotoFlag == 1
                && mFrontPanoramaUIProcessor.curAndUICloseEnough((int) mDetectInfo.ftDeltaX,
                        (int) mDetectInfo.ftDeltaY, mWillStillPictureNum)) {
            unRegisterPreviewCallbackHandle();

            if (mWillStillPictureNum < 3) {
                mWillStillPictureNum++;
                StillImageData stillImageData = new FrontStillImageData(mWillStillPictureNum);
                mFrontPanorama.onCaptureEnabled(stillImageData);
            }

        } else if (mContext.getMode() != null && mContext.getMode().getCaptureFlow() instanceof PanoramaCaptureFlowImpl
                && mContext.getMode().getCaptureFlow() != null
                && !((PanoramaCaptureFlowImpl) mContext.getMode().getCaptureFlow()).getPreCaptureHandlersFinished()) {
            // While the capture flow's pre-capture handlers are still running, frames keep being
            // accepted but no indicator is drawn.
            Log.d(TAG, "PreCaptureHandlers  has not Finished, not show ui indicator");
            registerPreviewCallbackHandle();
        } else {
            // Otherwise the next frame is accepted and the UI shows either the out-of-bounds state
            // or the progress indicator; the out-of-bounds state needs isCurrentPosSlopOver, which
            // is false before the first still.
            registerPreviewCallbackHandle();

            if (isCurrentPosSlopOver((int) mDetectInfo.ftDeltaX, (int) mDetectInfo.ftDeltaY) && isOutOfBounder()) {

                mFrontPanorama.onOutOfBounder();
            } else {

                updateUIWhenPreview();
            }
        }
    }

    private boolean isOutOfBounder() {

        return ((!mSensorProcess.hasSensor()
                || isOriginValueCredible((int) (mOriginX2Y)) == true && isOriginValueCredible((int) mOriginZ2Y) == true
                || mSensorProcess.hasSensor() && isOriginValueCredible((int) (mOriginX2Y)) == false
                || isOriginValueCredible((int) mOriginZ2Y) == false));
    }

    private boolean isOriginValueCredible(int value) {
        // Bounds are exclusive, so after the int cast only 81 to 99 counts as credible.
        return (value > 80 && value < 100);
    }

    /**
     * Update the UI indicator for a processed preview frame
     */
    private void updateUIWhenPreview() {

        // Checked again here because the flag can change between detection and this update;
        // mPreviewNumHasProcessed counts frames since the last picture and is passed to the
        // indicator.
        synchronized (mSyncObj) {
            if (mShouldIgnorPreview) {
                return;
            }
        }
        synchronized (mSyncObj) {
            mPreviewNumHasProcessed++;
            mFrontPanoramaUIProcessor.updateUIWhenPreview(mPreviewNumHasProcessed, mPictureHasTaken,
                    mWillStillPictureNum, mDetectInfo, mOriginX2Y, mOriginZ2Y);
        }
    }

    // process raw data available by post
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = { "BC_UNCONFIRMED_CAST" })
    public void addStillImage(StillImageData data) {
        // Pre-processing runs under mSyncObj, so savePanoramaPicture and finishAlgo wait until the
        // still has been handed to the native algorithm. A non-zero code is only logged; the
        // still's data is cleared and preview handling resumes in either case.
        synchronized (mSyncObj) {
            FrontStillImageData stilldata = (FrontStillImageData) data;
            int ret = mAlgo.preProcess(stilldata.getBytes());

            if (ret != 0) {

                Log.e(TAG, String.format("preProcess exception -> 0x%x", ret));
            }
            stilldata.clear();

            registerPreviewCallbackHandle();
        }
    }

    public boolean needFinishAndSave(FrontStillImageData stillImageData) {
        boolean ret = false;
        // IDs run from 1 to 3, so only the third still ends the sweep.
        if (stillImageData.getPictureID() == 3) {
            ret = true;
        }
        return ret;
    }

    private boolean isCurrentPosSlopOver(int deltaX, int deltaY) {
        // Before the first still there is no shot to overshoot, so the position never counts as
        // slop-over.
        if (mWillStillPictureNum <= 0) {
            return false;
        }

        return mFrontPanoramaUIProcessor.isCurrentPosSlopOver(deltaX, deltaY, (int) mOriginX2Y, (int) mOriginZ2Y);
    }

    // get panorama result and jpeg compress to save
    public void savePanoramaPicture() {
        // Stitching runs under the lock; a non-zero code or an ignored state ends the save with
        // only the saved callback. Success sets mShouldIgnorPreview so no later frame reaches
        // detection while the result is written.
        synchronized (mSyncObj) {
            int ret = mAlgo.stitchProcess(mOutPutInfo);
            if (ret != 0 || mShouldIgnorPreview) {
                Log.e(TAG, String.format("[FrontAlgo] stitchProcess -> 0x%x", ret));
                mFrontPanorama.onPanoramaSaved();
                return;
            }
            mShouldIgnorPreview = true;
        }

        // Prepare save path
        String title = MediaNameUtil.createJpegName(System.currentTimeMillis());
        // The title comes from the current time, and the path falls back to a fixed camera folder
        // when the storage service is absent or returns null.
        String savePath = null;

        if (mContext.getStorageService() != null) {
            savePath = mContext.getStorageService().getCameraPreferStoragePath();
        }
        if (savePath == null) {
            savePath = "/storage/emulated/0/DCIM/Camera/";
        }
        // If the directory cannot be made, nothing is saved and the storage space is not
        // refreshed, but onPanoramaSaved is still called.
        if (FileUtil.makeAndCheckDirectory(savePath) == false) {
            Log.e(TAG, String.format("writeFile directory is not available path : %s", savePath));
            mFrontPanorama.onPanoramaSaved();
        } else {
            String saveName = savePath + title + ".jpg";
            // Only a result marked valid by the native stitcher is encoded; onPanoramaSaved and
            // the storage refresh follow either way.
            if (mOutPutInfo.iValidFlag == 1) {
                saveResultJpeg(saveName, title);
            } else {
                Log.e(TAG, String.format("[FrontAlgo] OutPutInfo.iValidFlag -> 0x%x", mOutPutInfo.iValidFlag));
            }
            mFrontPanorama.onPanoramaSaved();
            if (mContext.getStorageService() != null) {
                mContext.getStorageService().updateStorageSpace(null);
            }
        }
    }

    /**
     * Creates a fresh beauty engine and result holder on each call and returns true only when
     * startFaceBeauty returns 0; without support it returns false and leaves both fields
     * unchanged.
     */
    private boolean doBeauty(byte[] rawYUVData, int imgWidth, int imgHeight, int beautyLevel) {
        boolean res = false;

        if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported() == true) {
            mBeautyAlgo = new FrontPanoramaBeautyAlgo();
            mBeautyResult = new FrontPanoramaBeautyAlgo.OutputFaceInfo();
            res = mBeautyAlgo.startFaceBeauty(rawYUVData, imgWidth, imgHeight, beautyLevel, mBeautyResult) == 0;
        }

        return res;
    }

    private Bitmap getResultBitMap(byte[] bytes) {
        return BitmapUtil.makeBitmap(bytes, 250000);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = { "NP_UNWRITTEN_FIELD",
            "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
    private void saveResultJpeg(final String saveName, String title) {

        // Width, height and NV21 bytes of the stitched image come from mOutPutInfo; a null result
        // buffer means nothing is encoded or saved.
        final int imageWidth = mOutPutInfo.iWidth;
        final int imageHeight = mOutPutInfo.iHeight;
        final int quality = 100;
        ByteBuffer buf = mOutPutInfo.pucResultImg;

        // Process beauty before save
        byte[] imageBytesForBeauty = null;
        byte[] imageBytesForBeautyBackup = null;

        if (buf != null) {
            // The result is copied out of the native buffer into a working array and a backup, and
            // the buffer is cleared so its position returns to 0.
            imageBytesForBeauty = new byte[buf.limit()];
            imageBytesForBeautyBackup = new byte[buf.limit()];
            buf.get(imageBytesForBeauty);
            System.arraycopy(imageBytesForBeauty, 0, imageBytesForBeautyBackup, 0, imageBytesForBeautyBackup.length);
            buf.clear();

            final byte[] finalBytes = imageBytesForBeauty;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            beautyHIDLAlgo = new FrontPanoramaBeautyHIDLAlgo();
            // The HIDL path edits the working array in place; if it reports failure, the backup is
            // copied back so the unbeautified image is saved. Without HIDL support the other
            // beauty engine may return a different array.
            if (FrontPanoramaBeautyHIDLAlgo.isBeautyHIDLCapabilitySupported()) {
                Log.v(TAG, "Use HIDL interface for front panorama beauty process, and the BeautyLevel is "
                        + mBeautyLevel);
                boolean processResult = beautyHIDLAlgo.processFrontPanoramaBeauty(finalBytes, ImageFormat.NV21,
                        imageWidth, imageHeight, mBeautyLevel);
                Log.v(TAG, "processResult after processFrontPanoramaBeauty is " + processResult);
                if (!processResult) {
                    try {
                        System.arraycopy(imageBytesForBeautyBackup, 0, imageBytesForBeauty, 0,
                                imageBytesForBeautyBackup.length);
                    } catch (Exception e) {
                        Log.e(TAG, "Fail to restore original picture data because " + e.getMessage());
                    }
                }
            } else if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported()) {
                imageBytesForBeauty = handleFrontPanoramaBeautySupport(imageWidth, imageHeight, imageBytesForBeauty);
            }
            // The working array is read as NV21 and compressed at quality 100 over the full image
            // rectangle.
            YuvImage yuvi = new YuvImage(imageBytesForBeauty, ImageFormat.NV21, imageWidth, imageHeight, null);
            yuvi.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), quality, out);
            byte[] jpegimageBytes = out.toByteArray();
            try {
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "out close exception.");
            }

            // The encoded bytes go through the shared post-processing callback, and whatever it
            // hands back is what doSaveResultJpeg writes.
            PostPictureProcessNewCallback.getInstance().onCustomJpegSaved(jpegimageBytes, jpegimageBytes.length,
                    new PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable() {
                        @Override
                        public void run(byte[] processedData) {
                            doSaveResultJpeg(processedData, saveName, imageWidth, imageHeight, quality);
                        }
                    });

        }
    }

    private void doSaveResultJpeg(byte[] processedData, String saveName, int imageWidth, int imageHeight, int quality) {
        // do rotate for thumbnail and file
        if (mShotOrientation != 180) {
            setResultBitMap(getResultBitMap(processedData));
            writeFile(saveName, processedData);
        } else {

            Bitmap bMap;
            try {
                // At 180 degrees the data is decoded twice, once for the thumbnail and once with
                // the image pixel count as second argument for the file, each rotated by the same
                // matrix, and the file is re-encoded at the given quality. A failed decode returns
                // early, skipping EXIF, media registration and the storage refresh.
                bMap = getResultBitMap(processedData);
                if (bMap == null) {
                    return;
                }
                Matrix mat = new Matrix();
                mat.reset();
                mat.postRotate(180);
                Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
                bMap = bMapRotate;
                setResultBitMap(bMap);
                File file = new File(saveName);
                Bitmap resultYUVBitMap = BitmapUtil.makeBitmap(processedData, imageWidth * imageHeight);
                if (resultYUVBitMap == null) {
                    return;
                }
                resultYUVBitMap = Bitmap.createBitmap(resultYUVBitMap, 0, 0, resultYUVBitMap.getWidth(),
                        resultYUVBitMap.getHeight(), mat, true);
                FileOutputStream fileStream = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fileStream);
                resultYUVBitMap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
                bos.close();
                fileStream.close();
            } catch (IOException e) {
                Log.e(TAG, "io exception." + e.getMessage());
            }
        }

        // Record gps info and write exif data
        HwMnoteInfo hwMnoteInfo = new HwMnoteInfo(true, 8);
        // The GPS location may be null; the same value goes to both the EXIF writer and the media
        // provider entry.
        Location location = mContext.getGpsLocation();
        JpegHandler.setExifData(saveName, location, 0, hwMnoteInfo);

        // Notify system a new media file has been saved
        if (mContext.getContext() != null) {
            // Registers the file with the media provider so other apps can find the new image.
            MediaProviderUtils.addImageExternal(mContext.getContext().getContentResolver(), saveName,
                    "image/jpeg", 0, location);
        }

        if (mContext.getStorageService() != null) {
            mContext.getStorageService().updateStorageSpace(null);
        }
    }

    /**
     * Returns the input array when beauty is unsupported or fails; on success returns the engine's
     * output copied from its buffer. The engine is ended whenever one exists, also after a
     * failure.
     */
    private byte[] handleFrontPanoramaBeautySupport(int imageWidth, int imageHeight, byte[] imageBytesForBeauty) {
        byte[] finalBytes = imageBytesForBeauty;
        boolean beautyResult = doBeauty(imageBytesForBeauty, imageWidth, imageHeight, mBeautyLevel);
        ByteBuffer tempBuf = null;
        if (beautyResult == true) {
            tempBuf = mBeautyResult.yuvBeautyImage;
            finalBytes = null;
            if (tempBuf != null) {
                finalBytes = new byte[tempBuf.limit()];
                tempBuf.get(finalBytes);
                tempBuf.clear();
            }
        }

        if (FrontPanoramaBeautyAlgo.isFrontPanoramaBeautySupported() && mBeautyAlgo != null) {
            mBeautyAlgo.endFaceBeauty();
        }
        return finalBytes;
    }

    /**
     * Passes a bitmap built by createBitmap to the thumbnail service; a null input updates the
     * thumbnail with null.
     */
    private void setResultBitMap(Bitmap bitmap) {

        Bitmap resutlBitmap = null;

        if (bitmap != null) {
            resutlBitmap = Bitmap.createBitmap(bitmap);
        }

        if (mContext.getThumbnailService() != null) {
            mContext.getThumbnailService().updateThumbnail(resutlBitmap);
        }
    }

    /**
     * Errors while opening or writing are logged, the stream is closed whenever it was opened, and
     * errors on close are ignored.
     */
    private void writeFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    // delete algorithm
    public void finishAlgo() {
        // Runs only after a successful startAlgo and clears the flag itself, so a second call does
        // nothing.
        if (mAlgoHasCreated) {
            synchronized (mSyncObj) {
                // Deletion holds the lock, so it cannot overlap addStillImage or
                // savePanoramaPicture, which also hold mSyncObj.
                mAlgo.deleteProcess();

                mShouldIgnorPreview = true;
                mAlgoHasCreated = false;
                FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
                frontPanoramaParameter.clear();
                frontPanoramaParameter.setAnimationInfo(null);
                frontPanoramaParameter.setNeedShowAnimation(false);
                // Buffers are released here; the next start allocates them again because prepare
                // and init test for null.
                mCameraRawPictureBuff = null;
                mCameraPreviewBuff = null;
                mPreviewDetectBuff = null;

                clearUI();

            }
        }
    }

    public void clearUI() {
        // Resets the shared UI parameters to the starting hint with no animation and lets the UI
        // processor release its resources.
        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        frontPanoramaParameter.clear();
        frontPanoramaParameter.setHintID(R.string.front_panorama_move_your_device_start);
        frontPanoramaParameter.setAnimationInfo(null);
        frontPanoramaParameter.setNeedShowAnimation(false);
        if (mFrontPanoramaUIProcessor != null) {
            mFrontPanoramaUIProcessor.clearResource();
        }
    }

    /**
     * Resets the per-shot frame counter so the indicator restarts, and counts the picture; the
     * preview handler stops processing frames once three have been taken.
     */
    public void doWhenPictureTaken() {
        synchronized (mSyncObj) {
            mPreviewNumHasProcessed = 0;
            mPictureHasTaken++;
        }
        mFrontPanoramaUIProcessor.updateUIWhenPictureTaken(mPictureHasTaken);
    }

    public void takePicture() {
        // Beyond three requested stills nothing is captured; otherwise capture starts only when
        // the flow is a PanoramaCaptureFlowImpl.
        if (mWillStillPictureNum > 3) {
            Log.d(TAG, "mWillStillPictureNum > 3");
        } else if (mContext.getMode().getCaptureFlow() instanceof PanoramaCaptureFlowImpl) {
            ((PanoramaCaptureFlowImpl) mContext.getMode().getCaptureFlow()).panoramaCapture();
        }
    }

    /**
     * Runs for each capture result; every return path calls promise.done when a promise is given,
     * so the flow is released whether or not the frame is used.
     */
    public Mode.CaptureFlow.PostCaptureHandler mPreviewCallback = new Mode.CaptureFlow.PostCaptureHandler() {

        public int getRank() {
            return 45;
        }

        @Override
        public void handle(final CaptureData captureData, Promise promise) {
            synchronized (mSyncObj) {
                if (!canHandlePreview) {
                    Log.d(TAG, "handle mPreviewCallback canHandlePreview == false");
                    if (promise != null) {
                        promise.done();
                    }
                    return;
                }
            }
            // Once three pictures have been taken, frames are released without processing.
            if (mPictureHasTaken == 3) {
                Log.d(TAG, "handle mPreviewCallback MAX_PICTURE_NUM");

                if (promise != null) {
                    promise.done();
                }
            } else {

                Image data = captureData.getImage();

                if (data == null) {
                    if (promise != null) {
                        promise.done();
                    }
                    return;
                }

                // Got the preview frame data.
                final byte[] previewFrameBuffer = CameraUtil.getDataFromImage(data);
                // Handling is switched off before the UI work is posted, so later frames are
                // dropped until detection, a sensor wait or still processing turns it back on.
                unRegisterPreviewCallbackHandle();

                // It should be handled in UI thread
                ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {

                    @SuppressWarnings("PZLA")
                    @Override
                    public void run() {

                        // On the UI thread the frame is dropped if previews are now ignored, or
                        // deferred while the sensor has not reported, for at most 10 frames; after
                        // ten waits the counter is 10, and the eleventh frame is detected with the
                        // sensor marked invalid. A deferred frame re-enables handling but is
                        // itself discarded.
                        synchronized (mSyncObj) {
                            if (mShouldIgnorPreview) {
                                Log.d(TAG, "need ignor this preview frame and return");
                                return;
                            } else if (needWaitSensorInfo() && mSensorWaitCount < 10) {
                                mSensorWaitCount++;
                                Log.d(TAG, "need wait for sensorInfo and return");
                                registerPreviewCallbackHandle();
                                return;
                            }

                            mSensorWaitCount = 0;
                            if (mPreviewNumHasProcessed == 0) {
                                Log.d(TAG, "receive preview frame now!");
                            }

                            // The frame is copied into the detect buffer under the lock before
                            // detection is started.
                            fillDetectBuffer(previewFrameBuffer);
                            mFrontPanorama.startDetect();
                        }
                    }
                });

                if (promise != null) {
                    promise.done();
                }

            }
        }
    };
}
