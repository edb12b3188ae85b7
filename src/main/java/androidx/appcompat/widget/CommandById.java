/*
 * Defers one of a fixed set of calls on a single object: run() switches on the stored id, checks
 * that the target has the type the id expects, then calls one method on it. Most cases use static
 * helpers that take the target; ids 3 and 28 call the target's own methods. Ids go from 1 to 28
 * with gaps. An unknown id, a type mismatch or a null target never throws and always ends in the
 * same warning line. With no state beyond its two final fields, one task can be posted and run
 * repeatedly.
 */
package androidx.appcompat.widget;

import app.camera.recording.VideoRecordZoomController;
import app.nordaren.StoryTemplatePlayer;
import app.shutter.state.ShutterIdleState;
import app.velsalia.VelsaLiaSpeedFunction;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.function.aitrackingservice.TeleTrackingFunction;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory2;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomBaseDrawable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.utils.Log;
import mivovia.material.MemoryMonitor;
import mivovia.material.OverTemperatureController;
import norrato.NorraToScene2Extension;
import norrato.NorraToSceneExtension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class CommandById implements Runnable {
    /**
     * Used only by the fallback warning at the end of run().
     */
    private static final String TAG = "S_2";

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
    public CommandById(Object target, int id) {
        // Public and final: callers can read them, and they stay fixed for the task's life.
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Each case returns after its single call, and on a type mismatch it breaks to the
        // warning. For example, id 7 with an OverTemperatureController calls finishActivity, while
        // id 7 with a MemoryMonitor only logs, since MemoryMonitor is matched only under id 6.
        switch (id) {
            case 1:
                // A null target fails instanceof here and in every case below.
                if (target instanceof CameraActivity) {
                    CameraActivity.hideSurfaceViewLeakCover((CameraActivity) target);
                    return;
                }
                break;
            case 2:
                if (target instanceof CameraApi2Module) {
                    CameraApi2Module.runQuickStart((CameraApi2Module) target);
                    return;
                }
                break;
            case 3:
                if (target instanceof UiServiceImpl) {
                    ((UiServiceImpl) target).showSettingMenu();
                    return;
                }
                break;
            case 4:
                if (target instanceof RecordTimerController) {
                    RecordTimerController.refreshAlpha((RecordTimerController) target);
                    return;
                }
                break;
            case 6:
                if (target instanceof MemoryMonitor) {
                    MemoryMonitor.updateMonkeyState((MemoryMonitor) target);
                    return;
                }
                break;
            case 7:
                // OverTemperatureController also has JobById id 3, which calls registerReceiver;
                // the class the task is built with picks which one runs.
                if (target instanceof OverTemperatureController) {
                    OverTemperatureController.finishActivity((OverTemperatureController) target);
                    return;
                }
                break;
            case 8:
                if (target instanceof ShutterIdleState) {
                    ShutterIdleState.unlockFocus((ShutterIdleState) target);
                    return;
                }
                break;
            case 9:
                if (target instanceof TeleTrackingFunction) {
                    TeleTrackingFunction.hideOverlay((TeleTrackingFunction) target);
                    return;
                }
                break;
            case 10:
                if (target instanceof VelsaLiaSpeedFunction) {
                    VelsaLiaSpeedFunction.unBlurPreview((VelsaLiaSpeedFunction) target);
                    return;
                }
                break;
            case 12:
                if (target instanceof ProOptionConfigurationFactory2) {
                    ProOptionConfigurationFactory2.refreshIsoOptions((ProOptionConfigurationFactory2) target);
                    return;
                }
                break;
            case 14:
                if (target instanceof NorraToScene2Extension) {
                    NorraToScene2Extension.notifyAutoSwitchEnter((NorraToScene2Extension) target);
                    return;
                }
                break;
            case 15:
                if (target instanceof NorraToSceneExtension) {
                    NorraToSceneExtension.enableAiSwitch((NorraToSceneExtension) target);
                    return;
                }
                break;
            case 19:
                if (target instanceof StoryTemplatePlayer) {
                    // The same dismissPlayer call is reachable through JobById id 11.
                    StoryTemplatePlayer.dismissPlayer((StoryTemplatePlayer) target);
                    return;
                }
                break;
            case 24:
                if (target instanceof ZoomBar) {
                    ZoomBar.invokeNewHideBigText((ZoomBar) target);
                    return;
                }
                break;
            case 25:
                if (target instanceof ZoomBaseDrawable) {
                    ZoomBaseDrawable.hideFlashOptionsOnDelta((ZoomBaseDrawable) target);
                    return;
                }
                break;
            case 26:
                if (target instanceof VideoRecordZoomController) {
                    VideoRecordZoomController.switchInRecordingMode((VideoRecordZoomController) target);
                    return;
                }
                break;
            case 27:
                if (target instanceof StickerPage) {
                    StickerPage.restoreWatermarkPage((StickerPage) target);
                    return;
                }
                break;
            case 28:
                if (target instanceof VideoFlow) {
                    ((VideoFlow) target).stopCapture(false);
                    return;
                }
                break;
            // Ids 5, 11, 13, 16 to 18 and 20 to 23 land here, as does anything above 28.
            default:
                break;
        }
        // Reports the id and target; a null target prints as "null".
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
