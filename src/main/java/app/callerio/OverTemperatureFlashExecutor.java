/*
 * Turns flash off or back on for overheating, for main, front soft, assist-focus and LP flash. It
 * acts through the owning function's environment under the over-temperature conflict source, and
 * logs each change.
 */
package app.callerio;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.uiservice.controller.LowBatteryLowTempExecutor;
import com.huawei.camera2.utils.Log;

final class OverTemperatureFlashExecutor implements LowBatteryLowTempExecutor.FlashExecutor {
    /**
     * Reuses the owning function's log tag, so these messages appear with its other logs.
     */
    private static final String TAG = "CalleRioFunction";

    /**
     * env is reached through the owner on each call, so the environment the function holds at that
     * moment is used.
     */
    final CalleRioFunction owner;
    OverTemperatureFlashExecutor(CalleRioFunction owner) {
        this.owner = owner;
    }
    @Override
    public void disableFlash() {
        Log.info(TAG, "disableFlash because of overheat");
        owner.env.getUiService()
                .setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService()
                .setConflictParam(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService()
                .setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService()
                .setConflictParam(FeatureId.LP_FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE);
    }

    @Override
    public void enableFlash() {
        Log.info(TAG, "enableFlash");
        // Null clears each conflict disableFlash set, keeping the same false flag on the first
        // three calls.
        owner.env.getUiService().setConflictParam(FeatureId.FLASH, null,
                FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService().setConflictParam(FeatureId.FLASH_FRONT_SOFT, null,
                FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService().setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, null,
                FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE, false);
        owner.env.getUiService().setConflictParam(FeatureId.LP_FLASH, null,
                FeatureId.EXTERNAL_CONFLICT_OVER_TEMPERRATURE);
    }
}
