/*
 * Landscape text variant of the popup button strategy, in which each option is a
 * FunctionalTextGroupView with a title and a description line. generateSecondOption builds these
 * views, and the state overrides recolor both lines. A clicked or selected option takes the theme
 * color. In the selection path, an unselected option's description takes a translucent white.
 * Clicked and selected options also rebuild their enlarged long-press text preview from the title.
 * Views that are not text groups are not recolored.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import java.util.List;

public class LandTextPopupButtonStrategy
extends TextPopupButtonStrategy {
    /**
     * Translucent white with alpha 0x66 of 0xFF, about 40 percent. The methods below use the same
     * literal.
     */
    private static final String DES_TEXT_NORMAL_COLOR = "#66FFFFFF";

    public LandTextPopupButtonStrategy(PopupButtonLocation popupButtonLocation) {
        super(popupButtonLocation);
    }

    /**
     * Click handling. If relatedView is also a text group with a title, its preview is rebuilt
     * with the clicked view's title color, which is read before the recolor below. The clicked
     * view is then selected, both of its lines take the theme color, and its own preview uses the
     * title color read after that recolor.
     */
    private void setClickAndInitLargeText(View view, View relatedView) {
        if (!(view instanceof FunctionalTextGroupView)) {
            return;
        }
        TextView titleText = ((FunctionalTextGroupView)view).getTitleText();
        // A missing title view or title text ends click handling before the view is selected or
        // recolored.
        if (titleText == null) return;
        if (titleText.getText() == null) return;
        if (relatedView instanceof FunctionalTextGroupView) {
            int color = titleText.getCurrentTextColor();
            TextView relatedTitleText = ((FunctionalTextGroupView)relatedView).getTitleText();
            if (relatedTitleText != null && relatedTitleText.getText() != null) {
                TreasureBoxUtil.initLargeAtLongPressForText(relatedView, relatedTitleText.getText().toString(), color, true);
            }
        }
        view.setSelected(true);
        FunctionalTextGroupView groupView = (FunctionalTextGroupView)view;
        groupView.setTitleTextColor(ColorStateList.valueOf(UiUtil.getProductThemeColor()));
        groupView.setDesTextColor(ColorStateList.valueOf(UiUtil.getProductThemeColor()));
        int color = titleText.getCurrentTextColor();
        TreasureBoxUtil.initLargeAtLongPressForText(view, titleText.getText().toString(), color, true);
    }

    private void setSecondAndInitLargeText(View view, boolean isSelected, boolean useAntiColor) {
        if (!(view instanceof FunctionalTextGroupView)) {
            return;
        }
        FunctionalTextGroupView groupView = (FunctionalTextGroupView)view;
        // The title takes the theme color when selected, otherwise the anti or normal color. The
        // description takes the theme color when selected, otherwise the translucent white
        // whatever useAntiColor is.
        int color = isSelected ? UiUtil.getProductThemeColor() : (useAntiColor ? DevkitUiUtil.getAntiColor() : DevkitUiUtil.getNormalColor());
        groupView.setTitleTextColor(ColorStateList.valueOf(color));
        color = isSelected ? UiUtil.getProductThemeColor() : Color.parseColor("#66FFFFFF");
        groupView.setDesTextColor(ColorStateList.valueOf(color));
        if (isSelected) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
        TextView titleText = groupView.getTitleText();
        if (titleText == null) return;
        if (titleText.getText() == null) return;
        // The preview is rebuilt for both selected and unselected states, using the title color
        // just applied.
        TreasureBoxUtil.initLargeAtLongPressForText(view, titleText.getText().toString(), titleText.getCurrentTextColor(), true);
    }

    @Override
    public View generateSecondOption(PopupButtonUnfoldInfo popupButtonUnfoldInfo, int index, Context context) {
        String titleText = popupButtonUnfoldInfo.getTitleAt(index);
        String desText = popupButtonUnfoldInfo.getTreasureBoxTitleAt(index);
        // Any of the four video resolution or fps boxes sets the video-box flag passed to the
        // group view constructor.
        boolean isVideoBox = popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.VIDEO_RESOLUTION_BOX);
        boolean isBold = false;
        isVideoBox = isVideoBox || popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.SLOW_MOTION_RESOLUTION_BOX) || popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.VIDEO_FPS_BOX) || popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.SLOW_MOTION_FPS_BOX);
        FunctionalTextGroupView groupView = new FunctionalTextGroupView(context, true, isVideoBox);
        // For the two fps boxes, the description is forced to fps. A title of exactly A becomes a
        // localized string when the area language is Chinese. Other boxes keep the treasure box
        // title as their description.
        if (popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.VIDEO_FPS_BOX) || popupButtonUnfoldInfo.getFeatureId().equals(FeatureId.SLOW_MOTION_FPS_BOX)) {
            boolean isAuto = titleText.equals("A");
            desText = "fps";
            if (isAuto && LocalizeUtil.isChineseAreaLanguage()) {
                titleText = AppUtil.getString(2131887025);
            }
        }
        // The title is bold only when the language is Uighur and the title equals that same
        // localized string. Otherwise isBold keeps it plain.
        groupView.setTitleText(titleText, LocalizeUtil.isUighur() && AppUtil.getString(2131887025).equals(titleText) ? true : isBold);
        groupView.setTitleTextColor(context.getColorStateList(2131100325));
        groupView.setDesText(desText);
        groupView.setDesTextColor(context.getColorStateList(2131099763));
        return groupView;
    }

    @Override
    public void setClickViewState(View view, View relatedView) {
        this.setClickAndInitLargeText(view, relatedView);
    }

    @Override
    public void setLastViewState(Boolean useAntiColor, View view) {
        if (view instanceof FunctionalTextGroupView) {
            int desColor;
            FunctionalTextGroupView groupView = (FunctionalTextGroupView)view;
            // In the idle state both lines take the same anti or normal color. In
            // setSecondViewSelectState, an unselected description gets the translucent white
            // instead.
            int titleColor = useAntiColor != false ? DevkitUiUtil.getAntiColor() : DevkitUiUtil.getNormalColor();
            groupView.setTitleTextColor(ColorStateList.valueOf(titleColor));
            groupView.setDesTextColor(ColorStateList.valueOf(desColor = useAntiColor != false ? DevkitUiUtil.getAntiColor() : DevkitUiUtil.getNormalColor()));
        }
        view.setSelected(false);
        // The parent is deselected and the bold description is reset only when the view sits in a
        // LinearLayout, which is the parent setDescriptionBold searches from.
        if (view.getParent() instanceof LinearLayout) {
            ((View)((Object)((LinearLayout)view.getParent()))).setSelected(false);
            this.setDescriptionBold(view, false);
        }
    }

    @Override
    public void setSecondViewSelectState(View view, boolean isSelected, boolean useAntiColor) {
        this.setSecondAndInitLargeText(view, isSelected, useAntiColor);
    }

    @Override
    public void setViewEnable(List<Boolean> enableList, View view, int index) {
        // An empty list leaves the view as it is. Otherwise a false entry at index makes the view
        // unclickable and sets a text group's group text color to the translucent white.
        if (enableList.size() > 0 && !enableList.get(index).booleanValue()) {
            view.setClickable(false);
            if (view instanceof FunctionalTextGroupView) {
                ((FunctionalTextGroupView)view).setGroupTextColor(Color.parseColor("#66FFFFFF"));
            }
        }
    }
}
