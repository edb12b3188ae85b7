/*
 * Captures in a way chosen by a scene mode set earlier through setSceneMode. Scene mode 0 takes
 * the single-frame path of AbstractProcessor. Any other value picks a capture pipeline JSON, runs
 * the service-host capture with the preview host and an output path, then appends requests built
 * for that scene mode and the values from setSmartAeHdrMode. The JSON text is read once and reused
 * while the chosen file name stays the same.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PipelineConfigUtil;

import java.util.List;

public class UltraPixelModeProcessor extends AbstractProcessor {

    private static final String TAG = "UltraPixelModeProcessor";

    private static final int INVALID_SEQUENCE_ID = -1;

    private int sceneMode = 0;

    private String lastCaptureJsonName = "";

    private String captureJson = "";

    private float[] smartAeValue = null;

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4fd.json";
        captureJsonName = "pipeline4capdavinci.json";
    }

    @Override
    void initParameters() {
    }

    /**
     * Scene modes 1, 2 and 5 map to their own pipeline files, and any other value keeps the given
     * name; for example, mode 3 keeps pipeline4capdavinci.json.
     */
    private String getUltraJsonFileName(int sceneMode, String captureJsonName) {
        String capJsonFile = captureJsonName;
        switch (sceneMode) {
            case 1:
                capJsonFile = PipelineConfigUtil.getSmartHdrJsonName();
                break;
            case 2:
                capJsonFile = "pipeline4mfdncap.json";
                break;
            case 5:
                capJsonFile = "pipeline4ultrapixel.json";
                break;
            default:
                break;
        }
        Log.debug(TAG, "sceneMode: {}, jsonName: {}", sceneMode, capJsonFile);
        return capJsonFile;
    }

    @Override
    public int capture(@NonNull CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener,
            @NonNull List<CaptureRequest> requestList, Context applicationContext) {
        // Reading sceneMode once keeps the branch, the JSON choice and the request generation on
        // the same value for the whole call.
        int c2dSceneMode = sceneMode;

        // for single frame capture
        if (0 == c2dSceneMode) {
            return super.capture(builder, listener, requestList, applicationContext);
        }

        String file = initSessionAndGetPath(builder);
        if (null == file) {
            return -1;
        }

        String jsonFile = getUltraJsonFileName(c2dSceneMode, "pipeline4capdavinci.json");
        // The preview host check, the JSON cache update and the service-host capture all run under
        // the instance lock.
        synchronized (this) {
            if (this.previewServiceHost == null) {
                Log.info(TAG, "not capture because previewServiceHost is null,current Processor object is  " + hashCode());
                return -1;
            }
            if (!lastCaptureJsonName.equals(jsonFile)) {
                captureJson = PipelineConfigUtil.readFile(applicationContext, jsonFile, true);
                lastCaptureJsonName = jsonFile;
            }
            Log.begin(TAG, "ServiceHostSession.capture, jpeg path is : " + file);
            int rc = this.captureServiceHost.capture(this.previewServiceHost, file, captureJson);
            Log.end(TAG, "ServiceHostSession.capture, jpeg path is : " + file);
            Log.info(TAG, "ServiceHostSession.capture status = " + rc);
            // A nonzero status releases the capture session and returns -1 before any requests are
            // appended.
            if (0 != rc) {
                releaseCaptureServiceHostSession();
                return -1;
            }
        }

        List<CaptureRequest> capRequestList = genCapRequestsSelroNia(builder, c2dSceneMode, smartAeValue);

        requestList.addAll(capRequestList);
        return 0;
    }

    @Override
    public boolean isSingleFrameCapture() {
        // True only when sceneMode is 0, which matches the single-frame branch in capture.
        return !(sceneMode != 0);
    }

    @Override
    public void setSceneMode(int mode) {
        sceneMode = mode;
    }

    @Override
    public void setSmartAeHdrMode(float[] ldrMaxY) {
        smartAeValue = ldrMaxY;
    }

}
