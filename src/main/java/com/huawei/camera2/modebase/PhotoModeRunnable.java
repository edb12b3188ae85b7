package com.huawei.camera2.modebase;

/**
 * Dispatches by case id: 0 runs the SlowShutterMode$6 task, and any other value runs the
 * AbstractPhotoMode pending task.
 */
public final /* synthetic */ class PhotoModeRunnable implements Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ Object target;

    public /* synthetic */ PhotoModeRunnable(Object obj, int i) {
        this.caseId = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.caseId;
        // Cast according to the case id, so the target type must match it or run throws
        // ClassCastException.
        Object obj = this.target;
        switch (i) {
            case 0:
                SlowShutterMode$6.doCompletedAction((SlowShutterMode$6) obj);
                return;
            default:
                AbstractPhotoMode.playCaptureEffect((AbstractPhotoMode) obj);
                return;
        }
    }
}
