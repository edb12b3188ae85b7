/*
 * Renders a popup button's options as tinted icons in the tab bar and leaves placement to the
 * PopupButtonLocation passed to the superclass. generateParams sizes each icon square and splits
 * the leftover tab bar width into equal side margins. generateSecondOption builds one
 * FunctionalImageView per option index. The other overrides recolor icons for the clicked,
 * selected, idle and disabled states. Selected icons take the product theme color, and unselected
 * ones take the anti or normal color depending on useAntiColor.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import app.ui.container.TabContainer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.SeldaLixBarIconUtil;

import tripod.VideoHdrOffRequest;

import java.util.List;

public class ImagePopupButtonStrategy
extends PopupButtonStrategy {
    public ImagePopupButtonStrategy(PopupButtonLocation popupButtonLocation) {
        super(popupButtonLocation);
    }

    /**
     * Car products always get 5 slots. Other products get 8 slots only when an FPS item exists and
     * the tab layout already has 5 or more children. For example, hasFpsItem true with childCount
     * 6 gives 8, and with childCount 4 gives 5.
     */
    private int getTabBarMaxItemCount(boolean hasFpsItem, int childCount) {
        if (ProductTypeUtil.isCarProduct()) {
            return 5;
        }
        if (hasFpsItem) {
            if (childCount >= 5) {
                return 8;
            }
            return 5;
        }
        return 5;
    }

    @Override
    public LinearLayout.LayoutParams generateParams(UiServiceImpl uiService, Context context) {
        boolean hasFpsItem;
        Container container = uiService.getUiLayoutManager().getContainer(Location.TAB_BAR);
        TabContainer tabContainer = container instanceof TabContainer ? (TabContainer)container : null;
        int childCount = tabContainer.getTabLayout().getChildCount();
        // A null element list counts as no FPS item. Otherwise, any element whose feature id
        // equals FPS_SIZE_SHOW sets the flag.
        if (tabContainer.getElements() != null) {
            hasFpsItem = tabContainer.getElements().stream().anyMatch(item -> item.getFeatureId().equals(FeatureId.FPS_SIZE_SHOW));
        } else {
            hasFpsItem = false;
        }
        int size = AppUtil.getDimensionPixelSize(2131167342);
        int maxItemCount = this.getTabBarMaxItemCount(hasFpsItem, childCount);
        // the free tab bar width is shared out as start and end margins of every item
        int margin = (((Rect)VideoHdrOffRequest.getTabBarRectBounds(context)).width() - size * maxItemCount) / maxItemCount / 2;
        // Example: a 1080 px wide bar with 120 px icons and 5 slots gives a margin of (1080 - 600)
        // / 5 / 2 = 48 px per side, so each slot spans 216 px. Integer division drops any
        // remainder.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        return params;
    }

    @Override
    public View generateSecondOption(PopupButtonUnfoldInfo popupButtonUnfoldInfo, int index, Context context) {
        // index must be valid for the drawable list and for the id and description lookups. The
        // view takes that option's id and content description.
        Drawable drawable = popupButtonUnfoldInfo.getDrawableList().get(index);
        FunctionalImageView functionalImageView = new FunctionalImageView(context, null, 0, false);
        functionalImageView.setImageDrawable(drawable);
        functionalImageView.setId(popupButtonUnfoldInfo.getViewIdAt(index));
        functionalImageView.setContentDescription(popupButtonUnfoldInfo.getDescriptionAt(index));
        functionalImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The same padding is applied again in setSecondViewSelectState, so an icon keeps its
        // inset after it is re-tinted.
        SeldaLixBarIconUtil.setTreasureBoxTabBarIconPadding((View)functionalImageView, drawable);
        return functionalImageView;
    }

    @Override
    public void setClickViewState(View view, View relatedView) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            Drawable drawable = imageView.getDrawable();
            // Tints the current drawable in place with the theme color, then turns on the enlarged
            // long-press preview for the icon.
            drawable.setTintList(ColorStateList.valueOf(UiUtil.getProductThemeColor()));
            imageView.setImageDrawable(drawable);
            TreasureBoxUtil.initLargeAtLongPress(imageView, true);
        }
    }

    @Override
    public void setLastViewState(Boolean useAntiColor, View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView)view;
            Drawable drawable = imageView.getDrawable();
            int color = useAntiColor != false ? DevkitUiUtil.getAntiColor() : DevkitUiUtil.getNormalColor();
            drawable.setTintList(ColorStateList.valueOf(color));
            imageView.setImageDrawable(drawable);
        }
        // Clears selection on the icon and on its LinearLayout parent and removes the bold
        // description, so a previously chosen option looks idle again.
        view.setSelected(false);
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout)view.getParent();
            parent.setSelected(false);
        }
        this.setDescriptionBold(view, false);
    }

    @Override
    public void setSecondViewSelectState(View view, boolean isSelected, boolean useAntiColor) {
        if (!(view instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView)view;
        // Tints a mutated copy made from the constant state, so the new color does not reach other
        // drawables that share that state. A drawable with no constant state leaves the view
        // unchanged.
        Drawable.ConstantState constantState = imageView.getDrawable().getConstantState();
        if (constantState == null) {
            return;
        }
        Drawable drawable = constantState.newDrawable().mutate();
        // Selection takes priority and gives the theme color. Otherwise useAntiColor picks the
        // anti color over the normal one.
        int color = isSelected ? UiUtil.getProductThemeColor() : (useAntiColor ? DevkitUiUtil.getAntiColor() : DevkitUiUtil.getNormalColor());
        drawable.setTintList(ColorStateList.valueOf(color));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        SeldaLixBarIconUtil.setTreasureBoxTabBarIconPadding(view, drawable);
        imageView.setImageDrawable(drawable);
        // A selected option is exposed to accessibility as a button without a click action. An
        // unselected one gets its click accessibility back so it can be chosen.
        if (isSelected) {
            view.setSelected(true);
            AccessibilityUtil.removeClickAndSetButton(view);
        } else {
            view.setSelected(false);
            AccessibilityUtil.addClickAccessibility(view);
        }
        TreasureBoxUtil.initLargeAtLongPress(imageView, isSelected);
    }

    @Override
    public void setViewEnable(List<Boolean> enableList, View view, int index) {
        // An empty list leaves the view as it is. Otherwise index must be inside the list, and
        // only a false entry disables the view; nothing here enables it again.
        if (enableList.size() > 0 && !enableList.get(index).booleanValue()) {
            view.setClickable(false);
            if (view instanceof ImageView) {
                ((View)((Object)((ImageView)view))).setEnabled(false);
            }
        }
    }
}
