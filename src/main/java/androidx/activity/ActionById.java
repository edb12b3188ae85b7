/*
 * Defers one of a fixed set of calls on a single object. The creator pairs a target with an int
 * id, and each run() switches on that id, checks that the target has the type the id expects, and
 * forwards to one method on it. A mismatched id and type, an unknown id or a null target all fall
 * through to a single warning line instead of throwing. The task holds no state beyond its two
 * fields, so it can be run any number of times with the same effect.
 */
package androidx.activity;

import android.view.View;
import app.blackscreen.ScreenFunction;
import app.pictureinpicture.PictureInPictureFunction;
import app.ui.container.IntelligenceSceneArea;
import app.ui.container.TipScreenArea;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.PrivacyStatementActivity;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailView;
import com.huawei.camera2.utils.Log;
import mivovia.material.OrientationListener;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class ActionById implements Runnable {
    /**
     * Used only by the fallback warning at the end of run().
     */
    private static final String TAG = "f_2";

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
    public ActionById(Object target, int id) {
        // Both fields are public and final, so the action is fixed once the task is built; callers
        // can read them but cannot retarget the task.
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Ids are sparse, and each case returns as soon as its action has run, while every other
        // path breaks out to the warning. For example, id 2 with a View target calls requestLayout
        // on it, but id 2 with a plain Object target logs the warning.
        switch (id) {
            case 1:
                // instanceof is false for null, so a null target never reaches a call here or in
                // any case below; it is reported by the warning instead.
                if (target instanceof CameraApi2Module) {
                    CameraApi2Module.reloadModesOnAbilityUpdated((CameraApi2Module) target);
                    return;
                }
                break;
            case 2:
                // Any View subclass is accepted here, not one particular UI class.
                if (target instanceof View) {
                    ((View) target).requestLayout();
                    return;
                }
                break;
            case 3:
                // This is the only id that makes two calls; they run in this order on the same
                // activity, and the task returns only after both.
                if (target instanceof PrivacyStatementActivity) {
                    PrivacyStatementActivity.setupViews((PrivacyStatementActivity) target);
                    PrivacyStatementActivity.loadStatement((PrivacyStatementActivity) target);
                    return;
                }
                break;
            case 4:
                if (target instanceof OrientationListener) {
                    OrientationListener.disable((OrientationListener) target);
                    return;
                }
                break;
            case 6:
                if (target instanceof PictureInPictureFunction) {
                    PictureInPictureFunction.showControlsAndHints((PictureInPictureFunction) target);
                    return;
                }
                break;
            case 7:
                if (target instanceof ScreenFunction) {
                    ScreenFunction.restoreScreenState((ScreenFunction) target);
                    return;
                }
                break;
            case 11:
                if (target instanceof StoryController) {
                    StoryController.updateTopButtonTranslationX((StoryController) target);
                    return;
                }
                break;
            case 15:
                if (target instanceof LottieShadowView) {
                    LottieShadowView.refreshLayoutOf((LottieShadowView) target);
                    return;
                }
                break;
            case 20:
                if (target instanceof IntelligenceSceneArea) {
                    IntelligenceSceneArea.setFinalAlpha((IntelligenceSceneArea) target);
                    return;
                }
                break;
            case 21:
                if (target instanceof PreviewArea) {
                    PreviewArea.setPreviewScaleUp((PreviewArea) target);
                    return;
                }
                break;
            case 22:
                if (target instanceof TipScreenArea) {
                    TipScreenArea.fadeInTipScreen((TipScreenArea) target);
                    return;
                }
                break;
            case 23:
                if (target instanceof EffectBarPersistentViewHolder) {
                    EffectBarPersistentViewHolder.onHideAnimationEnd((EffectBarPersistentViewHolder) target);
                    return;
                }
                break;
            case 25:
                if (target instanceof ThumbnailView) {
                    ThumbnailView.callSuperClearAnimation((ThumbnailView) target);
                    return;
                }
                break;
            // Gaps such as 5, 8 to 10, 12 to 14, 16 to 19 and 24 land here, as do ids above 25,
            // zero and negative ids.
            default:
                break;
        }
        // Reached on an unknown id or a target of the wrong type. Concatenation prints a null
        // target as "null" and any other target by its toString(), and nothing is thrown.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
