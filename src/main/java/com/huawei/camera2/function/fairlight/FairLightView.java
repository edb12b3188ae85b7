/*
 * Lays out one holder per adapter item in a row and gives the first ten items fixed view ids.
 * Touch handling and click reactions are passed to a LayoutProcessor. Clicks come back from the
 * adapter through mOnItemClickListener as onItemClicked(value, true). update refreshes the
 * adapter, marks the holder whose value matches as selected, and reports the value with false.
 * onSelectedValueChange writes a value back into the adapter.
 */
package com.huawei.camera2.function.fairlight;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of fair light items, built from a FairLightScrollBarAdapter.
 */
public class FairLightView extends LinearLayout implements IFairLightView {
    private static final String TAG = "FairLightView";

    /**
     * Number of fixed item ids, also used as the initial list capacity. Items beyond this count
     * are still added but get no id.
     */
    private static final int MAX_ITEM_COUNT = 10;

    private FairLightScrollBarAdapter fairLightScrollBarAdapter;
    private LayoutProcessor layoutProcessor; // handles touch events and item clicks of this view
    private List<FairLightViewHolder> viewHolders = new ArrayList<>(MAX_ITEM_COUNT);
    private List<Integer> viewIds;
    /**
     * Registered on the adapter in setAdapter. It runs after the adapter has stored and persisted
     * the clicked value.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(String value) {
            Log.debug(TAG, "onItemClicked: " + value);
            layoutProcessor.onItemClicked(value, true);
        }
    };

    /**
     * Creates the view and sets its layout params.
     *
     * @param context context
     */
    public FairLightView(@NonNull Context context) {
        super(context);

        int layoutHeight = context.getResources().getDimensionPixelSize(R.dimen.fair_light_view_background_hight);
        Log.debug(TAG, "layoutHeight = " + layoutHeight);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, layoutHeight);
        // Top and bottom margins use the same dimension.
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.fair_light_item_click_padding_top);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.fair_light_item_click_padding_top);
        this.setLayoutParams(layoutParams);
        this.setClickable(true);
        layoutProcessor = new LayoutProcessor(this);
    }

    private List<Integer> getViewIds() {
        // Built lazily once. Entry i is the id given to item i.
        if (viewIds == null) {
            this.viewIds = new ArrayList<>(MAX_ITEM_COUNT);
            viewIds.add(R.id.feature_fairlightitem0);
            viewIds.add(R.id.feature_fairlightitem1);
            viewIds.add(R.id.feature_fairlightitem2);
            viewIds.add(R.id.feature_fairlightitem3);
            viewIds.add(R.id.feature_fairlightitem4);
            viewIds.add(R.id.feature_fairlightitem5);
            viewIds.add(R.id.feature_fairlightitem6);
            viewIds.add(R.id.feature_fairlightitem7);
            viewIds.add(R.id.feature_fairlightitem8);
            viewIds.add(R.id.feature_fairlightitem9);
        }
        return viewIds;
    }

    @Override
    public List<FairLightViewHolder> getViewHolders() {
        return viewHolders;
    }

    public void handleTouchEvent(MotionEvent ev) {
        layoutProcessor.handleTouchEvent(ev);
    }

    @Override
    public void onSelectedValueChange(String value) {
        // changeSelectedValue persists the value and reports it with true, but does not call the
        // view listener, so this does not re-enter mOnItemClickListener.
        fairLightScrollBarAdapter.changeSelectedValue(value);
    }

    /**
     * Sets the adapter, creates a view holder for each item and adds its view to this layout.
     *
     * @param adapter The adapter of this view.
     */
    public void setAdapter(FairLightScrollBarAdapter adapter) {
        if (adapter == null) {
            Log.error(TAG, "setAdapter: input adapter is null");
            return;
        }
        fairLightScrollBarAdapter = adapter;
        adapter.setOnSelectedValueChangedListener(mOnItemClickListener);
        // The holder list is rebuilt from scratch, one holder per adapter item.
        viewHolders.clear();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first item has no left margin and later items are spaced by
            // fair_light_item_padding. The width is fixed to the big icon width, overriding
            // WRAP_CONTENT.
            layoutParams.leftMargin = i == 0 ? 0 : AppUtil.getDimensionPixelSize(R.dimen.fair_light_item_padding);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.width = AppUtil.getDimensionPixelSize(R.dimen.fair_light_icon_width_big);
            // onCreateViewHolder returns null only for a null parent, and here the parent is this
            // view.
            FairLightViewHolder viewHolder = adapter.onCreateViewHolder(this, i, itemCount);
            if (i < MAX_ITEM_COUNT) {
                viewHolder.view.setId(getViewIds().get(i));
            }
            adapter.onBindViewHolder(viewHolder, i);
            addView(viewHolder.view, layoutParams);
            viewHolders.add(viewHolder);
        }
    }

    public void setViewSelected(String currentSelectedItemValue) {
        if (currentSelectedItemValue == null) {
            return;
        }
        for (FairLightViewHolder viewHolder : viewHolders) {
            // Exactly the holders whose value equals the selected value end up selected. A null
            // value leaves the selection unchanged.
            if (currentSelectedItemValue.equals(viewHolder.getValue())) {
                viewHolder.setSelected(true);
            } else {
                viewHolder.setSelected(false);
            }
        }
    }

    public void update(boolean isModeSwitch) {
        if (fairLightScrollBarAdapter == null) {
            return;
        }
        // The adapter refreshes first, so a value reloaded on a mode switch is what the holders
        // and the layout processor receive.
        fairLightScrollBarAdapter.update(isModeSwitch);
        String lastSelectedItemValue = fairLightScrollBarAdapter.getCurrentSelectedItemValue();
        setViewSelected(lastSelectedItemValue);
        // false marks this as a programmatic refresh rather than a user click.
        layoutProcessor.onItemClicked(lastSelectedItemValue, false);
    }
}
