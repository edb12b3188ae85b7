/*
 * Contract for where a popup button's views live. Implementations supply the first layout and the
 * LinearLayout that holds second-level options. They may also wrap each option view as it is
 * added, hide the options, and set up the treasure recycle list. PopupButtonStrategy forwards
 * addLayoutView and both layout lookups to this interface, so one look can be paired with
 * different placements.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;

import java.util.List;

public interface PopupButtonLocation {
    public View addLayoutView(PopupButtonUnfoldInfo popupButtonUnfoldInfo, Context context, int index, View view);

    public ViewGroup getFirstLayout(Context context, UiServiceInterface uiServiceInterface);

    public LinearLayout getSecondOptionHolder(Context context, UiServiceInterface uiServiceInterface);

    public void hideOptions(ViewGroup firstLayout, LinearLayout secondOptionHolder, UiServiceImpl uiService);

    public void setTreasureRecycle(ViewGroup viewGroup, Context context, UiServiceImpl uiService, List<String> list);
}
