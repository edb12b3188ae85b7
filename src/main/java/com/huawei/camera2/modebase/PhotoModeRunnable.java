/*
 * Runnable that picks a static call by caseId: 0 passes target to
 * SlowShutterMode$6.doCompletedAction, any other value to AbstractPhotoMode.playCaptureEffect,
 * casting target to match.
 */
package com.huawei.camera2.modebase;

public final /* synthetic */ class PhotoModeRunnable implements Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ Object target;

    public /* synthetic */ PhotoModeRunnable(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentCaseId = this.caseId;
        Object currentTarget = this.target;
        switch (currentCaseId) {
            case 0:
                SlowShutterMode$6.doCompletedAction((SlowShutterMode$6) currentTarget);
                return;
            // target must then be an AbstractPhotoMode, or the cast throws.
            default:
                AbstractPhotoMode.playCaptureEffect((AbstractPhotoMode) currentTarget);
                return;
        }
    }
}
