/*
 * Bundles four unrelated deferred calls behind one Runnable. The constructor stores an action code
 * and up to three untyped arguments, and run casts them to the types the chosen static method
 * needs. Callers must pair each code with matching argument types, since a mismatch only shows up
 * as ClassCastException when run executes.
 */
package focusui;

import android.util.Size;
import android.view.View;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.function.smartfocus.SmartFocusExtension;
import com.huawei.camera2.impl.cameraservice.surface.NormalSurfaceProcessController;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceProcessController;
import com.huawei.camera2.ui.UiModelManager;

import app.shortcut.LcdTipFeature;

/**
 * dispatch runnable.
 *
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the call: 0 shows the dialog, 1 applies the preview size change, 2 binds the model,
     * and any other value shows the tip.
     */
    public final int action;
    public final Object target;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int action, Object target, Object first, Object second) {
        this.action = action;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                SmartFocusExtension.showDialog((SmartFocusExtension) target, (Runnable) first, (Runnable) second);
                break;
            case 1:
                // Here first must be a PreviewSurfaceParams and second a Size.
                NormalSurfaceProcessController.applyPreviewSizeChange((NormalSurfaceProcessController) target,
                        (SurfaceProcessController.PreviewSurfaceParams) first, (Size) second);
                break;
            case 2:
                // Only target and first are cast; second goes through as a plain Object.
                UiModelManager.bindModelOnMainThread((View) target, (String) first, second);
                break;
            default:
                LcdTipFeature.showTip((LcdTipFeature) target, (TipsPlatformService) first, (String) second);
        }
    }
}
