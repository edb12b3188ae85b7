/*
 * Defers one of a fixed set of calls on a single object: run() switches on the stored id and
 * checks the target's type. It then either forwards to a helper of that type or, for id 20, does
 * the work inline. No case throws on a mismatch; ids without a case, a wrong type and a null
 * target all end in the same warning. Instances keep no other state, so the same task gives the
 * same effect each time it runs.
 */
package androidx.activity;

import app.animation.FaceDetectFunction;
import app.blackscreen.BlackScreenController;
import app.ui.container.FooterBarContainer;
import app.ui.layout.MainUiPresenter;
import com.huawei.camera2.function.effect.FilterEffectFeature;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.utils.Log;
import com.huawei.emuicust.SideCaptureButton;
import com.huawei.himie.vision.watermark.views.WmPreviewView;
import recordlayout.ParameterHolder;
import unnamed.HealthStore;
import ui.pip.ModeSwitchTouchListener;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class TaskById implements Runnable {
    /**
     * Used only by the fallback warning at the end of run().
     */
    private static final String TAG = "a";

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * The task id, which picks the action.
     */
    public final int id;

    /**
     * Creates the task.
     *
     * @param target the object the task acts on
     * @param id the task id
     */
    public TaskById(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Ids 1 to 3, 10, 12 to 15 and 18 have no case and go to the warning, as do ids above 20.
        switch (id) {
            case 4:
                // This is one of two cases that call the target's own methods rather than a static
                // helper; the other is id 20.
                if (target instanceof ParameterHolder) {
                    ((ParameterHolder) target).layoutToRecording();
                    return;
                }
                break;
            case 5:
                if (target instanceof FilterEffectFeature) {
                    FilterEffectFeature.refreshFilter((FilterEffectFeature) target);
                    return;
                }
                break;
            case 6:
                // CallById handles FaceDetectFunction under id 5 and calls hideIndicatorOnCapture
                // instead.
                if (target instanceof FaceDetectFunction) {
                    FaceDetectFunction.hideIndicatorImmediately((FaceDetectFunction) target);
                    return;
                }
                break;
            case 7:
                if (target instanceof ProFunctionExtension) {
                    ProFunctionExtension.resetExposureDrawable((ProFunctionExtension) target);
                    return;
                }
                break;
            case 8:
                if (target instanceof BlackScreenController) {
                    BlackScreenController.holdScreenOn((BlackScreenController) target);
                    return;
                }
                break;
            case 9:
                if (target instanceof ModeSwitchTouchListener) {
                    ModeSwitchTouchListener.applyPendingModeSwitch((ModeSwitchTouchListener) target);
                    return;
                }
                break;
            case 11:
                if (target instanceof ClipsReviewPage) {
                    ClipsReviewPage.reportRemakeCancel((ClipsReviewPage) target);
                    return;
                }
                break;
            case 16:
                if (target instanceof MainUiPresenter) {
                    MainUiPresenter.hideFeatures((MainUiPresenter) target);
                    return;
                }
                break;
            case 17:
                if (target instanceof FooterBarContainer) {
                    FooterBarContainer.updateShutterMargin((FooterBarContainer) target);
                    return;
                }
                break;
            case 19:
                if (target instanceof SideCaptureButton) {
                    SideCaptureButton.showButton((SideCaptureButton) target);
                    return;
                }
                break;
            case 20:
                if (target instanceof WmPreviewView) {
                    // The privacy notice was confirmed: consent is recorded and the theme list is
                    // rebuilt, the opposite of the notice's cancel path.
                    WmPreviewView view = (WmPreviewView) target;
                    // The field is written first and then passed on instead of the literal true,
                    // so the stored preference and the theme callback both get the value the view
                    // now holds.
                    view.privacyStatus = true;
                    // The mode is stored before the icon and theme updates run, so those steps
                    // come after the store already has the new value.
                    HealthStore.getInstance(view.context).setPrivacyMode(view.privacyStatus);
                    view.updateIconVisibility();
                    view.wmManager.onDarkThemeChanged(view.privacyStatus);
                    return;
                }
                break;
            default:
                break;
        }
        // A null target prints as "null"; nothing is thrown.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
