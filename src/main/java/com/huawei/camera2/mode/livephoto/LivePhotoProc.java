/*
 * Runs live-photo capture: init picks a YUV_420_888 output size and has VideoBuffer create the
 * camera surface, prepareTask registers a LiveEncoder and a storage record per file path, and
 * onCaptureStarted hands the shared video and audio buffers to that encoder. Encoder callbacks
 * come back through the EncodeStateCallback methods and are forwarded to LivePhotoStorage, which
 * also counts the pending save tasks that gate isCaptureAvailable. Encoders leave encoderMap on
 * failure, finish or timeout. Audio recording starts only once the first video frame arrives.
 */
package com.huawei.camera2.mode.livephoto;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LivePhotoProc implements EncodeStateCallback {
    /**
     * Static, so it is read from the application context once when the class loads; every
     * LiveEncoder receives it as its folder.
     */
    private static String mFilePath = AppUtil.getApplicationContext().getFilesDir().toString();
    private boolean VERBOSE = true;
    /**
     * Static and changed through setMaxSaveTasks, so the limit is shared by all instances.
     */
    private static int MAX_SAVE_TASKS = 1;
    private LivePhotoStorage mLPS;
    private AudioBuffer mAudioBuf;
    private VideoBuffer mVideoBuf;

    /**
     * Keyed by the file path given to prepareTask; ConcurrentHashMap rejects null keys, which is
     * why callers check fpath before get, put or remove.
     */
    Map<String, LiveEncoder> encoderMap = new ConcurrentHashMap<String, LiveEncoder>();
    /**
     * A timestamp that arrived before its encoder existed; 0 means none is pending, and the next
     * onCaptureStarted applies it whatever its path.
     */
    private long captureTimestamp = 0;

    public LivePhotoProc(Context ctx, LivePhotoStorage lps, PlatformService platformService) {
        mLPS = lps;
        mVideoBuf = new VideoBuffer();
        mAudioBuf = new AudioBuffer(platformService);
    }

    /**
     * the capture is not available while the pending save tasks reach MAX_SAVE_TASKS
     * @return boolean
     */
    public boolean isCaptureAvailable() {
        Log.i("LVP-LivePhotoProc", "isCaptureAvailable lps task size : " + mLPS.getTasksSize());
        // With the default limit of 1, one pending save task is enough to refuse a new capture.
        return mAudioBuf.isCaptureAvailable() && mVideoBuf.isCaptureAvailable()
                && mLPS.getTasksSize() < MAX_SAVE_TASKS;
    }

    protected static void setMaxSaveTasks(int n) {
        MAX_SAVE_TASKS = n;
    }

    protected static int getMaxSaveTasks() {
        return MAX_SAVE_TASKS;
    }

    public void setCaptureTimestamp(String fpath, long t) {
        Log.i("LVP-LivePhotoProc", "setCaptureTimestamp start " + "fileName:captureTimestamp = " + fpath + ":"
                + t);
        // fpath may be empty, so check it before looking up the LiveEncoder.
        // Without an encoder the timestamp is kept until the capture starts.
        LiveEncoder encoder = null;
        if (!TextUtils.isEmpty(fpath)) {
            encoder = encoderMap.get(fpath);
        }
        if (encoder != null) {
            encoder.setCaptureTimestamp(t);
            // Any pending timestamp is cleared so it cannot be applied to a later capture.
            captureTimestamp = 0;
        } else {
            captureTimestamp = t;
        }
        Log.i("LVP-LivePhotoProc", "setCaptureTimestamp end");
    }

    public Surface init(SilentCameraCharacteristics sc, Size picSize) {
        Surface s = null;
        // Returns null without creating a surface when either argument is null.
        if (sc != null && picSize != null) {
            int format = ImageFormat.YUV_420_888;
            Size size = chooseSize(sc, format, picSize);
            if (null == size) {
                throw new RuntimeException("No supported resolution supported");
            }
            Log.i("LVP-LivePhotoProc", "The format is " + format + ", the resolution is " + size.toString());
            // mCallback starts the audio buffer on the first frame, so audio and video begin
            // together.
            s = mVideoBuf.createSurface(size.getWidth(), size.getHeight(), format, mCallback);
        }
        return s;
    }

    void deInit() {
        Log.i("LVP-LivePhotoProc", "deInit");
        deInitAudio();
        deInitVideo();
    }

    void deInitAudio() {
        Log.i("LVP-LivePhotoProc", "deInitAudio");
        mAudioBuf.deInit();
    }

    void deInitVideo() {
        Log.i("LVP-LivePhotoProc", "deInitVideo");
        mVideoBuf.deInit();
    }

    public void prepareTask(String fpath, int rotation, int deviceOrientation, final boolean celMirror) {
        Log.i("LVP-LivePhotoProc", "prepareTask : " + fpath);
        if (null != fpath) {
            LiveEncoder encoder = new LiveEncoder(mFilePath, fpath, rotation, deviceOrientation,
                    celMirror);
            encoderMap.put(fpath, encoder);
            // The storage record is created together with the encoder so later state changes and
            // removals find it.
            mLPS.createSaveImageInfo(fpath);
        }
    }

    public void onCaptureFailed(String fpath) {
        Log.i("LVP-LivePhotoProc", "onCaptureFailed : " + fpath);
        if (null != fpath) {
            // 1. remove
            encoderMap.remove(fpath);
            // 2. notify
            mLPS.removeTask(fpath);
        }
    }

    public boolean onCaptureStarted(String fpath) {
        boolean retVal = true;
        Log.i("LVP-LivePhotoProc", "onCaptureStarted" + " : " + fpath);
        if (null != fpath) {
            LiveEncoder encoder = encoderMap.get(fpath);
            // A start without a prepared encoder is handled as a failure and returns false.
            if (null == encoder) {
                retVal = false;
                onCaptureFailed(fpath);
                Log.i("LVP-LivePhotoProc", "no task prepare for" + " : " + fpath);
            } else {
                // Order matters: the pending timestamp is applied before init, and the callback is
                // registered before capture so finish and timeout events reach this object.
                mLPS.setEncodingTaskState(fpath);
                if (captureTimestamp != 0) {
                    encoder.setCaptureTimestamp(captureTimestamp);
                    captureTimestamp = 0;
                }
                encoder.init();
                encoder.registerCallback(this);
                // A failed capture is cleaned up, but the method still returns true in this
                // branch.
                if (!encoder.capture(mVideoBuf, mAudioBuf)) {
                    onCaptureFailed(fpath);
                }
                Log.i("LVP-LivePhotoProc", "capture end : " + fpath);
            }
        }
        return retVal;
    }

    private Size chooseSize(SilentCameraCharacteristics sc, int format, Size ratio) {
        Size sz = null;
        if (sc != null) {
            StreamConfigurationMap sm = sc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A sensor rotated by 90 or 270 degrees makes the height, not the width, the dimension
            // matched against 720 or 768 below.
            boolean isPortraitMode = (sc.get(CameraCharacteristics.SENSOR_ORIENTATION) == 90
                    || sc.get(CameraCharacteristics.SENSOR_ORIENTATION) == 270) ? true : false;
            Size sizes[] = sm.getOutputSizes(format);
            for (Size s : sizes) {
                // Takes the first listed size that fits; for example, a 4000x3000 picture on an
                // unrotated sensor accepts 960x720, whose ratio is also 1.333, and rejects
                // 1280x720, whose ratio is 1.778.
                if (((!isPortraitMode && (s.getWidth() == 720 || s.getWidth() == 768))
                        || (isPortraitMode && (s.getHeight() == 720 || s.getHeight() == 768)))
                        && sizeRatioEqual(s, ratio)) {
                    sz = s;
                    break;
                }
            }
            if (VERBOSE) {
                if (sz != null) {
                    Log.i("LVP-LivePhotoProc", "ChooseSize: " + sz.toString());
                } else {
                    Log.i("LVP-LivePhotoProc", "ChooseSize = null ");
                }
            }
        }
        return sz;
    }

    private boolean sizeRatioEqual(Size s, Size ratio) {
        float maxThanShort1;
        float maxThanShort2;
        int x1 = s.getWidth();
        int y1 = s.getHeight();
        int x2 = ratio.getWidth();
        int y2 = ratio.getHeight();
        // Both ratios are long side over short side, so orientation is ignored; 1280x720 against
        // 1920x1080 gives 1.778 each and matches, while against 4:3 the gap of 0.444 exceeds the
        // 0.09 tolerance.
        if (x1 > y1) {
            maxThanShort1 = (float) x1 * 1.0f / y1;
        } else {
            maxThanShort1 = (float) y1 * 1.0f / x1;
        }
        if (x2 > y2) {
            maxThanShort2 = (float) x2 * 1.0f / y2;
        } else {
            maxThanShort2 = (float) y2 * 1.0f / x2;
        }
        return Math.abs(maxThanShort1 - maxThanShort2) < 0.09;
    }

    @Override
    public void onStart() {
        Log.i("LVP-LivePhotoProc", "onStart");
    }

    @Override
    public void onDataCollectionFinish(String fpath) {
        Log.i("LVP-LivePhotoProc", "onDataCollectionFinish : " + fpath);
        mLPS.onDataCollectionFinish(fpath);
    }

    @Override
    public void onPartialFinish() {
        Log.i("LVP-LivePhotoProc", "onPartialFinish");
    }

    @Override
    public void onFinish(String folder, String fname, long start, long duration) {
        Log.i("LVP-LivePhotoProc",
                "onFinish : " + fname + ", start : " + start + ", duration : " + duration);
        // The encoder entry is removed only when fname equals the fpath key used in prepareTask.
        mLPS.onFinish(folder, fname, start, duration);
        encoderMap.remove(fname);
    }

    @Override
    public void onEncoderTimeOut(String fname) {
        // A timed-out encoder is reported to storage and dropped from the map like a finished one.
        mLPS.onEncoderTimeOut(fname);
        encoderMap.remove(fname);
    }

    VideoBuffer.DataArrivedCallback mCallback = new VideoBuffer.DataArrivedCallback() {
        @Override
        public void onFirstDataArrived() {
            if (mAudioBuf != null) {
              mAudioBuf.start();
            }
        }
    };
}
