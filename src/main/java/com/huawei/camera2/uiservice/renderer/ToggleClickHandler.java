/*
 * Handles clicks on a Lottie toggle: ignores them during a mode-switch barrier or when the enabled
 * tag is missing, advances the cycle with a vibration when enabled, and shows the element's remark
 * as a toast when disabled. Its renderer, item and cycle listener come from
 * LottieRenderer.setValueAndListener, and the tag it reads is written by
 * LottieRenderer.setEnabled.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.util.CycleSwitchOnClickListener;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.VibrateUtil;

final class ToggleClickHandler implements View.OnClickListener {
    final RendererItemInfo elementHolder;
    final CycleSwitchOnClickListener cycleListener;
    final UiElementInterface uiElement;
    final LottieRenderer owner;

    ToggleClickHandler(LottieRenderer owner, RendererItemInfo info, CycleSwitchOnClickListener cycleSwitchOnClickListener, UiElementInterface element) {
        this.owner = owner;
        this.elementHolder = info;
        this.cycleListener = cycleSwitchOnClickListener;
        this.uiElement = element;
    }

    @Override
    public void onClick(View v) {
        if (owner.userActionService != null &&
                owner.userActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)) {
            Log.warn(LottieRenderer.LOG_TAG, "onClick event is ignored, hasBarrier");
            return;
        }

        Object doubleClickTag = v.getTag(R.id.double_click_tag);
        // The tag is written only by LottieRenderer.setEnabled; until that call every click is
        // ignored.
        if (!(doubleClickTag instanceof Boolean)) {
            Log.warn(LottieRenderer.LOG_TAG, "enabled not instanceof Boolean");
            return;
        }

        boolean isEnabled = (Boolean) doubleClickTag;

        if (isEnabled) {
            Location locationInfo = FeatureUiConfig.getConfig(elementHolder.getFeatureId()).getLocation();
            if (locationInfo == Location.TAB_BAR || locationInfo == Location.TREASURE_BOX_AREA) {
                VibrateUtil.doClickWithCheck();
            } else {
                VibrateUtil.doClick();
            }

            TreasureBoxUtil.getClickedBoxBtnX(elementHolder.getFeatureId(), v, owner.context);
            cycleListener.onClick(v);

            return;
        }

        // When disabled, a toast shows only if the element has a positive remark string ID; the
        // feature ID string is passed along with it.
        if (uiElement.getRemarkId() > 0) {
            String toastNotEnabled = LocalizeUtil.getStringInLocalDirection(owner.context.getString(uiElement.getRemarkId()));
            owner.tipsService.showToast(toastNotEnabled, elementHolder.getFeatureId().toString(), 3000);
        } else {
            Log.pass();
        }
    }
}
