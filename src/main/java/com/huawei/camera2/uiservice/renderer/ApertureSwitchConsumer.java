/*
 * Switches the aperture ruler to the tab at index when it is given a RulerTabState. It swaps the
 * ruler seek bar, points the scroll bar toggle at that index's feature and refreshes the seek bar.
 * Only if the state's stored tab index differs does it record the index, write the feature's
 * current value back, report the switch and update the recording title. The owner supplies the
 * renderer whose context serves every UI-service call.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.function.Consumer;

public final class ApertureSwitchConsumer implements Consumer {
    public final ApertureRenderer.EffectBarOwner owner;
    public final int index;

    public ApertureSwitchConsumer(ApertureRenderer.EffectBarOwner effectBarOwner, int selectIndex) {
        this.owner = effectBarOwner;
        this.index = selectIndex;
    }

    @Override
    public final void accept(Object item) {
        RulerTabState state = (RulerTabState) item;
        ApertureRenderer renderer = owner.renderer;
        int index = this.index;
        ApertureRenderer.swapRulerSeekBar(renderer, index, state);
        FeatureId featureId = ApertureRenderer.apertureFeatureIds.get(index);
        FeatureId rangedFeatureId = featureId;
        // The value is read before the switch so it can be written back afterwards; a null value
        // skips the write-back.
        String apertureUiValue = ActivityUtil.getUiService(renderer.context).getFeatureValue(rangedFeatureId, null);
        ScrollBarToggle toggleButton = state.getToggle();
        if (toggleButton != null) {
            toggleButton.setFeatureId(rangedFeatureId);
            if (rangedFeatureId == FeatureId.PHYSICAL_APERTURE_LEVEL) {
                toggleButton.getToggleImageView().setContentDescription(renderer.context
                        .getString(2131887432));
            } else {
                toggleButton.getToggleImageView().setContentDescription(renderer.context
                        .getString(2131888256));
            }
            // This runs before the same-index check, so the toggle is refreshed even when the tab
            // does not change.
            toggleButton.onScrollBarValueChanged(apertureUiValue, false);
        }
        if(state.getSeekBar(index) != null) {
            state.getSeekBar(index).refresh(renderer.context);
        }

        // The stored tab index is a string. For example, stored "1" with index 1 returns here and
        // leaves the cached index and the feature value untouched.
        if (index == SecurityUtil.parseInt(state.getRulerTabIndex())) {
            Log.info("a0", "target index and current index are the same, return");
            return;
        } else {
            state.setRulerTabIndex(String.valueOf(index));
        }

        ApertureRenderer.cachedApertureIndex = index;
        if (apertureUiValue != null) {
            ActivityUtil.getUiService(renderer.context)
                    .setFeatureValue(rangedFeatureId, apertureUiValue, true, true);
        }
        ReporterWrap.reportSwitchApertureType(rangedFeatureId);
        ApertureRenderer.updateRecordingTitle(renderer, state);
    }
}
