/*
 * Defers one of a fixed set of calls on a single object: run() switches on the id given at
 * construction, checks the target's type for that id and forwards to one static helper of that
 * type. Ids run from 3 to 21 with gaps. Any id without a case, a target of the wrong type or a
 * null target produces one warning line and no exception. The task has no state beyond its two
 * final fields, so running it again repeats the same call.
 */
package androidx.appcompat.app;

import app.activity.ThumbnailController2;
import app.animation.FaceDetectFunction;
import app.camera.CameraServiceInternal;
import com.huawei.camera.controller.hm.HmCameraDialogManager;
import com.huawei.camera2.controller.CameraDisableController;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.function.zoom.ZoomFunction;
import com.huawei.camera2.modebase.SlowShutterMode;
import com.huawei.camera2.ui.menu.list.TimeLapseTipsView;
import com.huawei.camera2.utils.Log;
import norrato.NorraToSceneExtension;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class CallById implements Runnable {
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
    public CallById(Object target, int id) {
        // Fixed at construction; the switch reads them on every run.
        this.target = target;
        this.id = id;
    }

    @Override
    public final void run() {
        // Each case returns right after its call, so at most one action runs per invocation. For
        // example, id 11 with a CameraServiceInternal target calls reopenCamera, while id 11 with
        // any other object only logs.
        switch (id) {
            case 3:
                if (target instanceof HmCameraDialogManager) {
                    HmCameraDialogManager.runDismissDialog((HmCameraDialogManager) target);
                    return;
                }
                break;
            case 4:
                if (target instanceof CameraDisableController) {
                    CameraDisableController.clearDialog((CameraDisableController) target);
                    return;
                }
                break;
            case 5:
                // TaskById id 6 handles the same FaceDetectFunction type with
                // hideIndicatorImmediately; the dispatcher class decides which call is made.
                if (target instanceof FaceDetectFunction) {
                    FaceDetectFunction.hideIndicatorOnCapture((FaceDetectFunction) target);
                    return;
                }
                break;
            case 7:
                if (target instanceof NorraToSceneExtension) {
                    NorraToSceneExtension.resetTipsButtonLayout((NorraToSceneExtension) target);
                    return;
                }
                break;
            case 8:
                if (target instanceof ThumbnailViewExtension) {
                    ThumbnailViewExtension.requestLatestThumbnail((ThumbnailViewExtension) target);
                    return;
                }
                break;
            case 9:
                if (target instanceof ZoomFunction) {
                    ZoomFunction.exitZoomImmersion((ZoomFunction) target);
                    return;
                }
                break;
            case 11:
                if (target instanceof CameraServiceInternal) {
                    CameraServiceInternal.reopenCamera((CameraServiceInternal) target);
                    return;
                }
                break;
            case 12:
                if (target instanceof SlowShutterMode) {
                    SlowShutterMode.invokeStopRecorderTimer((SlowShutterMode) target);
                    return;
                }
                break;
            case 19:
                if (target instanceof TimeLapseTipsView) {
                    TimeLapseTipsView.runSetTranslation((TimeLapseTipsView) target);
                    return;
                }
                break;
            case 21:
                if (target instanceof ThumbnailController2) {
                    ThumbnailController2.clearRoundModeThumbnail((ThumbnailController2) target);
                    return;
                }
                break;
            // Reached by ids 1, 2, 6, 10, 13 to 18 and 20, and by anything above 21.
            default:
                break;
        }
        // Concatenation turns a null target into "null", so a null target is reported rather than
        // dereferenced.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
