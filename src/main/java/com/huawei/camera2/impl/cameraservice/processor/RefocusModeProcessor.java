/*
 * Plans and sends a focus-bracketed burst of eight frames. captureBurst reads the lens minimum
 * focus distance from the device characteristics and the current focus distance from the capture
 * parameters. getBestPosition then spreads eight distances between 0 and that limit into the
 * shared bestPost array, and sortPosition reorders them so the current focus comes first.
 * genCaptureRequest builds one request per entry in that order, and captureBurst sends them after
 * the requests already in the list, pausing 50 ms between sends.
 */
package com.huawei.camera2.impl.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * processor for refocus mode
 */
public class RefocusModeProcessor extends AbstractProcessor {

    private static final String TAG = RefocusModeProcessor.class.getSimpleName();

    private static final float FLOAT_2 = 2.0f;

    private static final float FLOAT_3 = 3.0f;

    private static final float FLOAT_4 = 4.0f;

    private static final float FLOAT_5 = 5.0f;

    private static final float FLOAT_6 = 6.0f;

    private static final float FLOAT_8 = 8.0f;

    private static final float FLOAT_10 = 10.0f;

    private static final int SAMPLE_693 = 693;

    private static final int SAMPLE_396 = 396;

    private static final int SAMPLE_331 = 331;

    private static final int SAMPLE_305 = 305;

    private static final int SAMPLE_285 = 285;

    private static final int SAMPLE_270 = 270;

    private static final int SAMPLE_245 = 245;

    private static final int SAMPLE_500 = 500;

    private static final int POSITION_2 = 2;

    private static final int POSITION_3 = 3;

    private static final int POSITION_4 = 4;

    private static final int POSITION_5 = 5;

    private static final int POSITION_6 = 6;

    private static final int POSITION_7 = 7;

    private static final String KEY_FOCUS_DISTANCE = "focusDistance";

    private static final int REFOCUS_CAPTURE_COUNT = 8;

    private static final int MILLIS_50 = 50;

    /**
     * Focus distances for the burst, one per capture; these defaults stay until getBestPosition
     * succeeds, and captureBurst sends whatever is here even when that call returns false.
     */
    private float[] bestPost = {1.0f, FLOAT_2, FLOAT_3, FLOAT_4, FLOAT_5, FLOAT_6, FLOAT_8, FLOAT_10};

    /**
     * Sets LENS_FOCUS_DISTANCE to bestPost[i] before each build on the same builder, so request
     * order matches bestPost order; bestPost must hold at least REFOCUS_CAPTURE_COUNT entries.
     */
    private List<CaptureRequest> genCaptureRequest(CaptureRequestBuilder capBuilder) {
        List<CaptureRequest> captureRequests = new ArrayList<>(REFOCUS_CAPTURE_COUNT);
        for (int i = 0; i < REFOCUS_CAPTURE_COUNT; i++) {
            Log.debug(TAG, "bestPost[{}] = {}", i, bestPost[i]);
            capBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, bestPost[i]);
            CaptureRequest capRequest = capBuilder.build();
            captureRequests.add(capRequest);
        }
        return captureRequests;
    }

    /**
     * get best position for auto-focus in focus bracket mode
     *
     * @param nearPoint         the nearest distance
     * @param farPoint          the farest distance
     * @param currentFocusPoint current focus point
     * @return boolean result
     */
    private boolean getBestPosition(float nearPoint, float farPoint, float currentFocusPoint) {

        // Returns false and leaves bestPost untouched in these cases: the current focus is
        // negative, nearPoint is negative, farPoint is zero or less, nearPoint is not below
        // farPoint, or the current focus lies outside [nearPoint, farPoint].
        if (currentFocusPoint < 0) {
            return false;
        }
        if ((!(nearPoint < 0)) && (!(farPoint <= 0))) {
            if (nearPoint >= farPoint) {
                return false;
            }
            if ((currentFocusPoint >= nearPoint) && (currentFocusPoint <= farPoint)) {
                // Positions come from fixed fractions of the range over a divisor of 693 - 245 =
                // 448, giving a list that falls from farPoint to nearPoint; with nearPoint 0 and
                // farPoint 10 the entries are 10, about 5.69, 3.37, 1.92, 1.34, 0.89, 0.56 and 0.
                float diopterRange = (farPoint - nearPoint);
                float sampleRange = SAMPLE_693 - SAMPLE_245;

                bestPost[0] = farPoint;
                bestPost[1] = farPoint - (SAMPLE_693 - SAMPLE_500) * diopterRange / sampleRange;
                bestPost[POSITION_2] = farPoint - (SAMPLE_693 - SAMPLE_396) * diopterRange / sampleRange;
                bestPost[POSITION_3] = (SAMPLE_331 - SAMPLE_245) * diopterRange / sampleRange + nearPoint;
                bestPost[POSITION_4] = (SAMPLE_305 - SAMPLE_245) * diopterRange / sampleRange + nearPoint;
                bestPost[POSITION_5] = (SAMPLE_285 - SAMPLE_245) * diopterRange / sampleRange + nearPoint;
                bestPost[POSITION_6] = (SAMPLE_270 - SAMPLE_245) * diopterRange / sampleRange + nearPoint;
                bestPost[POSITION_7] = nearPoint;

                for (int i = 0; i < REFOCUS_CAPTURE_COUNT; i++) {
                    Log.info(TAG, "before sort, pos[{}] = {}", i, bestPost[i]);
                }

                sortPosition(currentFocusPoint);
                for (int i = 0; i < REFOCUS_CAPTURE_COUNT; i++) {
                    Log.info(TAG, "after sort, pos[{}] = {}", i, bestPost[i]);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Counter 0 returns at once, so only the first send goes out without a 50 ms pause; an
     * interrupt only logs its cause and the burst continues.
     */
    private void sleepBeforeCapture(int counter) {
        if (counter <= 0) {
            return;
        }
        try {
            Thread.sleep(MILLIS_50);
        } catch (InterruptedException exception) {
            Log.error(TAG, "sleep failed: " + exception.getCause());
        }
    }

    /**
     * Finds the entry nearest curFocus, keeping index 0 if none is closer than 10, and puts
     * curFocus in slot 0 in its place. It then lists the entries before that index in reverse,
     * then those after it; with the example list and curFocus 1.5, index 4 (1.34) is nearest and
     * the result is 1.5, 1.92, 3.37, 5.69, 10, 0.89, 0.56, 0.
     */
    private void sortPosition(float curFocus) {
        float[] tmp = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
        float mininumFocusDistance = 10f;
        int capIndex = 0;

        // The copy is needed because bestPost is overwritten in place while the old order is still
        // being read.
        System.arraycopy(bestPost, 0, tmp, 0, REFOCUS_CAPTURE_COUNT);

        for (int i = 0; i < REFOCUS_CAPTURE_COUNT; i++) {
            float diff = Math.abs(curFocus - bestPost[i]);
            if (diff < mininumFocusDistance) {
                mininumFocusDistance = diff;
                capIndex = i;
            }
        }

        Log.info(TAG, "refocus sort, min index = {}", capIndex);
        bestPost[0] = curFocus;

        int index = 1;

        for (int i = (capIndex - 1); i >= 0; i--) {
            bestPost[index++] = tmp[i];
        }

        for (int i = (capIndex + 1); i < REFOCUS_CAPTURE_COUNT; i++) {
            bestPost[index++] = tmp[i];
        }
    }

    @Override
    void initJsonFile() {
        previewJsonName = "pipeline4fd.json";
        captureJsonName = "pipeline4refocuscap.json";
    }

    @Override
    void initParameters() {
    }

    @Override
    public int captureBurst(Context ctx, Processor.CaptureConfig captureBrustWrap) {
        // Returns -1 without sending anything when the config, device factory, characteristics or
        // parameter map is missing, or when focusDistance is absent or not a number.
        if (captureBrustWrap == null) {
            return -1;
        }
        CaptureRequestBuilder captureRequestBuilder = captureBrustWrap.captureRequestBuilder;
        CameraCaptureSession.CaptureCallback listener = captureBrustWrap.listener;
        List<CaptureRequest> requestList = captureBrustWrap.requestList;
        DeviceFactoryInterface deviceFactory = captureBrustWrap.deviceFactory;
        Map<String, String> captureParameterMap = captureBrustWrap.params;
        if (deviceFactory == null) {
            Log.error(TAG, "deviceFactory is null");
            return -1;
        }
        SilentCameraCharacteristics characteristics = deviceFactory.getCharacteristics();
        if (characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return -1;
        }
        // Without the minimum focus characteristic this stays 0, and getBestPosition then rejects
        // the range because farPoint must be above 0.
        Float currentFocus = 0f;
        Float manualFucusDistanceEnd = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (manualFucusDistanceEnd != null) {
            currentFocus = manualFucusDistanceEnd;
        }

        if (captureParameterMap == null) {
            return -1;
        }

        try {
            // A missing focusDistance entry gives a null string. Float.valueOf then throws
            // NullPointerException rather than NumberFormatException, so both are caught below.
            Float currentFocusPosition = Float.valueOf(captureParameterMap.get(KEY_FOCUS_DISTANCE));
            Log.info(TAG, "current focus position: " + currentFocusPosition + ", manual focus distance end: " + currentFocus);
            float farestFocus = 0f;
            // focus distances are in diopters: 0 focuses at infinity
            getBestPosition(farestFocus, currentFocus, currentFocusPosition);
        } catch (NumberFormatException | NullPointerException exception) {
            Log.error(TAG, " int parse exception " + exception.getLocalizedMessage());
            return -1;
        }

        // Its return code becomes the result unless a send fails; the eight bracketed requests go
        // after any requests already in requestList, so those are sent first.
        int rc = super.capture(captureRequestBuilder, listener, requestList, ctx);
        List<CaptureRequest> capRequestList = genCaptureRequest(captureRequestBuilder);
        requestList.addAll(capRequestList);
        int size = requestList.size();
        // Requests are sent in list order, and the first send that returns -1 stops the loop,
        // leaving the rest unsent.
        for (int i = 0; i < size; i++) {
            sleepBeforeCapture(i);
            if (deviceFactory.capture(requestList.get(i), listener) == -1) {
                Log.error(TAG, "captureBurst failed");
                return -1;
            }
        }
        return rc;
    }

}
