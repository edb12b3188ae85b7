package com.huawei.camera2.api.uicontroller;

import android.app.AlertDialog;
import android.view.View;

/**
 * <b>Description:</b><br/>
 *     This interface provides the UI item information, which can encapsulates one view or one gesture.
 * */

public abstract class UiElement {

    /**
     * Rank can decide which view should receive the touch event, the views under may not receive any touch event.
     * Base on this information, the two touch event views can be either not overlap or distribute with different
     * ranks. Currently, the value of rank is defined in {@link TouchEventRank}.
     * @return touch rank of the view. The bigger rank, the higher priority.
     */
    public abstract int getRank();

    /**
     * Location is the position where view is located in the interface.
     * Example: Any view can be put in the top tab bar.
     * @return location of UI item
     */
    public abstract Location getLocation();

    /**
     * get the view of one UI element. One gesture or touch event is involved in some views,
     * this method just returns the most obvious view.
     * @return view of the UI item
     */
    public abstract View getView();

    /**
     * Each UI Item, like ISO, has a title. Click on the view can open a select menu or expand the view and this title
     * can be shown on the menu or expanded view to clear its role.
     * @return title of the UI item
     */
    public abstract String getTitle();

    /**
     * Sometimes an UI view can be opened and for example the function can be set in the view. The sub dialog can
     * be outside the view and can be forward to the receiver via this method.
     * @return dialog of the UI item
     */
    public abstract AlertDialog.Builder getChildDialog();

    /**
     * Interface to set the child dialog
     * @param dialog the child dialog builder
     */
    public abstract void setChildDialog(AlertDialog.Builder dialog);

    /**
     * Sometimes an UI item is only responsible to trigger the sub dialog while this dialog is hidden. This method will
     * forward the view that can trigger the dialog.
     * @return child view
     */
    public abstract View getChildView();
}
