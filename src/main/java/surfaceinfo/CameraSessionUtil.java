/*
 * Holds process-wide static state for a camera session: a one-shot flag that allows only the first
 * frame or burst request to be logged until resetFirstFrame rearms it, a sticky special-zoom
 * support flag, and stabilization and tag settings. The two send methods hand the actual logging
 * to CaptureRequestLogTask on AsyncTask's thread pool. That task is also what sets the
 * special-zoom flag, so a read of isSpecialZoomSupported right after a send may not see it yet.
 * applyVideoStabilization copies a request's values into a builder and can force stabilization on.
 */
package surfaceinfo;

import app.ui.VendorKeys;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.Iterator;
import java.util.List;

public final class CameraSessionUtil {
    /**
     * True means the next sendFirstBurstRequests or sendFirstFrameRequest call logs. Either send
     * clears it, and only resetFirstFrame sets it back.
     */
    private static boolean pending = true;
    private static String tag = null;
    private static boolean stabilizationEnabled = false;
    private static boolean recordSwitchFaceState = false;
    /**
     * Once set to true it stays true, because nothing here clears it.
     */
    private static boolean specialZoomSupported = false;

    static void markSpecialZoomSupported() {
        specialZoomSupported = true;
    }

    /**
     * Called by CaptureRequestLogTask after it logs a request. The scan is skipped once support is
     * known, for example when the request's own keys already contained the special zoom key.
     */
    static void checkSpecialZoomInAvailableKeys(List<CaptureRequest.Key<?>> captureRequestList) {
        if (!specialZoomSupported) {
            for (CaptureRequest.Key<?> key : captureRequestList) {
                if (key != null) {
                    String keyName = key.getName();
                    if (VendorKeys.CaptureMetadataKeys.specialZoomCapture.getName().equals(keyName)) {
                        specialZoomSupported = true;
                        Log.info("CSI_FIRST_FRAME", "SupportSpecialZoomCapture, from availableCaptureRequestKeys");
                    }
                }
            }
        }
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isStabilizationEnabled() {
        return stabilizationEnabled;
    }

    /**
     * Whether the video surface stays in the surface list when the list is cleaned up, so the
     * recorder keeps its surface across session rebuilds.
     *
     * @return true if ro.hwcamera.keep_video_surface is set
     */
    public static boolean isVideoSurfaceKept() {
        return com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil
                .getBooleanProperty("ro.hwcamera.keep_video_surface", false);
    }

    public static boolean isSpecialZoomSupported() {
        return specialZoomSupported;
    }

    /**
     * Records whether the camera is being switched between front and back while recording; the
     * session keeps it for the requests it builds during the switch.
     *
     * @param isRecordSwitchFaceState true while the switch is under way
     */
    public static void setRecordSwitchFaceState(boolean isRecordSwitchFaceState) {
        recordSwitchFaceState = isRecordSwitchFaceState;
    }

    /**
     * A null or empty list returns before pending is touched, so a later valid call can still log.
     * Otherwise each request gets its own task with a 1-based id, so three requests are logged as
     * ids "1", "2" and "3".
     */
    public static void sendFirstBurstRequests(SilentCameraCharacteristics characteristics, List<CaptureRequest> requests) {
        if (requests == null || requests.isEmpty()) {
            Log.error("CSI_FIRST_FRAME", "first BurstRequest is empty");
            return;
        }

        if (pending) {
            int index = 1;
            // The flag is cleared before any task is queued, so a second call made while the tasks
            // run queues nothing.
            pending = false;
            Iterator<CaptureRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                CaptureRequest requestItem = iterator.next();
                String requestId = Integer.toString(index);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new CaptureRequestLogTask(requestItem, characteristics, "first BurstRequest", requestId));
                index++;
            }
        }
    }

    /**
     * Same one-shot rule as the burst variant, but for a single request with a caller-supplied id.
     * A null request leaves pending set.
     */
    public static void sendFirstFrameRequest(SilentCameraCharacteristics characteristics, CaptureRequest builder, String id) {
        if (builder == null) {
            Log.error("CSI_FIRST_FRAME", "first captureRequest is null");
            return;
        }

        if (pending) {
            pending = false;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new CaptureRequestLogTask(builder, characteristics, "first frame request", id));
        }
    }

    public static void resetFirstFrame() {
        pending = true;
    }

    public static void setTag(String tagStr) {
        tag = tagStr;
    }

    public static void setStabilizationEnabled(boolean value) {
        stabilizationEnabled = value;
    }

    /**
     * Copies each non-null value of request into builder through a vendor key rebuilt from the
     * value's runtime class. Stabilization is forced only when context is non-null, the current
     * camera's characteristics exist, the default-on capability is supported and the system
     * setting is not 1. If request has no stabilization key, nothing is forced.
     */
    public static void applyVideoStabilization(@NonNull CaptureRequest.Builder builder, @NonNull CaptureRequest request, Context context) {
        boolean videoStabilizationDefaultOn = false;
        boolean enableVideoStabilization = false;
        List<CaptureRequest.Key<?>> requestKeys = request.getKeys();
        if (context != null) {
            SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance()
                    .getCharacteristics(GlobalCameraManager.getInstance().getCurrentCameraId());
            if (characteristics != null) {
                videoStabilizationDefaultOn = characteristics
                        .isCapabilitySupported(VendorKeys.CameraCapabilityKeys.hwVideoStabilizationDefaultOn);
                int settingVideoStaStatus = Settings.System.getInt(context.getContentResolver(),
                        "hw_camera2_videosta_value", 0);
                // A setting of 1 means off. Any other value, including the default 0 used when the
                // setting is absent, counts as on.
                boolean videoStaStatus = (settingVideoStaStatus != 1);
                Log.info("CameraServiceUtil", "videoStabilizationDefaultOn=" + videoStabilizationDefaultOn
                        + ";settingVideoStaStatus=" + videoStaStatus);
                enableVideoStabilization = videoStabilizationDefaultOn && videoStaStatus;
            }
        }

        for (CaptureRequest.Key<?> key : requestKeys) {
            if (key == null) {
                continue;
            }

            Object value = request.get(key);
            if (value == null) {
                continue;
            }

            String keyName = key.getName();
            // Keys the factory returns null for are not copied at all.
            CaptureRequest.Key metadataKey = VendorKeys.MetadataKeyFactory.createRequestKey(value.getClass(), keyName);
            if (metadataKey == null) {
                continue;
            }

            // The value is read again through the rebuilt key, and that read is what gets copied,
            // not the value read above.
            Object objTmp = request.get(metadataKey);

            String targetKey = CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE.getName();
            // For example, if the request holds stabilization mode 0 and enableVideoStabilization
            // is true, the builder gets 1, which is the platform's ON mode.
            if (targetKey.equals(metadataKey.getName())
                    && enableVideoStabilization) {
                objTmp = 1;
            }

            // A null result leaves the builder's existing value for that key untouched.
            if (objTmp == null) {
                continue;
            }

            builder.set(metadataKey, objTmp);
        }
    }
}
