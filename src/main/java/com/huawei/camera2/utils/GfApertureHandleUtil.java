/*
 * Runs a one-time menu migration when CustomConfigurationUtil's device checks pass and aperture is
 * allowed on the main page. It places the aperture mode first in the main switcher list and
 * removes it from the more-menu list. A private SharedPreferences flag records that the migration
 * ran. That flag is written before the lists are compared, so later calls return early even when
 * nothing changed. The lists are edited in place and saved through CustomModeRankUtil.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.model.ModeSelector;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Moves the aperture mode into the main mode menu on nova GOA/FOA builds.
 */
public class GfApertureHandleUtil {

    private static final String TAG = GfApertureHandleUtil.class.getSimpleName();

    /**
     * Preference key: a stored 1 means the migration already ran, and an absent key reads as 0.
     */
    private static final String GF_APERTURE_HAS_BEEN_SET = "gfApertureHasBeenSet";
    private static final String GF_APERTURE_SP_NAME = "gfAperturePreferences";
    /**
     * Default main-menu order; the migration applies only when the user's list equals it exactly,
     * order included.
     */
    private static final List<String> OLD_GF_SWITCHER_MODES = Arrays.asList(
            "com.huawei.camera2.mode.supercamera.SuperCameraMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.vlog.VlogMode",
            "com.huawei.camera2.mode.more.MoreMode");
    /**
     * Default more-menu order, compared in the same exact, order-sensitive way.
     */
    private static final List<String> OLD_GF_MORE_MODES = Arrays.asList(
            "com.huawei.camera2.mode.prophoto.ProPhotoMode",
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
            "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
            "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
            "com.huawei.camera2.mode.timelapse.TimeLapseProMode",
            "com.huawei.camera2.mode.livephoto.LivePhotoMode",
            "com.huawei.camera2.mode.sticker.StickerMode",
            "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            "DynamicStoryModeGroup",
            "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode");

    /**
     * Aperture is added to the main model only when it is G/Nova phone set used for the first time.
     *
     * @param switcherModes modes in main menu.
     * @param moreModes     modes in more menu.
     * @param context       application context
     * @param modeSelector  ModeSelector
     */
    public static void gfModesHandle(List<String> switcherModes, List<String> moreModes,
                                     Context context, ModeSelector modeSelector) {
        if (CustomConfigurationUtil.isNova() && CustomConfigurationUtil.isGoaOrFoa()) {
            if (!CustomConfigurationUtil.isNormalApertureShowInMainPage()) {
                Log.info(TAG, "aperture_main_page is false");
                return;
            }
            // Runs before the null checks; on a null context it returns false, and the context
            // check below then stops the call.
            if (isGfApertureHasBeenSet(context)) {
                return;
            }
            if (context == null) {
                Log.warn(TAG, "mContext is null");
                return;
            }
            if (modeSelector == null) {
                Log.warn(TAG, "mModeSelector is null");
                return;
            }
            if (switcherModes != null && moreModes != null) {
                Log.info(TAG, "GF ready to reset the camera menu.");
                // Marks the migration done before any comparison, so a user whose lists differ
                // from the defaults is never checked again.
                writeGfAperturePreferences(context);
                // Group names of the modes the selector currently shows in each menu, compared
                // against the passed lists below.
                List<String> oldGSwitcherModes = modeSelector.getShowingModes(ModeMenuType.MODE_SWITCHER_MODE)
                        .stream().map(ModeInfo::getModeGroupName).collect(Collectors.toList());
                List<String> oldGMoreModes = modeSelector.getShowingModes(ModeMenuType.MORE_MENU_MODE)
                        .stream().map(ModeInfo::getModeGroupName).collect(Collectors.toList());
                // Proceeds only if both passed lists match the defaults and at least one of them
                // differs from what the selector is showing.
                if (switcherModes.equals(OLD_GF_SWITCHER_MODES) && moreModes.equals(OLD_GF_MORE_MODES)
                        && (!switcherModes.equals(oldGSwitcherModes) || !moreModes.equals(oldGMoreModes))) {
                    if (!switcherModes.contains("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {
                        // Index 0 puts aperture first. switcherModes is changed in place, so the
                        // caller's list changes and must be modifiable.
                        switcherModes.add(0, "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
                        CustomModeRankUtil.writeModeStringInfo(switcherModes, true);
                        Log.info(TAG, "Change the switcherModes and save it to the SP.");
                    }
                    // Removes the aperture entry from the more menu and saves that list with
                    // false, where the switcher list is saved with true.
                    if (moreModes.contains("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")) {
                        moreModes.remove("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
                        CustomModeRankUtil.writeModeStringInfo(moreModes, false);
                        Log.info(TAG, "Change the moreModes and save it to the SP.");
                    }
                }
            } else {
                Log.warn(TAG, "user sp modes is null");
            }
        }
    }

    private static boolean isGfApertureHasBeenSet(Context context) {
        if (context == null) {
            Log.error(TAG, "isGfApertureHasBeenSet context is null.");
            return false;
        }
        final SharedPreferences sharedpreferences =
                context.getSharedPreferences(GF_APERTURE_SP_NAME, Context.MODE_PRIVATE);
        int gfAhbs = sharedpreferences.getInt(GF_APERTURE_HAS_BEEN_SET, 0);
        return gfAhbs == 1 ? true : false;
    }

    private static void writeGfAperturePreferences(Context context) {
        if (context == null) {
            Log.error(TAG, "writeGfAperturePreferences context is null.");
            return;
        }
        final SharedPreferences sharedpreferences =
                context.getSharedPreferences(GF_APERTURE_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(GF_APERTURE_HAS_BEEN_SET, 1);
        // apply writes to disk asynchronously, but the next read in this process already sees the
        // new value.
        editor.apply();
    }
}
