/*
 * Landscape treasure box placement that overrides only the two view lookups of its parent class.
 * It fetches the first layout and the second option holder by fixed view ids from the hosting
 * Activity. A Context that is not an Activity yields null, and the ui service argument is never
 * read.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.camera2.api.uiservice.UiServiceInterface;

public class LandTreasureBoxPopupButton
extends TreasureBoxPopupButton {
    @Override
    public ViewGroup getFirstLayout(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return (ViewGroup)((Activity)context).findViewById(2131362772);
        }
        return null;
    }

    @Override
    public LinearLayout getSecondOptionHolder(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return (LinearLayout)((Activity)context).findViewById(2131362780);
        }
        return null;
    }
}
