/*
 * Renders the auto toggle as a text button placed at the end of its RelativeLayout parent. render
 * builds a hidden, styled button and also stores it in tvAuto. setValueAndListener accepts only
 * FixedUiElements: it shows the child matching the value, measures tvAuto to compute an end margin
 * from the footer bar and shutter widths, makes the button visible and installs a listener that
 * cycles through the children. Because tvAuto is shared, render must run before
 * setValueAndListener, and positioning always applies to the button built by the latest render.
 */
package com.huawei.camera2.uiservice.renderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.ui.element.TextTransparentTextView;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.uiservice.util.TypeFaceUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.List;

/**
 * Auto Button Renderer
 */
public class AutoButtonRenderer implements IRenderer {
    private static final String TAG = "AutoButtonRenderer";
    /**
     * Both dimensions are read once, when the class loads.
     */
    private static final int AUTO_BUTTON_PADDING = AppUtil.getDimensionPixelSize(R.dimen.auto_button_padding);
    private static final int AUTO_BUTTON_MAX_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.auto_max_width);

    /**
     * Fraction (about 0.4545) of the leftover space that is used as the end margin.
     */
    private static final float AUTO_BUTTON_WEIGHT = 5 / 11f;

    /**
     * Button from the most recent render; setValueAndListener measures and positions this view.
     */
    private TextTransparentTextView tvAuto;

    private final Context context;

    public AutoButtonRenderer(Context context, Bus bus) {
        this.context = context;
    }

    /**
     * Selection and text transparency follow whether the value is "trigger_auto": when auto is on,
     * the button is selected with opaque text; otherwise it is unselected with transparent text.
     */
    private static void setValue(TextView button, UiElementInterface element) {
        button.setText(element.getTitleString(AppUtil.getThemeContext()));
        button.setContentDescription(element.getDescriptionString(button.getContext()));
        boolean isAutoOn = "trigger_auto".equals(element.getValue());
        button.setSelected(isAutoOn);
        if (button instanceof TextTransparentTextView) {
            ((TextTransparentTextView) button).setTextTransparent(!isAutoOn);
        }
    }

    @Override
    public RenderResult render(@NonNull RendererParams params) {
        AutoButtonRenderer autoButtonRenderer = this;
        TextTransparentTextView button = new TextTransparentTextView(autoButtonRenderer.context);
        autoButtonRenderer.tvAuto = button;
        button.setGravity(Gravity.CENTER);
        button.setSingleLine();
        button.setIncludeFontPadding(false);
        button.setMaxWidth(autoButtonRenderer.context.getResources().getDimensionPixelSize(R.dimen.auto_max_width));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.getDimensionPixelSize(R.dimen.auto_size));
        button.setTextColor(Color.WHITE);
        button.setTypeface(TypeFaceUtil.getNormalFont());
        button.setBackground(AppUtil.getThemeContext().getDrawable(R.drawable.auto_background));
        // Id, title and description are set only when an element exists with a nonzero view id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            button.setId(params.getElement().getViewId());
            button.setText(params.getElement().getTitleString(autoButtonRenderer.context));
            button.setContentDescription(params.getElement().getDescriptionString(autoButtonRenderer.context));
        }
        // Stays hidden until setValueAndListener positions it and makes it visible.
        button.setVisibility(View.INVISIBLE);
        return new RenderResult().setView(button);
    }

    @Override
    public void setEnabled(@NonNull RenderResult renderResult, boolean enabled) {
        View uiView = renderResult.getView();
        if (uiView != null) {
            uiView.setEnabled(enabled);
        }
    }

    @Override
    public boolean setValueAndListener(@NonNull RenderResult renderResult, @NonNull String value,
            @NonNull UiElementInterface element, @NonNull OnValueChangeListener listener) {
        // Elements that are not FixedUiElements return false, so the button stays invisible.
        TextView  button = (TextView) renderResult.getView();
        if (element instanceof FixedUiElements) {
            List<UiElementInterface> children = ((FixedUiElements) element).getChildElements();
            // Falls back to the first child when no child value matches.
            UiElementInterface valueElement = children.get(0);
            for (UiElementInterface elementChild : children) {
                if (value.equals(elementChild.getValue())) {
                    valueElement = elementChild;
                    break;
                }
            }
            setValue(button, valueElement);
            int marginEnd = 0;
            // Pixel width of the text that setValue just wrote, measured on tvAuto.
            int textViewLength = (int) tvAuto.getPaint().measureText(tvAuto.getText() + "");
            // The margin is computed only when the context is an Activity; otherwise it stays 0.
            if (context instanceof Activity) {
                View shutterButton = ((Activity) context).findViewById(R.id.shutter_button);
                View footerBar = ((Activity) context).findViewById(R.id.footer_bar);
                int distance = footerBar.getWidth() - shutterButton.getWidth();
                // Padding is added only below the cap; e.g. with padding 20 and max 200, a width
                // of 100 becomes 120, while a width of 250 becomes 200.
                textViewLength = textViewLength < AUTO_BUTTON_MAX_WIDTH ? textViewLength + AUTO_BUTTON_PADDING : AUTO_BUTTON_MAX_WIDTH;
                // Example: footer 1080 and shutter 200 give distance 880; half is 440, and with
                // length 120 that is (440 - 120) * 5/11 = 145.45, truncated to 145.
                marginEnd = (int) ((0.5f * distance - textViewLength) * AUTO_BUTTON_WEIGHT);
            }
            // Centers the button vertically at the parent's end edge, which assumes a
            // RelativeLayout parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMarginEnd(marginEnd);
            tvAuto.setLayoutParams(params);
            tvAuto.setVisibility(View.VISIBLE);
            final CycleSwitchOnClickListener cycleSwitchOnClickListener = new CycleSwitchOnClickListener(
                    children, valueElement, new CycleSwitchOnClickListener.OnValueChangedListener() {
                @Override
                public void onValueChanged(@NonNull View button, @NonNull UiElementInterface element) {
                    // Vibrates, reports the new value and title, and then refreshes the button's
                    // text and selection.
                    VibrateUtil.doClick();
                    listener.onValueChanged(element.getValue(), element.getTitleString(context));
                    if (button instanceof TextView) {
                        AutoButtonRenderer.setValue((TextView) button, element);
                    }
                }
            });
            // The listener goes on the view from renderResult, while layout and visibility were
            // applied to tvAuto.
            button.setOnClickListener(cycleSwitchOnClickListener);
            return true;
        }
        return false;
    }
}
