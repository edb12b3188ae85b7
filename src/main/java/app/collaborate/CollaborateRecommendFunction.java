/*
 * Offers a one-time collaboration recommendation bubble on devices that support collaboration.
 * When the function attaches in a mode, it reads a preference key. If that key was never written,
 * and the device is a fold-display product on its main display, it posts a bubble to the main
 * thread. The bubble carries a CollaborateRecommendTask, which writes that same key as "done", so
 * once that task runs the bubble is no longer offered.
 */
package app.collaborate;

import com.huawei.camera.R;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ControllerTaskRunnable;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * This class is a function for collaborate recommend.
 */
public final class CollaborateRecommendFunction extends FunctionBase {
    /**
     * Bound to the main looper so that attach, whatever thread calls it, defers the bubble to the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructor
     *
     * @param configuration Function Configuration
     */
    public CollaborateRecommendFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    public static void showCollaborateBubble(CollaborateRecommendFunction collaborateFunction) {
        String text = collaborateFunction.context.getString(R.string.collaborate_recommend);
        collaborateFunction.uiService.showBubbleText("anchor_collaborate", text, new CollaborateRecommendTask(), new ControllerTaskRunnable(1));
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return ProductTypeUtil.isSupportCollaboration();
    }

    @Override
    public void attach(@NonNull Mode operationMode) {
        super.attach(operationMode);
        // A null result means the recommendation key has never been written, which is the only
        // case in which the bubble is offered.
        String isFirstRecommend = PreferencesUtil.readString("persist_never_restore", "collaborate_first_recommend_key", null);
        // Both conditions must hold; on any other product, or off the main display, attach does
        // nothing beyond the base class.
        boolean isRecommend = ProductTypeUtil.isFoldDispProduct() && AppUtil.isDisplayMain();
        if (isFirstRecommend == null && isRecommend) {
            // Posted rather than called directly, so the bubble appears after attach returns.
            mainHandler.post(() -> showCollaborateBubble(CollaborateRecommendFunction.this));
        }
    }
}
