/*
 * Keeps a few static camera-service flags and logs the content of capture requests for
 * diagnostics. A one-shot flag lets only the first single or burst request after each
 * resetRequestCount call be logged. printRequest reads the request keys on the caller's thread,
 * then formats each non-null value on the AsyncTask thread pool. While doing so it sets the sticky
 * special-zoom-capture flag if that key appears in the request or in the camera's available
 * request keys. setRequestBuilder copies values from one request into a builder by rebuilding each
 * key from its name and value class.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import surfaceinfo.FeatureSupport;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.KeyGenerator;

import java.util.Arrays;
import java.util.List;

public class CameraServiceUtil {
    /**
     * Log tag shared by every message in this class, so first-request dumps can be filtered
     * together.
     */
    private static final String TAG_FIRST_FRAME = "CSI_FIRST_FRAME";
    /**
     * Only stored and returned here; setRecordSwitchFaceState is the sole writer.
     */
    private static boolean isRecordSwitchFaceState;
    /**
     * One-shot gate shared by printFirstRequest and printFirstBurstRequest: whichever runs first
     * with non-empty input clears it, and only resetRequestCount sets it back.
     */
    private static boolean isFirstRequest = true;
    /**
     * Sticky: set to true by printRequest's background task or by the available-keys scan, and
     * never set back to false in this class.
     */
    private static boolean isSupportSpecialZoomCapture;

    /**
     * Static holder with no validation; null until setCurrentCameraId is called.
     */
    private static String currentCameraId;

    private CameraServiceUtil() {
    }

    /**
     * Whether the app has to rotate captured pictures itself: on the compat platforms (MTK or
     * Qcom without the new camera architecture) the embedded thumbnail is not rotated.
     *
     * @return true when the app applies the orientation
     */
    public static boolean isOrientationNeeded() {
        // Delegates entirely to the platform check; nothing is cached here.
        return FeatureSupport.isCompatPlatform();
    }

    /**
     * getCurrentCameraId
     *
     * @return the value of currentCameraId
     */
    public static String getCurrentCameraId() {
        return currentCameraId;
    }

    /**
     * isRecordSwitchFaceState
     *
     * @return isRecordSwitchFaceState
     */
    public static boolean isRecordSwitchFaceState() {
        return isRecordSwitchFaceState;
    }

    /**
     * isSupportSpecialZoomCapture
     *
     * @return isSupportSpecialZoomCapture
     */
    public static boolean isSupportSpecialZoomCapture() {
        return isSupportSpecialZoomCapture;
    }

    /**
     * Marks special zoom capture as supported if the available capture request keys contain its key.
     */
    private static void isSupportSpecialZoomCaptureAtQPlatform(List<CaptureRequest.Key<?>> availableKeys) {
        // Once the flag is true the scan is skipped, so later calls cost nothing.
        if (isSupportSpecialZoomCapture) {
            return;
        }
        // Matching compares key names only, so a key with the same name but a different value type
        // still counts; the loop keeps going after a match, which only repeats the log line.
        for (CaptureRequest.Key key : availableKeys) {
            if (key == null) {
                continue;
            }
            if (CaptureRequestEx.HUAWEI_SPECIAL_ZOOM_CAPTURE.getName().equals(key.getName())) {
                isSupportSpecialZoomCapture = true;
                Log.info(TAG_FIRST_FRAME, "isSupportSpecialZoomCapture = true, from availableCaptureRequestKeys");
            }
        }
    }

    /**
     * printFirstBurstRequest
     *
     * @param characteristics
     *            captureRequest key for camera characteristic
     * @param burstRequests
     *            burst capture request
     */
    public static void printFirstBurstRequest(final SilentCameraCharacteristics characteristics,
            List<CaptureRequest> burstRequests) {
        // Null or empty input returns before the gate is touched, so the next call can still be
        // logged as the first one.
        if (burstRequests == null || burstRequests.isEmpty()) {
            Log.error(TAG_FIRST_FRAME, "first BurstRequest is empty");
            return;
        }
        if (isFirstRequest) {
            isFirstRequest = false;
        } else {
            return;
        }
        // Ids are 1-based positions in the burst, so a three-request burst logs ids "1", "2" and
        // "3".
        int i = 1;
        for (CaptureRequest request : burstRequests) {
            printRequest(characteristics, request, Integer.toString(i), "first BurstRequest");
            i++;
        }
    }

    /**
     * printFirstRequest
     *
     * @param characteristics
     *            captureRequest key for camera characteristic
     * @param request
     *            capture request
     * @param id
     *            capture request id
     */
    public static void printFirstRequest(final SilentCameraCharacteristics characteristics, CaptureRequest request,
            String id) {
        if (request == null) {
            Log.error(TAG_FIRST_FRAME, "first captureRequest is null");
            return;
        }
        // Same gate as printFirstBurstRequest, so a single request logged first suppresses the
        // burst dump and vice versa.
        if (isFirstRequest) {
            isFirstRequest = false;
        } else {
            return;
        }
        printRequest(characteristics, request, id, "first frame request");
    }

    /**
     * printRequest
     *
     * @param characteristics
     *            captureRequest key for camera characteristic
     * @param request
     *            capture request
     * @param id
     *            capture request id
     * @param title
     *            title of the printed request
     */
    public static void printRequest(final SilentCameraCharacteristics characteristics, CaptureRequest request,
            String id, final String title) {
        if (request == null || characteristics == null) {
            Log.error(TAG_FIRST_FRAME, "captureRequest or characteristics is null");
            return;
        }

        // Key lists are read here on the calling thread; only formatting and logging run later on
        // the pool.
        final CaptureRequest captureRequest = request;
        final List<CaptureRequest.Key<?>> requestKeys = request.getKeys();
        final List<CaptureRequest.Key<?>> availableKeys = characteristics.getAvailableCaptureRequestKeys();
        if (requestKeys == null || availableKeys == null) {
            Log.error(TAG_FIRST_FRAME, "requestKeys or availableCaptureRequestKeys is null");
            return;
        }
        // Work is queued on the shared AsyncTask pool, so the log and the special-zoom flag update
        // happen after this method returns, with no ordering relative to the caller.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG_FIRST_FRAME, title);
                StringBuilder requestContent = new StringBuilder(title + ", id=" + id + " ");
                for (CaptureRequest.Key key : requestKeys) {
                    if (key == null) {
                        continue;
                    }
                    // A request that carries the special-zoom key also proves support, independent
                    // of the available-keys list.
                    if (CaptureRequestEx.HUAWEI_SPECIAL_ZOOM_CAPTURE.getName().equals(key.getName())) {
                        isSupportSpecialZoomCapture = true;
                        Log.info(TAG_FIRST_FRAME, "isSupportSpecialZoomCapture = true, from requestKeys");
                    }
                    Object value = captureRequest.get(key);
                    if (value == null) {
                        continue;
                    } else {
                        requestContent.append(System.lineSeparator());
                        requestContent.append(key.getName());
                        requestContent.append("=");
                        // Arrays are expanded element by element because their default toString
                        // prints only type and identity; a float[] holding 1.0 and 2.5 appears as
                        // "[1.0, 2.5]".
                        if (value instanceof byte[]) {
                            requestContent.append(Arrays.toString((byte[]) value));
                            continue;
                        } else if (value instanceof int[]) {
                            requestContent.append(Arrays.toString((int[]) value));
                            continue;
                        } else if (value instanceof float[]) {
                            requestContent.append(Arrays.toString((float[]) value));
                            continue;
                        } else if (value instanceof long[]) {
                            requestContent.append(Arrays.toString((long[]) value));
                            continue;
                        } else if (value instanceof MeteringRectangle[]) {
                            requestContent.append(Arrays.toString((MeteringRectangle[]) value));
                            continue;
                        } else {
                            requestContent.append(value);
                            continue;
                        }
                    }
                }
                // Runs after the request keys are walked, and returns at once if they already set
                // the flag.
                isSupportSpecialZoomCaptureAtQPlatform(availableKeys);
                Log.debug(TAG_FIRST_FRAME, requestContent.toString());
            }
        });

    }

    /**
     * resetRequestCount
     */
    public static void resetRequestCount() {
        // Re-arms the one-shot gate so the next printFirstRequest or printFirstBurstRequest call
        // logs again.
        isFirstRequest = true;
    }

    /**
     * setCurrentCameraId
     *
     *  @param currentCameraId
     *             currentCameraId
     */
    public static void setCurrentCameraId(String currentCameraId) {
        CameraServiceUtil.currentCameraId = currentCameraId;
    }

    /**
     * setRecordSwitchFaceState
     *
     *  @param recordSwitchFaceState
     *             recordSwitchFaceState
     */
    public static void setRecordSwitchFaceState(boolean recordSwitchFaceState) {
        CameraServiceUtil.isRecordSwitchFaceState = recordSwitchFaceState;
    }

    /**
     *
     * setRequestBuilder
     *
     * @param destBuilder
     *            destBuilder
     * @param srcRequest
     *            srcRequest
     */
    public static void setRequestBuilder(@NonNull CaptureRequest.Builder destBuilder, @NonNull CaptureRequest srcRequest) {
        // Each value's runtime class is used to rebuild a key of the same name via KeyGenerator;
        // the value stored under that rebuilt key in the source request is what gets set on the
        // builder.
        for (CaptureRequest.Key srcKey :  srcRequest.getKeys()) {
            // Null keys, null values and keys the generator cannot build are skipped silently, so
            // the builder keeps whatever it already held for them.
            if (srcKey == null) { continue; }
            Object value = srcRequest.get(srcKey);
            if (value == null) { continue; }
            CaptureRequest.Key destKey = KeyGenerator.generateCaptureRequestKey(srcKey.getName(), value.getClass());
            if (destKey == null) { continue; }
            Object destValue = srcRequest.get(destKey);
            if (destValue == null) { continue; }
            destBuilder.set(destKey, destValue);
        }
    }
}
