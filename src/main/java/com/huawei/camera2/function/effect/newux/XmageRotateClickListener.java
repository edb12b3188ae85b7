/*
 * Handles a tap on an item of the Xmage scroll bar. It reads the holder's position, stores it in
 * the adapter's selectedPosition, and applies the option from adapter.items through setValue. It
 * has no time throttle, so every tap that passes the checks reaches setValue.
 */
package com.huawei.camera2.function.effect.newux;

import android.view.View;

import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

final class XmageRotateClickListener implements View.OnClickListener {
    final XmageRotateOptionImageScrollBarAdapter.ItemViewHolder viewHolder;
    final XmageRotateOptionImageScrollBarAdapter adapter;

    XmageRotateClickListener(XmageRotateOptionImageScrollBarAdapter adapter, XmageRotateOptionImageScrollBarAdapter.ItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        int position = viewHolder.getAdapterPosition();
        IntLog.debugInt("onClick position = ", position, "XmageRotateOptionImageScrollBarAdapter");
        // A negative position means the holder has no current adapter position, so the items list
        // is not indexed.
        if (position < 0) {
            return;
        }
        if (adapter.selectedPosition != position) {
            VibrateUtil.doMaterialSelectVibrator();
        }
        adapter.selectedPosition = position;
        OptionData option = (OptionData) adapter.items.get(position);
        if (null == option) {
            Log.debug("XmageRotateOptionImageScrollBarAdapter", "onClick,option == null 1 ");
            return;
        }
        adapter.updateSelectedOption();
        String curValue = option.getValue();
        String oldValue = adapter.getValue();
        // The same-value check applies only when the adapter has a selected value; otherwise
        // setValue runs even for an equal value.
        if (null != adapter.getSelectedValue() && oldValue.equals(curValue)) {
            Log.debug("XmageRotateOptionImageScrollBarAdapter", "switch the same effect, nothing to do");
            return;
        }
        adapter.setValue(curValue, true);
    }
}
