/*
 * Handles a tap in the single-choice dialog by mapping the tapped position through the parallel
 * labels and values arrays. It shows the label on the menu item, reports the value, moves the
 * builder's checked position so the next dialog opens on this choice, and closes the dialog.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.uiservice.RendererInterface;

/**
 * Single choice click listener
 * 
 */
final class SingleChoiceClickListener implements DialogInterface.OnClickListener {
    final String[] labels;
    final RendererItemInfo holder;
    final RendererInterface.OnValueChangeListener listener;
    final String[] values;

    SingleChoiceClickListener(String[] labelArray, RendererItemInfo holder, RendererInterface.OnValueChangeListener listener, String[] value) {
        labels = labelArray;
        this.holder = holder;
        this.listener = listener;
        values = value;
    }

    @Override
    public void onClick(@NonNull final DialogInterface dialog, int which) {
        // With a single option the dialog just closes and nothing is reported.
        if (labels.length == 1) {
            dialog.cancel();
            return;
        }

        if (which >= labels.length) {
            return;
        }

        String label;
        if (holder.getPrimaryView() instanceof SingleLineMenuItem) {
            SingleLineMenuItem item = (SingleLineMenuItem) holder.getPrimaryView();
            label = labels[which];
            item.setCurrentValue(label);
        }

        // update value
        final String value = values[which];
        listener.onValueChanged(value, null);
        // Rebuilds the builder's list with the new checked position and this same listener,
        // because DialogShowClickListener builds each new dialog from this builder.
        holder.getDialogBuilder().setSingleChoiceItems(labels, which, this);
        dialog.cancel();
    }
}
