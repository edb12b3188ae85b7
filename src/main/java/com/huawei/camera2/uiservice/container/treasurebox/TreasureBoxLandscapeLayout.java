/*
 * Sizes and places the landscape treasure box. It uses a holder view sized from the landscape box
 * rect in BaseUiModel, and an items container that is borrowed from a TreasureBoxLayout and placed
 * into this layout's item container. initialize must run after inflation and before
 * updateBoxLayout, because layoutHolder, boxLayoutItems, treasureBoxLayout and conflictController
 * are only assigned there. updateBoxLayout resizes the holder through getBoxHeight, repositions
 * the items, toggles the portrait slide panel and sets conflict params for fold UI types. The
 * static helpers act on the instance passed to them.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import conflict.ConflictParams;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import app.mode3.ModePluginWrap;

import java.util.List;

public class TreasureBoxLandscapeLayout extends RelativeLayout implements Container, PluginManagerInterface.CurrentModeChangedListener {

    private static final String TAG = "TreasureBoxLandscapeLayout";
    public static final int DEFAULT_MARGIN = AppUtil.dpToPixel(12);
    /**
     * Leading-edge inset for the items on non-fold, non-tablet landscape layouts; in RTL it is
     * applied as the end margin instead.
     */
    private static final int MARGIN_START = AppUtil.dpToPixel(12);

    private ViewGroup itemContainer;
    private ViewGroup boxLayoutItems;
    private ViewGroup boxLayout;
    private ViewGroup layoutHolder;
    /**
     * Holds the list last passed to replaceElements, kept so that its popups can be closed when
     * the next list arrives.
     */
    private List<RendererItemInfo> renderers = null;
    private TreasureBoxLayout treasureBoxLayout;
    private UiServiceImpl conflictController;

    public TreasureBoxLandscapeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation; itemContainer and boxLayout back the reattach,
        // remove, hide and expand helpers.
        this.itemContainer = findViewById(R.id.item_layout);
        this.boxLayout = findViewById(R.id.layout_box);
        Log.info(TAG, "onFinishInflate");
    }

    public final void initialize(@NonNull Bus bus, UiServiceImpl conflictController, TreasureBoxLayout treasureBoxLayout) {
        this.conflictController = conflictController;
        // The items container belongs to treasureBoxLayout, so the same view object is moved
        // between parents by reattachBoxLayoutItems and removeBoxLayoutItems.
        this.boxLayoutItems = treasureBoxLayout.getTreasureBoxContainer();
        this.treasureBoxLayout = treasureBoxLayout;
        this.layoutHolder = findViewById(R.id.layout_holder);
        bus.register(this);
    }

    public final void updateBoxLayout(UiType uiType) {
        // The holder is resized only in landscape, and only when it already carries RelativeLayout
        // params; otherwise its current size and position stay as they are.
        if (UiUtil.isLandscapeMode(uiType) && this.layoutHolder.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutHolderParams = (RelativeLayout.LayoutParams) this.layoutHolder.getLayoutParams();
            if (layoutHolderParams == null) {
                Log.error(TAG, "LayoutParams is null");
            } else {
                layoutHolderParams.width = BaseUiModel.from(getContext()).getLandscapeBoxRect().get().width();
                layoutHolderParams.height = getBoxHeight(uiType);
                // Pad types and BAL_FOLD are centred by a layout rule; every other landscape type
                // is positioned through its start margin.
                if (uiType == UiType.LAND_PAD || uiType == UiType.PORTRAIT_PAD || uiType == UiType.BAL_FOLD) {
                    layoutHolderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    // The margin is measured from the leading edge. In RTL it is the gap from the
                    // rect's right edge to the screen edge (screen 1080, right 1000 gives 80); in
                    // LTR it is rect.left.
                    int startMargin = AppUtil.isLayoutDirectionRtl()
                            ? AppUtil.getScreenWidth() - BaseUiModel.from(getContext()).getLandscapeBoxRect().get().right
                            : BaseUiModel.from(getContext()).getLandscapeBoxRect().get().left;
                    // ALT_FOLD centres by hand, for example screen 1080 and width 800 give (1080 -
                    // 800) / 2 = 140.
                    layoutHolderParams.setMarginStart(uiType == UiType.ALT_FOLD
                            ? (AppUtil.getScreenWidth() - layoutHolderParams.width) / 2
                            : startMargin);
                }
                this.layoutHolder.setLayoutParams(layoutHolderParams);
                this.layoutHolder.requestLayout();
            }
        }
        if (this.boxLayoutItems == null) {
            Log.error(TAG, "boxLayoutItems is null return");
        } else {
            // The items are hidden while their params are swapped and made visible again at the
            // end, even outside landscape.
            this.boxLayoutItems.setVisibility(View.GONE);
            if (UiUtil.isLandscapeMode(uiType)) {
                // New params are built on each call, so rules and margins from an earlier call
                // never carry over.
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                itemParams.setLayoutDirection(RelativeLayout.CENTER_HORIZONTAL);
                if (uiType == UiType.ALT_FOLD || uiType == UiType.BAL_FOLD || AppUtil.isTabletProduct()) {
                    itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else {
                    if (AppUtil.isLayoutDirectionRtl()) {
                        itemParams.setMarginEnd(MARGIN_START);
                    } else {
                        itemParams.setMarginStart(MARGIN_START);
                    }
                    itemParams.topMargin = 0;
                }
                this.boxLayoutItems.setLayoutParams(itemParams);
            }
            // The slide panel is shown only when the UI type is not landscape.
            this.treasureBoxLayout.setSlidePanelVisibility(!UiUtil.isLandscapeMode(uiType));
            this.boxLayoutItems.postInvalidate();
            this.boxLayoutItems.setVisibility(View.VISIBLE);
        }
        // On fold types, the back-as-front entry gets the fold layout param and the selfie entry
        // is hidden. On TAH_FULL while not recording, both params are cleared with null. Any other
        // type leaves the params as they were.
        if (uiType == UiType.ALT_FOLD || uiType == UiType.BAL_FOLD) {
            this.conflictController.setConflictParam(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, ConflictParams.altFoldLayoutParam(), FeatureId.UI_LAYOUT_PROCESSOR);
            this.conflictController.setConflictParam(FeatureId.BUTTON_BACK_SELFIE_ENTRY, new ConflictParam().hide(), FeatureId.UI_LAYOUT_PROCESSOR);
        } else if (uiType == UiType.TAH_FULL && !AppUtil.getIsRecording()) {
            this.conflictController.setConflictParam(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, null, FeatureId.UI_LAYOUT_PROCESSOR);
            this.conflictController.setConflictParam(FeatureId.BUTTON_BACK_SELFIE_ENTRY, null, FeatureId.UI_LAYOUT_PROCESSOR);
        }
    }

    /**
     * Pads use the box height plus the root bottom margin, and ALT_FOLD uses a fixed dimension.
     * Otherwise the height is twice the tab bar's vertical centre, so the box is symmetric about
     * that centre. For example, top 100 and height 60 give (100 + 30) * 2 = 260.
     */
    public final int getBoxHeight(UiType uiType) {
        if (uiType == UiType.LAND_PAD || uiType == UiType.PORTRAIT_PAD) {
            int result = AppUtil.getDimensionPixelSize(R.dimen.pad_treasure_box_view_height) + AppUtil.getDimensionPixelSize(R.dimen.pad_root_layout_margin_bottom);
            return result;
        } else if (uiType == UiType.ALT_FOLD) {
            return AppUtil.getDimensionPixelSize(R.dimen.ends_portrait_treasure_box_height);
        }
        Rect landscapeTabBarRect = BaseUiModel.from(getContext()).getTabBarRect().get();
        int height = (int) ((landscapeTabBarRect.top + landscapeTabBarRect.height() * 0.5f) * 2);
        Log.debug(TAG, "get landscape treasurebox height: " + height);
        return height;
    }

    @Override
    public View getView() {
        return this.layoutHolder;
    }

    public final void setLayoutHolderHidden(boolean hidden) {
        this.layoutHolder.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
    }

    @Override
    public void updateElements(@Nullable List<RendererItemInfo> elements) {
    }

    /**
     * Returns 0 when the holder is not yet set or its params are not RelativeLayout params.
     */
    public final int getBoxLayoutMarginStart() {
        if (this.layoutHolder == null) {
            Log.error(TAG, "getBoxLayoutMarginStart layoutHolder is null.");
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = this.layoutHolder.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) layoutParams).getMarginStart();
        } else {
            return 0;
        }
    }

    /**
     * Touch blocking follows the expanded state only when boxLayout is a BoxLinearLayoutEx; for
     * any other type the call does nothing.
     */
    public final void setBoxLayoutExpanded(boolean isExpanded) {
        if (this.boxLayout instanceof BoxLinearLayoutEx) {
            ((BoxLinearLayoutEx) this.boxLayout).setBlockTouch(isExpanded);
        }
    }

    /**
     * Removing the view before adding it keeps itemContainer from adding a child it already holds,
     * and leaves the items as its last child.
     */
    public final void reattachBoxLayoutItems() {
        this.itemContainer.removeView(this.boxLayoutItems);
        this.itemContainer.addView(this.boxLayoutItems);
    }

    public final void removeBoxLayoutItems() {
        this.itemContainer.removeView(this.boxLayoutItems);
    }

    /**
     * Visibility is changed only from VISIBLE to GONE; a box that is already INVISIBLE or GONE is
     * left alone.
     */
    public static void hideBoxLayout(TreasureBoxLandscapeLayout layout) {
        if (layout.boxLayout.getVisibility() == View.VISIBLE) {
            layout.boxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean isAnimation) {}

    /**
     * Clears the leading-edge inset set by updateBoxLayout, on the end side in RTL and on the
     * start side otherwise. Nothing changes when the items or their RelativeLayout params are
     * missing, and each outcome is only logged.
     */
    public final void resetTetonMarginStart() {
        String dbgInfo;
        if (this.boxLayoutItems == null) {
            dbgInfo = "boxLayoutItems is null";
        } else {
            ViewGroup.LayoutParams teParams = this.boxLayoutItems.getLayoutParams();
            if (!(teParams instanceof RelativeLayout.LayoutParams)) {
                dbgInfo = "boxLayoutItems is not instanceof RelativeLayout.LayoutParams";
            } else {
                RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) teParams;
                if (AppUtil.isLayoutDirectionRtl()) {
                    itemParams.setMarginEnd(0);
                } else {
                    itemParams.setMarginStart(0);
                }
                dbgInfo = "reset teton phone margin start 0";
            }
        }
        Log.debug(TAG, dbgInfo);
    }

    @Override
    public void onOrientationChanged(int orientation, boolean isImmediate) {}

    // Hides the flash options of the previous renderers before the new list replaces them.
    public static void replaceElements(TreasureBoxLandscapeLayout boxLayout, List<RendererItemInfo> list) {
        // Old popups are closed only when the main view is rotated 90 degrees anticlockwise or on
        // a portrait pad. On the first call renderers is null, so the list is only stored.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
            if (boxLayout.renderers != null) {
                for (RendererItemInfo item : boxLayout.renderers) {
                    if (item.getPrimaryView() instanceof PopupButton) {
                        ((PopupButton) item.getPrimaryView()).hideFlashOptions();
                    }
                    if (item.getSecondaryView() != null && item.getSecondaryView() instanceof PopupButton) {
                        ((PopupButton) item.getSecondaryView()).hideFlashOptions();
                    }
                }
            }
        }
        // The reference is stored as given, so later changes the caller makes to the list are seen
        // here.
        boxLayout.renderers = list;
    }

}
