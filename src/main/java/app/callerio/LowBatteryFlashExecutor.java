/*
 * Carries out LowBatteryLowTempExecutor's requests to turn flash off and back on, for main, front
 * soft, assist-focus and LP flash. Every call uses the low-battery/low-temperature conflict
 * source, which is a different source from the one the over-temperature executor uses.
 */
package app.callerio;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.uiservice.controller.LowBatteryLowTempExecutor;

final class LowBatteryFlashExecutor implements LowBatteryLowTempExecutor.FlashExecutor {
    /**
     * Held from construction; the UI service is fetched from it on each call.
     */
    final FunctionEnvironmentInterface env;
    LowBatteryFlashExecutor(FunctionEnvironmentInterface env) {
        this.env = env;
    }
    @Override
    public void disableFlash() {
        // The first three calls pass false as an extra argument, while LP_FLASH uses the
        // three-argument form; enableFlash matches this call for call.
        env.getUiService()
                .setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService()
                .setConflictParam(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService()
                .setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService()
                .setConflictParam(FeatureId.LP_FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP);
    }

    @Override
    public void enableFlash() {
        // Passing null clears the conflict this executor set for each feature under the same
        // source.
        env.getUiService().setConflictParam(FeatureId.FLASH, null,
                FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService().setConflictParam(FeatureId.FLASH_FRONT_SOFT, null,
                FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService().setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, null,
                FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
        env.getUiService().setConflictParam(FeatureId.LP_FLASH, null,
                FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP);
    }
}
