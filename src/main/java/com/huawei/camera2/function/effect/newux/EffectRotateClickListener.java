/*
 * Handles a tap on an effect scroll bar item. It reads the holder's position, writes
 * selectedPosition and lastChangeTime straight into the adapter's fields, and applies the option's
 * value through adapter.setValue. The tap stops early when there is no position, the option is
 * null, or the value is unchanged. It also stops when it comes under 700 ms after the last applied
 * change.
 */
package com.huawei.camera2.function.effect.newux;

import android.view.View;

import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;

final class EffectRotateClickListener implements View.OnClickListener {
    final EffectRotateOptionImageScrollBarAdapter.ItemViewHolder viewHolder;
    final EffectRotateOptionImageScrollBarAdapter adapter;

    EffectRotateClickListener(EffectRotateOptionImageScrollBarAdapter adapter, EffectRotateOptionImageScrollBarAdapter.ItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // getAdapterPosition is negative while the holder has no current adapter position, so the
        // options list must not be indexed with it.
        int position = viewHolder.getAdapterPosition();
        IntLog.debugInt("onClick position = ", position, "EffectRotateOptionImageScrollBarAdapter");
        if (position < 0) {
            return;
        }
        // Vibrates only when the selection moves to a new item; tapping the selected one again is
        // silent.
        if (adapter.selectedPosition != position) {
            VibrateUtil.doMaterialSelectVibrator();
        }
        adapter.selectedPosition = position;
        OptionData option = (OptionData) adapter.options.get(position);
        if (null == option) {
            Log.debug("EffectRotateOptionImageScrollBarAdapter", "onClick,option == null 1 ");
            return;
        }
        adapter.updateSelectedOption();
        String curValue = option.getValue();
        String oldValue = adapter.getCurrentValue();
        if (null != adapter.getSelectedValue() && oldValue.equals(curValue)) {
            Log.debug("EffectRotateOptionImageScrollBarAdapter", "switch the same effect, nothing to do");
            return;
        }
        // Ignore effect switches that come too quickly after the previous one.
        long clickInterval = System.currentTimeMillis();
        // E.g. last change at 10000 ms and a tap at 10500: 500 < 700, so effects are reset and
        // lastChangeTime stays 10000; a tap at 10800 then passes.
        if (clickInterval - adapter.lastChangeTime < 700L) {
            Log.debug("EffectRotateOptionImageScrollBarAdapter", "switching effect speed too fast, lastClickTime: " +
                    adapter.lastChangeTime + ", currentClickTime: " + clickInterval);
            adapter.resetEffects();
        } else {
            // Only an applied change moves the timestamp, so rejected taps do not extend the wait.
            adapter.lastChangeTime = clickInterval;
            adapter.setValue(curValue, true);
        }
    }
}
