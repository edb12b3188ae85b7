/*
 * Lists mode entries, each with an icon, title and description, in a plain adapter. Only entries
 * with a non-null description are kept, and every row reports itself as disabled, so the list only
 * displays information and cannot be tapped.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ModeMenuInfoAdapter extends BaseAdapter {
    private final Context context;
    private List<ModeInfo> modeItems = new ArrayList<ModeInfo>();

    public ModeMenuInfoAdapter(Context context) {
        this.context = context;
    }

    /**
     * The internal list is cleared and refilled rather than replaced, so the caller's list is
     * never held; entries whose description is null are dropped.
     */
    public void updateModeItems(List<ModeInfo> modeItems) {
        this.modeItems.clear();
        for (ModeInfo mode : modeItems) {
            if (mode.getModeDesc() != null) {
                this.modeItems.add(mode);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return modeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModeInfo mode = modeItems.get(position);
        View view = convertView;
        // A recycled row is reused as it is; all of its fields are set again below, so nothing
        // carries over from the previous entry.
        if (view == null) {
            view = View.inflate(context, R.layout.mode_menu_info_item, null);
        }
        ImageView modeIcon = (ImageView) view.findViewById(R.id.mode_icon);
        TextView modeTitle = (TextView) view.findViewById(R.id.mode_title);
        TextView modeDesc = (TextView) view.findViewById(R.id.mode_desc);
        modeIcon.setImageDrawable(mode.getDrawable());
        // Activation is reset, since a recycled row may still be marked activated.
        modeIcon.setActivated(false);
        Util.setLKTypeFace(context,modeTitle);
        Util.setLKTypeFace(context,modeDesc);
        modeTitle.setText(mode.getModeTitle());
        modeDesc.setText(mode.getModeDesc());
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
