/*
 * Defers one of two calls to run time: kind 0 selects a story template, and any other kind
 * dispatches a pressed touch to a shutter button. The fields first, second and third carry that
 * call's arguments in order.
 */
package app.belmetra;

import android.content.Context;
import android.view.MotionEvent;

import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.shared.story.StoryTemplateFunction;
import com.huawei.camera2.ui.element.ShutterButton;

/**
 * Runs either a story template selection (kind 0) or a shutter button touch dispatch
 *
 */
public final class ShutterPressRunnable implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ShutterPressRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // The Object fields are cast here, so arguments that do not fit the chosen kind fail with
        // ClassCastException only when the task runs, not at construction.
        switch (kind)
        {
            case 0:
                StoryTemplateFunction.selectTemplate((StoryTemplateFunction) first, (String) second, (Context) third);
                break;
            default:
                ((ShutterButton) first).handlePressedTouch((CameraKeyEvent.ShutterEvent) second, (MotionEvent) third);
                break;
        }
    }
}
