/*
 * Builds a refocus burst. After the base capture, it computes eight lens focus distances from the
 * device's minimum focus distance and the current focus distance. It reorders them to start at the
 * current distance and sends one capture request per distance. captureBurst drives the flow:
 * getBestPosition fills the shared mBestPost array, sortPosition reorders it, and
 * genCaptureRequest turns it into requests, so the array must be filled before requests are built.
 */
package com.huawei.camera2.cameraservice.processor;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RefocusModeProcessor extends AbstractProcessor {
    private static final String TAG = "RefocusModeProcessor";

    /**
     * Eight focus distances shared by getBestPosition, sortPosition and genCaptureRequest.
     * Whenever getBestPosition rejects its inputs, these initial values, or those left by the
     * previous burst, are the ones captured.
     */
    private float mBestPost[] = new float[] {1, 2, 3, 4, 5, 6, 8, 10};

    @Override
    void initParameters() {
    }

    @Override
    void initJsonFile() {
        mPreviewJsonName = "pipeline4fd.json";
        mCaptureJsonName = "pipeline4refocuscap.json";
    }

    @Override
    public int captureBurst(CaptureRequestBuilder captureRequestBuilder,
                            CameraCaptureSession.CaptureCallback listener, List<CaptureRequest> burstRequestList,
                            Context context, IDeviceFactory deviceFactory, Map<String, String> captureParameterMap) {
        if (deviceFactory == null) {
            Log.e(TAG, "deviceFactory is null");
            return -1;
        }

        SilentCameraCharacteristics characteristics = deviceFactory.getCharacteristics();
        if (characteristics == null) {
            Log.e(TAG, "characteristics is null");
            return -1;
        }
        float minFocusDistance = 0.0f;
        // If the characteristic is absent, the macro end stays 0, getBestPosition rejects it, and
        // mBestPost is left unchanged.
        Float mfd = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (null != mfd) {
            minFocusDistance = mfd.floatValue();
        }
        // The map must hold a numeric string under key_focus_distance; a missing or non-numeric
        // value makes the parse throw.
        Float currentFocusDistance = Float.valueOf(captureParameterMap.get("key_focus_distance"));
        Log.i(TAG, "current focus position: " + currentFocusDistance + ", manual focus distance end: " + minFocusDistance);
        getBestPosition(0.0f, minFocusDistance, currentFocusDistance);

        // The base capture's result becomes the return value when every submission succeeds; the
        // refocus requests are appended after whatever burstRequestList already holds.
        int ret = super.capture(captureRequestBuilder, listener, burstRequestList, context);
        List<CaptureRequest> refocusRequests = genCaptureRequest(captureRequestBuilder);
        burstRequestList.addAll(refocusRequests);
        // Requests are sent one at a time, with a 50 ms pause before each one after the first. The
        // first -1 from the device returns -1 and skips the rest, while an interrupted sleep is
        // only logged.
        for (int i = 0, size = burstRequestList.size(); i < size; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "sleep failed: " + e.getCause());
                }
            }
            if (deviceFactory.capture(burstRequestList.get(i), listener) == -1) {
                Log.e(TAG, "captureBurst  failed");
                return -1;
            }
        }
        return ret;
    }

    // Spreads eight focus distances between infinity and macro using fixed reference samples,
    // then reorders them starting from the current focus position.
    private boolean getBestPosition(float infinite, float macro, float currentPos) {
        // Requires 0 <= infinite < macro and currentPos within that range; on false, nothing in
        // mBestPost changes.
        if (infinite < 0 || macro <= 0 || currentPos < 0 || infinite >= macro
                || currentPos < infinite || currentPos > macro) {
            return false;
        }
        float focusDistanceDif = macro - infinite;
        int referRegionF = 245;
        int referRegionS = 693;
        int refer1 = 500;
        int refer2 = 396;
        int refer3 = 331;
        int refer4 = 305;
        int refer5 = 285;
        int refer6 = 270;
        int referLenth = referRegionS - referRegionF;

        // Example with infinite 0 and macro 10: referLenth is 448, giving 10, 5.692, 3.371, 1.920,
        // 1.339, 0.893, 0.558 and 0, from macro down to infinity.
        mBestPost[0] = macro;
        mBestPost[1] = macro - (referRegionS - refer1) * focusDistanceDif / referLenth;
        mBestPost[2] = macro - (referRegionS - refer2) * focusDistanceDif / referLenth;
        mBestPost[3] = infinite + (refer3 - referRegionF) * focusDistanceDif / referLenth;
        mBestPost[4] = infinite + (refer4 - referRegionF) * focusDistanceDif / referLenth;
        mBestPost[5] = infinite + (refer5 - referRegionF) * focusDistanceDif / referLenth;
        mBestPost[6] = infinite + (refer6 - referRegionF) * focusDistanceDif / referLenth;
        mBestPost[7] = infinite;

        for (int i = 0; i < mBestPost.length; i++) {
            Log.i(TAG, "before sort, pos[" + i + "] = " + mBestPost[i]);
        }

        sortPosition(currentPos);

        for (int i = 0; i < mBestPost.length; i++) {
            Log.i(TAG, "after sort, pos[" + i + "] = " + mBestPost[i]);
        }
        return true;
    }

    // Puts the input first, replacing the nearest position; the positions before it follow
    // in reverse order, then the ones after it.
    private void sortPosition(float input) {
        float array[] = new float[mBestPost.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = mBestPost[i];
        }
        int num = 0;
        // Only distances closer than 10.0 can win, and ties keep the earlier index. If none is
        // that close, num stays 0 and only the first entry is replaced.
        float min = 10.0f;
        for (int i = 0; i < mBestPost.length; i++) {
            float dif = Math.abs(input - mBestPost[i]);
            if (dif < min) {
                min = dif;
                num = i;
            }
        }
        Log.i(TAG, "refocus sort, min index =" + num);

        // Continuing the example with input 1.5: the nearest is 1.339 at index 4, so the result is
        // 1.5, 1.920, 3.371, 5.692, 10, 0.893, 0.558, 0.
        mBestPost[0] = input;
        for (int i = 1, j = num - 1; j >= 0; i++, j--) {
            mBestPost[i] = array[j];
        }
        for (int i = num + 1, k = 1 + num; i < mBestPost.length; ) {
            mBestPost[k] = array[i];
            i++;
            k++;
        }

    }

    /**
     * Builds one request per entry of mBestPost in its current order, reusing the caller's
     * builder, which therefore keeps the last focus distance set.
     */
    private List<CaptureRequest> genCaptureRequest(CaptureRequestBuilder builder) {
        List<CaptureRequest> resultList = new ArrayList<>();
        for (int i = 0; i < mBestPost.length; i++) {
            Log.d(TAG, "mBestPost[" + i + "] = " + mBestPost[i]);
            builder.set(CaptureRequest.LENS_FOCUS_DISTANCE, mBestPost[i]);
            resultList.add(builder.build());
        }
        return resultList;
    }
}
