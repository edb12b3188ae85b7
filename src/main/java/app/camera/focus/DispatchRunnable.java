/*
 * Runnable that holds a target, a boolean and a kind, and on run passes the boolean to one of
 * three static calls chosen by kind; SuperMacroController posts it to the main thread with kind 0.
 */
package app.camera.focus;

import app.camera.plugins.ModePluginManager;

import com.huawei.camera2.impl.cameraservice.surface.SurfaceManagerImpl;

public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final boolean flag;
    public final int kind;

    public DispatchRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Kind 0 casts target to SuperMacroController, 1 to SurfaceManagerImpl and any other value
        // to ModePluginManager, so a target of the wrong type for its kind throws
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                SuperMacroController.updateSuperMacroEntryValue((SuperMacroController) this.target, this.flag);
                return;
            }
            case 1: {
                SurfaceManagerImpl.setVideoMode((SurfaceManagerImpl) this.target, this.flag);
                return;
            }
            default: {
                ModePluginManager.doRefreshAllLocked((ModePluginManager) this.target, this.flag);
                return;
            }
        }
    }
}
