/*
 * Shows a prompt saying rapid capture can be turned off, on attach after a launch that carries an
 * elapsed extra, until a persisted counter reaches three. init takes the hosting activity and the
 * tips service, prepareFunctionUi builds an always-shown toast configuration, and attach decides
 * whether to show it from the launch intent's extras and the counter.
 */
package com.huawei.camera2.function.rapidsupport;

import android.app.Activity;
import android.content.Intent;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import android.content.Context;

/**
 * rapidToastExtension used for show rapid toast prompt .
 *
 */
public class RapidToastExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + RapidToastExtension.class.getSimpleName();

    private TipsPlatformService tipService;
    private Activity activity = null;

    public RapidToastExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The context must be an Activity, since the launch intent is read from it and written
        // back to it.
        activity = (Activity) this.context;
        this.tipService = this.platformService.getService(TipsPlatformService.class);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        tipConfiguration = initTipConfiguration();
    }

    @Override
    public void attach(Mode currentMode) {
        super.attach(currentMode);
        // no rapid toast when started from global
        if (!Util.isStartFromGlobal()) {
            showRapidCanOffToastIfNeeded();
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType(
                "tip_show_always");
        return builder.tipToast();
    }

    /**
     * Show rapid toast if needed when start from rapid capture.
     */
    private void showRapidCanOffToastIfNeeded() {
        Log.begin(TAG, "showRapidCanOffToastIfNeeded");
        Intent intent = activity.getIntent();
        // The counter is stored as a string under prompt_close_rapid, camera key 2 and entry type
        // 48, defaulting to 0 when absent.
        String rapidOffCountString = PreferencesUtil.readString("persist_forever",
                "prompt_close_rapid", 2, 48, String.valueOf(0));
        Integer integer = Integer.valueOf(rapidOffCountString);
        int rapidOffCount = integer != null ? (int) integer : 0;
        Log.i(TAG, "rapid close toast count : " + rapidOffCount);
        double rapidCaptureElapsed = intent.getDoubleExtra("elapsed", 0);
        int rapidCaptureOrientation = intent.getIntExtra("orientation", -1);
        Log.i(TAG, "showRapidToast: " + rapidCaptureElapsed + " orientation:" + rapidCaptureOrientation);

        // A missing elapsed extra reads as 0, so launches without an elapsed of at least 0.1
        // return here without touching the counter or the intent.
        if ((rapidCaptureElapsed - 0) < 0.1) {
            Log.end(TAG, "showRapidCanOffToastIfNeeded");
            return;
        }
        // Only the first three counted launches show the toast: counts 0, 1 and 2 show it, count 3
        // and above do not.
        if (rapidOffCount < 3) {
            tipService.show(tipConfiguration, this.pluginContext.getResources().getString(
                    R.string.toast_rapid_prompt_close), 5000);
        }
        // The counter grows on every counted launch, even after the toast stops showing, so 5
        // becomes 6.
        rapidOffCountString = String.valueOf((rapidOffCount + 1));
        PreferencesUtil.writeString("persist_forever",
                "prompt_close_rapid", 2, 48, rapidOffCountString);
        // Clearing the extras and resetting the starting-from-rapid flag means a later attach with
        // the same intent reads elapsed as 0 and returns early.
        intent.removeExtra("elapsed");
        intent.removeExtra("startFromRapid");
        activity.setIntent(intent);
        Util.setStartingFromRapid(false);
        Log.end(TAG, "showRapidCanOffToastIfNeeded");
    }

}
