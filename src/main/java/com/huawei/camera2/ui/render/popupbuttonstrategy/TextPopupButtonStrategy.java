/*
 * Styles popup-button items as text labels. It sizes and spaces the first-level items, builds
 * centred text views for the second-level options, and recolours items as they are clicked,
 * selected, deselected or disabled. Highlighting applies the product theme colour and the selected
 * flag. After each recolour, the long-press enlarged text is initialised again with the colour
 * just applied, so the recolour has to come first. Second-level titles start at 15 dip, and a
 * global layout listener drops them to 10 dip once they wrap onto two or more lines.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import app.mode2.ModeEnvironment;
import tripod.VideoHdrOffRequest;

import java.util.List;

public class TextPopupButtonStrategy extends PopupButtonStrategy {
    private static final int TEXT_LINE_COUNT = 2;
    private static final float TREASURE_TITLE_TEXT_SIZE_FIFTEEN = 15.0f;
    private static final float TREASURE_TITLE_TEXT_SIZE_TEN = 10.0f;
    /**
     * Translucent white (alpha 0x66 out of 0xFF), used to dim items that can no longer be clicked.
     */
    private static final String UNCLICK_COLOR = "#66FFFFFF";

    public TextPopupButtonStrategy(PopupButtonLocation location) {
        super(location);
    }

    /**
     * A click view that is not a TextView is ignored entirely. The primary view's large text
     * receives the clicked view's colour from before theming. After that, the clicked view is
     * selected and themed, and its own large text uses the theme colour.
     */
    private void setClickAndInitLargeText(View currentView,
                                          View primaryView) {
        if (!(currentView instanceof TextView)) {
            return;
        }
        TextView currentText = (TextView) currentView;
        // This colour is read before the theme colour is set below, so the primary view keeps the
        // colour it had before the click.
        int currentTextColor = currentText.getCurrentTextColor();
        if (primaryView instanceof TextView && ((TextView) primaryView).getText() != null) {
            String currentViewText = ((TextView) primaryView).getText().toString();
            TreasureBoxUtil.initLargeAtLongPressForText(
                    primaryView, currentViewText, currentTextColor, true);
        }
        currentView.setSelected(true);
        currentText.setTextColor(ColorStateList.valueOf(UiUtil.getProductThemeColor()));
        if (currentText.getText() == null) {
            return;
        }
        String text = currentText.getText().toString();
        TreasureBoxUtil.initLargeAtLongPressForText(
                currentView, text, currentText.getCurrentTextColor(), true);
    }

    /**
     * The colour is the theme colour when highlighted. Otherwise it is the anti colour if
     * supported, or else the normal colour. The selected flag follows isTargetHighLight in both
     * directions.
     */
    private void setSecondAndInitLargeText(View currentView, boolean isTargetHighLight,
                                           boolean supportAntiColor) {
        if (!(currentView instanceof TextView)) {
            return;
        }
        TextView currentText = (TextView) currentView;
        int color;
        if (isTargetHighLight) {
            color = UiUtil.getProductThemeColor();
        } else {
            if (supportAntiColor) {
                color = DevkitUiUtil.getAntiColor();
            } else {
                color = DevkitUiUtil.getNormalColor();
            }
        }
        currentText.setTextColor(ColorStateList.valueOf(color));
        if (isTargetHighLight) {
            currentView.setSelected(true);
        } else {
            currentView.setSelected(false);
        }
        // With null text the colour and selection are still applied; only the long-press large
        // text is skipped.
        if (currentText.getText() == null) {
            return;
        }
        String text = currentText.getText().toString();
        TreasureBoxUtil.initLargeAtLongPressForText(
                currentView, text, currentText.getCurrentTextColor(), true);
    }

    // Titles that wrap onto two lines get the smaller text size.
    public static void shrinkTwoLineText(TextView textView) {
        // Two or more lines shrink the text, so a two- or three-line title drops to 10 dip while a
        // one-line title stays as it is. Nothing here ever enlarges the text again. Before layout,
        // getLineCount returns 0, which is why this runs from a layout listener.
        if (textView.getLineCount() >= TEXT_LINE_COUNT) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TREASURE_TITLE_TEXT_SIZE_TEN);
        }
    }

    @Override
    public LinearLayout.LayoutParams generateParams(UiServiceImpl uiServiceImpl, Context context) {
        // Items are square, textItemWidth on each side.
        int textItemWidth = AppUtil.getDimensionPixelSize(R.dimen.ui_popupbutton_text_item_layout_width);
        LinearLayout.LayoutParams firstButtonParams = new LinearLayout.LayoutParams(textItemWidth, textItemWidth);
        Rect buttonList = (Rect) VideoHdrOffRequest.getTabBarRectBounds(context);
        // Spread eight items over the tab bar width, half the free space on each side.
        int itemMargin = (buttonList.width() - 8 * textItemWidth)
                / 8 / 2;
        firstButtonParams.setMarginStart(itemMargin);
        firstButtonParams.setMarginEnd(itemMargin);
        return firstButtonParams;
    }

    @Override
    public View generateSecondOption(PopupButtonUnfoldInfo popupButtonUnfoldInfo, int position, Context context) {
        ModeEnvironment modeEnvironment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
        String title = popupButtonUnfoldInfo.getTitleAt(position);
        FunctionalTextView functionalTextView = new FunctionalTextView(context, true);
        functionalTextView.setShadowLayer(0.0f, 0.0f, 0.0f, -1728053248);
        functionalTextView.setTypeface(Typeface.create("HwChinese-medium", 0));
        functionalTextView.setText(title);
        // The listener stays registered, so every later layout pass checks the line count again.
        functionalTextView.getViewTreeObserver().addOnGlobalLayoutListener(new TwoLineShrinkListener(functionalTextView));
        functionalTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TREASURE_TITLE_TEXT_SIZE_FIFTEEN);
        functionalTextView.setTextColor(context.getColorStateList(R.color.ui_titlebar_function_color));
        functionalTextView.setGravity(Gravity.CENTER);

        return functionalTextView;
    }

    @Override
    public void setClickViewState(View clickView, View firstView) {
        setClickAndInitLargeText(clickView, firstView);
    }

    @Override
    public void setLastViewState(Boolean isHighLight, View lastSelectedView) {
        if (lastSelectedView instanceof TextView) {
            ((TextView) lastSelectedView).setTextColor(ColorStateList.valueOf(isHighLight
                    ? DevkitUiUtil.getAntiColor()
                    : DevkitUiUtil.getNormalColor()));
        }
        lastSelectedView.setSelected(false);
        // The selection is also cleared on a LinearLayout parent, such as the wrapper that holds
        // the item and its description.
        if (lastSelectedView.getParent() instanceof LinearLayout) {
            ((LinearLayout) lastSelectedView.getParent()).setSelected(false);
        }
        setDescriptionBold(lastSelectedView, false);
    }

    @Override
    public void setSecondViewSelectState(View secondView,
                                         boolean isHighLight, boolean uiTypeStateSupportMenuAntiColor) {
        setSecondAndInitLargeText(secondView, isHighLight, uiTypeStateSupportMenuAntiColor);
    }

    @Override
    public void setViewEnable(List<Boolean> currentEnableModeList, View itemClickView, int currentChildPosition) {
        if (currentEnableModeList.size() > 0 && !currentEnableModeList.get(currentChildPosition)) {
            itemClickView.setClickable(false);
            if (itemClickView instanceof TextView) {
                ((TextView) itemClickView).setTextColor(Color.parseColor(UNCLICK_COLOR));
            }
        }
    }
}
