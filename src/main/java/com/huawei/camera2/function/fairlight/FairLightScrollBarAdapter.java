/*
 * Holds a copy of the options and the currently selected value, creates and binds one
 * FairLightViewHolder per option, and passes selection changes on. A click reaches
 * itemClickListener through the holders; the new value is then stored, persisted, reported to the
 * scroll bar listener with true, and forwarded to the view's listener. update(true) reloads the
 * persisted value and writes it back, and every update reports the value with false.
 */
package com.huawei.camera2.function.fairlight;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class FairLightScrollBarAdapter {
    private static final String TAG = "OptionImageScrollBarAdapter";
    private List<FairLightOption> optionLists = new ArrayList<>(10);
    /**
     * Empty until it is set, clicked or read. A click carrying the same value is ignored.
     */
    private String currentSelectedItemValue = "";
    private FairLightScrollBar.Persister persister;
    private OnScrollBarChangedListener scrollBarChangedListener;
    private OnItemClickListener itemClickListenerForView;
    /**
     * Ignores clicks when there are no options, when the value is null, or when it is unchanged.
     * Otherwise the steps run in order: store, persist, scroll bar listener, view listener.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(String value) {
            if (CollectionUtil.isEmptyCollection(optionLists)) {
                return;
            }
            if (value == null) {
                return;
            }
            if (value.equals(currentSelectedItemValue)) {
                Log.debug(TAG, "select the same value");
                return;
            }

            currentSelectedItemValue = value;
            persister.persist(currentSelectedItemValue);
            if (scrollBarChangedListener != null) {
                scrollBarChangedListener.onScrollBarValueChanged(value, true);
            }
            if (itemClickListenerForView != null) {
                itemClickListenerForView.onItemClicked(value);
            }
        }
    };

    public FairLightScrollBarAdapter(List<FairLightOption> optionLists, FairLightScrollBar.Persister persister) {
        Log.debug(TAG, "FairLightScrollBarAdapter");
        // Options are copied into this adapter's own list, so later changes to the caller's list
        // are not seen.
        this.optionLists.addAll(optionLists);
        this.persister = persister;
    }

    /**
     * Unlike a click, this has no null or duplicate check and does not call the view listener. The
     * view can therefore call it without triggering its own click handler again.
     */
    public void changeSelectedValue(String value) {
        currentSelectedItemValue = value;
        persister.persist(currentSelectedItemValue);
        if (scrollBarChangedListener != null) {
            scrollBarChangedListener.onScrollBarValueChanged(value, true);
        }
    }

    public String getCurrentSelectedItemValue() {
        return currentSelectedItemValue;
    }

    public int getItemCount() {
        return optionLists == null ? 0 : optionLists.size();
    }

    public void onBindViewHolder(FairLightViewHolder viewHolder, int position) {
        if (CollectionUtil.isEmptyCollection(optionLists)) {
            return;
        }
        // position must lie between 0 and getItemCount() - 1.
        FairLightOption option = optionLists.get(position);
        if (option == null) {
            Log.error(TAG, "option is null, position = " + position);
            return;
        }
        if (viewHolder == null) {
            return;
        }
        viewHolder.update(option, position, itemClickListener);
    }

    public FairLightViewHolder onCreateViewHolder(ViewGroup parent, int viewType, int size) {
        if (parent == null) {
            return null;
        }
        int layoutId = R.layout.fair_light_item;
        View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new FairLightViewHolder(convertView);
    }

    public void setCurrentSelectedItemValue(String value) {
        // Only stores the value. Nothing is persisted or reported until the next update or click.
        currentSelectedItemValue = value;
    }

    public void setOnScrollBarChangedListener(OnScrollBarChangedListener listener) {
        scrollBarChangedListener = listener;
    }

    public void setOnSelectedValueChangedListener(OnItemClickListener onItemClickListener) {
        itemClickListenerForView = onItemClickListener;
    }

    public void update(boolean isModeSwitch) {
        if (CollectionUtil.isEmptyCollection(optionLists)) {
            return;
        }
        if (isModeSwitch) {
            // On a mode switch the value comes from the persister, using its default when nothing
            // is stored, and is then persisted back so that storage holds it explicitly.
            currentSelectedItemValue = persister.read();
            persister.persist(currentSelectedItemValue);
        }
        if (scrollBarChangedListener != null) {
            // false marks a refresh, while clicks and changeSelectedValue pass true.
            scrollBarChangedListener.onScrollBarValueChanged(currentSelectedItemValue, false);
        }
    }
}
