/*
 * Runnable that picks a static call by caseId: 0 passes target to
 * SlowShutterMode$8.logShutterRects, any other value to AbstractVideoMode.runShowVideoTime,
 * casting target to match.
 */
package com.huawei.camera2.modebase;

public final /* synthetic */ class VideoModeRunnable implements Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ Object target;

    public /* synthetic */ VideoModeRunnable(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentCaseId = this.caseId;
        Object currentTarget = this.target;
        switch (currentCaseId) {
            case 0:
                SlowShutterMode$8.logShutterRects((SlowShutterMode$8) currentTarget);
                return;
            // target must then be an AbstractVideoMode, or the cast throws.
            default:
                AbstractVideoMode.runShowVideoTime((AbstractVideoMode) currentTarget);
                return;
        }
    }
}
