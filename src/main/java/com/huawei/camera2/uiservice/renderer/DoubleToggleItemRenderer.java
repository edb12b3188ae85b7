/*
 * Renders a feature as a menu row with a two-state toggle switch. render builds the row with its
 * title, icon and view id, and setEnabled updates the row's state. setValueAndListener works out
 * which value means on and which means off, sets the switch, the label and the remark, and then
 * installs a ToggleCheckedListener that reports later changes.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.ui.menu.item.DoubleToggleButtonMenuItem;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

import app.mode22.UiFunctionUtil;

final class DoubleToggleItemRenderer implements RendererInterface {
    private final Context context;

    DoubleToggleItemRenderer(Context context) {
        this.context = context;
    }

    @Override
    public final RendererItemInfo render(@NonNull RenderParams params) {
        UiElementInterface uiElementInterface = params.getUiElement();
        DoubleToggleButtonMenuItem item = new DoubleToggleButtonMenuItem(context);
        item.setTitle(uiElementInterface.getTitleString(context));
        // Locked items are drawn without an icon.
        item.setIcon(params.isLocked() ? null :
                UiFunctionUtil.resolveDrawable(context, uiElementInterface.getIconId(), uiElementInterface.getIconDrawable()));
        item.setDividerVisibility(false);

        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            item.setClickViewId(params.getUiElement().getViewId());
        }

        RendererItemInfo item2 = new RendererItemInfo();
        item2.setPrimaryView(item);
        return item2;
    }

    @Override
    public final void setEnabled(@NonNull RendererItemInfo info, boolean enabled) {
        DoubleToggleButtonMenuItem item = (DoubleToggleButtonMenuItem) info.getPrimaryView();
        item.setEnable(enabled);
        // Click accessibility is removed from the row again after every enable change.
        AccessibilityUtil.removeClickAccessibility(item);
    }

    @Override
    public final boolean setValueAndListener(@NonNull RendererItemInfo info, @NonNull String value,
            @NonNull UiElementInterface uiElementInterface, @NonNull OnValueChangeListener valueListener) {
        DoubleToggleButtonMenuItem item = (DoubleToggleButtonMenuItem) info.getPrimaryView();
        // These defaults stay in use unless the element is a fixed group of exactly two children;
        // in that case the titles also stay empty.
        String onStr = "on";
        String offStr = "off";
        String onTitle = "";
        String offTitle = "";

        if (uiElementInterface instanceof FixedUiElements) {
            FixedUiElements fu = (FixedUiElements) uiElementInterface;
            List<UiElementInterface> children = fu.getChildElements();
            if (children.size() == 2) {
                for (UiElementInterface element : children) {
                    // The child whose value contains "off" becomes the off state and the other
                    // child the on state; with values "flash_off" and "flash_on", "flash_on" is
                    // on.
                    if (element.getValue().contains("off")) {
                        offStr = element.getValue();
                        offTitle = element.getTitleString(context);
                    } else {
                        onStr = element.getValue();
                        onTitle = element.getTitleString(context);
                    }
                }
            }
        }

        // The old listener is detached before setChecked, so that showing the stored value does
        // not report a change back.
        item.setOnCheckedChangeListener(null);
        item.setChecked(onStr.equals(value));
        // Any value other than the on value shows as unchecked with the off title.
        info.setLabel(onStr.equals(value) ? onTitle : offTitle);

        // A remark resource id takes priority over a remark string; when there is neither, the
        // remark is cleared.
        if (uiElementInterface.getRemarkId() != 0) {
            int remarkId = uiElementInterface.getRemarkId();
            item.setRemark(context != null && remarkId != 0 ? context.getString(remarkId) : null);
        } else if (uiElementInterface.getRemarkString(context) == null) {
            item.setRemark(null);
            Log.info("ToggleItemRenderer", "No Remark message!");
        } else {
            item.setRemark(uiElementInterface.getRemarkString(context));
        }

        item.setOnCheckedChangeListener(new ToggleCheckedListener(valueListener, onStr, offStr, onTitle, offTitle));

        return true;
    }
}
