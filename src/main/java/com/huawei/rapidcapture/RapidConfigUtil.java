/*
 * Decides whether an incoming rapid-capture intent is acted on, based on its "command" extra and a
 * stored boot-type preference. wrapIntent is the entry point: it reads the command and sets the
 * static isPhaseTwo flag for "wakeup", "start" and "global". For "wakeup" and "start" it passes
 * the intent to parseBootType, which checks product support and the boot type from
 * readCurrentRapidBootType. parseBootType reads the flag that wrapIntent has just set, so it is
 * only meaningful when called from there. Every unhandled case yields null.
 */
package com.huawei.rapidcapture;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeBundle;
import com.huawei.secure.android.common.intent.SafeIntent;

@SuppressWarnings("PMD.MissingStaticMethodInNonInstantiatableClass")
public class RapidConfigUtil
{
    private static final String CMD_FLIP = "flip";

    private static final String RAPID_START_TAKE = "startwithtake";

    private static final String RAPID_START_ONLY = "startonly";

    public static final String CMD_WAKEUP = "wakeup";

    public static final String CMD_START = "start";

    private static final String CMD_GLOBAL = "global";

    public static final String CMD_LAUNCH_HW_CAMERA = "launchHwCamera";

    public static final String CMD_LAUNCH_UNDER_WATER_CAMERA = "launchUnderWaterCamera";

    public static final String CMD_LAUNCH_BY_HW_WATCH = "dorvotix";

    /**
     * Shared static state: false after "wakeup", true after "start" or "global"; only the
     * "startonly" branch of parseBootType reads it.
     */
    private static boolean isPhaseTwo = false;

    private RapidConfigUtil()
    {

    }

    /**
     * Returns null when rapid capture is unsupported, no boot type is stored, or the type is
     * unrecognised; "startwithtake" passes the intent through unchanged.
     */
    private static SafeIntent parseBootType(SafeIntent intent)
    {
        // if current product not supported rapid capture, return.
        if (!CustomConfigurationUtil.isSupportedRapidCapture())
        {
            return null;
        }

        String userType = readCurrentRapidBootType();
        if (userType == null)
        {
            return null;
        }
        switch (userType)
        {
            case RAPID_START_TAKE:
                return intent;
            case RAPID_START_ONLY:
                // With "startonly", the wakeup phase yields null. The start phase yields a new
                // intent whose only extra is command "flip", which replaces the caller's intent.
                if (isPhaseTwo)
                {
                    SafeIntent parsedIntent;
                    final Intent flipIntent = new Intent();
                    final Bundle bundle = new Bundle();
                    bundle.putString("command", CMD_FLIP);
                    flipIntent.putExtras(bundle);
                    parsedIntent = new SafeIntent(flipIntent);
                    return parsedIntent;
                }
                else
                {
                    return null;
                }
            default:
                return null;
        }
    }

    public static String readCurrentRapidBootType()
    {
        String bootType = PreferencesUtil.readString("persist_forever",
                "rapid_setting_extension",
                3, 48,
                null);

        // When the newer slot is empty, the value is read from the older slot, falling back to the
        // product default. It is then copied to the newer slot and the old key is removed, so
        // later calls are served by the first read.
        if (bootType == null)
        {
            // Fall back to the old storage mode and migrate the value.
            bootType = PreferencesUtil.readString("persist_forever",
                    "rapid_setting_extension",
                    2, 48,
                    CustomConfigurationUtilHelper
                            .getRapidCaptureDefaultValue());

            PreferencesUtil.writeString("persist_forever",
                    "rapid_setting_extension",
                    3, 48,
                    bootType);
            PreferencesUtil.removeKey("persist_forever",
                    "rapid_setting_extension",
                    2, 48);
        }
        return bootType;
    }

    /**
     * Wrap intent, parsing the intent for the "command" extra.
     */
    static SafeIntent wrapIntent(Intent intent)
    {
        if (intent == null)
        {
            return null;
        }
        SafeIntent parsedIntent = new SafeIntent(intent);

        String command = new SafeBundle(parsedIntent.getExtras())
                .getString("command");
        if (command == null)
        {
            return null;
        }
        // Launch commands pass through unchanged, "global" also passes through but first sets
        // isPhaseTwo, and any other command yields null.
        switch (command)
        {

            case CMD_WAKEUP:
                isPhaseTwo = false;
                return parseBootType(parsedIntent);

            case CMD_START:
                isPhaseTwo = true;
                return parseBootType(parsedIntent);

            case CMD_LAUNCH_HW_CAMERA:
            case CMD_LAUNCH_UNDER_WATER_CAMERA:
            case CMD_LAUNCH_BY_HW_WATCH:
                return parsedIntent;

            case CMD_GLOBAL:
                isPhaseTwo = true;
                return parsedIntent;

            default:
                return null;
        }
    }
}
