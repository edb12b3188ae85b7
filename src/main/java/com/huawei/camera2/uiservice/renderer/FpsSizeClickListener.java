/*
 * On click, moves the frame rate to the value after the current one in the owner's fpsValues. It
 * pushes that value through fpsParams, shows a toast, updates the text's content description,
 * hides other second-level options in the treasure box and reports the change. In slow-motion mode
 * the current value is read from SLOW_MOTION_SETTING_FPS, otherwise from VIDEO_FPS, and the value
 * read is cached on the owner.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TreasureBoxUtil;

final class FpsSizeClickListener implements View.OnClickListener {
    final FpsSizeRenderer owner;

    FpsSizeClickListener(FpsSizeRenderer renderer) {
        this.owner = renderer;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Clicks are ignored while a user action barrier for the fps/size button is in place.
        if (!this.owner.userActionService.hasBarrier(UserActionBarrier.Type.FPS_SIZE_BUTTON)) {
            String fpsValue;
            if (this.owner.slowMotionMode) {
                this.owner.slowMotionFpsValue = this.owner.uiService.getFeatureValue(FeatureId.SLOW_MOTION_SETTING_FPS, null, false);
                // The next value is computed from the value just read from the UI service, not
                // from a value cached earlier.
                fpsValue = FpsSizeRenderer.getNextValue(this.owner, this.owner.slowMotionFpsValue, this.owner.fpsValues);
                this.owner.fpsParams.onValueChanged(fpsValue, null);
                this.owner.tipsPlatformService.showToast(LocalizeUtil.getLocalizeString(this.owner.context, 2131887623, fpsValue), "video_resolution_tab_bar_toast", 3000);
                this.owner.fpsTextView.setContentDescription(LocalizeUtil.getLocalizeString(this.owner.context, 2131887623, fpsValue));
            } else {
                this.owner.currentFpsValue = this.owner.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null, false);
                fpsValue = FpsSizeRenderer.getNextValue(this.owner, this.owner.currentFpsValue, this.owner.fpsValues);
                this.owner.fpsParams.onValueChanged(fpsValue, null);
                this.owner.tipsPlatformService.showToast(LocalizeUtil.getLocalizeString(this.owner.context, 2131887623, fpsValue), "video_resolution_tab_bar_toast", 3000);
                this.owner.fpsTextView.setContentDescription(LocalizeUtil.getLocalizeString(this.owner.context, 2131887623, fpsValue));
            }
            // Runs after either branch, so both modes hide other treasure box second options and
            // report the new fps value.
            TreasureBoxUtil.hideOtherFunSecondOptionInBox(this.owner.context);
            ReporterWrap.atFunctionSettingChanged(this.owner.uiService.getCurrentMode(), FeatureId.FPS_SIZE_SHOW, fpsValue);
        }
    }
}
