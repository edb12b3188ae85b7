package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.ICameraDependency;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import vendor.VendorKeys;

/**
 * Session parameters backed by a capture request builder.
 */
public final class SessionParameters {

    private CaptureRequestBuilder requestBuilder;

    SessionParameters(CaptureRequestBuilder builder) {
        this.requestBuilder = builder;
    }

    /**
     * Form taking the device characteristics too; the parameters are built from the builder
     * alone, as in the one-argument form.
     */
    SessionParameters(CaptureRequestBuilder builder, SilentCameraCharacteristics characteristics) {
        this(builder);
    }


    /**
     * Obtain session parameter request.
     *
     * @return builder
     */
    public final CaptureRequest getRequest() {
        // With no builder, null is returned rather than an empty request.
        if (requestBuilder == null) {
            Log.error("b", "get parameter request is null");
            return null;
        }
        return requestBuilder.build();
    }

    /**
     * Add session mode parameter.
     *
     * @param bestModeName
     *         bestModeName
     * @param beautyDependency
     *         beautyDependency
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public final void setModeParameter(final String bestModeName, final CameraDependencyInterface beautyDependency) {
        // A null dependency leaves the request unchanged, since the mode index comes from it.
        if (beautyDependency == null) {
            return;
        }

        int mode = beautyDependency.convertModeNameToIndex(bestModeName);
        Log.info("b", "add parameter for session. mode = " + mode);

        if (requestBuilder != null) {
            // The scene mode index is set on the session-level request.
            requestBuilder.set(VendorKeys.cameraSessionSceneMode, mode);
        }
    }


    /**
     * Add session mode parameter, with the mode index given by the camera dependency.
     *
     * @param modeName mode name
     * @param cameraDependency camera dependency
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public final void setMode(final String modeName, final ICameraDependency cameraDependency) {
        if (cameraDependency == null) {
            return;
        }

        int mode = cameraDependency.convertModeNameToIndex(modeName);
        Log.info("b", "add parameter for session. mode = " + mode);

        if (requestBuilder != null) {
            requestBuilder.set(VendorKeys.cameraSessionSceneMode, mode);
        }
    }

    /**
     * Add session postview parameter.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public final void setPostviewSize(@NonNull final Size size) {
        Log.info("b", "add parameter for postviewSize = " + size);
        if (requestBuilder != null) {
            // Postview size is passed as {width, height}; for example, Size(1920,1080) gives
            // {1920,1080}.
            requestBuilder.set(VendorKeys.mediatekPostviewSize, new int[]{size.getWidth(), size.getHeight()});
        }
    }

}
