/*
 * Runnable that carries one of three deferred static calls, chosen by type; each call gets the
 * stored target cast to that method's class, plus the stored int value.
 */
package mivovia.material;

import volumekey.AfFrameState;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final int value;

    /**
     * Parameters come in the order value, type, target, which differs from the field order.
     */
    public DispatchRunnable(int value, int type, Object target) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int type = this.type;
        int value = this.value;
        Object target = this.target;
        switch (type) {
            case 0:
                OverTemperatureController.showDisableFlashDialog((OverTemperatureController) target, value);
                return;
            case 1:
                AfFrameState.update((AfFrameState) target, value);
                return;
            // Any type other than 0 or 1, negatives included, lands here. A target of the wrong
            // class throws ClassCastException at the cast.
            default:
                com.huawei.camera2.function.smartassistant.MasterAiSmartAssistant.updateCompositionTips((com.huawei.camera2.function.smartassistant.MasterAiSmartAssistant) target, value);
        }
    }
}
