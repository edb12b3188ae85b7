/*
 * Shows a setting as a SingleLineMenuItem whose click opens an AlertDialog with a single-choice
 * list. render creates the item and a themed dialog builder on the holder. setValueAndListener
 * then fills the builder with labels and values, sets the item's current label, stores the label
 * count as the holder's index and installs DialogShowClickListener. That listener reads the index
 * and keeps the shown dialog in this renderer's dialog field, which all holders of this renderer
 * share.
 */
package com.huawei.camera2.uiservice.renderer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.List;

/**
 * Renderer using a standard Android dialog for the value chooser
 */
public final class SingleChoiceDialogRenderer implements RendererInterface {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Used for strings, drawables and the dialog theme, and by DialogShowClickListener to reach
     * the dialog wrapper.
     */
    final Context context;

    /**
     * The last dialog shown for any holder of this renderer. It is written by
     * DialogShowClickListener and checked there so that only one dialog is open at a time.
     */
    Dialog dialog;

    SingleChoiceDialogRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void setEnabled(@NonNull RendererItemInfo holderInterface, boolean enabled) {
        holderInterface.getPrimaryView().setEnabled(enabled);
        View view = holderInterface.getPrimaryView();
        if (enabled) {
            AccessibilityUtil.addClickAccessibility(view);
        } else {
            AccessibilityUtil.removeClickAccessibility(view);
        }
    }

    /**
     * Decides whether render shows the item's indicator: unfixed elements need more than one value
     * and fixed elements more than one child. null and other element types give false.
     */
    static boolean hasMultipleValues(UiElementInterface uiElement) {
        if (uiElement == null) {
            return false;
        }
        if (uiElement instanceof UnfixedUiElementsInterface) {
            if (((UnfixedUiElementsInterface) uiElement).getValues().size() > 1) {
                return true;
            }
        } else if (uiElement instanceof FixedUiElementsInterface) {
            List<UiElementInterface> children = ((FixedUiElementsInterface) uiElement).getChildElements();
            if (children != null && children.size() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the element can open a choice dialog: a fixed element with more than one child.
     */
    static boolean isValidElement(UiElementInterface uiElement) {
        if (!(uiElement instanceof FixedUiElementsInterface)) {
            return false;
        }
        List<UiElementInterface> childElements = ((FixedUiElementsInterface) uiElement).getChildElements();
        return childElements != null && childElements.size() > 1;
    }

    @Override
    public RendererItemInfo render(@NonNull RenderParams params) {
        RendererItemInfo holder = new RendererItemInfo();
        SingleLineMenuItem item = new SingleLineMenuItem(this.context);
        // An icon id of 0 hides the icon instead of loading a drawable.
        if (params.getUiElement().getIconId() != 0) {
            item.setIcon(this.context.getDrawable(params.getUiElement().getIconId()));
        } else {
            item.setIconVisibility(View.GONE);
        }
        String titleString = params.getUiElement().getTitleString(this.context);
        if (titleString != null) {
            item.setTitle(titleString);
        }
        // A remark resource id takes precedence over a remark string; with neither, the item gets
        // no remark.
        if (params.getUiElement().getRemarkId() != 0) {
            String remarkStr = context.getString(params.getUiElement().getRemarkId());
            item.setRemark(remarkStr);
        } else if (params.getUiElement().getRemarkString(this.context) != null) {
            String remarkStr = params.getUiElement().getRemarkString(this.context);
            item.setRemark(remarkStr);
        } else {
            Log.info("SingleChoiceDialogRenderer", "No Remark message!");
        }
        item.isShowIndicator(hasMultipleValues(params.getUiElement()));
        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            item.setId(params.getUiElement().getViewId());
        }
        holder.setPrimaryView(item);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, UiUtil.getDialogTheme(context));
        holder.setDialogBuilder(builder);
        return holder;
    }

    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo holderInterface, @NonNull String value, @NonNull UiElementInterface uiElementInterface,
            @NonNull final OnValueChangeListener listener) {
        String[] labelArray;
        String[] values;
        // uiElementInterface type judgement
        if ((!(uiElementInterface instanceof FixedUiElementsInterface) && !(uiElementInterface instanceof UnfixedUiElementsInterface))
                || !(holderInterface.getPrimaryView() instanceof SingleLineMenuItem)) {
            // Requires a fixed or unfixed element and the SingleLineMenuItem made by render.
            return false;
        }
        // The builder comes from render; a holder without one cannot show a dialog.
        if (holderInterface.getDialogBuilder() == null) {
            return false;
        }

        // If the current value matches no option, the first option is checked and shown. If it
        // matches several, the last match wins.
        int checkedItem = DEFAULT_VALUE;
        if (uiElementInterface instanceof UnfixedUiElementsInterface) {
            UnfixedUiElementsInterface unfixedElements = (UnfixedUiElementsInterface) uiElementInterface;
            int valueLength = unfixedElements.getValues().size();
            if (valueLength == DEFAULT_VALUE) {
                return false;
            }
            labelArray = new String[valueLength];
            values = new String[valueLength];
            int i = 0;
            for (String item : unfixedElements.getValues()) {
                values[i] = item;
                // The raw value is kept in values, and the label is the dual_bokeh_level string
                // formatted with the value parsed as an integer.
                labelArray[i] = LocalizeUtil.getLocalizeString(context, R.string.dual_bokeh_level, SecurityUtil.parseInt(item));
                if (item.equals(value)) {
                    checkedItem = i;
                }
                i++;
            }
        } else if (uiElementInterface instanceof FixedUiElementsInterface) {
            List<UiElementInterface> list = ((FixedUiElementsInterface) uiElementInterface).getChildElements();
            if (list == null || list.size() == DEFAULT_VALUE) {
                return false;
            }
            values = new String[list.size()];
            labelArray = new String[list.size()];
            int i = 0;
            for (UiElementInterface uiElement : list) {
                labelArray[i] = uiElement.getTitleString(context);
                values[i] = uiElement.getValue();
                if (uiElement.getValue().equals(value)) {
                    checkedItem = i;
                }
                i++;
            }
        } else {
            return false;
        }
        holderInterface.getDialogBuilder().setTitle(uiElementInterface.getTitleString(context));

        // init check item
        String label;
        if (holderInterface.getPrimaryView() instanceof SingleLineMenuItem) {
            SingleLineMenuItem item = (SingleLineMenuItem) holderInterface.getPrimaryView();
            label = labelArray[checkedItem];
            item.setCurrentValue(label);
            // DialogShowClickListener opens the dialog only when this count is above 1.
            holderInterface.setIndex(labelArray.length);
        }

        final String[] labels = labelArray;
        // The cancel button's listener does nothing, and the button closes the dialog on its own.
        holderInterface.getDialogBuilder().setSingleChoiceItems(labels, checkedItem, new SingleChoiceClickListener(labels, holderInterface, listener, values))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener());
        holderInterface.getPrimaryView().setOnClickListener(new DialogShowClickListener(this, holderInterface));
        return true;
    }
}
