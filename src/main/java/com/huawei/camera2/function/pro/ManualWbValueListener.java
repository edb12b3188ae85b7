/*
 * Handles a manual white-balance value change by clamping the parsed number into the owner's
 * limits. When the owner's WB setting reads 0, it applies the clamped value to the owner's mode,
 * and it then reports the change.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.utils.Log;

import app.beauty.ModeRequestHelper;

final class ManualWbValueListener implements MenuConfiguration.ValueChangedListener {
    final ProOptionConfigurationFactory2 owner;
    /**
     * Two-entry range: index 0 is the lower bound and index 1 the upper bound, both inclusive.
     */
    final int[] exposureLimits;

    ManualWbValueListener(ProOptionConfigurationFactory2 owner, int[] exposureLimits) {
        this.owner = owner;
        this.exposureLimits = exposureLimits;
    }

    @Override
    public final void onValueChanged(String newValue, boolean fromUser) {
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = owner;
        int[] wbManualValueLimit = exposureLimits;
        try {
            Log.debug("ProOptionConfigurationFactory", "wb,manual value changed:" + newValue);
            // The text is parsed as a float and truncated toward zero, so "5600.9" becomes 5600;
            // with limits {2800, 7500}, "8000" is clamped to 7500.
            int index = (int) Float.parseFloat(newValue);
            if (index > wbManualValueLimit[1]) {
                Log.info("ProOptionConfigurationFactory", "Input value exceeds maximum limit");
                index = wbManualValueLimit[1];
            }
            if (index < wbManualValueLimit[0]) {
                Log.info("ProOptionConfigurationFactory", "Input value exceeds minimum limit");
                index = wbManualValueLimit[0];
            }
            // A parse failure here, as with the one above, skips both the request and the report.
            int index2 = (int) Float.parseFloat(proOptionConfigurationFactory2.wbConfiguration.getValue());
            if (index2 == 0) {
                ProOptionConfigurationFactory.applyWbRequest(proOptionConfigurationFactory2.mode, index);
            }
            ProOptionConfigurationFactory2.reportParamChanged(proOptionConfigurationFactory2, "WB_MWB", newValue);
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), "ProOptionConfigurationFactory");
        }
    }
}
