/*
 * Runnable that uses kind to pick an action. Kind 0 applies arg as a margin to a TabContainer
 * target; any other kind passes arg as rotation to a RotateHelper target. The target must match
 * the kind or the cast throws.
 */
package app.ui.container;

import com.huawei.camera2.utils.RotateHelper;

/**
 * runnable intercept
 */
public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    /**
     * The argument order is (arg, kind, target), which differs from the field order.
     */
    public SwitchRunnable(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                TabContainer.applyMargin((TabContainer)this.target, this.arg);
                break;
            default:
                RotateHelper.dispatchRotation((RotateHelper)this.target, this.arg);
                break;
        }
    }
}
