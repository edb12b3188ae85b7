/*
 * Relays scroll bar events to the ScrollBarToggle and to the renderer's value listener. Showing
 * and hiding are forwarded to the toggle as they arrive. Value changes update the toggle's text
 * for unfixed value lists, and are passed on to the value listener only when the user made them.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.utils.LocalizeUtil;

final class ScrollBarChangeListener implements OnScrollBarChangedListener {
        final ScrollBarToggle toggle;
        final RendererInterface.OnValueChangeListener valueListener;
        final boolean unfixed;
        final OptionValueScrollBarRenderer renderer;

        ScrollBarChangeListener(OptionValueScrollBarRenderer optionValueScrollBarRenderer, boolean isUnfixed, ScrollBarToggle toggle,
                                RendererInterface.OnValueChangeListener valueListener) {
            this.renderer = optionValueScrollBarRenderer;
            this.unfixed = isUnfixed;
            this.toggle = toggle;
            this.valueListener = valueListener;
        }

        @Override
        public final void onScrollBarHidden(boolean smoothAnimation) {
            toggle.onScrollBarHidden(smoothAnimation);
        }

        @Override
        public final void onScrollBarShown(boolean smoothAnimation) {
            toggle.onScrollBarShown(smoothAnimation);
        }


        @Override
        public final void onScrollBarValueChanged(String value, boolean fromUser) {
            // Formatted the same way as the initial text in
            // OptionValueScrollBarRenderer.setValueAndListener, using the renderer's context.
            if (this.unfixed) {
                String currentValue = "AUTO".equals(value) ? renderer.context.getString(R.string.automatic) :
                        LocalizeUtil.getLocalizeDigits(value, 0);
                toggle.onScrollBarValueChanged(currentValue, fromUser);
            }
            // Changes not made by the user are not reported; for user changes, the raw value is
            // passed as both the value and the title.
            if (fromUser) {
                valueListener.onValueChanged(value, value);
            }
        }
    }
