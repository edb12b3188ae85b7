package uilayout;

import android.content.Context;

import com.huawei.camera2.ui.model.BaseUiModel;

/**
 * Gives the rectangle of the mode bar at the bottom of the main view: the footer bar's rectangle
 * of the UI model.
 */
public final class ModeLayoutRectProvider {
    private ModeLayoutRectProvider() {
    }

    /**
     * Returns the rectangle of the bottom mode bar.
     *
     * @param context the activity context
     * @return the footer bar rectangle (a Rect)
     */
    public static Object getBottomModeLayoutRect(Context context) {
        // The footer bar rect is read at call time. Callers cast the Object result to Rect.
        return BaseUiModel.from(context).getFooterBarRect().get();
    }
}
