/*
 * Handles taps on the resolution half of the fps/size view. Unless an FPS_SIZE_BUTTON barrier is
 * active, it rereads the current resolution, steps to the next entry in the owner's selectedValues
 * and applies it through videoResolutionParams. It then shows that entry's title as a 3000 ms
 * toast, updates the accessibility text and reports the setting change.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TreasureBoxUtil;

final class ResolutionClickListener implements View.OnClickListener {
    final FpsSizeRenderer owner;

    ResolutionClickListener(FpsSizeRenderer fpsSizeRenderer) {
        this.owner = fpsSizeRenderer;
    }

    @Override
    public final void onClick(View view) {
        if (!this.owner.userActionService.hasBarrier(UserActionBarrier.Type.FPS_SIZE_BUTTON)) {
            // The value is read fresh on each tap, so a resolution changed elsewhere still
            // advances from the right place.
            if (this.owner.slowMotionMode) {
                FpsSizeRenderer fpsSizeRenderer = this.owner;
                fpsSizeRenderer.currentSizeValue = fpsSizeRenderer.uiService.getFeatureValue(FeatureId.SLOW_MOTION_RESOLUTION, null, false);
            } else {
                FpsSizeRenderer fpsSizeRenderer2 = this.owner;
                fpsSizeRenderer2.currentSizeValue = fpsSizeRenderer2.uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null, false);
            }
            // Example: selectedValues ["1280x720","1920x1080","3840x2160"] with current
            // "3840x2160" gives index 0, so "1280x720" is chosen. The check also rejects -1 from a
            // null current value and a titles list shorter than selectedValues.
            int nextIndex = FpsSizeRenderer.getNextIndex(this.owner, this.owner.currentSizeValue, this.owner.selectedValues);
            if (nextIndex < 0 || this.owner.selectedValues.size() <= nextIndex || this.owner.titles.size() <= nextIndex) {
                Log.error(FpsSizeRenderer.TAG, "sizeTextView,nextIndex is error.");
                return;
            }
            String key = this.owner.selectedValues.get(nextIndex);
            // Choosing "3840x2160" hides the beauty effect bar before the new value is applied.
            if ("3840x2160".equals(key)) {
                TreasureBoxUtil.hideBeautyEffectBarWith4k(this.owner.context);
            }
            this.owner.videoResolutionParams.onValueChanged(key, null);
            String title = this.owner.titles.get(nextIndex);
            this.owner.tipsPlatformService.showToast(title, "video_resolution_tab_bar_toast", 3000);
            this.owner.currentSizeTitle = title;
            this.owner.sizeTextView.setContentDescription(title);
            TreasureBoxUtil.hideOtherFunSecondOptionInBox(this.owner.context);
            ReporterWrap.atFunctionSettingChanged(this.owner.uiService.getCurrentMode(), FeatureId.FPS_SIZE_SHOW, key);
        }
    }
}
