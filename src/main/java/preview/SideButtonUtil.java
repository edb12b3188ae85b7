package preview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import app.curved.CurvedScreenLayout;

/**
 * Static helpers for the side capture button on the curved side screen: its touch rectangle and the scale between
 * the layout and the side screen.
 */
public final class SideButtonUtil {
    private SideButtonUtil() {
    }

    /**
     * Returns the touch rectangle on the curved side screen that lines up with the button.
     *
     * @param mainViewOrTipAreaLayout whether the rectangle spans the main view's height
     * @param button the button
     * @param context the context
     * @return the rectangle, empty when the button or context is null
     */
    public static Rect getButtonRect(boolean mainViewOrTipAreaLayout, View button, Context context) {
        return CurvedScreenLayout.getAnchorRect(mainViewOrTipAreaLayout, button, context);
    }

    /**
     * Returns the scale from layout coordinates to side screen coordinates.
     *
     * @param context the context
     * @return the scale
     */
    public static float getScale(Context context) {
        return CurvedScreenLayout.getCurvedScreenRatio(context);
    }
}
