/*
 * Ties the zoom_extension menu setting to the camera preview. While attached to a mode, a menu
 * listener is registered for that key. Each change writes the scope-mode flag into the preview
 * flow and issues a capture. Detach removes the listener again.
 */
package app.zoom2;

import app.ui.CaptureMetadataKeys;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

public final class ZoomExtensionFunction extends FunctionBase {
    public static final int DEFAULT_MODE;

    private MenuConfigurationService.MenuConfigurationListener menuListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public final void onConfigurationChanged(int i, @NonNull String key, @NonNull String value) {
            // Changes to any other menu key are ignored.
            if ("zoom_extension".equals(key)) {
                Log.debug("a", "SET HUAWEI SCOPE MODE");
                // Only the exact string "on" gives 1; "off" or any other value gives 0.
                ZoomExtensionFunction.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.scopeMode, "on".equals(value) ? (byte) 1 : (byte) 0);
                // The capture is issued right after the parameter is set, on the preview flow of
                // this function's mode field.
                ZoomExtensionFunction.this.mode.getPreviewFlow().capture(null);
            }
        }

        // Stored-configuration changes are not acted on.
        @Override
        public final void onStoredConfigurationChanged(int i, @NonNull String str, @NonNull String str2) {
        }
    };

    static {
        DEFAULT_MODE = 0;
    }

    public ZoomExtensionFunction(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        // The flag is cleared before super.attach and checked again after it. Registration is
        // skipped if isDetach is true by then or no menu configuration service is set.
        this.isDetach = false;
        super.attach(mode);
        MenuConfigurationService menuConfigurationService = this.menuConfigurationService;
        if (menuConfigurationService != null && !this.isDetach) {
            menuConfigurationService.addMenuConfigurationListener(this.menuListener, "zoom_extension");
        }
    }

    @Override
    public final void detach() {
        // isDetach is set before super.detach runs. The listener is removed afterwards whenever a
        // menu configuration service is available.
        this.isDetach = true;
        super.detach();
        MenuConfigurationService menuConfigurationService = this.menuConfigurationService;
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(this.menuListener, "zoom_extension");
        }
    }
}
