/*
 * Base class for how popup button options look, with placement delegated to a PopupButtonLocation
 * supplied at construction. Subclasses provide the option views, the layout params, and the visual
 * state for clicked, selected, idle and disabled options. This class forwards view addition and
 * both layout lookups to the location. It also offers a shared helper that toggles the bold
 * description label.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.uiservice.UiServiceImpl;

import java.util.List;

public abstract class PopupButtonStrategy {
    /**
     * Set once in the constructor and dereferenced by every forwarding method, so it must not be
     * null.
     */
    private PopupButtonLocation popupButtonLocation;

    public PopupButtonStrategy(PopupButtonLocation popupButtonLocation) {
        this.popupButtonLocation = popupButtonLocation;
    }

    public View addLayoutView(PopupButtonUnfoldInfo popupButtonUnfoldInfo, Context context, int index, View view) {
        return this.popupButtonLocation.addLayoutView(popupButtonUnfoldInfo, context, index, view);
    }

    public abstract LinearLayout.LayoutParams generateParams(UiServiceImpl uiService, Context context);

    public abstract View generateSecondOption(PopupButtonUnfoldInfo popupButtonUnfoldInfo, int index, Context context);

    /**
     * Checks for an Activity before delegating, so a non-Activity context returns null without
     * calling the location.
     */
    public ViewGroup getFirstLayout(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return this.popupButtonLocation.getFirstLayout(context, uiServiceInterface);
        }
        return null;
    }

    public LinearLayout getSecondOptionHolder(Context context, UiServiceInterface uiServiceInterface) {
        if (context instanceof Activity) {
            return this.popupButtonLocation.getSecondOptionHolder(context, uiServiceInterface);
        }
        return null;
    }

    public abstract void setClickViewState(View view, View relatedView);

    /**
     * Walks up two levels: the view's LinearLayout parent must itself sit inside a RelativeLayout.
     * If either link is missing, or the child found is not a TextView, nothing changes. isBold is
     * unboxed, so it must not be null.
     */
    public void setDescriptionBold(View view, Boolean isBold) {
        Typeface typeface = Typeface.DEFAULT;
        if (isBold.booleanValue()) {
            typeface = Typeface.DEFAULT_BOLD;
        }
        boolean isInLinearLayout = view.getParent() instanceof LinearLayout;
        LinearLayout parent = isInLinearLayout ? (LinearLayout)view.getParent() : null;
        ViewGroup group = parent != null && parent.getParent() instanceof RelativeLayout ? (RelativeLayout)parent.getParent() : null;
        if (group == null) return;
        if (group.getChildCount() < 1) return;
        // the description label is the second child of the surrounding RelativeLayout
        View childAt = group.getChildAt(1);
        if (!(childAt instanceof TextView)) return;
        ((TextView)childAt).setTypeface(typeface);
    }

    public abstract void setLastViewState(Boolean useAntiColor, View view);

    public abstract void setSecondViewSelectState(View view, boolean isSelected, boolean useAntiColor);

    public abstract void setViewEnable(List<Boolean> enableList, View view, int index);
}
