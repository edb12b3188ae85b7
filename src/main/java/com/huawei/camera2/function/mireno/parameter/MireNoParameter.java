package com.huawei.camera2.function.mireno.parameter;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MireNoParameter {
    public static final String VOICE_CAPTURE_KEY = "voice_capture_key";
    public static final String VOICE_CAPTURE_MODE_KEY = "voice_capture_mode_key";
    public static final String NEED_SHOW_START_FAILURE_TOAST = "need_show_start_failure_toast";
    private List<ParameterChangedListener> parameterListeners = new ArrayList<>(10);
    private OnCameraIdChanged cameraIdChangedListener;

    /**
     * Told when the camera that the voice capture menu applies to changes.
     */
    public interface OnCameraIdChanged {
        /**
         * Called with the id of the camera now in use.
         *
         * @param cameraId the camera id
         */
        void onCameraIdChanged(int cameraId);
    }

    /**
     * Sets the listener told of each camera change.
     *
     * @param listener the listener, or null for none
     */
    public void setCameraIdChangedListener(OnCameraIdChanged listener) {
        cameraIdChangedListener = listener;
    }

    /**
     * Sets the camera now in use and tells the camera change listener.
     *
     * @param cameraId the camera id
     */
    public void setCameraId(int cameraId) {
        if (cameraIdChangedListener != null) {
            cameraIdChangedListener.onCameraIdChanged(cameraId);
        }
    }

    /**
     * Stores a voice capture mode by its persisted value; the mode's label, which readModeValue
     * gives back for it, is not stored.
     *
     * @param modeValue the mode's label
     * @param persistValue the mode's persisted value ("Recognition" or "Volume")
     */
    public void writeModeValue(String modeValue, String persistValue) {
        writeModeValue(persistValue);
    }

    /**
     * The switch value is stored under VOICE_CAPTURE_KEY in "persist_forever" and defaults to
     * "off".
     */
    public static String readValue() {
        return PreferencesUtil.readString("persist_forever",
                VOICE_CAPTURE_KEY, 2, 55, "off");
    }

    public static void writeValue(String value) {
        PreferencesUtil.writeString("persist_forever",
                VOICE_CAPTURE_KEY, 2, 55, value);
    }

    /**
     * Reads the switch value kept for one camera side (camera type 1 front, 2 back); it defaults to "off".
     *
     * @param isFrontCamera whether the front camera's value is read
     * @return the switch value
     */
    public static String readValue(boolean isFrontCamera) {
        return PreferencesUtil.readString("persist_forever",
                VOICE_CAPTURE_KEY, isFrontCamera ? 1 : 2, 55, "off");
    }

    /**
     * Writes the switch value kept for one camera side (camera type 1 front, 2 back).
     *
     * @param value the switch value
     * @param isFrontCamera whether the front camera's value is written
     */
    public static void writeValue(String value, boolean isFrontCamera) {
        PreferencesUtil.writeString("persist_forever",
                VOICE_CAPTURE_KEY, isFrontCamera ? 1 : 2, 55, value);
    }

    public void addParameterChangedListener(ParameterChangedListener listener) {
        // A listener is registered at most once. Adding the same listener again has no effect.
        if (!parameterListeners.contains(listener)) {
            parameterListeners.add(listener);
        }
    }

    public void notifySwitchValueChanged(String value) {
        for (ParameterChangedListener listener : parameterListeners) {
            // Null entries are skipped. Listeners are called in the order they were added.
            if (listener != null) {
                listener.onParameterChanged(value);
            }
        }
    }

    public void removeParameterChangedListener(ParameterChangedListener listener) {
        parameterListeners.remove(listener);
    }

    public String readModeValue(String defaultValue) {
        // The stored value is mapped back to a mode. An unknown or empty value yields
        // defaultValue, not the stored text.
        String voiceModePersistValue = PreferencesUtil.readString("persist_forever",
                VOICE_CAPTURE_MODE_KEY, 3, 55, "");
        MireNoModeParameter.MireNoMode voiceMode =
                MireNoModeParameter.getModeByPersistValue(voiceModePersistValue);
        if (voiceMode == null) {
            return defaultValue;
        }
        // The return value is the localized string for the mode's resource id, not the raw
        // persisted value.
        return AppUtil.getString(voiceMode.getMode());
    }

    public void writeModeValue(String value) {
        PreferencesUtil.writeString("persist_forever", VOICE_CAPTURE_MODE_KEY, value);
    }

    public void writeShowStartFailureToastValue(String value) {
        // "persist_till_exit" scope means this flag lasts only for the current app session.
        PreferencesUtil.writeString("persist_till_exit", NEED_SHOW_START_FAILURE_TOAST,
                value);
    }

    public boolean readShowStartFailureToastValue() {
        String isV = PreferencesUtil.readString("persist_till_exit",
                NEED_SHOW_START_FAILURE_TOAST, "false");
        // Reading "true", the value the writers store, resets the stored flag to "false".
        if ("true".equals(isV)) {
            PreferencesUtil.writeString("persist_till_exit", NEED_SHOW_START_FAILURE_TOAST,
                    "false");
            return true;
        }
        return false;
    }
}
