/*
 * Photo mode processor that sends a capture either through the plain path in BaseCaptureProcessor
 * or through a service host session. Setters store the requested scene mode, dynamic YUV flag, ISO
 * and shutter lists, and smart AE HDR modes. setRequestList turns these into capture requests and
 * copies the scene mode, ISO list and raw decision into inherited fields. capture reads those
 * copies, so setRequestList must run before capture. A raw surface or a non-zero scene mode routes
 * the capture to the service host; otherwise the base capture runs.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

import app.ui.CaptureMetadataKeys;
import unnamed.PipelineConfigUtil;

/**
 * Photo mode processor.
 */
public final class PhotoModeProcessor extends BaseCaptureProcessor {
    /**
     * Scene mode as requested; setRequestList copies it into the inherited sceneMode, which
     * capture reads.
     */
    private int requestedSceneMode = 0;
    private int dynamicYuv = 0;
    /**
     * jpegPathKey names the pipeline json last read into jpegPath, so capture reads the file again
     * only when the json name changes.
     */
    private String jpegPathKey = "";
    private String jpegPath = "";
    private float[] smartAeHdrMode = null;
    private int[] requestedAlgoIsoList = null;
    private int[] algoShutterList = null;

    @Override
    void onCameraReady() {
        // The preview pipeline depends on whether cameraDependency reports the AI switch on for
        // these characteristics; without a dependency, it is pipeline4fd.json.
        if (cameraDependency != null && cameraDependency.isAiSwitchOn(characteristics)) {
            previewJsonName = "pipeline4smartpreview.json";
        } else {
            previewJsonName = "pipeline4fd.json";
        }
        captureJsonName = "pipeline4capdavinci.json";
    }

    @Override
    void onCharacteristicsSet() {
        cachedSurfaces.add(CaptureMetadataKeys.extSceneMode);
        cachedSurfaces.add(CaptureMetadataKeys.smileDetectionMode);
        cachedSurfaces.add(CaptureMetadataKeys.captureMirrorMode);
        cachedSurfaces.add(CaptureMetadataKeys.faceMeiwoMode);
    }

    @Override
    public void setSceneMode(int mode) {
        this.requestedSceneMode = mode;
    }

    @Override
    public void setDynamicYuv(int supportMultiRaw) {
        this.dynamicYuv = supportMultiRaw;
    }

    @Override
    public void setAlgoIsoList(int[] algoIsoList) {
        this.requestedAlgoIsoList = algoIsoList;
    }

    @Override
    public void setAlgoShutterList(int[] algoShutterList) {
        this.algoShutterList = algoShutterList;
    }

    @Override
    public void setSmartAeHdrMode(float[] hdrMode) {
        this.smartAeHdrMode = hdrMode;
    }

    @Override
    public void setRequestList(CaptureRequestBuilder captureRequestBuilder, List<CaptureRequest> captureRequestList) {
        boolean hasRaw = hasRawSurface();
        int sceneMode = requestedSceneMode;
        this.sceneMode = sceneMode;
        // Example: no raw surface and scene mode 0 give one request built straight from the
        // builder, matching isSingleFrameCapture returning true.
        if (!hasRaw && sceneMode == 0) {
            captureRequestList.add(captureRequestBuilder.build());
        } else {
            int[] ails = requestedAlgoIsoList;
            int[] alss = algoShutterList;
            boolean isRaw = false;
            // Raw frames are used whenever a raw surface exists, unless dynamicYuv is 1 and a
            // capture surface wrap is set; in that case the YUV request path runs despite the raw
            // surface.
            if (hasRaw) {
                if (dynamicYuv != 1 || captureSurfaceWrap == null) {
                    isRaw = true;
                }
            }
            this.algoIsoList = ails;
            // Stored for capture, which uses it to pick the raw json and the frame total.
            singleFrameCapture = isRaw;
            Log.debug("PhotoModeProcessor", "capture : isRawCapture = " + isRaw);

            List<CaptureRequest> requestList =
                isRaw ?
                buildMultiFrameRequests(captureRequestBuilder, ails, alss, sceneMode) :
                buildCaptureRequests(captureRequestBuilder, sceneMode, smartAeHdrMode);
            captureRequestList.addAll(requestList);
        }
    }

    @Override
    public boolean isSingleFrameCapture() {
        // Reads requestedSceneMode, not the stored copy, so it answers for the next request list
        // before setRequestList runs.
        return requestedSceneMode == 0 && !hasRawSurface();
    }

    @Override
    public int capture(@NonNull CaptureRequestBuilder captureRequestBuilder,
                       CameraCaptureSession.CaptureCallback callback,
                       @NonNull List<CaptureRequest> captureRequestList, Context context) {
        // Same test as the branch in setRequestList, but on the sceneMode stored there.
        if (hasRawSurface() || sceneMode != 0) {
            final boolean isRaw = singleFrameCapture;
            final int algoprocmode = sceneMode;
            final int[] ails = algoIsoList;
            int status = -1;
            synchronized (this) {
                final String path = prepareCaptureFilePath(captureRequestBuilder);
                // A null path leaves status at -1, so the capture session is released below and -1
                // is returned.
                if (path == null) {
                    // path is null, do not do capture
                } else {
                    // The json starts from the pipeline for the scene mode, defaulting to
                    // pipeline4capdavinci.json, and is replaced by its raw variant when the last
                    // request list chose raw frames.
                    String jsonName = getPipelineJsonName(algoprocmode, "pipeline4capdavinci.json");
                    jsonName = isRaw ? getRawJsonFileName(algoprocmode, jsonName) : jsonName;
                    if (previewServiceHost != null) {
                        if (!jpegPathKey.equals(jsonName)) {
                            jpegPath = PipelineConfigUtil.readPipelineConfig(context, jsonName);
                            jpegPathKey = jsonName;
                        }
                        Log log = Log.begin("PhotoModeProcessor", null, "ServiceHostSession.capture, jpeg path is : " + path);
                        // The frame total is the ISO list length for a raw capture that has a
                        // list, and 0 otherwise; for example, a raw capture with four ISO values
                        // passes 4.
                        jpegPath = BaseCaptureProcessor.withCaptureTotal(isRaw && ails != null ? ails.length : 0, jpegPath);
                        status = captureServiceHost.capture(previewServiceHost, path, jpegPath, clickDown);
                        log.end();
                        Log.info("PhotoModeProcessor", "ServiceHostSession.capture status = " + status);
                    } else {
                        Log.info("PhotoModeProcessor", "not capture because previewServiceHost is null,current Processor object is  " + this.hashCode());
                    }
                }
            }
            // Any non-zero status, including the -1 left when the session or path is missing,
            // releases the capture session and reports -1.
            if (status != 0) {
                releaseCaptureServiceHostSession();
                return -1;
            }
            return 0;
        }
        // No raw surface and scene mode 0: the base capture handles it.
        return super.capture(captureRequestBuilder, callback, captureRequestList, context);
    }

}
