/*
 * Reacts to the user picking a portrait effect. It persists the key, hands it to the operator,
 * shows or hides the beauty sliders and reports the chosen filter name.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

final class PortraitScrollBarListener implements OnScrollBarChangedListener {
    final BeautyPortraitFunction owner;

    PortraitScrollBarListener(BeautyPortraitFunction beautyPortraitFunction) {
        this.owner = beautyPortraitFunction;
    }

    @Override
    public final void onScrollBarValueChanged(String selectValue, boolean fromUser) {
        Log.debug("f", "onScrollBarValueChanged = " + selectValue + ", isFromUser = " + fromUser);
        BeautyPortraitFunction beautyPortraitFunction = this.owner;
        // Only user picks re-centre the bar; programmatic changes keep their position.
        if (fromUser) {
            beautyPortraitFunction.imageScrollBar.scrollToCurrentPosition();
        }
        // Keys without a table entry are still persisted and applied, but they are not reported
        // below.
        BeautyPortraitFunction.persistSelectValue(beautyPortraitFunction, selectValue);
        beautyPortraitFunction.operator.setSelectValue(selectValue);
        BeautyPortraitFunction.applyEffectMode(beautyPortraitFunction, selectValue);

        if (PortraitEffectTable.effectMap.get(selectValue) != null) {
            String filterName = ((PortraitEffectItem) PortraitEffectTable.effectMap.get(selectValue)).getFilterName();
            ReporterWrap.atFunctionSettingChanged(beautyPortraitFunction.env, FeatureId.BEAUTY_PORTRAIT, filterName);
        }
    }

    @Override
    public final void onScrollBarShown(boolean fromUser) {
        // Re-centres the current item whenever the bar is shown.
        this.owner.imageScrollBar.scrollToCurrentPosition();
    }

    @Override
    public final void onScrollBarHidden(boolean fromUser) {
        Log.debug("f", "PortraitEffect onScrollBarHidden");
    }
}
