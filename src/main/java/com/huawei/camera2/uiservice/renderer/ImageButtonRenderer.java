/*
 * Renders a feature as one FunctionalImageView that steps through the feature's values on each
 * click. render builds the view, while setValueAndListener finds the value's child element, draws
 * its icon and installs a click handler. That handler wraps a CycleSwitchOnClickListener, which
 * reports each new value and redraws the icon. setEnabled stores the enabled state in the
 * R.id.tag_enable view tag, and the click handler reads that tag, so clicks are ignored until
 * setEnabled has run once. lastClickTime is a single field shared by every view this instance
 * renders.
 */
package com.huawei.camera2.uiservice.renderer;

import shared.helper.text.util.LogHelper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;
import java.util.List;

/**
 * ImageButton renderer class
 */
public class ImageButtonRenderer implements IRenderer {
    private static final String TAG = ImageButtonRenderer.class.getSimpleName();
    /**
     * Alpha targets for the enabled and disabled states, animated over ALPHA_DURATION
     * milliseconds.
     */
    private static final float ALPHA_ENABLED = 1.0F;
    private static final float ALPHA_DISABLED = 0.3F;

    private static final int ALPHA_DURATION = 200;
    private final Context context;
    private final TipsPlatformService mTipService;

    /**
     * Time in milliseconds of the last accepted AR_MUSIC click, shared by every view this renderer
     * instance has rendered.
     */
    private long lastClickTime = 0;

    /**
     * AR_MUSIC clicks within this many milliseconds of the last accepted one are dropped. For
     * example, clicks at 1000 and 1300 give 300 < 500, so the second one is ignored.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;

    ImageButtonRenderer(@NonNull Context context,
        TipsPlatformService service) {
        this.context = context;
        mTipService = service;
    }

    @Override
    public RenderResult render(@NonNull RendererParams params) {
        RenderResult result = new RenderResult();
        FunctionalImageView imageButton = new FunctionalImageView(context);
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        // A view id of 0 means none was given, so the view keeps its default id.
        if (params.getElement() != null && params.getElement().getViewId() != 0) {
            int viewId = params.getElement().getViewId();
            imageButton.setId(viewId);
            LogHelper.debugWithValue("button setId is", viewId, TAG);
        }
        // On products where the flag reports anti-color as unusable, tab bar buttons turn
        // anti-color off. Other locations keep the view's default.
        if (BalProductUtil.isAntiColorUnableForLeak()
                && Location.TAB_BAR.equals(FeatureUiConfig.getConfig(params.getFeatureId()).getLocation())) {
            imageButton.setAntiColorEnabled(false);
        }
        result.setView(imageButton);
        return result;
    }

    @Override
    public void setEnabled(@NonNull RenderResult result, boolean enabled) {
        View view = result.getView();
        if (view != null) {
            // Animates only when the state changes. On the first call the tag is null and never
            // equals a Boolean, so the first call always animates.
            if (!Boolean.valueOf(enabled).equals(view.getTag(R.id.tag_enable))) {
                view.animate().alpha(enabled ? ALPHA_ENABLED : ALPHA_DISABLED).setDuration(ALPHA_DURATION);
            }
            // The tag is written even when unchanged, because the click handler needs a Boolean
            // here to act on clicks.
            view.setTag(R.id.tag_enable, enabled);
        }
    }

    @Override
    public boolean setValueAndListener(@NonNull RenderResult result, @NonNull String value,
                                       @NonNull UiElementInterface element,
                                       @NonNull OnValueChangeListener listener) {
        // A FixedUiElements supplies its children, and a plain UiElement becomes a one-entry list
        // of itself. Any other type leaves the list null, and the method returns false without
        // binding anything.
        List<UiElementInterface> children = null;
        if (element instanceof FixedUiElements) {
            children = ((FixedUiElements) element).getChildElements();
        } else if (element instanceof UiElement) {
            children = Arrays.asList(element);
        }
        if (children == null || children.size() == 0) {
            return false;
        }
        // Falls back to the first child when no child value matches. For example, with children
        // "off" and "on", value "on" picks the second child and value "x" picks "off".
        UiElementInterface currentValue = children.get(0);
        for (UiElementInterface childElement : children) {
            if (value.equals(childElement.getValue())) {
                currentValue = childElement;
                break;
            }
        }
        View resultView = result.getView();
        if (resultView instanceof ImageView) {
            setValue((ImageView) resultView, currentValue);
        }
        // The callback skips a null view or element; otherwise it reports the new value and title
        // first, then redraws the icon.
        setClickListener(result, element, resultView, new CycleSwitchOnClickListener(
            children,
            currentValue,
            (view, uiElementInterface) -> {
                if (view == null || uiElementInterface == null) {
                    return;
                }
                listener.onValueChanged(uiElementInterface.getValue(), uiElementInterface.getTitleString(context));
                if (view instanceof ImageView) {
                    setValue((ImageView) view, uiElementInterface);
                }
            }));
        return true;
    }

    private void setClickListener(@NonNull RenderResult result, @NonNull UiElementInterface element, final View view,
                                  final CycleSwitchOnClickListener listener) {
        view.setOnClickListener(clickedView -> {
            // The debounce applies only to AR_MUSIC, and it needs the result's feature id to be
            // set before any click.
            if (result.getFeatureId().equals(FeatureId.AR_MUSIC)) {
                long currentTime = System.currentTimeMillis();
                long timeD = currentTime - lastClickTime;
                if (timeD < MIN_CLICK_DELAY_TIME) {
                    Log.debug(TAG, "onClick: return! ");
                    return;
                }
                lastClickTime = currentTime;
            }
            // A view whose tag is not a Boolean has never had setEnabled called, so the click does
            // nothing.
            Object enableTagObject = clickedView.getTag(R.id.tag_enable);
            if (!(enableTagObject instanceof Boolean)) {
                return;
            }
            if ((boolean) enableTagObject) {
                FeatureUiConfig uiConfig = FeatureUiConfig.getConfig(result.getFeatureId());
                // Tab bar buttons vibrate through doClickWithCheck, and all other locations use
                // doClick.
                if (uiConfig.getLocation() == Location.TAB_BAR) {
                    VibrateUtil.doClickWithCheck();
                } else {
                    VibrateUtil.doClick();
                }
                listener.onClick(clickedView);
            } else {
                // A click while disabled shows the element's remark string as a 3000 ms toast, but
                // only when the remark id is positive.
                if (element.getRemarkId() > 0) {
                    String disableTip = LocalizeUtil.getStringInLocalDirection(context.getString(element.getRemarkId()));
                    mTipService.showToast(disableTip, result.getFeatureId().toString(), 3000);
                } else {
                    Log.debug(TAG, "clickedView enter else branch");
                }
            }
        });
    }

    private void setValue(ImageView view, UiElementInterface element) {
        // An icon id of 0 clears the image instead of keeping the previous value's icon.
        Drawable drawable = element.getIconId() != 0
            ? AppUtil.getThemeContext().getDrawable(element.getIconId()) : null;
        view.setImageDrawable(drawable);
        view.setContentDescription(element.getDescriptionString(view.getContext()));
        // Only a positive icon id gets the long-press enlarged preview, which fetches its own
        // drawable instance.
        if (element.getIconId() > 0) {
            Drawable redreawable = AppUtil.getThemeContext().getDrawable(element.getIconId());
            SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(view.getContext(), view,
                redreawable, null, null));
        }
    }
}
