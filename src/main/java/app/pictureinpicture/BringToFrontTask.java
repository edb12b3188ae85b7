/*
 * Runnable that, when run, takes the picture-in-picture view from the listener's function, raises
 * it above its siblings and then invalidates it so it redraws.
 */
package app.pictureinpicture;

/**
 * 将画中画View显示到前台并重绘
 */
public final class BringToFrontTask implements Runnable
{
    public final PictureInPictureFunction.OverlayListener holder;

    /**
     * constructor
     * @param holder: pip holder
     */
    public BringToFrontTask(PictureInPictureFunction.OverlayListener holder)
    {
        this.holder = holder;
    }

    public final void run()
    {
        PictureInPictureFunction function = holder.function;
        function.pictureInPictureView.bringToFront();
        function.pictureInPictureView.invalidate();
    }
}
