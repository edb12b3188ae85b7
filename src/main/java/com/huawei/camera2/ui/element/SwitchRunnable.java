/*
 * Runnable that, when run, calls one of three static helpers chosen by kind, passing the target
 * cast to the helper's class: 0 for CameraIconSwitchView, 1 for RecordTimerTextView, anything else
 * for Rotate180TextView.
 */
package com.huawei.camera2.ui.element;

public final class SwitchRunnable implements Runnable
{
    public final int kind;
    public final Object target;

    public SwitchRunnable(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0:
                CameraIconSwitchView.runEnterAnimRotation((CameraIconSwitchView) target);
                break;
            case 1:
                RecordTimerTextView.runScheduledUpdate((RecordTimerTextView) target);
                break;
            default:
                // Reached for every kind other than 0 and 1.
                Rotate180TextView.OrientationChangeListener.applyOrientation((Rotate180TextView) target);
        }

    }
}
