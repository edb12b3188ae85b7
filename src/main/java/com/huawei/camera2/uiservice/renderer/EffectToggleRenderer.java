/*
 * Renders a toggle button for features whose value cycles through a fixed list of child elements.
 * render builds a new ScrollBarToggle and stores it in a field. setValueAndListener re-points that
 * field to the item's view, picks the child that matches the current value, updates the icon,
 * state text and animation, and installs a cycling click listener. Each click goes through
 * onToggleValueChanged, which drops repeated clicks and clicks refused by the over-temperature
 * service before it notifies the listener and refreshes the toggle. The scrollBarToggle field
 * holds the toggle from the most recent render or setValueAndListener call, and the click path
 * writes state text to it.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.mode22.UiFunctionUtil;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.OverTemperatureService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class EffectToggleRenderer implements RendererInterface {
    /**
     * Features whose on/off state text is never written to the toggle.
     */
    private static final List<FeatureId> panoramaDirectionFeatures = Arrays.asList(FeatureId.BACK_PANORAMA_DIRECTION);
    /**
     * Features that show their title once at render time and then skip state text updates.
     */
    private static final List<FeatureId> titleSkipFeatures = Arrays.asList(FeatureId.AI_VIDEO_MUSIC, FeatureId.DISTRIBUTED_DEVICE_LIST_ENTRY);
    private final Bus bus;
    private final Context context;
    private ScrollBarToggle scrollBarToggle;

    public EffectToggleRenderer(Context context2, Bus bus2) {
        this.context = context2;
        this.bus = bus2;
    }

    /**
     * Maps "on" and "off" to string resources and returns any other value unchanged; for example,
     * "60" stays "60".
     */
    private static String getToggleStateText(Context context2, String value) {
        int resId;
        if ("on".equals(value)) {
            resId = 2131886908;
        } else if (!"off".equals(value)) {
            return value;
        } else {
            resId = 2131886907;
        }
        return context2.getString(resId);
    }

    /**
     * A missing resource raises Resources.NotFoundException, which is caught and logged with the
     * icon id and description instead of being thrown to the caller.
     */
    private static void updateToggleIcon(ScrollBarToggle toggle, UiElementInterface element) {
        try {
            int id = element.getIconId();
            Drawable drawable = element.getIconDrawable();
            toggle.setIcon(UiFunctionUtil.resolveDrawable(toggle.getContext(), id, drawable));
            toggle.getToggleImageView().setContentDescription(element.getDescriptionString(toggle.getContext()));
        } catch (Resources.NotFoundException e) {
            int id2 = element.getIconId();
            String descriptionString = element.getDescriptionString(toggle.getContext());
            StringBuilder sb = new StringBuilder();
            sb.append("setValue, error message:");
            sb.append(CameraUtil.getExceptionMessage(e));
            sb.append(", getIconId = ");
            sb.append(id2);
            sb.append(", getDescString = ");
            sb.append(descriptionString);
            Log.error("i", sb.toString());
        }
    }

    /**
     * Does nothing when the element has no animation path. isSkipPlay is true when a value is
     * restored in setValueAndListener and false on a user click.
     */
    private void playToggleAnimation(String animationPath, String value, Boolean isSkipPlay) {
        if (!StringUtil.isEmptyString(animationPath)) {
            Log.debug("i", "toggleView set and play animation, isSkipPlay" + isSkipPlay);
            this.scrollBarToggle.getLottieToggleView().setAndPlayAnimation(this.scrollBarToggle.isNeedAntiColorBlackBg(animationPath, value), isSkipPlay.booleanValue());
        }
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public RendererItemInfo render(@NonNull RenderParams param) {
        // A new toggle is built on every render call and replaces the one held in the field.
        this.scrollBarToggle = new ScrollBarToggle(this.context, this.bus, null, null, "");
        this.scrollBarToggle.setFeatureId(param.getFeatureId());
        this.scrollBarToggle.getToggleImageView().setContentDescription(param.getUiElement().getDescriptionString(this.context));
        // The view id is applied only when the element gives a non-zero id.
        if (!(param.getUiElement() == null || param.getUiElement().getViewId() == 0)) {
            int viewId = param.getUiElement().getViewId();
            this.scrollBarToggle.setId(viewId);
            StringBuilder sb = new StringBuilder();
            sb.append("toggleButton setId is");
            sb.append(viewId);
            Log.info("i", sb.toString());
        }
        if (titleSkipFeatures.contains(param.getFeatureId())) {
            this.scrollBarToggle.onScrollBarValueChanged(param.getUiElement().getTitleString(this.context), false);
        }
        RendererItemInfo info = new RendererItemInfo();
        info.setPrimaryView(this.scrollBarToggle);
        return info;
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean enabled) {
        View view = itemInfo.getPrimaryView();
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public boolean setValueAndListener(@NonNull RendererItemInfo info, @NonNull String value, @NonNull UiElementInterface element, @NonNull RendererInterface.OnValueChangeListener listener) {
        // The primary view is expected to be the ScrollBarToggle created by render. The click time
        // is reset before the element type check, so it is reset even when false is returned.
        this.scrollBarToggle = (ScrollBarToggle) info.getPrimaryView();
        this.scrollBarToggle.resetClickTime();
        if (!(element instanceof FixedUiElements)) {
            return false;
        }
        List<UiElementInterface> children = ((FixedUiElements) element).getChildElements();
        // The first child is the default, so the child list must not be empty. The loop replaces
        // it with the first child whose value equals the current value; for example, "off" with
        // children [on, off] selects the second child, and an unknown value keeps the first.
        UiElementInterface element2 = children.get(0);
        Iterator<UiElementInterface> it = children.iterator();
        while (true) {
            if (it.hasNext()) {
                UiElementInterface child = it.next();
                if (value.equals(child.getValue())) {
                    element2 = child;
                    break;
                }
            } else {
                break;
            }
        }
        updateToggleIcon(this.scrollBarToggle, element2);
        if (!panoramaDirectionFeatures.contains(info.getFeatureId()) && !titleSkipFeatures.contains(info.getFeatureId())) {
            this.scrollBarToggle.onScrollBarValueChanged(getToggleStateText(this.context, value), false);
        }
        // The animation uses the matched child's value, which differs from the raw value when no
        // child matched.
        playToggleAnimation(element2.getAnimationPath(), element2.getValue(), true);
        // The cycling listener starts from the matched child and passes each new child to
        // onToggleValueChanged.
        this.scrollBarToggle.setOnClickListener(new CycleSwitchOnClickListener(children, element2, new CycleSwitchOnClickListener.OnValueChangedListener() {
            @Override // com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener.OnValueChangedListener
            public final void onValueChanged(View view, @NonNull UiElementInterface uiElementInterface) {
                onToggleValueChanged(EffectToggleRenderer.this, info, listener, view, uiElementInterface);
            }
        }));
        return true;
    }

    static void onToggleValueChanged(EffectToggleRenderer effectToggleRenderer, RendererItemInfo itemInfo, RendererInterface.OnValueChangeListener listener, View view, @NonNull UiElementInterface element) {
        // isContinuousClicks is checked first, so the over-temperature service is asked only about
        // clicks that are not repeats; either check being true drops the click with no vibration
        // or callback.
        if (!effectToggleRenderer.scrollBarToggle.isContinuousClicks(element.getValue()) && !checkOverTemperature(effectToggleRenderer, itemInfo)) {
            VibrateUtil.doClick();
            effectToggleRenderer.playToggleAnimation(element.getAnimationPath(), element.getValue(), false);
            String value = element.getValue();
            String title = element.getTitleString(effectToggleRenderer.context);
            // The listener is notified before the view is refreshed; it receives the new value and
            // its title.
            listener.onValueChanged(value, title);
            // The icon and state text are refreshed only when the clicked view sits inside a
            // ScrollBarToggle, and the state text is written to the toggle held in the field.
            if (view != null && (view.getParent() instanceof ScrollBarToggle)) {
                updateToggleIcon((ScrollBarToggle) view.getParent(), element);
                if (!panoramaDirectionFeatures.contains(itemInfo.getFeatureId()) && !titleSkipFeatures.contains(itemInfo.getFeatureId())) {
                    effectToggleRenderer.scrollBarToggle.onScrollBarValueChanged(getToggleStateText(effectToggleRenderer.context, element.getValue()), true);
                }
            }
        }
    }

    /**
     * Returns true when the over-temperature service handles the click itself, which blocks the
     * toggle; a missing service lets every click through.
     */
    static boolean checkOverTemperature(EffectToggleRenderer effectToggleRenderer, RendererItemInfo itemInfo) {
        OverTemperatureService service = ActivityUtil.getCameraEnvironment(effectToggleRenderer.context).get(PlatformService.class).getService(OverTemperatureService.class);
        if (service == null || !service.processEffectBarToggleClicked(itemInfo.getFeatureId())) {
            return false;
        }
        Log.info("i", "over temperature, ignore onToggleClicked {}", itemInfo.getFeatureId());
        return true;
    }
}
