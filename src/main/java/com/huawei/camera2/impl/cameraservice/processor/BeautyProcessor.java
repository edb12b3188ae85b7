/*
 * Beauty mode processor that turns a capture builder into one or more requests and sends beauty
 * captures to the service host. setSceneMode and the exposure setters only store their inputs.
 * setRequestList copies them into the inherited sceneMode, algoIsoList and singleFrameCapture
 * fields and builds the request list. capture reads those inherited fields to choose and load a
 * pipeline config, so setRequestList must run before capture. When bokeh is on or the scene mode
 * is 0, and no raw surface exists, both methods use the single-request path and the base-class
 * capture.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

import unnamed.PipelineConfigUtil;
import app.ui.VendorKeys;

/**
 * beauty mode processor, sends capture commands to the service host.
 */

public final class BeautyProcessor extends BaseCaptureProcessor {
    /**
     * Latest scene mode from setSceneMode. Only setRequestList copies it into the inherited
     * sceneMode, while isSingleFrameCapture reads it directly.
     */
    private int sceneMode2 = 0;

    private int[] algoIsoList2 = null;

    private int[] algoShutterList = null;

    private float[] smartAeHdrMode = null;

    /**
     * A value of 1 turns off raw multi-frame capture whenever a capture surface wrap exists.
     */
    private int dynamicYuvMode = 0;

    /**
     * Set by setBokehValue. When true and no raw surface exists, requests and captures take the
     * single-request path.
     */
    private boolean bokehOn = false;

    /**
     * File name of the config last read into beautyJsonName. capture rereads the file only when
     * the chosen name differs from this one.
     */
    private String lastBeautyJsonName = "";

    /**
     * Holds the pipeline config text read from the file, and afterwards the withCaptureTotal
     * result; it is not a file name.
     */
    private String beautyJsonName = "";
    @Override
    public void setSceneMode(int sceneMode) {
        sceneMode2 = sceneMode;
    }

    @Override
    public void setAlgoIsoList(int[] algoIsoList) {
        algoIsoList2 = algoIsoList;
    }

    @Override
    public void setAlgoShutterList(int[] algoShutterList) {
        this.algoShutterList = algoShutterList;
    }

    @Override
    public void setDynamicYuv(int mSupportLevel) {
        dynamicYuvMode = mSupportLevel;
    }

    @Override
    public void setSmartAeHdrMode(float[] smartAeHdrMode) {
        this.smartAeHdrMode = smartAeHdrMode;
    }

    @Override
    public void setRequestList(CaptureRequestBuilder builder, List<CaptureRequest> requestList) {
        boolean shouldRawCapture = hasRawSurface();
        sceneMode = sceneMode2;
        // Example: with bokehOn false, scene mode 1 and no raw surface, the condition fails and
        // frames are built below. With scene mode 0 and no raw surface, the builder yields one
        // request.
        if ((bokehOn || sceneMode == 0) && !shouldRawCapture) {
            requestList.add(builder.build());
            return;
        }

        int[] algoIsoList = this.algoIsoList2;
        int[] shutterList = this.algoShutterList;
        int mode = sceneMode2;

        // A raw surface alone is not enough: dynamic YUV mode 1 together with a capture surface
        // wrap sends the capture down the non-raw request path.
        if (shouldRawCapture) {
            shouldRawCapture = !(this.dynamicYuvMode == 1
                    && captureSurfaceWrap != null);
        }
        // capture reads these inherited fields later, so it uses the ISO list and frame mode
        // chosen here.
        this.algoIsoList = algoIsoList;
        singleFrameCapture = shouldRawCapture;
        Log.debug("e", "capture : isRawCapture = " + shouldRawCapture);
        // A raw capture builds its frames from the ISO and shutter lists; otherwise the scene mode
        // and the smart AE HDR values drive the requests.
        if (shouldRawCapture) {
            requestList.addAll(buildMultiFrameRequests(
                    builder, algoIsoList, shutterList, mode));
        } else {
            requestList.addAll(buildCaptureRequests(builder, mode, smartAeHdrMode));
        }
    }

    @Override
    public void setBokehValue(boolean isValueOn, boolean isFront) {
        Log.debug("e", "switch json file isValueOn =" + isValueOn + ", isFront" + isFront);
        bokehOn = isValueOn;
        String capJsonName;
        String prevJsonName;
        // Front with bokeh picks the front portrait files and back with bokeh picks the portrait
        // files. With bokeh off, the beauty preview and capture files are used whichever side the
        // camera is on.
        if (isFront && isValueOn) {
            prevJsonName = "pipeline4frontportraitpreview.json";
            capJsonName = "pipeline4frontportraitcap.json";
        } else if (!isFront && isValueOn) {
            prevJsonName = "pipeline4portraitpreview.json";
            capJsonName = "pipeline4portraitcap.json";
        } else {
            prevJsonName = "pipeline4fd_beauty.json";
            capJsonName = "pipeline4beautycap.json";
        }
        previewJsonName = prevJsonName;
        captureJsonName = capJsonName;
    }


    /**
     * capture with request list and callback.
     *
     * @param captureBuilder       the capture builder in silent session.
     * @param callback       the callback.
     * @param requestList    the request list.
     * @param context currentcontext
     * @return result code.
     */
    @Override
    public int capture(@NonNull CaptureRequestBuilder captureBuilder, CameraCaptureSession.CaptureCallback callback,
            @NonNull List<CaptureRequest> requestList, Context context) {
        boolean shouldRawCapture = hasRawSurface();
        if ((bokehOn || sceneMode == 0) && !shouldRawCapture) {
            return super.capture(captureBuilder, callback, requestList, context);
        }
        // The state set by setRequestList is read here, so the pipeline choice matches the request
        // list that was already built.
        int newSceneMode = sceneMode;
        boolean newSingleFrameCapture = this.singleFrameCapture;
        int[] newAlgoIsoList = this.algoIsoList;
        int captureStatus = -1;
        // The lock covers file preparation, config loading and the host call, because the cached
        // config fields are shared between captures.
        synchronized (this) {
            String picPath = prepareCaptureFilePath(captureBuilder);
            // With no file path there is no capture: captureStatus stays -1 and the session is
            // released below.
            if (picPath != null) {
                String newJsonName = getCaptureJsonName(newSceneMode);
                // A single-frame capture replaces the capture file with the raw pipeline file for
                // the scene mode.
                if (newSingleFrameCapture) {
                    newJsonName = getBeautyRawJsonFileName(newSceneMode, newJsonName);
                }
                if (previewServiceHost != null) {
                    String calculateJson;
                    if (!lastBeautyJsonName.equals(newJsonName)) {
                        calculateJson = PipelineConfigUtil.readPipelineConfig(context,
                                newJsonName);
                        beautyJsonName = calculateJson;
                        lastBeautyJsonName = newJsonName;
                    }
                    // The frame count is the ISO list length only for a single-frame capture that
                    // has a list, and 0 otherwise; for example, three ISO entries give 3.
                    int totalCapture = newSingleFrameCapture && newAlgoIsoList != null
                            ? newAlgoIsoList.length
                            : 0;
                    beautyJsonName = withCaptureTotal(totalCapture, beautyJsonName);
                    String captureConfig = beautyJsonName;
                    captureStatus = captureServiceHost.capture(previewServiceHost, picPath,
                            captureConfig, clickDown);
                    Log.error("e", "Finish ServiceHostSession.capture, jpeg path is: {}", picPath);
                    Log.info("e", "ServiceHostSession.capture status = {}", captureStatus);
                } else {
                    Log.warn("e",
                            "not capture because mPreviewServiceHost is null," + "current Processor object is  " + this.hashCode());
                }
            }
        }
        // Any non-zero status releases the capture session and returns -1. This includes the -1
        // left when there is no path or no preview host.
        if (captureStatus != 0) {
            releaseCaptureServiceHostSession();
            return -1;
        }
        return 0;
    }

    /**
     * Maps a scene mode to its beauty capture file: 1 to hdr, 2 and 11 to mfdn, 9 to plain beauty,
     * and 10 to mfdn hdr. Any other mode, 0 included, logs an error and takes the
     * getPipelineJsonName result.
     */
    private static String getCaptureJsonName(int sceneMode) {
        String beautyCapJsonName = "pipeline4beautycap.json";
        String curJsonName =
                getPipelineJsonName(sceneMode, beautyCapJsonName);
        switch (sceneMode) {
            case 1:
                beautyCapJsonName = "pipeline4hdrbeautycap.json";
                break;
            case 2:
                beautyCapJsonName = "pipeline4mfdnbeautycap.json";
                break;
            case 11:
                beautyCapJsonName = "pipeline4mfdnbeautycap.json";
                break;
            case 9:
                beautyCapJsonName = "pipeline4beautycap.json";
                break;
            case 10:
                beautyCapJsonName = "pipeline4mfdnhdrbeautycap.json";
                break;
            default:
                Log.error("e", "{} is not support in" + " BeautyMode", sceneMode);
                beautyCapJsonName = curJsonName;
                break;
        }
        Log.error("e", "After switch currentCaptureJsonName: {}", beautyCapJsonName);
        return beautyCapJsonName;
    }

    // picks the raw capture pipeline file for the given scene mode
    private static String getBeautyRawJsonFileName(int sceneMode, String jsonName) {
        // Starts from the getRawJsonFileName result, then overrides it. Modes 0, 1, 2, 10 and 11
        // use the beauty raw file, mode 5 uses the davinci capture file, and other modes keep the
        // generic result.
        String jsonFileName = getRawJsonFileName(sceneMode, jsonName);
        if (sceneMode == 0 || sceneMode == 1 || sceneMode == 2) {
            jsonFileName = "pipeline4beautyraw.json";
        } else if (sceneMode == 5) {
            jsonFileName = "pipeline4capdavinci.json";
        } else if (sceneMode == 10 || sceneMode == 11) {
            jsonFileName = "pipeline4beautyraw.json";
        }
        Log.error("e", "getBeautyRawJsonFileName: mAlgoReportSceneMode: {}, jsonName: {}", sceneMode, jsonFileName);
        return jsonFileName;
    }

    /**
     * judge if single frame capture.
     *
     * @return true if single frame capture.
     */
    @Override
    public boolean isSingleFrameCapture() {
        // Reads sceneMode2, so the answer reflects the latest setSceneMode even before
        // setRequestList runs. Mode 0 with no raw surface gives true; any other mode gives false.
        return this.sceneMode2 == 0 && !hasRawSurface();
    }

    @Override
    final void onCharacteristicsSet() {
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.faceMeiwoMode);
        cachedSurfaces.add(VendorKeys.CaptureMetadataKeys.faceBeautyLevel);
    }

    @Override
    final void onCameraReady() {
        // Front portrait bokeh is checked first, so the front files win if both sides report on. A
        // null dependency leaves bokeh off with the beauty files.
        CameraDependencyInterface dependency = cameraDependency;
        if (dependency != null && dependency.isFrontPortraitBokehOn(characteristics)) {
            setBokehValue(true, true);
        } else if (dependency != null && dependency.isBackPortraitBokehOn(characteristics)) {
            setBokehValue(true, false);
        } else {
            setBokehValue(false, false);
        }
    }
}
