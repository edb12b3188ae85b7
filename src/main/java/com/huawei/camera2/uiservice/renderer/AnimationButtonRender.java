/*
 * Renders a feature button as a Lottie animation view that steps through a set of child values on
 * each click. render builds the view, setEnabled stores the enabled flag both on the view and in
 * its tag_enable tag, and setValueAndListener picks the child whose value matches, plays its
 * animation and installs the click handler. The click handler reads that tag, so setEnabled must
 * run before a click can do anything. Clicks are dropped while a mode-switch barrier is held, and
 * a disabled button shows its remark as a toast instead of cycling. The last value applied for
 * each feature is recorded in a concurrent map.
 */
package com.huawei.camera2.uiservice.renderer;

import common.outline.string.helper.LogHelper;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The render use to make the view by setting a animation
 */
public class AnimationButtonRender implements IRenderer {
    private static final String TAG = LogHelper.tagOf(AnimationButtonRender.class, LogHelper.newBuilder("UI_"));
    /**
     * Negative horizontal scale, which mirrors a view around its vertical axis.
     */
    private static final float SCALE_MIRROR = -1.0f;

    private final Context context;
    private final TipsPlatformService tipService;
    private final UserActionService userActionService;
    /**
     * Last value applied per feature id, overwritten on every setValueAndListener call; concurrent
     * map with an initial capacity of 30.
     */
    private Map<FeatureId, String> currentValues = new ConcurrentHashMap<>(30);

    /**
     * Render constructor
     *
     * @param context {@link Context}
     * @param platformService {@link PlatformService}
     */
    public AnimationButtonRender(@NonNull Context context, @NonNull PlatformService platformService) {
        this.context = context;
        this.tipService = platformService.getService(TipsPlatformService.class);
        this.userActionService = platformService.getService(UserActionService.class);
    }

    /**
     * Wraps the cycling listener so that a click first passes the barrier and enabled checks; only
     * then does cycleSwitchOnClickListener advance to the next child value.
     */
    private void setClickListener(@NonNull RenderResult render, @NonNull UiElementInterface element,
            LottieShadowView lottieView, CycleSwitchOnClickListener cycleSwitchOnClickListener) {
        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a SWITCH_MODE barrier is held, the click is dropped entirely, with no
                // vibration, no toast and no value change.
                if (userActionService != null && userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
                    Log.warn(TAG, "onClick event is ignored, hasBarrier");
                    return;
                }
                // The flag comes from the tag written by setEnabled; if setEnabled never ran, the
                // tag is not a Boolean and the click is ignored.
                Object tag = v.getTag(R.id.tag_enable);
                if (!(tag instanceof Boolean)) {
                    Log.warn(TAG, "enabled not instanceof Boolean");
                    return;
                }
                if ((Boolean) tag) {
                    // Tab bar buttons use the checked vibration and all others the plain one; the
                    // vibration fires before the value cycles.
                    if (Location.TAB_BAR == FeatureUiConfig.getConfig(render.getFeatureId()).getLocation()) {
                        VibrateUtil.doClickWithCheck();
                    } else {
                        VibrateUtil.doClick();
                    }
                    cycleSwitchOnClickListener.onClick(v);
                } else if (element.getRemarkId() > 0) {
                    String remark = LocalizeUtil.getStringInLocalDirection(context.getString(element.getRemarkId()));
                    tipService.showToast(remark, render.getFeatureId().toString(), 3_000);
                } else {
                    Log.pass();
                }
            }
        });
    }

    /**
     * Only in right-to-left layouts, and only for the dual-video picture-in-picture entry, the
     * view is flipped with scale -1; every other feature keeps its orientation.
     */
    private void setMirrorForRtlLayout(FeatureId featureId, View uiView) {
        if (!AppUtil.isLayoutDirectionRtl()) {
            return;
        }
        if (FeatureId.DUAL_VIDEO_PICINPIC_ENTRY.equals(featureId)) {
            uiView.setScaleX(SCALE_MIRROR);
        }
    }

    /**
     * The render entry to the render to make view
     *
     * @param context {@link RendererParams}
     * @return the result will be used to update view or set listener
     */
    @Override
    public RenderResult render(@NonNull RendererParams context) {
        // A new view is created on each call and not kept, so later calls act on whatever view the
        // RenderResult carries.
        LottieShadowView lottieShadowView = new LottieShadowView(this.context);
        // set the default relative path to load the animation json
        lottieShadowView.setImageAssetsFolder("images/");

        // The element's view id is applied only when an element exists and its id is nonzero.
        if (context.getElement() != null && context.getElement().getViewId() != 0) {
            lottieShadowView.setId(context.getElement().getViewId());
        }
        // Anti-color is turned off only for tab bar buttons, and only when the product check
        // returns true.
        if (BalProductUtil.isAntiColorUnableForLeak()
                && Location.TAB_BAR.equals(FeatureUiConfig.getConfig(context.getFeatureId()).getLocation())) {
            lottieShadowView.setAntiColorEnabled(false);
        }
        SuitableAgingUtil.showLargeAtLongPressLottieView(this.context, lottieShadowView, null);
        return new RenderResult().setView(lottieShadowView);
    }

    /**
     * Make the view enable
     *
     * @param renderResult the {@link RenderResult} that has been rendered before
     * @param enabled the status will be set to view
     */
    @Override
    public void setEnabled(@NonNull RenderResult renderResult, boolean enabled) {
        View uiView = renderResult.getView();
        if (uiView != null) {
            uiView.setEnabled(enabled);
            // The click handler reads this tag rather than the view's enabled state to decide
            // between cycling and showing the remark.
            uiView.setTag(R.id.tag_enable, enabled);
        }
    }

    @Override
    public boolean setValueAndListener(@NonNull RenderResult renderResult, @NonNull String value,
            @NonNull UiElementInterface element, @NonNull OnValueChangeListener listener) {
        // FixedUiElements provides its children, and a single UiElement becomes a one-item list;
        // any other type, or an empty list, returns false and binds nothing.
        List<UiElementInterface> childElements = null;
        if (element instanceof FixedUiElements) {
            childElements = ((FixedUiElements) element).getChildElements();
        } else if (element instanceof UiElement) {
            childElements = Arrays.asList(element);
        }
        if (null == childElements || 0 == childElements.size()) {
            return false;
        }

        // Falls back to the first child when no child value matches; e.g. children "on" and "off"
        // with value "auto" select "on".
        UiElementInterface valueElement = childElements.get(0);
        for (UiElementInterface child : childElements) {
            if (value.equals(child.getValue())) {
                valueElement = child;
                break;
            }
        }
        // 1.set the default animation
        LottieShadowView lottieView = (LottieShadowView) renderResult.getView();
        // The cast assumes the view was made by render; mirroring is applied before the animation
        // is set.
        setMirrorForRtlLayout(renderResult.getFeatureId(), lottieView);
        lottieView.setContentDescription(valueElement.getDescriptionString(context));
        // These two features go through setAnimationForConfict, which also gets the icon drawable;
        // the rest call setAndPlayAnimation with true, whereas the click callback below passes
        // false.
        if (renderResult.getFeatureId() == FeatureId.MASTER_AI
                || renderResult.getFeatureId() == FeatureId.BUTTON_BEST_MOMENT_ENTRY) {
            lottieView.setAnimationForConfict(valueElement.getAnimationPath(), valueElement.getIconDrawable());
        } else {
            lottieView.setAndPlayAnimation(valueElement.getAnimationPath(), true);
        }
        currentValues.put(renderResult.getFeatureId(), value);

        // 2.set the clickListener
        CycleSwitchOnClickListener cycleSwitchOnClickListener = new CycleSwitchOnClickListener(childElements, valueElement,
            (view, uiElement) -> {
                // On each cycle, the listener gets the new child's value and title first, then the
                // view's animation, description and accessibility announcement are updated.
                listener.onValueChanged(uiElement.getValue(), uiElement.getTitleString(context));
                if (view instanceof LottieShadowView) {
                    LottieShadowView lottieShadowView = (LottieShadowView) view;
                    lottieShadowView.setAndPlayAnimation(uiElement.getAnimationPath(), false);
                    view.setContentDescription(uiElement.getDescriptionString(context));
                    view.announceForAccessibility(uiElement.getDescriptionString(context));
                }
            });
        // Each call replaces the click listener, so cycling always starts from the value just
        // applied.
        setClickListener(renderResult, element, lottieView, cycleSwitchOnClickListener);
        return true;
    }
}
