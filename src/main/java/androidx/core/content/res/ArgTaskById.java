/*
 * A Runnable that holds an int id, a target and an argument; run dispatches on the id to one
 * static method of the target's class, passing the target and the argument cast to that method's
 * parameter types. Each case checks only the target's type and returns right after its call. An id
 * outside 3 to 9, or a target of the wrong type, falls through to a warning that names the id and
 * the target. The argument is cast without a check, so an argument of the wrong type throws
 * ClassCastException.
 */
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ImageReader;
import app.activity.ThumbnailController2;
import app.mode3.ModePluginWrap;
import app.ui.container.TipScreenArea;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.function.location.LocationController;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.utils.Log;
import java.util.List;
import mivovia.material.MsdpFlatStateController;

/**
 * A task posted by the code around, picked by id at each call site; each id runs the action of the target named at
 * its call site. An id whose action the call site does not show logs a warning.
 */
public final class ArgTaskById implements Runnable {
    private static final String TAG = "e_2";

    /**
     * The task id, which picks the action.
     */
    public final int id;

    /**
     * The object the task acts on.
     */
    public final Object target;

    /**
     * The argument of the action.
     */
    public final Object arg;

    /**
     * Creates the task.
     *
     * @param id the task id
     * @param target the object the task acts on
     * @param arg the argument of the action
     */
    public ArgTaskById(int id, Object target, Object arg) {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // Ids 0 to 2 and any value above 9 have no case and go straight to the warning. For
        // example, id 4 with a LocationController target calls traceLocationAsync with arg as its
        // Context.
        switch (id) {
            case 3:
                // The instanceof check guards only the target. A null arg passes the cast and
                // reaches the action unchanged.
                if (target instanceof MsdpFlatStateController) {
                    MsdpFlatStateController.handleCameraOpened((MsdpFlatStateController) target, (CameraEvent.CameraOpened) arg);
                    return;
                }
                break;
            case 4:
                if (target instanceof LocationController) {
                    LocationController.traceLocationAsync((LocationController) target, (Context) arg);
                    return;
                }
                break;
            case 5:
                if (target instanceof ThumbnailViewExtension) {
                    ThumbnailViewExtension.updateGalleryForVideo((ThumbnailViewExtension) target, (Bitmap) arg);
                    return;
                }
                break;
            case 6:
                if (target instanceof SurfaceManagerImpl) {
                    SurfaceManagerImpl.setThumbnailReader((SurfaceManagerImpl) target, (ImageReader) arg);
                    return;
                }
                break;
            case 7:
                if (target instanceof TemplateManager) {
                    TemplateManager.decryptDatabaseResources((TemplateManager) target, (List) arg);
                    return;
                }
                break;
            case 8:
                if (target instanceof TipScreenArea) {
                    TipScreenArea.handleCurrentModeChanged((TipScreenArea) target, (ModePluginWrap) arg);
                    return;
                }
                break;
            case 9:
                if (target instanceof ThumbnailController2) {
                    ThumbnailController2.onStartupThumbnailCallback((ThumbnailController2) target, (Bitmap) arg);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached only when no case returned. String concatenation prints a null target as null,
        // so this line never throws.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
