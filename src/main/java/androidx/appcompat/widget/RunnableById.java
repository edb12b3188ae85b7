/*
 * Defers one of a fixed set of calls on a single object: run() switches on the stored id, checks
 * the target's type for that id and forwards to one static helper, including
 * AccessibilityUtil.forceFocus for a plain View. Every id without a case, every wrong-typed target
 * and a null target fall to one warning line, never an exception. The task keeps only its two
 * final fields, so each run repeats the same call.
 */
package androidx.appcompat.widget;

import android.view.View;
import app.activity.ThumbnailController2;
import app.animation.FaceRectDrawer;
import app.camera.recording.VideoRecordZoomController;
import app.cyrotix.SideRangeTouchController;
import app.ixdezo.IxdeZoRenderThread;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.uiservice.renderer.FpsSizeRenderer;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.Log;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class RunnableById implements Runnable {
    /**
     * Used only by the fallback warning at the end of run().
     */
    private static final String TAG = "Q_2";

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
    public RunnableById(Object target, int id) {
        // Fixed at construction; the switch reads them on every run.
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Ids run from 1 to 24 with gaps, and each case returns after its call. For example, id 19
        // with a VideoRecordZoomController calls switchOutRecordingMode, while CommandById id 26
        // calls switchInRecordingMode on the same type.
        switch (id) {
            case 1:
                // CameraApi2Module also has actions under ActionById id 1 and CommandById id 2;
                // only the dispatcher class and the id together pick the call.
                if (target instanceof CameraApi2Module) {
                    CameraApi2Module.runBlurPreviewOnResume((CameraApi2Module) target);
                    return;
                }
                break;
            case 2:
                if (target instanceof RecordTimerController) {
                    RecordTimerController.refreshTipArea((RecordTimerController) target);
                    return;
                }
                break;
            case 6:
                if (target instanceof FaceRectDrawer) {
                    FaceRectDrawer.startShowAndHideAnimator((FaceRectDrawer) target);
                    return;
                }
                break;
            case 8:
                if (target instanceof NorraToScene2Extension) {
                    NorraToScene2Extension.layoutGroupPhoto((NorraToScene2Extension) target);
                    return;
                }
                break;
            case 9:
                if (target instanceof NorraToSceneExtension) {
                    NorraToSceneExtension.hideGroupLayout((NorraToSceneExtension) target);
                    return;
                }
                break;
            case 10:
                if (target instanceof IxdeZoRenderThread) {
                    IxdeZoRenderThread.resumeRecording((IxdeZoRenderThread) target);
                    return;
                }
                break;
            case 13:
                if (target instanceof StoryController) {
                    StoryController.switchToPhotoMode((StoryController) target);
                    return;
                }
                break;
            case 19:
                if (target instanceof VideoRecordZoomController) {
                    VideoRecordZoomController.switchOutRecordingMode((VideoRecordZoomController) target);
                    return;
                }
                break;
            case 20:
                if (target instanceof StickerPage) {
                    StickerPage.updateTitleImageMargin((StickerPage) target);
                    return;
                }
                break;
            case 21:
                // CallById, under the same id 21, calls clearRoundModeThumbnail on
                // ThumbnailController2 instead.
                if (target instanceof ThumbnailController2) {
                    ThumbnailController2.showThumbnailViews((ThumbnailController2) target);
                    return;
                }
                break;
            case 22:
                if (target instanceof FpsSizeRenderer) {
                    FpsSizeRenderer.setupSizeClickable((FpsSizeRenderer) target);
                    return;
                }
                break;
            case 23:
                // Unlike the other cases, this one hands the target to a shared utility and
                // accepts any View subclass.
                if (target instanceof View) {
                    AccessibilityUtil.forceFocus((View) target);
                    return;
                }
                break;
            case 24:
                if (target instanceof SideRangeTouchController) {
                    SideRangeTouchController.disableOldTouchLocation((SideRangeTouchController) target);
                    return;
                }
                break;
            // Ids 3 to 5, 7, 11, 12 and 14 to 18 land here, as does anything above 24.
            default:
                break;
        }
        // A null target prints as "null"; nothing is thrown.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
