/*
 * Defers one of a fixed set of calls on a single object: run() switches on the id stored at
 * construction, checks the target's type for that id and forwards to one static helper of that
 * type. Unlike the other dispatchers of this kind, the class is not final and its run() can be
 * overridden; HideImageViewEndAction does so and never reaches this switch. Ids with no case, a
 * target of the wrong type and a null target all end in the same warning.
 */
package androidx.activity;

import app.animation.FaceAccessibilityAnnouncer;
import app.nordaren.StoryTemplatePlayer;
import app.pictureinpicture.PictureInPictureFunction;
import app.shortcut.MediaProviderBinder;
import app.shutter.state.BurstShutterState;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.ui.container.IntelligenceSceneLayout;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.uiservice.container.PreviewArea;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.uiservice.renderer.FpsSizeRenderer;
import com.huawei.camera2.utils.Log;
import mivovia.material.OverTemperatureController;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public class JobById implements Runnable {
    /**
     * Used only by the fallback warning at the end of run().
     */
    private static final String TAG = "j_2";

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
    public JobById(Object target, int id) {
        // The fields are public and final so that a subclass's run() can read them; they cannot
        // change after construction.
        this.target = target;
        this.id = id;
    }

    @Override
    public void run() {
        // Each case returns once its call is made, and a type mismatch breaks out to the warning.
        // For example, id 11 with a StoryTemplatePlayer calls dismissPlayer, the same call
        // CommandById makes for its id 19, so an id has meaning only within one dispatcher class.
        switch (id) {
            case 1:
                // A null target fails every instanceof test, so it is never passed on to a helper.
                if (target instanceof RecordTimerController) {
                    RecordTimerController.refreshTranslationY((RecordTimerController) target);
                    return;
                }
                break;
            case 3:
                if (target instanceof OverTemperatureController) {
                    OverTemperatureController.registerReceiver((OverTemperatureController) target);
                    return;
                }
                break;
            case 4:
                if (target instanceof BurstShutterState) {
                    BurstShutterState.returnToRealMode((BurstShutterState) target);
                    return;
                }
                break;
            case 5:
                if (target instanceof FaceAccessibilityAnnouncer) {
                    FaceAccessibilityAnnouncer.reannounceVoice((FaceAccessibilityAnnouncer) target);
                    return;
                }
                break;
            case 6:
                // ActionById also handles PictureInPictureFunction under id 6 but with a different
                // call; which one runs depends on the class the task was built with.
                if (target instanceof PictureInPictureFunction) {
                    PictureInPictureFunction.notifyPipDataChanged((PictureInPictureFunction) target);
                    return;
                }
                break;
            case 7:
                if (target instanceof NorraToScene2Extension) {
                    NorraToScene2Extension.addMoveable((NorraToScene2Extension) target);
                    return;
                }
                break;
            case 8:
                if (target instanceof NorraToSceneExtension) {
                    NorraToSceneExtension.removePendingBarrier((NorraToSceneExtension) target);
                    return;
                }
                break;
            case 11:
                if (target instanceof StoryTemplatePlayer) {
                    StoryTemplatePlayer.dismissPlayer((StoryTemplatePlayer) target);
                    return;
                }
                break;
            case 12:
                if (target instanceof IntelligenceSceneLayout) {
                    IntelligenceSceneLayout.runRefresh((IntelligenceSceneLayout) target);
                    return;
                }
                break;
            case 18:
                if (target instanceof BaseInnerDrawable) {
                    BaseInnerDrawable.finishAutoAnimation((BaseInnerDrawable) target);
                    return;
                }
                break;
            case 20:
                if (target instanceof ZoomBar) {
                    ZoomBar.invokeSlideSmoothZoomUpdate((ZoomBar) target);
                    return;
                }
                break;
            case 22:
                // Here PreviewArea gets clearBackground, while ActionById id 21 calls
                // setPreviewScaleUp on the same type.
                if (target instanceof PreviewArea) {
                    PreviewArea.clearBackground((PreviewArea) target);
                    return;
                }
                break;
            case 23:
                if (target instanceof StickerPage) {
                    StickerPage.findTitleImage((StickerPage) target);
                    return;
                }
                break;
            case 24:
                if (target instanceof FpsSizeRenderer) {
                    FpsSizeRenderer.setupAccessibility((FpsSizeRenderer) target);
                    return;
                }
                break;
            case 27:
                if (target instanceof MediaProviderBinder) {
                    MediaProviderBinder.unbindProvider((MediaProviderBinder) target);
                    return;
                }
                break;
            // Ids such as 2, 9, 10 or anything above 27 fall here. Id 13 acts only through the
            // HideImageViewEndAction override.
            default:
                break;
        }
        // Reports the id and target without throwing; a null target prints as "null".
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
