/*
 * A Runnable, queued by CameraSessionUtil's first-frame and burst senders, that writes one debug
 * line listing every non-null key=value pair of a capture request. While scanning, it marks
 * special-zoom support in CameraSessionUtil when the request carries the special zoom key.
 * Afterwards it asks CameraSessionUtil to check the characteristics' available keys as well.
 */
package surfaceinfo;

import app.ui.VendorKeys;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.Arrays;
import java.util.List;

import strings.StringConcat;
import unnamed.PathJoiner;

final class CaptureRequestLogTask implements Runnable {
    final String tag;
    final String id;
    final CaptureRequest request;
    final SilentCameraCharacteristics characteristics;

    CaptureRequestLogTask(CaptureRequest request, SilentCameraCharacteristics data, String tag, String index) {
        this.request = request;
        this.characteristics = data;
        this.tag = tag;
        this.id = index;
    }

    @Override
    public final void run() {
        // Ends with an error log and does no special-zoom check at all.
        if (this.request == null || this.characteristics == null) {
            Log.error("CSI_FIRST_FRAME", "captureRequest or characteristics is null");
            return;
        }

        List<CaptureRequest.Key<?>> requestKeys = this.request.getKeys();
        List<CaptureRequest.Key<?>> captureRequestList = this.characteristics.getAvailableCaptureRequestKeys();
        if (requestKeys == null || captureRequestList == null) {
            Log.error("CSI_FIRST_FRAME", "requestKeys or availableCaptureRequestKeys is null");
            return;
        }

        Log.debug("CSI_FIRST_FRAME", this.tag);
        // The line starts with the tag and id, and each key's text is appended to it.
        StringBuilder sb = new StringBuilder(PathJoiner.join(StringConcat.concat(this.tag, ", id="), this.id, " "));
        for (CaptureRequest.Key<?> key : requestKeys) {
            if (key == null) {
                continue;
            }

            String keyName = key.getName();
            // This check comes before the null-value skip, so a key with a null value still marks
            // support.
            if (VendorKeys.CaptureMetadataKeys.specialZoomCapture.getName().equals(keyName)) {
                CameraSessionUtil.markSpecialZoomSupported();
                Log.info("CSI_FIRST_FRAME", "SupportSpecialZoomCapture, from requestKeys");
            }

            Object keyValue = this.request.get(key);
            if (keyValue == null) {
                continue;
            }

            sb.append(keyName).append("=");
            // Arrays go through Arrays.toString so their contents are printed rather than their
            // identity. Only the fallback branch appends a trailing space.
            if (keyValue instanceof byte[]) {
                sb.append(Arrays.toString((byte[]) keyValue));
            } else if (keyValue instanceof int[]) {
                sb.append(Arrays.toString((int[]) keyValue));
            } else if (keyValue instanceof float[]) {
                sb.append(Arrays.toString((float[]) keyValue));
            } else if (keyValue instanceof long[]) {
                sb.append(Arrays.toString((long[]) keyValue));
            } else if (keyValue instanceof MeteringRectangle[]) {
                sb.append(Arrays.toString((MeteringRectangle[]) keyValue));
            } else {
                sb.append(keyValue).append(" ");
            }
        }
        // Runs after the loop, so it is a no-op when the request's own keys already set the flag.
        CameraSessionUtil.checkSpecialZoomInAvailableKeys(captureRequestList);
        Log.debug("CSI_FIRST_FRAME", sb.toString());
    }
}
