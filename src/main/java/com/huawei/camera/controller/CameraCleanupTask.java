/*
 * Runs one deferred action on a single target. Opcode 0 marks a module's core as ready and then
 * asks it to pre-initialise the main layout, opcode 1 clears a blur background, and any other
 * opcode cancels a pending delayed preview reveal.
 */
package com.huawei.camera.controller;

// Runs one deferred action on the target object, chosen by opcode.
public final class CameraCleanupTask implements Runnable {
    public final Object target;
    public final int opcode;

    public CameraCleanupTask(Object obj, int i) {
        this.opcode = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        Object obj = this.target;
        switch (i) {
            case 0: {
                // The target here is the module callback, not the module; the module is reached
                // through its field.
                CameraApi2Module module = ((CameraApi2Module$ModuleCallback) obj).module;
                // The flag is set before the pre-init call so that call already sees the core as
                // ready.
                module.isCoreReady = true;
                CameraApi2Module.preInitMainLayoutIfReady(module);
                return;
            }
            case 1:
                CollaborationActivity.clearBlurBackground((CollaborationActivity) obj);
                return;
            // Every opcode other than 0 and 1 lands here, so its target must be a
            // PreviewController.
            default:
                PreviewController.cancelDelayShowPreview((PreviewController) obj);
                return;
        }
    }
}
