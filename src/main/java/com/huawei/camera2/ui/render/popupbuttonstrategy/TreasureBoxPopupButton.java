/*
 * Places popup-button items in the treasure box area of the activity. It looks up the parent group
 * and the orientation-specific second-option holder by id, and it wraps each item view with a
 * description label beneath it. setTreasureRecycle collects the first child of each LinearLayout
 * wrapper in the parent group and turns each into a RendererItemInfo. It then replaces every child
 * of the group with a horizontal HwRecyclerView that shows them through TreasureBoxAdapter.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import app.ui.layout2.SpacingItemDecoration;

import ui.treasurebox.TextViewUtil;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TreasureBoxPopupButton implements PopupButtonLocation {
    /**
     * With 4 items horizontal scrolling is switched off; with 5 or more it stays on.
     */
    private static final int BOX_ELEMENT_SIZE_MAX_NUM = 5;

    /**
     * Wraps the view as the primary view of a new RendererItemInfo. It serves as the map step in
     * setTreasureRecycle.
     */
    public static RendererItemInfo createTreasureItem(View view) {
        RendererItemInfo info = new RendererItemInfo();
        info.setPrimaryView(view);
        return info;
    }

    /**
     * Adds a SpacingItemDecoration, sized from two dimension resources, to the recycler.
     */
    private void initItemDecoration(HwRecyclerView hwRecyclerView, UiServiceImpl uiServiceImpl) {
        SpacingItemDecoration itemDecoration;
        if (UiUtil.isLandscapeMode(uiServiceImpl.getUiType())) {
            Log.debug("TreasureBox", "enter land delete");
            itemDecoration = new SpacingItemDecoration(
                    AppUtil.getDimensionPixelSize(2131167512), AppUtil
                    .getDimensionPixelSize(2131167511), 0);
        } else {
            itemDecoration = new SpacingItemDecoration(
                    AppUtil.getDimensionPixelSize(2131167512), AppUtil
                    .getDimensionPixelSize(2131167511), 0);
        }
        hwRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The adapter is attached to the context before it is set on the recycler. Once the decoration
     * is added, the recycler scrolls to the adapter's selected index so that the selected item
     * starts in view.
     */
    private HwRecyclerView initRecyclerView(Context context, List<RendererItemInfo> elements, List<String> enable,
                                            UiServiceImpl uiServiceImpl) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        if (elements.size() < BOX_ELEMENT_SIZE_MAX_NUM) {
            // Too few elements to need horizontal scrolling.
            layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
        }
        HwRecyclerView recyclerView = new HwRecyclerView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        // Orientation is set after the possible replacement above, so it applies to whichever
        // manager ends up in use.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        TreasureBoxAdapter treasureBoxAdapter = new TreasureBoxAdapter(elements, enable, uiServiceImpl);
        treasureBoxAdapter.attachToContext(context);
        recyclerView.setAdapter(treasureBoxAdapter);
        initItemDecoration(recyclerView, uiServiceImpl);
        recyclerView.scrollToPosition(treasureBoxAdapter.findSelectedIndex());
        return recyclerView;
    }

    @Override
    public View addLayoutView(PopupButtonUnfoldInfo popupButtonUnfoldInfo, Context context, int index,
                              View view) {
        TextView text = TextViewUtil.createTextView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.BOTTOM);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT));
        text.setText(popupButtonUnfoldInfo.getDescriptionAt(index));
        linearLayout.addView(view);
        linearLayout.addView(text);

        return linearLayout;
    }

    @Override
    public ViewGroup getFirstLayout(Context context, UiServiceInterface uiService) {
        ViewGroup layout = null;
        if (context instanceof Activity) {
            layout = ((Activity) context).findViewById(R.id.ui_treasurebox_parent_group);
        }
        return layout;
    }

    @Override
    public LinearLayout getSecondOptionHolder(Context context, UiServiceInterface uiService) {
        LinearLayout secondLayout = null;
        if (context instanceof Activity) {
            boolean isLand = UiUtil.isLandscapeMode(uiService.getUiType());
            secondLayout = ((Activity) context).findViewById(isLand
                    ? R.id.treasure_settings_options_land : R.id.treasure_settings_options_port);
        }
        return secondLayout;
    }

    @Override
    public void hideOptions(ViewGroup parentGroup, LinearLayout secondOptionHolder, UiServiceImpl uiServiceImpl) {
    }

    @Override
    public void setTreasureRecycle(ViewGroup parentGroup, Context context, UiServiceImpl uiServiceImpl,
                                   List<String> currentUnEnableModeList) {
        ArrayList<View> references = new ArrayList<View>();
        for (int index = 0; index < parentGroup.getChildCount(); index++) {
            if (parentGroup.getChildAt(index) instanceof LinearLayout) {
                references.add(((LinearLayout) parentGroup.getChildAt(index)).getChildAt(0));
            }
        }
        List<RendererItemInfo> elements = references.stream().map(TreasureBoxPopupButton::createTreasureItem).
                collect(Collectors.toList());
        HwRecyclerView recyclerView = initRecyclerView(context, elements, currentUnEnableModeList, uiServiceImpl);
        // Clearing happens only after the item views are collected, because the loop above reads
        // them from these children.
        parentGroup.removeAllViews();
        parentGroup.addView(recyclerView);
    }
}
