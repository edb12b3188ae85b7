/*
 * Touch listener that hands every touch event to BlackScreenController.onTouchExit and returns
 * true, so the event counts as consumed and the view gets no further touch handling.
 */
package app.blackscreen;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder
        implements View.OnTouchListener
{
    public final BlackScreenController controller;

    public TouchForwarder(BlackScreenController controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        BlackScreenController.onTouchExit(controller, motionEvent);
        return true;
    }
}
