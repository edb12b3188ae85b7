/*
 * Runnable that passes its stored float to BlackScreenController.adjustWindowBrightness; the only
 * constructor sets the flag false, so every run passes false with the value.
 */
package app.blackscreen;

public final class ControllerRunnable
        implements Runnable
{
    public final float value;
    public final boolean flag;

    public final BlackScreenController controller;

    public ControllerRunnable(BlackScreenController controller, float value)
    {
        this.controller = controller;
        flag = false;
        this.value = value;
    }

    @Override
    public final void run()
    {
        boolean flag = this.flag;
        float value = this.value;
        BlackScreenController.adjustWindowBrightness(controller, flag, value);
    }
}
