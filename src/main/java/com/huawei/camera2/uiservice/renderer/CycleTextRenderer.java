/*
 * Renders a single-line rounded text button that steps through the child options of a
 * FixedUiElements element, one option per tap. render creates the TextView and keeps it in a
 * field, hidden. setValueAndListener then picks the option matching the current value, sizes and
 * positions that view, makes it visible and installs a CycleSwitchOnClickListener that reports
 * each new option. Because setValueAndListener measures and lays out the textView field rather
 * than the item's primary view, render must run first.
 */
package com.huawei.camera2.uiservice.renderer;

import app.mode22.TypefaceUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.ui.element.TextTransparentTextView;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.Iterator;
import java.util.List;

public final class CycleTextRenderer implements RendererInterface {
    /**
     * Upper bound on the button width; longer text is capped at this width instead of getting
     * extra padding.
     */
    private static final int MAX_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.setting_cycle_text_max_width);
    /**
     * Extra width added around text narrower than MAX_WIDTH.
     */
    private static final int SPACING_DISTANCE = AppUtil.getDimensionPixelSize(R.dimen.setting_cycle_text_spacing_val);
    private final Context context;
    private TextTransparentTextView textView;

    public CycleTextRenderer(Context context) {
        this.context = context;
    }

    /**
     * Shows an option's title and description on the view. Only the value "trigger_auto" marks the
     * view selected with opaque text; every other value leaves it unselected with transparent
     * text.
     */
    private static void applyElement(TextView tv, UiElementInterface ele) {
        tv.setText(ele.getTitleString(AppUtil.getThemeContext()));
        tv.setContentDescription(ele.getDescriptionString(tv.getContext()));
        boolean isAuto = "trigger_auto".equals(ele.getValue());
        tv.setSelected(isAuto);
        if (tv instanceof TextTransparentTextView) {
            ((TextTransparentTextView) tv).setTextTransparent(!isAuto);
        }
    }

    @Override
    @NonNull
    public final RendererItemInfo render(@NonNull RenderParams params) {
        // Kept in a field because setValueAndListener later measures and positions this same
        // instance.
        this.textView = new TextTransparentTextView(this.context);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setSingleLine();
        this.textView.setIncludeFontPadding(false);
        this.textView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.setting_cycle_text_max_width));
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(R.dimen.setting_cycle_text_view_text_size));
        this.textView.setTextColor(Color.WHITE);
        this.textView.setTypeface(TypefaceUtil.getRegularTypeface());
        this.textView.setBackground(AppUtil.getThemeContext().getDrawable(R.drawable.background_round_white_10_percent));
        // The view id, title and description are applied only when an element exists and has a
        // non-zero view id; otherwise the text stays empty until setValueAndListener fills it.
        if (!(params.getUiElement() == null || params.getUiElement().getViewId() == 0)) {
            this.textView.setId(params.getUiElement().getViewId());
            this.textView.setText(params.getUiElement().getTitleString(this.context));
            this.textView.setContentDescription(params.getUiElement().getDescriptionString(this.context));
        }
        // Stays hidden until setValueAndListener has chosen its text and position, then it is
        // shown.
        this.textView.setVisibility(View.INVISIBLE);
        RendererItemInfo rendererItemInfo = new RendererItemInfo();
        rendererItemInfo.setPrimaryView(this.textView);
        return rendererItemInfo;
    }

    @Override
    public final void setEnabled(@NonNull RendererItemInfo itemInfo, boolean enabled) {
        View primaryView = itemInfo.getPrimaryView();
        if (primaryView != null) {
            primaryView.setEnabled(enabled);
        }
    }

    @Override
    public final boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull String value, @NonNull UiElementInterface element, @NonNull RendererInterface.OnValueChangeListener listener) {
        UiElementInterface currentElement;
        TextView primaryView = (TextView) itemInfo.getPrimaryView();
        if (!(element instanceof FixedUiElements)) {
            return false;
        }
        List<UiElementInterface> children = ((FixedUiElements) element).getChildElements();
        UiElementInterface firstElement = children.get(0);
        Iterator<UiElementInterface> it = children.iterator();
        while (true) {
            if (!it.hasNext()) {
                currentElement = firstElement;
                break;
            }
            currentElement = it.next();
            if (value.equals(currentElement.getValue())) {
                break;
            }
        }
        applyElement(primaryView, currentElement);
        // Measures the text that applyElement just set, so the width follows the chosen option's
        // title.
        int textWidth = (int) this.textView.getPaint().measureText(this.textView.getText() + "");
        // Example: text 80 px wide with MAX_WIDTH 200 gives 80 + SPACING_DISTANCE; text 250 px
        // wide stays at 200.
        int viewWidth = MAX_WIDTH;
        if (textWidth < viewWidth) {
            viewWidth = SPACING_DISTANCE + textWidth;
        }
        int rightMarginOffset = 0;
        Context currentContext = this.context;
        if (currentContext instanceof Activity) {
            View signedLayout = ((Activity) currentContext).findViewById(R.id.signedLayout);
            // Half of the white_frame width left after subtracting signedLayout, minus the button
            // width, scaled by the constant factor. Example: frame 1000, signedLayout 200,
            // viewWidth 150 gives (400 - 150) × 0.4545… ≈ 113 px end margin. With a non-Activity
            // context the margin stays 0.
            rightMarginOffset = (int) ((((((Activity) this.context).findViewById(R.id.white_frame).getWidth() - signedLayout.getWidth()) * 0.5f) - ((float) viewWidth)) * 0.45454547f);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMarginEnd(rightMarginOffset);
        this.textView.setLayoutParams(layoutParams);
        this.textView.setVisibility(View.VISIBLE);
        // The cycle starts from the element shown now. On each step the callback vibrates, reports
        // the new value and title to the caller's listener, then redraws the tapped view through
        // applyElement so its selected and transparency state follow the value.
        primaryView.setOnClickListener(new CycleSwitchOnClickListener(children, currentElement, new CycleSwitchOnClickListener.OnValueChangedListener() {
            @Override
            public final void onValueChanged(@NonNull View view, @NonNull UiElementInterface ele) {
                VibrateUtil.doClick();
                String val = ele.getValue();
                String titleStr = ele.getTitleString(CycleTextRenderer.this.context);
                listener.onValueChanged(val, titleStr);
                if (view instanceof TextView) {
                    CycleTextRenderer.applyElement((TextView) view, ele);
                }
            }
        }));
        return true;
    }
}
