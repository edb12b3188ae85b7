/*
 * Adapts JPEG callbacks from the camera device into calls on an ICaptureCallback, counting
 * placeholder progress reports and saved pictures to decide when a capture is complete. store
 * drops pictures that arrive after all expected data, runs preprocessing, builds an
 * ImageSaveInformation whose title index is the save count minus one, and passes it to the capture
 * callback's processing chain. Thumbnails come by two routes: doQuickThumbnail decodes a raw
 * header-plus-pixels buffer on the thumbnail handler and may pre-insert media URIs, while
 * ThumbnailUpdateProcessor, registered in the constructor, decodes the saved JPEG in an AsyncTask.
 * Once a quick thumbnail has arrived the JPEG route is skipped. A scene report of type 1 switches
 * the expected count to exactly two pictures.
 */
package com.huawei.camera.device.callback;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.os.AsyncTask;

import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.postcamera.PostCamera;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.BurstMode;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.model.storage.UriPrepareThread;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.MediaNameUtil;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.StringUtil;
import com.huawei.camera.util.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * implement interface of ModeJepgCallback.
 */
public abstract class AbstractModeJpegPictureCallback implements ModeJpegPictureCallback {
    private static final String TAG = "CAMERA3_" + AbstractModeJpegPictureCallback.class.getSimpleName();
    /**
     * Counts progress reports; onFakeDataReport never lets it exceed getMaxPictureNum.
     */
    private int mFakePictureNum;
    /**
     * Pictures accepted by store; also picks the title index for each picture.
     */
    private int mSavePictureNum;
    private ICaptureCallback mCaptureCallback;
    /**
     * Set by doQuickThumbnail and never cleared, so the JPEG-based thumbnail task is skipped for
     * the rest of this callback's life.
     */
    private boolean mSupportQuickThumb;
    private CameraContext mCameraContext;
    private StorageService.PictureSavedCallback mPictureSavedCallback;
    /**
     * Set only by onSelroNiaReport for scene mode 1; it changes completion to exactly two pictures
     * and makes prepareUri insert a second URI.
     */
    private boolean mIsSelroNiaHdr;

    protected AbstractModeJpegPictureCallback(ICaptureCallback captureCallback) {
        this.mCaptureCallback = captureCallback;
        this.mCameraContext = captureCallback.getCameraContext();
        // Every saved JPEG passes through this processor after the async processors, which is how
        // the fallback thumbnail gets triggered.
        mCaptureCallback.addPostProcessor(new ThumbnailUpdateProcessor());
    }

    @Override
    public boolean isAllPostDataReported() {
        boolean ret = true;
        // In this mode the progress count is ignored: one saved picture gives false, two give
        // true.
        if (mIsSelroNiaHdr) {
            // smart scene hdr delivers exactly two pictures
            if (mSavePictureNum != 2) {
                return false;
            } else {
                return true;
            }
        }
        // With three reports, two saved pictures give false, so a third picture is still accepted.
        if (mSavePictureNum < mFakePictureNum) {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onFakeDataReport() {
        // Reports stop at the maximum; the index is passed before incrementing, so with a maximum
        // of 3 the callback sees 0, 1, 2 of 3.
        if (mFakePictureNum < getMaxPictureNum()) {
            mCaptureCallback.onFakeDataReport(this.mFakePictureNum, getMaxPictureNum());
            mFakePictureNum++;

        }
    }

    @Override
    public void store(Camera camera, byte[] data, int width, int height, boolean isHdr, boolean hasDepthInfo) {
        // Extra pictures are discarded only when a camera is given; a null camera bypasses this
        // limit.
        if (isAllPostDataReported() && camera != null) {
            return;
        }

        // Burst-flagged data is rejected unless the capture callback is a burst callback, and
        // rejected data does not raise the save count.
        if (!(mCaptureCallback instanceof BurstMode.BurstCaptureCallback) && CameraUtil.isBurstPicture(data)) {
            Log.i(TAG, "not burst callback receive burst picture");
            return;
        }

        // Incrementing before the title lookup makes the first picture use title 0; with the base
        // callback a missing title comes back as null.
        mSavePictureNum++;
        // Preprocessing runs synchronously on this thread before the save information is built.
        data = mCaptureCallback.onPreprocessCaptureData(data);
        String title = mCaptureCallback.getTitle(mSavePictureNum - 1);
        String savePath = mCaptureCallback.getSavePath();
        Location location = mCaptureCallback.getLocation();
        boolean isAddToMediaStore = mCaptureCallback.isAddToMediaStore();
        StorageService.ImageSaveInformation imageSaveInformation =
                new StorageService.ImageSaveInformation(data, title, savePath, width, height, isHdr, hasDepthInfo,
                        location, 0, isAddToMediaStore, mPictureSavedCallback);
        // Returns without waiting; with the base callback the processing and saving happen on the
        // async callback handler.
        mCaptureCallback.onProcessCaptureData(imageSaveInformation);
    }

    /**
     * True only when a URI request was issued: post-camera support, a non-null entry that is not a
     * photo-capture intent, a picture size, an orientation and a camera id are all required.
     */
    private boolean prepareUri() {
        if (!PostCamera.isSupported() && !PostCamera2.isSupported()) {
            return false;
        }
        CameraEntryParameter cameraEntry = mCameraContext.getParameter(CameraEntryParameter.class);
        if (cameraEntry != null && !cameraEntry.isPhotoCaptureIntent()) {
            PictureSizeParameter pictureSizeParameter = mCameraContext.getParameter(PictureSizeParameter.class);
            if (pictureSizeParameter == null) {
                return false;
            }
            Size pictureSize = Util.convertSizeStringToSize(pictureSizeParameter.get());
            if (pictureSize == null) {
                return false;
            }
            long date = System.currentTimeMillis();

            ScreenOrientationParameter orientationParameter =
                    mCameraContext.getParameter(ScreenOrientationParameter.class);
            if (orientationParameter == null) {
                return false;
            }

            CameraIdParameter cameraId = mCameraContext.getParameter(CameraIdParameter.class);
            if (cameraId == null || cameraId.get() == null) {
                return false;
            }

            // The camera id string is parsed as an integer to compute the JPEG rotation shared by
            // both URI requests.
            int jpegRotation = CameraUtil.getJpegRotation(orientationParameter.get(), Integer.valueOf(cameraId.get()));
            UriPrepareThread.instance().prepareUri(AppUtil.getContentResolver(), mCaptureCallback.getTitle(0),
                StorageLocationManager.instance().getCurrentDirectory(), date, pictureSize.mWidth,
                pictureSize.mHeight, jpegRotation);
            // The second title is appended with a fresh timestamp and is read back as index 1,
            // which assumes the list held only title 0.
            if (mIsSelroNiaHdr) {
                Log.d(TAG, "smart scene hdr, insert second uri");
                date = System.currentTimeMillis();
                mCaptureCallback.addTitle(MediaNameUtil.createJpegName(date));
                UriPrepareThread.instance().prepareUri(AppUtil.getContentResolver(), mCaptureCallback.getTitle(1),
                    StorageLocationManager.instance().getCurrentDirectory(), date, pictureSize.mWidth,
                    pictureSize.mHeight, jpegRotation);
            }
            return true;
        } else {
            return false;
        }

    }

    private class ThumbnailUpdateProcessor implements ICaptureCallback.PostProcessor {
        @Override
        public byte[] onPostProcess(byte[] jpegdata) {
            // Skipped once a quick thumbnail was delivered; the bytes are returned unchanged
            // either way.
            if (!mSupportQuickThumb) {
                new OnThumbnailTask().execute(jpegdata);
            }
            return jpegdata;
        }
    }

    private Bitmap createQuickThumbnail(byte[] data) {
        // The first 16 bytes are header, so at least one payload byte must follow.
        if (data.length <= 16) {
            return null;
        }
        // 16-byte header: little-endian width at offset 8, height at offset 12, pixels follow
        int width =
                Util.byteToUnsigned(data[8]) + (Util.byteToUnsigned(data[9]) << 8);
        // For example data[12] = 0xF0 and data[13] = 0x00 give 240 + (0 << 8) = 240; width is read
        // the same way, so 0x40, 0x01 gives 320.
        int height =
                Util.byteToUnsigned(data[12]) + (Util.byteToUnsigned(data[13]) << 8);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so the payload after the header must hold at least
        // width × height × 4 bytes.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(Arrays.copyOfRange(data, 16, data.length)));
        // Rotation is computed from the current screen orientation and camera id; a missing value
        // drops the thumbnail to null.
        ScreenOrientationParameter orientationParameter =
                mCameraContext.getCurrentParameter(ScreenOrientationParameter.class);
        if (orientationParameter == null) {
            return null;
        }
        int orientation = orientationParameter.get();
        CameraIdParameter cameraIdParameter = mCameraContext.getCurrentParameter(CameraIdParameter.class);
        if (cameraIdParameter == null || StringUtil.isEmptyString(cameraIdParameter.get())) {
            return null;
        }
        int cameraId = Integer.parseInt(cameraIdParameter.get());
        return Util.rotateImage(bitmap, CameraUtil.getJpegRotation(orientation, cameraId));
    }

    private void processDataFromHead(byte[] data) {
        // runs on thumbnail callback thread
        boolean prepareUriSuccess = false;
        // URIs are prepared only for captures of at most two pictures, matching the one or two
        // URIs prepareUri can insert.
        if (getMaxPictureNum() <= 2) {
            prepareUriSuccess = prepareUri();
        }
        Bitmap thumbnail = createQuickThumbnail(data);
        // postProcessThumbnail runs only when URIs were prepared; a null thumbnail still reaches
        // onThumbnail on this path.
        if (prepareUriSuccess) {
            thumbnail = mCaptureCallback.postProcessThumbnail(thumbnail);
        }
        mCaptureCallback.onThumbnail(thumbnail);
    }

    @Override
    public void doQuickThumbnail(final byte[] data) {
        // Set on the calling thread before the post, so a JPEG processed afterwards skips the
        // fallback thumbnail task.
        mSupportQuickThumb = true;
        DeviceManager.instance().getCameraThumbnailCallbackHandler().post(new Runnable() {
            @Override
            public void run() {
                processDataFromHead(data);
            }
        });
    }

    private class OnThumbnailTask extends AsyncTask<byte[], Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(byte[]... params) {
            // Decoding and postProcessThumbnail both run on the AsyncTask background thread;
            // onThumbnail runs later in onPostExecute.
            Bitmap bitmap = CameraUtil.createThumbnail(params[0], mCameraContext);
            bitmap = mCaptureCallback.postProcessThumbnail(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Unlike the quick path, a null thumbnail is not delivered here.
            if (result != null) {
                mCaptureCallback.onThumbnail(result);
            }
        }
    }

    @Override
    public boolean finishOnPause() {
        return mCaptureCallback.finishOnPause();
    }

    @Override
    public boolean isAllFakeDataReported() {
        // True once the maximum number of progress reports has been made.
        return mFakePictureNum >= getMaxPictureNum();
    }

    @Override
    public boolean isInterrupt() {
        return mCaptureCallback.isInterrupt();
    }

    @Override
    public void onCaptureFinished() {
        Log.i(TAG, "burst AbstractModeJpegPictureCallback.onCaptureFinished is called");
        mCaptureCallback.onCaptureFinished();
    }

    /**
     * Caps progress reports, sets the default completion count and decides whether URIs are
     * prepared.
     */
    protected abstract int getMaxPictureNum();

    /**
     * Copied into each ImageSaveInformation when store runs, so it must be set before pictures
     * arrive to reach them.
     */
    public void setPictureSavedCallback(StorageService.PictureSavedCallback callback) {
        mPictureSavedCallback = callback;
    }

    @Override
    public int getInterruptMode() {
        return mCaptureCallback.getInterruptMode();
    }

    @Override
    public void setInterruptMode(int interruptMode) {
        mCaptureCallback.setInterruptMode(interruptMode);
    }

    @Override
    public void onBestPhotoIndex(int bestPhotoIndex) {
        mCaptureCallback.onBestPhotoIndex(bestPhotoIndex);
    }

    @Override
    public void onSelroNiaReport(byte sceneMode) {
        // Mode 1 enables two-picture handling and shows a toast, mode 2 only shows a toast, and
        // other values are ignored.
        switch (sceneMode) {
            case 1: {
                Log.d(TAG, "onSelroNiaReport: SMART_SCENE_HDR");
                // Must arrive before the pictures are stored and before prepareUri runs to affect
                // completion and URI insertion.
                mIsSelroNiaHdr = true;
                mCameraContext.getCurrentParameter(TipsParameter.class).showOnScreenToast(
                    2131493242, 1000);
                break;
            }
            case 2: {
                mCameraContext.getCurrentParameter(TipsParameter.class).showOnScreenToast(
                    2131493248, 1000);
                break;
            }
            default:
                break;
        }
    }
}
