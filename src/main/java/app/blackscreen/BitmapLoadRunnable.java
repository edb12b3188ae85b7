/*
 * Runnable that picks its action by kind: kind 0 calls BlackScreenController.resetLcdLight with
 * the two int arguments, and any other kind calls updateRing on an ArCountRingDrawable.
 */
package app.blackscreen;

import com.huawei.camera2.ui.element.drawable.unit.ArCountRingDrawable;

public final class BitmapLoadRunnable
        implements Runnable
{
    public final int kind;
    public final Object target;
    public final int arg1;
    public final int arg2;

    public BitmapLoadRunnable(int arg1, int arg2, int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run()
    {
        int kind = this.kind;
        int arg2 = this.arg2;
        int arg1 = this.arg1;
        Object target = this.target;
        // The target must match the kind, or the cast throws ClassCastException when the runnable
        // runs.
        switch (kind)
        {
        case 0:
            BlackScreenController.resetLcdLight((BlackScreenController)target, arg1, arg2);
            break;
        default:
            ((ArCountRingDrawable) target).updateRing(arg1, arg2);
            break;
        }
    }
}
