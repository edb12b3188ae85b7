/*
 * Runs the front-camera panorama capture, which takes one of two paths depending on screen
 * orientation. In portrait, doCapture installs a listener that locks AE and AWB on the first
 * frame, shows the capture view and feeds each frame into the panorama algorithm. In landscape, it
 * installs a listener that saves a single photo. That photo's NV21 data goes through optional
 * beauty processing and optional mirroring, is compressed to JPEG and handed to a post-process
 * callback, and saveData_ finally writes it to storage. The completion and cancel reports undo the
 * locks, hide the capture view, clear isInCaptureProcessing and notify the capture callbacks on
 * the UI thread.
 */
package com.huawei.camera2.mode.panorama.mode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.algo.front.FrontPanoramaBeautyHIDLAlgo;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaMode;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ExifUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IS2_INCONSISTENT_SYNC")
public class FrontPanoramaCaptureFlowImpl extends PanoramaCaptureFlowImpl {

    /**
     * Log tag with a fixed prefix so these messages can be filtered together with other plugin
     * logs.
     */
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaCaptureFlowImpl.class.getSimpleName();

    /**
     * Used as the beauty strength; it changes from 5 only when front panorama beauty is supported
     * and the preference is read, and otherwise keeps its last value.
     */
    private int mBeautyLevel = 5;

    public FrontPanoramaCaptureFlowImpl(Context context, IPanoramaModeContext iPanoramaModeContext,
            CameraService cameraService, StartPreviewInterface startPreviewInterface) {
        super(context, iPanoramaModeContext, cameraService, startPreviewInterface);
    }

    /**
     * Posts a wait to mHandler: the handler thread polls mStartFrontPanoramaAlgoCondition in 100
     * ms slices until startFrontPanoramaAlgoSuccess becomes true, so later work on that handler
     * cannot run before the algorithm has started. After the wait it only logs which capture path
     * applies.
     */
    @Override
    protected void setStartFrontPanoramaAlgoBlock() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!startFrontPanoramaAlgoSuccess) {
                    mStartFrontPanoramaAlgoCondition.block(100);
                }
                if (!isScreenPortrait()) {
                    Log.d(TAG, "take normal picture;");
                } else {
                    Log.d(TAG, "wait take front panorama picture;");
                }
            }
        });
    }

    /**
     * Chooses the image listener by orientation before capturing, because that listener decides
     * whether frames go to the panorama algorithm (portrait) or are saved as one photo
     * (landscape). It returns -1 on every path. A failed capture shows only through the
     * onCaptureProcessFailed callbacks and the reset of isInCaptureProcessing.
     */
    @Override
    protected synchronized int doCapture(CaptureRequestBuilder request) {
        Log.begin(TAG, "doCapture");
        if (cameraService.getCaptureImageReader() == null) {
            Log.end(TAG, "doCapture");
            return -1;
        }
        if (isScreenPortrait()) {
            cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListener,
                    getCaptureCallbackHandler());
        } else {
            cameraService.getCaptureImageReader().setOnImageAvailableListener(imageAvailableListenerNormal,
                    getCaptureCallbackHandler());
        }
        // Tells each callback that capture started, with all user events disabled, before the
        // request is issued.
        for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
            callback.onCaptureProcessStarted(Mode.UserEventType.DisableAll);
        }

        Log.begin(TAG, "CaptureSession.capture");
        int result = cameraService.capture(request, captureCallback);
        // A -1 from cameraService.capture means the request was not accepted, so the callbacks get
        // a failure and the busy flag is cleared to allow another capture.
        if (result == -1) {
            Log.w(TAG, "capture image method returns wrong state.");
            for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                callback.onCaptureProcessFailed(null);
            }
            isInCaptureProcessing = false;
        }
        Log.end(TAG, "CaptureSession.capture");
        Log.end(TAG, "doCapture");
        return -1;
    }

    @Override
    public void setShowCaptureViewCallback(ShowCaptureCallback callback) {
        mShowCaptureCallback = callback;
    }

    /**
     * Updates isShowCaptureView only when a callback is registered; with no callback the flag
     * stays unchanged. onShowCapture is called for true only, so hiding just clears the flag.
     */
    private void setShowCapture(boolean isshow) {
        if (mShowCaptureCallback != null) {
            isShowCaptureView = isshow;
            Log.d(TAG, "isShowCaptureView == " + isshow);
            if (isshow) {
                mShowCaptureCallback.onShowCapture();
            }
        }
    }

    /**
     * Undoes the state that the portrait listener set on its first frame (AE lock, AWB lock, shown
     * capture view) before clearing the busy flag. The callbacks then run on the UI thread in a
     * fixed order: every onCaptureProcessCompleted first, then every
     * onCapturePostProcessCompleted.
     */
    @Override
    public void reportCaptureProcessCompleted() {
        if (isAeLocked) {
            setAELock(false);
        }
        if (isAwbLocked) {
            setAWBLock(false);
        }
        if (isShowCaptureView) {
            setShowCapture(false);
        }
        isInCaptureProcessing = false;

        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                    captureProcessCallback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                }
                Log.d(TAG, "[schedule] onCaptureProcessCompleted");
                for (Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback : captureProcessCallbacks) {
                    captureProcessCallback.onCapturePostProcessCompleted();
                }
                Log.d(TAG, "[schedule] onCaptureProcessCompleted");
            }
        });
    }

    /**
     * Does the same cleanup as the completion path after the base class handles the cancel, then
     * sends onCaptureProcessCanceled to each callback on the UI thread.
     */
    @Override
    public void reportCaptureProcessCancelled() {
        super.reportCaptureProcessCancelled();
        if (isAeLocked) {
            setAELock(false);
        }
        if (isAwbLocked) {
            setAWBLock(false);
        }
        if (isShowCaptureView) {
            setShowCapture(false);
        }
        isInCaptureProcessing = false;
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                    callback.onCaptureProcessCanceled();
                }
                Log.d(TAG, "[schedule] onCaptureProcessCanceled");
            }
        });
    }

    /**
     * Reads the beauty level as a decimal string that defaults to "5.0". Float.valueOf throws
     * NumberFormatException if the stored text is not numeric.
     */
    private float readBeautyLevel() {
        String beautyLevel = PreferencesUtil.readString("persist_forever", "beauty_extension_photo", 1, 48, "5.0");
        return Float.valueOf(beautyLevel);
    }

    private FrontPanoramaBeautyHIDLAlgo beautyHIDLAlgo;

    /**
     * On devices without the HIDL beauty capability, the input array is returned untouched.
     * Otherwise a copy is taken first. On success the same originalBytes array is returned, so the
     * effect must have been written into it; on failure the unmodified copy is returned instead.
     */
    private byte[] beauty(byte[] originalBytes, int imageWidth, int imageHeight) {
        Log.begin(TAG, "beauty");

        beautyHIDLAlgo = new FrontPanoramaBeautyHIDLAlgo();

        if (FrontPanoramaBeautyHIDLAlgo.isBeautyHIDLCapabilitySupported()) {
            byte[] dupOriginalBytes = new byte[originalBytes.length];
            try {
                System.arraycopy(originalBytes, 0, dupOriginalBytes, 0, originalBytes.length);
            } catch (Exception e) {
                Log.e(TAG, "Fail to copy original picture data because " + e.getMessage());
            }
            if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
                // The cast truncates the level, so a stored value of "7.5" gives a level of 7.
                mBeautyLevel = (int) readBeautyLevel();
            }
            Log.v(TAG, "Use HIDL interface for beauty process, and the BeautyLevel is " + mBeautyLevel);
            boolean processResult = beautyHIDLAlgo.processFrontPanoramaBeauty(originalBytes, ImageFormat.NV21,
                    imageWidth, imageHeight, mBeautyLevel);
            Log.v(TAG, "processResult after processFrontPanoramaBeauty for horizontal screen is " + processResult);
            originalBytes = processResult ? originalBytes : dupOriginalBytes;
        }
        Log.end(TAG, "beauty");
        return originalBytes;
    }

    /**
     * Mirroring is on unless the stored value is something other than "on"; when the preference is
     * absent the default "on" enables it.
     */
    private boolean readPhotoMirrorValue() {
        String ret = PreferencesUtil.readString("persist_forever", "photo_mirror", 1, 63, "on");
        return "on".equals(ret);
    }

    /**
     * Flips an NV21 frame horizontally in place and returns the same array. The first loop
     * reverses each of the height rows of the Y plane. The second loop walks the height/2
     * interleaved chroma rows after it and swaps two-byte pairs, so the order inside each pair is
     * kept. For example, with width 4 a Y row a,b,c,d becomes d,c,b,a, and a chroma row
     * v0,u0,v1,u1 becomes v1,u1,v0,u0.
     */
    private byte[] mirror(byte[] datas, int imageWidth, int imageHeight) {
        int j = 0;
        byte temp = 0;
        byte tempU = 0;
        byte tempV = 0;
        int height = imageHeight;
        int width = imageWidth;
        byte[] data = datas;
        // y
        for (j = 0; j < height; j++) {
            for (int i = 0; i < width / 2; i++) {
                temp = data[j * width + i];
                data[j * width + i] = data[(j + 1) * width - 1 - i];
                data[(j + 1) * width - 1 - i] = temp;
            }
        }
        // uv
        for (j = height; j < height / 2 + height; j++) {
            for (int i = 0; i < width / 2; i += 2) {
                tempU = data[j * width + i];
                tempV = data[i + 1 + j * width];
                data[j * width + i] = data[(j + 1) * width - 2 - i];
                data[i + 1 + j * width] = data[(j + 1) * width - 1 - i];
                data[(j + 1) * width - 2 - i] = tempU;
                data[(j + 1) * width - 1 - i] = tempV;
            }
        }
        return data;
    }

    /**
     * Runs the landscape photo pipeline in the order beauty, optional mirror, then JPEG at quality
     * 100 over the whole frame. It returns null; the file is written later by saveData_, through
     * the runnable given to onCustomJpegSaved, using the bytes passed back to that runnable.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_NO_SIDE_EFFECT")
    public Uri saveData(byte[] data, int imageWidth, int imageHeight) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] beautyData = beauty(data, imageWidth, imageHeight);

        // When mirroring is on but beauty returned null, data keeps the original unprocessed
        // frame.
        if (readPhotoMirrorValue()) {
            Log.begin(TAG, "readPhotoMirrorValue");
            if (beautyData != null) {
                data = mirror(beautyData, imageWidth, imageHeight);
            }
            Log.end(TAG, "readPhotoMirrorValue");
        } else {
            data = beautyData;
        }
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, imageWidth, imageHeight, null);
        int quality = 100;
        Rect rect = new Rect(0, 0, imageWidth, imageHeight);
        yuvImage.compressToJpeg(rect, quality, outputStream);

        data = outputStream.toByteArray();

        PostPictureProcessNewCallback.getInstance().onCustomJpegSaved(data, data.length,
                new PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable() {

            @Override
            public void run(byte[] data) {
                saveData_(data);
            }
        });

        try {
            outputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "out close exception.");
        }

        return null;
    }

    /**
     * Writes the finished JPEG and registers it. It first builds a thumbnail scaled to 540 with
     * the corrected orientation and shows it. It then writes the file named from the current time,
     * and after the stream is closed it sets EXIF (location, orientation, maker note), adds the
     * image to the media provider and refreshes the storage space. It returns null on every path,
     * including a failed write.
     */
    public Uri saveData_(final byte[] data) {
        Log.d(TAG, "updateThumbnail");
        int orientation = ExifUtil.getOrientation(data);
        Log.d(TAG, "orientation == " + orientation);
        Log.d(TAG, "iPanoramaModeContext.getOrientation() == " + iPanoramaModeContext.getOrientation());
        orientation = getOrientation(orientation);
        Bitmap bm = BitmapUtil.makeBitmap(data, 540, orientation);
        if (iPanoramaModeContext.getThumbnailService() != null) {
            iPanoramaModeContext.getThumbnailService().updateThumbnail(bm);
        }
        String title = null;
        long taken = System.currentTimeMillis();
        title = MediaNameUtil.createJpegName(taken);

        String path = null;
        if (iPanoramaModeContext.getStorageService() != null) {
            path = iPanoramaModeContext.getStorageService().getCameraPreferStoragePath();
        }

        // With no storage service, or when it reports no path, the file goes to the default camera
        // folder.
        if (null == path) {
            path = "/storage/emulated/0/DCIM/Camera/";
        }
        // If the directory cannot be created or checked, nothing is written and only an error is
        // logged.
        if (!FileUtil.makeAndCheckDirectory(path)) {
            Log.e(TAG, String.format("writeFile directory is not available path : %s", path));
        } else {
            String filepath = path + title + ".jpg";
            Log.d(TAG, "saveData filePath == " + filepath);

            FileOutputStream fos = null;
            DataOutputStream dos = null;
            try {
                fos = new FileOutputStream(filepath, true);
                dos = new DataOutputStream(fos);
                dos.write(data, 0, data.length);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                return null;
            } finally {
                closeStream(fos, dos);
            }

            // File writing is done, post process.
            HwMnoteInfo hwmInfo = new HwMnoteInfo(true, 8);
            Location location = iPanoramaModeContext.getGpsLocation();
            JpegHandler.setExifData(filepath, location, orientation, hwmInfo);

            if (iPanoramaModeContext.getContext() != null) {
                MediaProviderUtils.addImageExternal(iPanoramaModeContext.getContext().getContentResolver(), filepath,
                        "image/jpeg", orientation, location);
            }
            if (iPanoramaModeContext.getStorageService() != null) {
                iPanoramaModeContext.getStorageService().updateStorageSpace(null);
            }
        }
        return null;
    }

    /**
     * Overrides the EXIF orientation using the device orientation. At 270 the result is 0, at 90
     * it is 180, and at any other value (such as 0 or 180) the EXIF value read from the JPEG is
     * kept.
     */
    private int getOrientation(int orientation) {
        if (iPanoramaModeContext.getOrientation() == 270) {
            orientation = 0;
        } else if (iPanoramaModeContext.getOrientation() == 90) {
            orientation = 180;
        }
        return orientation;
    }

    /**
     * Closes the wrapper stream before the underlying one and catches each failure separately, so
     * a failed dos.close() still lets fos.close() run.
     */
    private void closeStream(FileOutputStream fos, DataOutputStream dos) {
        if (null != dos) {
            try {
                dos.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (null != fos) {
            try {
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Device orientations 0 and 180 count as portrait; every other value, including 90 and 270,
     * selects the single-photo path.
     */
    private boolean isScreenPortrait() {
        return (iPanoramaModeContext.getOrientation() == 0 || iPanoramaModeContext.getOrientation() == 180) ? true
                : false;
    }

    /**
     * Panorama frame listener. The checks on the lock and view flags make the AE lock, AWB lock
     * and capture-view display happen only on the first frame of a sweep, and the view stays
     * hidden while isBackpressNotShowCaptureView is set. Each frame is converted from NV21 to NV12
     * before it goes to the panorama interface. The image is closed in finally so the reader can
     * reuse its buffer even if processing throws.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.begin(TAG, "onImageAvailable");

            if (!isAeLocked) {
                setAELock(true);
            }
            if (!isAwbLocked) {
                setAWBLock(true);
            }
            if (!isShowCaptureView && !isBackpressNotShowCaptureView) {
                setShowCapture(true);
            }

            // acquireLatestImage drops any older queued frames, so under load some frames are
            // skipped rather than processed late.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                Log.d(TAG, "image is null in image capture");
                return;
            }
            Log.d(TAG, "image getHeight == " + image.getHeight());
            Log.d(TAG, "image getWidth ==" + image.getWidth());
            try {
                Log.begin(TAG, "captureFrameHandle");
                byte[] originalBytes = CameraUtil.getDataFromImage(image);// yuv data get
                byte[] imageBytes = CameraUtil.convertNV21ToNV12(originalBytes, image.getWidth(), image.getHeight());
                mPanoramaInterface.captureFrameHandle(imageBytes);
                Log.end(TAG, "captureFrameHandle");
            } finally {
                try {
                    image.close();
                } catch (Exception e) {
                    Log.e(TAG, "image close exception!");
                }
            }
            Log.end(TAG, "onImageAvailable");
        }
    };

    /**
     * Single-photo listener. It posts onCaptureProcessCompleted and the busy-flag reset to the UI
     * thread before the image is even read, so the UI is released while saving continues on this
     * thread. onCapturePostProcessCompleted is posted only after saveData returns. If no image is
     * available, the method returns early and that second notification is never posted.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListenerNormal =
            new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.begin(TAG, "onImageAvailable imageAvailableListenerNormal");
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                        callback.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                    }
                    Log.d(TAG, "[schedule] onCaptureProcessCompleted");
                    isInCaptureProcessing = false;
                }
            });
            Image image = reader.acquireLatestImage();
            if (image == null) {
                Log.d(TAG, "image is null in image capture");
                return;
            }
            Log.d(TAG, "image getHeight == " + image.getHeight());
            Log.d(TAG, "image getWidth ==" + image.getWidth());
            try {
                Log.begin(TAG, "saveData");
                byte[] originalBytes = CameraUtil.getDataFromImage(image);// yuv data get
                // Receives the frame as NV21 without conversion, because beauty and mirror both
                // expect that layout.
                saveData(originalBytes, image.getWidth(), image.getHeight());
                Log.end(TAG, "saveData");
            } finally {
                try {
                    image.close();
                } catch (Exception e) {
                    Log.e(TAG, "save data exception.");
                }
            }
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    for (Mode.CaptureFlow.CaptureProcessCallback callback : captureProcessCallbacks) {
                        callback.onCapturePostProcessCompleted();
                    }
                    Log.d(TAG, "[schedule] onCaptureProcessCompleted");
                }
            });
            Log.end(TAG, "imageAvailableListenerNormal");
        }
    };
}
