/*
 * Turns the "zoom_extension" menu setting into the scope-mode capture parameter on the preview
 * flow. attach registers a listener for that key after the base attach, and detach removes it.
 * Each change writes the parameter and issues a capture so that the preview request carries the
 * new value.
 */
package com.huawei.camera2.function.superzoom;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class SuperZoomExtension extends FunctionBase {
    private static final String TAG = "SuperZoomExtension";
    /**
     * Only the live change callback acts. It reacts to the "zoom_extension" key alone, whatever
     * the camera id, and uses the mode that was passed to super.attach.
     */
    private MenuConfigurationService.MenuConfigurationListener superZoomListener = new MenuConfigurationService
            .MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int cameraId, @NonNull String key, @NonNull String value) {
            if ("zoom_extension".equals(key)) {
                Log.debug(TAG,"SET HUAWEI SCOPE MODE");
                mode.getPreviewFlow()
                        .setParameter(CaptureRequestEx.HUAWEI_SCOPE_MODE, "on".equals(value) ? (byte) 1 : (byte) 0);
                mode.getPreviewFlow().capture(null);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int cameraId, @NonNull String key, @NonNull String value) {
        }
    };

    /**
     * Constructor
     *
     * @param context       Context
     * @param configuration FunctionConfiguration instance
     */
    public SuperZoomExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        isDetach = false;
        super.attach(mode);
        // isDetach is checked again after super.attach, so if detach has run in between, the
        // listener is not added.
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(superZoomListener, "zoom_extension");
        }
    }

    @Override
    public void detach() {
        // Setting the flag first makes the registration check in attach fail from this point on.
        isDetach = true;
        super.detach();
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(superZoomListener, "zoom_extension");
        }
    }
}
