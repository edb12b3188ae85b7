/*
 * Beauty mode processor that picks its pipeline configs from the portrait bokeh state and runs its
 * own capture path when the algorithm reports a nonzero scene mode. initJsonFile asks the camera
 * dependency whether front or back portrait bokeh is on and routes the answer through
 * setBokehValue, which sets both config names. setSceneMode and setSmartAeHdrMode store values
 * that capture reads later. Scene mode 0 or bokeh on falls back to the base capture. Otherwise a
 * scene-specific capture config is read, passed to the capture service host with a JPEG path, and
 * followed by appended multi-frame requests.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PipelineConfigUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.List;

/**
 * beauty mode will support various auto smart mode
 *
 */
public class BeautyModeProcessor extends AbstractProcessor {
    private static final String TAG = BeautyModeProcessor.class.getSimpleName();
    private static final int INVALID_SEQUENCE_ID = -1;
    /**
     * Scene mode last reported by the algorithm. 0 means single-frame capture through the base
     * path; any other value selects a scene capture config in getCaptureJsonName.
     */
    private int mAlgoReportSceneMode = 0;
    private boolean isOpenPortraitBokeh = false;
    /**
     * Name and content of the last capture config read, so the file is read again only when the
     * chosen name differs from the previous one.
     */
    private String mLastCaptureJsonName = "";
    private String mCaptureJsonStr = "";
    private float[] smartAeValue = null;

    @Override
    public boolean isSingleFrameCapture() {
        return mAlgoReportSceneMode == 0;
    }

    @Override
    void initJsonFile() {
        // Front bokeh is checked before back. With no camera dependency, both count as off and the
        // plain beauty configs are set.
        boolean isFrontPortraitBokehValueOn = false;
        if (cameraDependency != null) {
            isFrontPortraitBokehValueOn = cameraDependency.isFrontPortraitBokehOn(cameraCharacteristics);
            if (isFrontPortraitBokehValueOn) {
                setBokehValue(true, true);
            } else {
                boolean isBackPortraitBokehValueOn = false;
                isBackPortraitBokehValueOn = cameraDependency.isBackPortraitBokehOn(cameraCharacteristics);
                if (isBackPortraitBokehValueOn) {
                    setBokehValue(true, false);
                } else {
                    setBokehValue(false, false);
                }
            }
        } else {
            setBokehValue(false, false);
        }
    }

    @Override
    void initParameters() {
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_MEIWO);
        totalKeys.add(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL);
    }

    @Override
    public void setSceneMode(int sceneMode) {
        mAlgoReportSceneMode = sceneMode;
    }

    @Override
    public void setBokehValue(boolean isValueOn, boolean isFront) {
        Log.debug(TAG, "switch json file isValueOn =" + isValueOn + ", isFront" + isFront);
        isOpenPortraitBokeh = isValueOn;
        // Example: isValueOn true and isFront false gives the rear portrait configs; isValueOn
        // false gives the beauty configs whatever isFront is.
        if (isFront && isValueOn) {
            previewJsonName = "pipeline4frontportraitpreview.json";
            captureJsonName = "pipeline4frontportraitcap.json";
        } else if (!isFront && isValueOn) {
            previewJsonName = "pipeline4portraitpreview.json";
            captureJsonName = "pipeline4portraitcap.json";
        } else {
            previewJsonName = "pipeline4fd_beauty.json";
            captureJsonName = "pipeline4beautycap.json";
        }
    }

    @Override
    public void setSmartAeHdrMode(float[] values) {
        smartAeValue = values;
    }

    @Override
    public int capture(@NonNull CaptureRequestBuilder request,
            CameraCaptureSession.CaptureCallback listener,
            @NonNull List<CaptureRequest> captureRequestList, Context context) {
        // Scene mode 0 or bokeh on uses the base capture unchanged, so scene configs never apply
        // while portrait bokeh is active.
        if (mAlgoReportSceneMode == 0 || isOpenPortraitBokeh) {
            return super.capture(request, listener, captureRequestList, context);
        }
        // A null path from initSessionAndGetPath ends the capture with -1 and no requests added.
        String jpegFilePath = initSessionAndGetPath(request);
        if (jpegFilePath == null) {
            return INVALID_SEQUENCE_ID;
        }
        String currentCaptureJsonName = getCaptureJsonName();
        // Holding the lock on this object keeps the host check, the cache update and the capture
        // call from interleaving with other code synchronized on it.
        synchronized (this) {
            if (previewServiceHost == null) {
                Log.error(TAG, "not capture because mPreviewServiceHost is null,current Processor object is  "
                        + hashCode());
                return INVALID_SEQUENCE_ID;
            }
            if (!mLastCaptureJsonName.equals(currentCaptureJsonName)) {
                mCaptureJsonStr = PipelineConfigUtil.readFile(context, currentCaptureJsonName, true);
                mLastCaptureJsonName = currentCaptureJsonName;
            }

            int captureStatus = captureServiceHost.capture(previewServiceHost, jpegFilePath, mCaptureJsonStr);
            Log.debug(TAG, "Finish ServiceHostSession.capture, jpeg path is: {}", jpegFilePath);
            Log.info(TAG, "ServiceHostSession.capture status = {}", captureStatus);
            // A nonzero status releases the capture session and returns -1 before any request is
            // added to captureRequestList.
            if (captureStatus != 0) {
                releaseCaptureServiceHostSession();
                return INVALID_SEQUENCE_ID;
            }
        }
        // Requests are built from the scene mode and the stored smart AE values, which are still
        // null if setSmartAeHdrMode was never called.
        captureRequestList.addAll(genCapRequestsSelroNia(request, mAlgoReportSceneMode, smartAeValue));
        return 0;
    }

    /**
     * Maps the scene mode to a capture config name. Modes 1, 2 and 10 get dedicated beauty
     * configs, 9 keeps the plain beauty config, and any other value takes the name from
     * getJsonFileName. That name is computed on every call but used only in the default branch.
     * Example: mode 2 yields pipeline4mfdnbeautycap.json.
     */
    private String getCaptureJsonName() {
        String currentCaptureJsonName = "pipeline4beautycap.json";
        String prefix = getJsonFileName(mAlgoReportSceneMode, currentCaptureJsonName);
        switch (mAlgoReportSceneMode) {
            case 1:
                currentCaptureJsonName = "pipeline4hdrbeautycap.json";
                break;
            case 2:
                currentCaptureJsonName = "pipeline4mfdnbeautycap.json";
                break;
            case 9:
                // scene mode 9 keeps the default beauty capture json
                break;
            case 10:
                currentCaptureJsonName = "pipeline4mfdnhdrbeautycap.json";
                break;
            default:
                currentCaptureJsonName = prefix;
                Log.debug(TAG, "{} is not support in BeautyMode", mAlgoReportSceneMode);
        }
        Log.debug(TAG, "After switch currentCaptureJsonName: {}", currentCaptureJsonName);
        return currentCaptureJsonName;
    }
}
