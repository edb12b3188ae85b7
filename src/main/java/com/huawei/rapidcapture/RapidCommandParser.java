/*
 * Turns an incoming intent's command extra into the intent that should be acted on, or into null
 * to ignore it. A static flag records whether the latest of start, global and wakeup was start or
 * global, and filterIntent combines it with the stored rapid mode. getRapidMode also migrates that
 * stored setting between two key variants.
 */
package com.huawei.rapidcapture;

import android.content.Intent;
import android.os.Bundle;

import intents.BundleReader;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

public final class RapidCommandParser {
    /**
     * Whether the last command was "start" or "global" rather than "wakeup".
     */
    private static boolean isStarted = false;

    private static SafeIntent filterIntent(SafeIntent safeIntent) {
        if (!CustomConfigurationUtil.isSupportedRapidCapture()) {
            return null;
        }
        String mode = getRapidMode();
        if (mode == null) {
            return null;
        }
        switch (mode) {
            // In start-only mode, a start command becomes a new intent carrying only command flip,
            // dropping the caller's other extras; a wakeup yields null.
            case "startonly":
                if (!isStarted) {
                    return null;
                }
                Bundle extras = new Bundle();
                extras.putString("command", "flip");
                Intent intent = new Intent();
                intent.putExtras(extras);
                return new SafeIntent(intent);
            case "startwithtake":
                return safeIntent;
            default:
                return null;
        }
    }

    public static String getRapidMode() {
        // If the setting is missing under the first key variant, the value under the second
        // variant (or the configured default) is copied to the first and the second is removed, so
        // later calls read the first directly.
        String mode = PreferencesUtil.readString("persist_forever", "rapid_setting_extension", 3, 48, null);
        if (mode == null) {
            mode = PreferencesUtil.readString("persist_forever", "rapid_setting_extension", 2, 48, CustomConfigurationUtilHelper.getRapidCaptureDefaultValue());
            PreferencesUtil.writeString("persist_forever", "rapid_setting_extension", 3, 48, mode);
            PreferencesUtil.removeKey("persist_forever", "rapid_setting_extension", 2, 48);
        }
        return mode;
    }

    static SafeIntent parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        BundleReader reader = new BundleReader(safeIntent.getExtras());
        String command = reader.getString("command");
        if (command == null) {
            return null;
        }
        // global and the three launch commands skip filtering; start and wakeup update isStarted
        // and then pass through filterIntent; anything else is ignored.
        switch (command) {
            case "global":
                isStarted = true;
                return safeIntent;
            case "wakeup":
                isStarted = false;
                break;
            case "dorvotix":
            case "launchHwCamera":
            case "launchUnderWaterCamera":
                return safeIntent;
            case "start":
                isStarted = true;
                break;
            default:
                return null;
        }
        return filterIntent(safeIntent);
    }
}
