/*
 * Implements the rapid-capture setting as a camera function. It offers three values
 * ("startwithtake", "startonly", "rapidoff") and reads and writes the chosen one under the
 * "rapid_setting_extension" preference key. It reports itself available only when rapid capture is
 * configured and the camera runs from its main entry. When attached, unless the launch came from
 * one of several excluded entries, it checks the launching activity's intent for an "elapsed"
 * extra and may show a toast about turning rapid capture off. A persisted counter limits that
 * toast to the first three eligible launches, and the intent extras are then removed so the same
 * intent does not prompt again.
 */
package com.huawei.camera2.function.rapidsupport;

import shared.util.log.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;

public class RapidSettingFunction extends FunctionBase {
    private static final String TAG = "RapidSettingFunction";

    // show toast duration
    private static final int SHOW_TOAST_DURATION = 5000;
    // max count
    private static final int MAX_COUNT_NUMBER = 3;
    /**
     * Requires an Activity context because the data comes from the activity's launch intent; any
     * other context returns at once with nothing read or written.
     */
    private void showRapidCanOffToastIfNeeded(@NonNull Context context) {
        if(!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);

        // Rapid close prompt count
        int closeToastCount = 0;
        String closeToastCountString = PreferencesUtil.readString("persist_forever",
                "prompt_close_rapid", 2, 48, String.valueOf(0));
        // A stored value that is not an integer is logged and ends the method, so no toast is
        // shown, the counter is not rewritten and the intent extras stay in place.
        try {
            Integer closeToastCountTemp = Integer.valueOf(closeToastCountString);
            closeToastCount = closeToastCountTemp != null ? closeToastCountTemp.intValue() : 0;
        } catch (NumberFormatException exception) {
            LogHelper.logException(exception, LogHelper.newMessage(" int parse exception "), TAG);
            return;
        }
        LogHelper.logValue("rapid close toast count : ", closeToastCount, TAG);

        // Orientation is read only for the log line below; the decision rests on elapsed alone.
        double elapsed = safeIntent.getDoubleExtra("elapsed", (double) 0);
        int orientation = safeIntent.getIntExtra("orientation", -1);
        Log.info(TAG, "showRapidToast: " + elapsed + " orientation:" + orientation);
        // Any elapsed value below 0.00001, including the default 0 when the extra is absent,
        // returns before the counter changes.
        if(elapsed - 0.0 < 0.00001) {// no elapsed time in the intent, nothing to prompt
            return;
        }
        // the closeToastCount less than 3 toast show
        if (closeToastCount < MAX_COUNT_NUMBER) {
            env.getPlatformService().getService(TipsPlatformService.class).showToast(
                    context.getResources().getString(R.string.toast_rapid_prompt_close), "ultra_snapshot",
                    SHOW_TOAST_DURATION);
        }
        // The counter grows on every eligible launch, even once the toast is no longer shown: a
        // stored "2" shows the toast and writes "3", and the next launch reads "3", shows nothing
        // and writes "4".
        closeToastCount += 1;
        PreferencesUtil.writeString("persist_forever", "prompt_close_rapid", 2,
                48, String.valueOf(closeToastCount));

        // Then remove the extra
        safeIntent.removeExtra("elapsed");
        safeIntent.removeExtra("startFromRapid");
        if (activity instanceof Activity) {
            // Replacing the activity's intent means a later call on this activity reads no elapsed
            // extra and returns early, so one launch intent prompts at most once.
            activity.setIntent(safeIntent);
        }
        Util.setStartingFromRapid(false);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface fei) {
        // Base attach runs first, before the toast path below uses env to reach the platform
        // service.
        super.attach(fei);
        // Launches from the global entry, a waterproof case, a watch or the BAL sub screen skip
        // the prompt and leave the counter and intent extras untouched.
        if (Util.isStartFromGlobal() || Util.isStartFromWaterProofCase()
                || WatchConnectServiceManager.getInstance().isStartFromHwWatch() || BalProductUtil.isInBalSubScreen()) {
            // no prompt for these start entries
            return;
        }
        showRapidCanOffToastIfNeeded(fei.getContext());
    }

    @Nullable
    @Override
    public String get(@NonNull ConflictParamInterface cpi) {
        // Order matters: a disabled conflict forces "rapidoff" even when restore-default is also
        // set; restore-default returns the configured default without reading storage; otherwise
        // the persisted value is read, falling back to that same default.
        if(cpi.isDisabled()) {
            return "rapidoff";
        } else if(cpi.isRestoreDefault()) {
            return CustomConfigurationUtilHelper.getRapidCaptureDefaultValue();
        }
        return read("persist_forever", "rapid_setting_extension", false, true,
                CustomConfigurationUtilHelper.getRapidCaptureDefaultValue());
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.RAPID_CAPTURE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // These values must match the strings get can return and the values carried by the UI
        // elements below.
        return new ValueSet().setValues(Arrays.asList("startwithtake",
                "startonly", "rapidoff"));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements().add(new UiElement().setValue("startwithtake").setTitleId(R.string.pref_camera_rapid_capture_start_and_take_752)
                .setViewId(R.id.feature_rapid_take))
                .add(new UiElement().setValue("startonly").setTitleId(R.string.pref_camera_rapid_capture_start_only_976)
                        .setViewId(R.id.feature_rapid_on))
                .add(new UiElement().setValue("rapidoff").setTitleId(R.string.menu_off)
                        .setViewId(R.id.feature_rapid_off))
                .setIconId(R.drawable.ic_camera_setting_double_click).setTitleId(R.string.rapid_setting_menu_tittle)
                .setRemarkId(R.string.pref_camera_rapid_capture_title_567).setViewId(R.id.feature_rapid_setting);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        // Both the configuration flag and the main-entry check must hold; isDeviceSupport reuses
        // this, so the two answers never differ.
        return CustomConfigurationUtil.isSupportedRapidCapture() && fei.isEntryMain();
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface fei) {
        return isAvailable(fei);
    }

    @Override
    public boolean set(@NonNull String value, boolean isPersist, boolean isUserSet, boolean isForce) {
        // Only persisted sets write storage, under the same key get reads; a non-persisted set
        // still reaches the base class but leaves the stored value unchanged.
        if (isPersist) {
            persist("persist_forever", "rapid_setting_extension", false, true, value);
        }
        return super.set(value, isPersist, isUserSet, isForce);
    }
}
