/*
 * Backs a read-only ListView of mode descriptions. updateModeItems replaces the list with only the
 * modes that have a description and notifies the view, and getView then fills a recycled or newly
 * inflated row with icon, title and description. No row is ever enabled, and the last row hides
 * its divider.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modeinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.model.HwResourceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the data and views for mode info menu ListView.Show a subset of some of the modes
 * and features of Camera.
 */
public class ModeMenuInfoAdapter extends BaseAdapter {
    /**
     * Count of trailing rows used when clamping positions and when choosing which rows lose the
     * divider; with 1, only the final row is affected.
     */
    private static final int TITLE_LINE_COUNT = 1;

    private final Context context;
    private List<ModeInfo> modeItems = new ArrayList<>(10);

    /**
     * Constructs a new adapter to supply the item of ListView.
     *
     * @param context the context
     */
    public ModeMenuInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Together with isEnabled returning false for every position, this tells the list that no row
     * can be selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return modeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are clamped, not rejected: with 5 items, position 7 becomes 4 and
        // position -1 becomes 0.
        int pos = position;

        if (pos >= modeItems.size()) {
            pos = modeItems.size() - TITLE_LINE_COUNT;
        }
        if (pos < 0) {
            pos = 0;
        }
        return modeItems.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View convertView = view;

        // For a position outside the list, the passed view is returned untouched, which may be
        // null.
        if (position >= 0 && position < modeItems.size()) {
            ModeInfo curItem = modeItems.get(position);
            // A row is inflated only when no recycled view is given, so HwResourceModel is bound
            // once per inflated row, not on each reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.mode_info_item, null);
                UiModelManager.getInstance(context).bindModel(convertView, HwResourceModel.class);
            }
            ImageView imageView = convertView.findViewById(R.id.mode_icon_info);
            TextView modeTitle = convertView.findViewById(R.id.mode_title_info);
            // An explicit drawable wins; otherwise the icon is loaded from the mode's drawable
            // resource id.
            if (curItem.getDrawable() != null) {
                imageView.setImageDrawable(curItem.getDrawable());
            } else {
                imageView.setImageResource(curItem.getDrawableId());
            }
            imageView.setActivated(false);

            TextView modeDesc = convertView.findViewById(R.id.mode_desc_info);
            modeTitle.setText(curItem.getModeTitle());
            modeDesc.setText(curItem.getModeDesc());

            View divideLine = convertView.findViewById(R.id.divide_line);
            // With 3 items, positions 0 and 1 show the divider and position 2 hides it, since 2 is
            // not less than 3 - 1.
            if (position < modeItems.size() - TITLE_LINE_COUNT) {
                divideLine.setVisibility(View.VISIBLE);
            } else {
                divideLine.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Set updated mode data, keeping only the modes that have a description, and notify this change to adapter.
     * @param items The newest items.
     */
    public void updateModeItems(@NonNull List<ModeInfo> items) {
        // Clearing first means earlier items never linger; modes with a null description are
        // dropped, so 4 inputs with one null description give 3 rows.
        modeItems.clear();
        for (ModeInfo item : items) {
            if (item.getModeDesc() != null) {
                modeItems.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
