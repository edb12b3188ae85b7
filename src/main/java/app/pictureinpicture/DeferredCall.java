/*
 * Runnable that stores a target, an int value and a flag, and on run picks a call by kind: kind 0
 * changes the visibility of a PictureInPictureView, and any other kind updates the collaborate
 * button status of a TipScreenArea.
 */
package app.pictureinpicture;

import app.ui.container.TipScreenArea;

import com.huawei.camera2.function.pictureinpicture.PictureInPictureView;

/**
 * 根据kind选择目标对象并执行延迟调用
 */
public final class DeferredCall implements Runnable
{
    public final int kind;

    public final Object target;

    public final int value;

    public final boolean enabled;

    public DeferredCall(Object target, int value, boolean enabled, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.enabled = enabled;
    }

    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                // The target's runtime type must match kind, or this cast throws
                // ClassCastException.
                PictureInPictureView.changeVisibility((PictureInPictureView) this.target, this.value,
                        this.enabled);
                break;
            default:
                TipScreenArea.updateCollaborateButtonStatus((TipScreenArea) this.target,
                        this.value, this.enabled);
                break;
        }
    }
}
