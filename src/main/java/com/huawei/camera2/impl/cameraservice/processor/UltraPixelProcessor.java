/*
 * Prepares ultra pixel captures. setRequestList chooses between the builder's single request,
 * multi-frame requests and regular capture requests, and capture picks a pipeline config file and
 * hands the capture to the service host. The setters only store values. setRequestList copies the
 * scene mode, the ISO list and the chosen request kind into inherited fields that capture reads,
 * so it must run before capture for the capture path to match the current settings. Captures with
 * no raw surface and scene mode 0 fall through to the base class.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.io.Serializable;
import java.util.List;

import unnamed.PipelineConfigUtil;

/**
 * Preview processor for ultra pixel modes.
 */
public final class UltraPixelProcessor extends BaseCaptureProcessor {
    /**
     * Scene mode from setSceneMode; the inherited sceneMode that capture reads is updated from it
     * only in setRequestList.
     */
    private int sceneMode4 = 0;
    private int dynamicYuv = 0;
    /**
     * Name of the config file last read. The config is re-read only when a capture needs a
     * different name, and the empty start value forces a read on the first capture.
     */
    private String lastJsonName = "";
    private String pipelineFilePath = "";
    private float[] smartAeHdrParams = null;
    private int[] algoIsoList4 = null;
    private int[] algoShutterList = null;

    @Override
    public final boolean isSingleFrameCapture() {
        // This is the same condition under which setRequestList adds just the builder's own
        // request.
        return (this.sceneMode4 == 0) && !hasRawSurface();
    }

    @Override
    final void onCameraReady() {
        // These names serve the inherited preview and capture paths.
        this.previewJsonName = "pipeline4fd.json";
        this.captureJsonName = "pipeline4capdavinci.json";
    }

    @Override
    public final void setAlgoIsoList(int[] isoList) {
        this.algoIsoList4 = isoList;
    }

    @Override
    public final void setAlgoShutterList(int[] shutterList) {
        this.algoShutterList = shutterList;
    }

    @Override
    public final void setDynamicYuv(int dynamicYuv) {
        this.dynamicYuv = dynamicYuv;
    }

    @Override
    public final void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> list) {
        boolean hasRaw = hasRawSurface();
        this.sceneMode = sceneMode4;
        boolean isMultiFrameRequest = false;
        // With no raw surface and scene mode 0, neither branch applies and only the builder's own
        // request is added below.
        if (hasRaw || sceneMode4 != 0) {
            int[] sensitivities = this.algoIsoList4;
            int[] exposures = this.algoShutterList;
            // Raw capture is used unless a dynamic YUV capture surface is available
            if (!hasRaw || (this.dynamicYuv == 1 && this.captureSurfaceWrap != null)) {
                // Example: with a raw surface and dynamicYuv 0 the flag is true, and
                // buildMultiFrameRequests gets the ISO and shutter lists. With dynamicYuv 1 and a
                // capture surface, or with no raw surface, the flag is false and
                // buildCaptureRequests gets the HDR parameters.
                isMultiFrameRequest = false;
            } else {
                isMultiFrameRequest = true;
            }
            this.algoIsoList = sensitivities;
            // The flag lands in the inherited singleFrameCapture, which capture reads to choose
            // the pipeline file and the capture total.
            this.singleFrameCapture = isMultiFrameRequest;
            Log.debug("UltraPixelModeProcessor", "capture : isRawCapture = " + isMultiFrameRequest);
            list.addAll(isMultiFrameRequest ? buildMultiFrameRequests(builder, sensitivities, exposures, sceneMode4)
                    : buildCaptureRequests(builder, sceneMode4, this.smartAeHdrParams));
            return;
        }
        list.add(builder.build());
    }

    @Override
    public final void setSceneMode(int sceneMode) {
        this.sceneMode4 = sceneMode;
    }

    @Override
    public final void setSmartAeHdrMode(float[] smartAeParams) {
        this.smartAeHdrParams = smartAeParams;
    }

    @Override
    final void onCharacteristicsSet() {
    }

    @Override
    public final int capture(@NonNull CaptureRequestBuilder previewRequestBuilder,
            CameraCaptureSession.CaptureCallback captureCallback, @NonNull List<CaptureRequest> captureRequests,
            Context applicationContext) {
        // Reads the inherited sceneMode set by setRequestList, not sceneMode4.
        if (hasRawSurface() || this.sceneMode != 0) {
            boolean isSingleFrameCapture = this.singleFrameCapture;
            int sceneMode = this.sceneMode;
            int[] isoList = this.algoIsoList;
            int i = -1;
            // Locking on this keeps the cached config name and path consistent when captures
            // overlap.
            synchronized (this) {
                // A null save path skips the capture; the status stays -1, so the session is
                // released below.
                String savePath = prepareCaptureFilePath(previewRequestBuilder);
                if (savePath != null) {
                    String moduleJsonFileName = null;
                    if (isSingleFrameCapture) {
                        moduleJsonFileName = "pipeline4ultrapixel.json";
                    } else {
                        moduleJsonFileName = "pipeline4capdavinci.json";
                    }
                    // The scene mode overrides the default: 2 and 11 use pipeline4mfdncap.json, 1
                    // uses the name from PipelineConfigUtil, and 5 uses pipeline4ultrapixel.json;
                    // other modes keep the default.
                    switch (sceneMode) {
                        case 2:
                        case 11:
                            moduleJsonFileName = "pipeline4mfdncap.json";
                            break;
                        case 1:
                            moduleJsonFileName = PipelineConfigUtil.getPipelineConfigName();
                            break;
                        case 5:
                            moduleJsonFileName = "pipeline4ultrapixel.json";
                            break;
                    }
                    Log.infoFormat("UltraPixelModeProcessor", "sceneMode: {}, jsonName: {}",
                            new Serializable[]{sceneMode, moduleJsonFileName});
                    if (isSingleFrameCapture) {
                        // When the flag is set, modes 0, 1, 2 and 11 switch to
                        // pipeline4capraw.json and other modes keep their earlier choice. Example:
                        // flag set and mode 2 first gives pipeline4mfdncap.json, then
                        // pipeline4capraw.json.
                        switch (sceneMode) {
                            case 0:
                            case 1:
                            case 2:
                            case 11:
                                moduleJsonFileName = "pipeline4capraw.json";
                                break;
                        }
                        Log.infoFormat("UltraPixelModeProcessor", "getUltraRawJsonFileName: sceneMode: {}, jsonName: {}",
                                new Serializable[]{this.sceneMode4, moduleJsonFileName});
                    }
                    if (this.previewServiceHost != null) {
                        if (!this.lastJsonName.equals(moduleJsonFileName)) {
                            this.pipelineFilePath = PipelineConfigUtil.readPipelineConfig(applicationContext, moduleJsonFileName);
                            this.lastJsonName = moduleJsonFileName;
                        }
                        Log log = Log.begin("UltraPixelModeProcessor",null,"ServiceHostSession.capture, jpeg path is : ".concat(savePath));
                        // The count is the ISO list length only when the flag is set and the list
                        // exists, else 0; three ISO values give 3. The result replaces
                        // pipelineFilePath, so a later capture with the same file name starts from
                        // this updated value rather than a fresh read.
                        this.pipelineFilePath = BaseCaptureProcessor.withCaptureTotal((!isSingleFrameCapture || isoList == null) ? 0 : isoList.length, this.pipelineFilePath);
                        i = this.captureServiceHost.capture(this.previewServiceHost, savePath, this.pipelineFilePath, this.clickDown);
                        log.end();
                        Log.info("UltraPixelModeProcessor", "ServiceHostSession.capture status = " + i);
                    } else {
                        Log.info("UltraPixelModeProcessor", "not capture because previewServiceHost is null,current Processor object is  " + hashCode());
                    }
                }
            }
            // Only status 0 counts as success. Any other status, a null path or a missing preview
            // service host releases the capture session and returns -1.
            if (i == 0) {
                return 0;
            }
            releaseCaptureServiceHostSession();
            return -1;
        }
        return super.capture(previewRequestBuilder, captureCallback, captureRequests, applicationContext);
    }
}
