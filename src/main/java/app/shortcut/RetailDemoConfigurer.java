/*
 * Locates retaildemo.prop through HwCfgFilePolicy, falling back to a path under cust_spec/, and
 * loads it into props. Then, for each of five preferences that still has no value, it applies a
 * boolean switch from the file: skip user guidance and turn location off, mark the beauty and
 * mirror dialogs as shown, turn smile capture on, and turn voice capture on. Preferences that
 * already hold a value are only logged, so once values are written, later runs change nothing. Any
 * failure to find or load the file ends the method before a preference is touched.
 */
package app.shortcut;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import unnamed.PathJoiner;

public final class RetailDemoConfigurer {

    /**
     * Null until applyRetailDemoSettings loads the file; getBoolProp treats null as every switch
     * being off.
     */
    private Properties props;

    /**
     * Missing keys default to false; parseBoolean accepts "true" in any case, so "TRUE" gives true
     * and "yes" gives false.
     */
    private boolean getBoolProp(String key) {
        if (props == null) {
            return false;
        }
        return Boolean.parseBoolean(props.getProperty(key, String.valueOf(false)));
    }

    public final void applyRetailDemoSettings() {
        StringBuilder cfgFilePath;

        StringBuilder pathBuilder = new StringBuilder("/prop");
        cfgFilePath = pathBuilder;

        String baseName = PathJoiner.join(cfgFilePath, File.separator, "retaildemo.prop");
        String result = "";
        // When baseName is null, result is left unset and the existence check below decides
        // whether to continue.
        if (baseName == null) {
            Log.warn("D", "baseName is null!");
        } else {
            File cfgFile = null;
            try {
                // Devices without this API throw NoExtAPIException or NoClassDefFoundError; both
                // are caught and fall through to the cust_spec/ fallback.
                cfgFile = HwCfgFilePolicy.getCfgFile(baseName, 0);
            } catch (NoExtAPIException | NoClassDefFoundError exc) {
                Log.error("D", "HwCfgFilePolicy.getCfgFile not supported.");
            }
            if (cfgFile == null) {
                result = "cust_spec/".concat(baseName);
                Log.warn("D", "can not find file, return result: " + result);
            } else {
                try {
                    // A failing canonical path leaves result unset, so the existence check below
                    // ends the method.
                    result = cfgFile.getCanonicalPath();
                } catch (IOException exc) {
                    Log.error("D", "getCanonicalPath IOException.");
                }
            }
        }
        File file2 = new File(result);
        if (!file2.exists()) {
            Log.info("D", "No profile retaildemo.prop exists.");
            return;
        }
        Log.debug("D", "The customization file exists.");
        boolean loaded;
        boolean loadSuccess = false;
        // Defaults to IOException and is renamed only when opening the file fails, so the log
        // names which step failed.
        String errorName = "IOException";
        try {
            try {
                InputStream input = new FileInputStream(file2);
                try {
                    (this.props = new Properties()).load(input);
                    input.close();
                    loaded = true;
                } finally {
                    try {
                        input.close();
                    } catch (Throwable th) {
                        // the stream is already being closed above; a second failure is ignored
                    }
                }
            } catch (FileNotFoundException exc) {
                errorName = "FileNotFoundException";
                loaded = false;
            }
        } catch (IOException exc) {
            loaded = false;
        }
        if (!loaded) {
            Log.error("D", errorName);
        } else {
            loadSuccess = true;
        }
        if (!loadSuccess) {
            Log.info("D", "load retaildemo.prop file fail.");
            return;
        }
        // An empty value means guidance has never completed; only then may the file's switch mark
        // it done.
        String guidStatus = PreferencesUtil.readString("persist_never_restore", "user_guidance", "");
        if (!StringUtil.isEmptyString(guidStatus)) {
            Locale locale = Locale.ENGLISH;
            Log.info("D", String.format(locale, "guidStatus is %s", guidStatus));
        } else {
            if (getBoolProp("camera_skip_guide")) {
                Log.info("D", "Need to skip user guidance and turn off geolocation.");
                // Bali products also get the first-access flag for the second display cleared.
                if (ProductTypeUtil.isBaliProduct()) {
                    PreferencesUtil.writeIsFirstAccessBaliSecondDisplay("false");
                }
                PreferencesUtil.writeString("persist_never_restore", "user_guidance", "done");
                PreferencesUtil.writeString("persist_never_restore", "user_gps_guidance", "done");
                if (CustUtil.isVlogModeSupported()) {
                    PreferencesUtil.writeString("persist_never_restore", "user_vlog_guidance", "done");
                }
                // Location is switched off together with the guidance, as the log line above
                // states.
                PreferencesUtil.writeString("persist_forever", "location_extension", "off");
            }
        }
        String beautyTipDialogKeyValue = PreferencesUtil.readString("persist_never_restore",
                "user_beauty_tip_dialog_shown", "");
        if (!StringUtil.isEmptyString(beautyTipDialogKeyValue)) {
            Locale locale = Locale.ENGLISH;
            Log.info("D", String.format(locale, "beautyTipDialogKeyValue is %s", beautyTipDialogKeyValue));
        } else {
            if (getBoolProp("camera_close_beauty_dialog")) {
                Log.info("D", "In the demo version, the beauty dialog box is skipped.");
                PreferencesUtil.writeString("persist_never_restore", "user_beauty_tip_dialog_shown", "true");
            }
        }
        String mirrorDialogKeyValue = PreferencesUtil.readString("persist_never_restore",
                "user_mirror_shown", "");
        if (!StringUtil.isEmptyString(mirrorDialogKeyValue)) {
            Locale locale = Locale.ENGLISH;
            Log.info("D", String.format(locale, "mirrorDialogKeyValue is %s", mirrorDialogKeyValue));
        } else {
            if (getBoolProp("camera_close_mirror_dialog")) {
                Log.info("D", "In the demo version, the mirror dialog box is skipped.");
                PreferencesUtil.writeString("persist_never_restore", "user_mirror_shown", "true");
            }
        }
        String openSmileKeyValue = PreferencesUtil.readString("persist_forever",
                "smile_capture_extension", 3, 48, "");
        if (!StringUtil.isEmptyString(openSmileKeyValue)) {
            Locale locale = Locale.ENGLISH;
            Log.info("D", String.format(locale, "openSmileKeyValue is %s", openSmileKeyValue));
        } else {
            // Smile capture is set to "on" only when the file enables it and no earlier value
            // exists.
            if (getBoolProp("camera_open_smile_capture")) {
                Log.info("D", "In the demo version, smile capture is turned on by default.");
                PreferencesUtil.writeString("persist_forever", "smile_capture_extension", 3, 48, "on");
            }
        }
        String mireNoKeyValue = PreferencesUtil.readString("persist_forever",
                "voice_capture_key", 3, 48, "");
        if (!StringUtil.isEmptyString(mireNoKeyValue)) {
            Locale locale = Locale.ENGLISH;
            Log.info("D", String.format(locale, "mireNoKeyValue is %s", mireNoKeyValue));
        } else {
            if (getBoolProp("camera_open_voice_capture")) {
                Log.info("D", "In the demo version, voice capture is turned on by default.");
                // Both the mode key and voice_capture_key are written, but only voice_capture_key
                // is checked above, so an existing mode value alone does not stop this write.
                PreferencesUtil.writeString("persist_forever", "voice_capture_mode_key",
                        "Recognition");
                PreferencesUtil.writeString("persist_forever", "voice_capture_key", 3, 48,
                        "Recognition");
            }
        }
    }
}
