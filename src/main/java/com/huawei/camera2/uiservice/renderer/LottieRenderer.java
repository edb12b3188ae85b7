/*
 * Renders each feature as a single LottieShadowView whose animation follows the current value and
 * steps through the feature's elements on each click. render creates the view and applies
 * mirroring, anti-color and label settings. setEnabled writes the enabled flag onto the view and
 * as a Boolean tag. setValueAndListener picks the element for the current value, shows its
 * animation and installs a ToggleClickHandler around a CycleSwitchOnClickListener; that handler
 * reads the tag from setEnabled, so clicks do nothing until setEnabled has run.
 */
package com.huawei.camera2.uiservice.renderer;

import ui.treasurebox.TextViewUtil;

import app.shortcut.ViewAnimUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class LottieRenderer implements RendererInterface {
    static final String LOG_TAG = "UI_".concat(LottieRenderer.class.getSimpleName());
    /**
     * Features in this list get setAnimationForConfict with the element's icon drawable in
     * setValueAndListener; all others get setAndPlayAnimation.
     */
    private final List<FeatureId> featureIds = Arrays.asList(
        FeatureId.DUAL_VIDEO_PICINPIC_ENTRY,
        FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX,
        FeatureId.MASTER_AI,
        FeatureId.MASTER_AI_BOX,
        FeatureId.BUTTON_BEST_MOMENT_ENTRY,
        FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,
        FeatureId.FLASH_ASSIST_FOCUS,
        FeatureId.FLASH_ASSIST_FOCUS_BOX,
        FeatureId.AI_TRACKING_MODE_ENTRY,
        FeatureId.AI_TRACKING_MODE_ENTRY_BOX,
        FeatureId.SUPER_STABILIZER_ENTRY,
        FeatureId.SUPER_STABILIZER_ENTRY_BOX,
        FeatureId.GIF_ENTRY_BOX,
        FeatureId.FLASH_BOX,
        FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX,
        FeatureId.ASSISTANT_LINE_BOX,
        FeatureId.FILTER_EFFECT_BOX,
        FeatureId.SUPER_SLOW_MOTION_TRIGGER,
        FeatureId.SUPER_SLOW_MOTION_TRIGGER_BOX,
        FeatureId.FILTER_EFFECT_XMAGE_BOX
        );

    final Context context;
    final TipsPlatformService tipsService;
    final UserActionService userActionService;
    /**
     * Keyed by feature ID, holding the last value passed to setValueAndListener.
     */
    private ConcurrentHashMap valueCache = new ConcurrentHashMap<>(30);

    public LottieRenderer(@NonNull Context context, @NonNull PlatformService platformService) {
        this.context = context;
        tipsService = platformService.getService(TipsPlatformService.class);
        userActionService = platformService.getService(UserActionService.class);
    }

    @Override
    public RendererItemInfo render(@NonNull RenderParams renderParams) {
        LottieShadowView lottieShadowView = new LottieShadowView(this.context);
        lottieShadowView.setImageAssetsFolder("images/");
        if (renderParams.getUiElement() != null && renderParams.getUiElement().getViewId() != 0) {
            lottieShadowView.setId(renderParams.getUiElement().getViewId());
        }

        // Anti-color is turned off for treasure-box features, and for tab-bar features while the
        // light leak mask is active.
        if ((ViewAnimUtil.isLightLeakMaskActive() && Location.TAB_BAR.equals(FeatureUiConfig.getConfig(renderParams.getFeatureId()).getLocation()))
            || FeatureUiConfig.isTreasureBoxFeature(renderParams.getFeatureId())) {
            lottieShadowView.setAntiColorEnabled(false);
        }

        // Only the non-box PiP entry is mirrored here; the right-to-left flip for both PiP
        // variants happens in setValueAndListener.
        if (renderParams.getFeatureId() == FeatureId.DUAL_VIDEO_PICINPIC_ENTRY) {
            lottieShadowView.setMirrored(true);
        }

        SuitableAgingUtil.showLargeAtLongPressLottieView(this.context, lottieShadowView, null);
        RendererItemInfo rendererItemInfo = new RendererItemInfo();
        rendererItemInfo.setPrimaryView(lottieShadowView);
        // A label is set only when the element has non-empty treasure-box entry text.
        if (renderParams.getUiElement() != null && !TextUtils.isEmpty(renderParams.getUiElement().getTreasureBoxEntryText())) {
            rendererItemInfo.setLabel(renderParams.getUiElement().getTreasureBoxEntryText());
        }

        return rendererItemInfo;
    }

    @Override
    public void setEnabled(@NonNull RendererItemInfo info, boolean enabled) {
        View rootView = info.getPrimaryView();
        if (rootView != null) {
            rootView.setEnabled(enabled);
            // ToggleClickHandler checks this Boolean tag on each click; a view that never got it
            // ignores clicks.
            rootView.setTag(R.id.double_click_tag, enabled);
        }

        TextView treasureBoxEntryLabelTextView = null;
        // The label is looked up only for treasure-box features whose view already has a parent.
        if (!FeatureUiConfig.isTreasureBoxFeature(info.getFeatureId()) || rootView.getParent() == null) {
            treasureBoxEntryLabelTextView = null;
        } else {
            treasureBoxEntryLabelTextView = TextViewUtil.findTextView(rootView);
        }

        if (treasureBoxEntryLabelTextView != null) {
            treasureBoxEntryLabelTextView.setTextColor(context.getColor(enabled ? R.color.toggle_color_on : R.color.toggle_color_dis));
        }
    }

    @Override
    public boolean setValueAndListener(@NonNull RendererItemInfo info, @NonNull String value, @NonNull UiElementInterface descriptor, @NonNull OnValueChangeListener
        listener) {
        List<UiElementInterface> elements;
        // FixedUiElements yields its children and a plain UiElement becomes a one-element list;
        // any other descriptor type, or an empty list, returns false.
        if (descriptor instanceof FixedUiElements) {
            elements = ((FixedUiElements) descriptor).getChildElements();
        } else if (descriptor instanceof UiElement) {
            elements = Arrays.asList(descriptor);
        } else {
            elements = null;
        }

        if (elements == null || elements.size() == 0) {
            return false;
        } else {
            // Falls back to the first element when no element's value equals value, so an unknown
            // value shows element 0's animation and description.
            UiElementInterface matchedElement = elements.get(0);
            for (UiElementInterface element : elements) {
                if (value.equals(element.getValue())) {
                    matchedElement = element;
                    break;
                }
            }

            LottieShadowView lottieView = (LottieShadowView) info.getPrimaryView();
            FeatureId featureId = info.getFeatureId();
            // In right-to-left layouts both PiP entry variants are flipped horizontally by an x
            // scale of -1.
            if (AppUtil.isLayoutDirectionRtl() && (FeatureId.DUAL_VIDEO_PICINPIC_ENTRY.equals(featureId) || FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX.equals(featureId))) {
                lottieView.setScaleX(-1.0F);
            }

            lottieView.setContentDescription(matchedElement.getDescriptionString(this.context));
            if (featureIds.contains(info.getFeatureId())) {
                lottieView.setAnimationForConfict(matchedElement.getAnimationPath(), matchedElement.getIconDrawable());
            } else {
                lottieView.setAndPlayAnimation(matchedElement.getAnimationPath(), false);
            }

            valueCache.put(info.getFeatureId(), value);
            // On each cycle step the listener gets the selected value and title first, then the
            // view switches animation and description.
            CycleSwitchOnClickListener cycleListener = new CycleSwitchOnClickListener(elements, matchedElement, (targetView, selectedElement) -> {
                listener.onValueChanged(selectedElement.getValue(), selectedElement.getTitleString(context));
                if (targetView instanceof LottieShadowView) {
                    LottieShadowView shadowView = (LottieShadowView) targetView;
                    shadowView.setAndPlayAnimation(selectedElement.getAnimationPath(), false);
                    targetView.setContentDescription(selectedElement.getDescriptionString(context));
                    String accessibilityText;
                    // For the AI-tracking-off and flash toast titles the title is announced; for
                    // any other element the description is.
                    if (context != null && (context.getString(R.string.mode_ai_tracking_off).equals(selectedElement.getTitleString(context))
                        || context.getString(R.string.flash_flashtoast).equals(selectedElement.getTitleString(context)))) {
                        accessibilityText = selectedElement.getTitleString(context);
                    } else {
                        accessibilityText = selectedElement.getDescriptionString(context);
                    }
                    targetView.announceForAccessibility(accessibilityText);
                }
            });

            // The cycle listener runs only through ToggleClickHandler, which checks the barrier
            // and the enabled tag first.
            lottieView.setOnClickListener(new ToggleClickHandler(this, info, cycleListener, descriptor));
            return true;
        }
    }
}
