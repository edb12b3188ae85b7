package com.huawei.camera2.utils;

import android.app.Activity;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.uiservice.UiType;

public class PreferencesUtils {

    private static final String LONG_CLICK_ZOOM_STATE = "long_click_zoom_state";

    private static final String BALI_PHOTO_OPTIMIZATION_PROMPT_NUMBERS = "photo_optimization_prompt_times";

    private static final String BALI_PHOTO_OPTIMIZATION_PROMPT_TIME = "photo_optimization_prompt_time";

    /**
     * Persist the state data that used for quick start window from camera,
     * ui type, and screen size.
     *
     * @param uiType      ui display type
     * @param screenSize  screen size
     * @param cameraId    camera characteristics
     * @param activity an activity
     */
    public static void persistQuickStartStateInfo(UiType uiType, Size screenSize, SilentCameraCharacteristics cameraId,
                                           Activity activity) {
        // Front cameras and entries other than the main one are skipped, so the stored state only
        // ever reflects a rear camera opened from the main entry.
        if (CameraUtil.isFrontCamera(cameraId) || !ActivityUtil.isEntryMain(activity)) {
            return;
        }
        // full screen persistor
        boolean isFullScreen = FullscreenSizeUtil.isShownAsFullScreen(activity, screenSize);
        // A null ui type falls back to PHONE so that ordinal() below cannot throw.
        if (uiType == null) {
            uiType = UiType.PHONE;
        }
        // The value is the ui type ordinal, with "not_full" appended when the screen is not shown
        // as full screen; for PHONE at ordinal 0 that gives "0" or "0not_full". Readers must use
        // the same key and store.
        PreferencesUtil.writeString("persist_forever",
                "quick_start_state_info",
                2,
                48,
                isFullScreen ? String.valueOf(uiType.ordinal())
                             : uiType.ordinal() + "not_full");
    }

    /**
     * Read the state data that used for quick start window
     *
     * @param minIndex min index of the value
     * @param maxIndex max index of the value
     * @param defaultStr default value
     * @return the value read from the preferences
     */
    public static String readQuickStartStateInfo(int minIndex, int maxIndex, String defaultStr) {
        // Reads go through the same store and key that persistQuickStartStateInfo writes, with the
        // index range supplied by the caller.
        return PreferencesUtil.readString("persist_forever",
                "quick_start_state_info", minIndex, maxIndex, defaultStr);
    }

    /**
     * read zoom long click state.
     *
     * @return value
     */
    public static String readZoomLongClickState() {
        // The read and write of this key pass the same 3 and 55 arguments, and these must stay in
        // step. "on" is returned when nothing has been stored.
        return PreferencesUtil.readString("persist_forever",
                LONG_CLICK_ZOOM_STATE,
                3,
                55,
                "on");
    }

    /**
     * write long click zoom state.
     *
     * @param value value
     */
    public static void writeZoomLongClickState(String value) {
        PreferencesUtil.writeString("persist_forever",
                LONG_CLICK_ZOOM_STATE,
                3,
                55,
                value);
    }

    /**
     * write time of bali photo optimization prompt.
     *
     * @param value value
     */
    public static void writeTimeOfBaliCaptureTips(String value) {
        // These tips values go to a different store ("persist_never_restore") from the quick start
        // and zoom values.
        PreferencesUtil.writeString("persist_never_restore",
                BALI_PHOTO_OPTIMIZATION_PROMPT_TIME,
                value);
    }

    /**
     * write times of bali photo optimization prompt.
     *
     * @param value value
     */
    public static void writeNumbersOfBaliCaptureTips(String value) {
        PreferencesUtil.writeString("persist_never_restore",
                BALI_PHOTO_OPTIMIZATION_PROMPT_NUMBERS,
                value);
    }

    /**
     * read time of bali photo optimization prompt.
     *
     * @return read value
     */
    public static String readTimeOfBaliCaptureTips() {
        // An empty string is returned when no prompt time has been written yet.
        return PreferencesUtil.readString("persist_never_restore",
                BALI_PHOTO_OPTIMIZATION_PROMPT_TIME,
                "");
    }

    /**
     * read times of bali photo optimization prompt.
     *
     * @return read value
     */
    public static String readNumbersOfBaliCaptureTips() {
        // When no count has been written, "1" is returned rather than "0".
        return PreferencesUtil.readString("persist_never_restore",
                BALI_PHOTO_OPTIMIZATION_PROMPT_NUMBERS,
                String.valueOf(1));
    }
}
