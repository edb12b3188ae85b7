package com.huawei.camera2.function.mireno.parameter;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.speech.HisiLiteAsr;

import java.util.ArrayList;

/**
 * Builds the list of voice-capture modes the device offers, with labels kept index-aligned to
 * modes.
 */
public final class MireNoModeParameter {
    private ArrayList<String> labels = new ArrayList<>(10);
    private ArrayList<MireNoMode> modes = new ArrayList<>(10);

    public enum MireNoMode {
        /**
         * Each constant holds a string resource id, resolved to its label in refreshModes.
         */
        RECOGNITION(2131888268),
        VOLUME(2131888270);
        
        private int mMode;

        private MireNoMode(int mode) {
            this.mMode = mode;
        }

        public final int getMode() {
            return this.mMode;
        }
    }

    /**
     * Returns the persisted value of a mode, as the supported value set names it.
     */
    private static String getPersistValue(MireNoMode mode) {
        return mode == MireNoMode.RECOGNITION ? "Recognition" : "Volume";
    }

    /**
     * Maps a persisted value ("Recognition" or "Volume") to its mode; any other value gives null.
     */
    public static MireNoMode getModeByPersistValue(String persistValue) {
        for (MireNoMode mode : MireNoMode.values()) {
            if (getPersistValue(mode).equals(persistValue)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Maps a mode's label (as MireNoParameter.readModeValue returns it) back to the persisted
     * value; a value that is no mode's label, such as "Off", gives "Off".
     */
    public static String getPersistValueByModeValue(String modeValue) {
        for (MireNoMode mode : MireNoMode.values()) {
            if (AppUtil.getString(mode.getMode()).equals(modeValue)) {
                return getPersistValue(mode);
            }
        }
        return "Off";
    }

    /**
     * Returns the labels of the supported modes, index-aligned with getModes.
     *
     * @return the labels
     */
    public final ArrayList<String> getSupportedValues() {
        return this.labels;
    }

    /**
     * Returns the label of a mode, read with the given context.
     *
     * @param context the context whose resources hold the label
     * @param mode the mode
     * @return the label
     */
    public static String getModeValue(PluginContext context, MireNoMode mode) {
        return context.getString(mode.getMode());
    }

    public final ArrayList<MireNoMode> getModes() {
        return this.modes;
    }

    /**
     * Rebuilds both lists from scratch, so repeated calls never duplicate entries; VOLUME is
     * always present and last, and RECOGNITION comes first only when the speech engine supports
     * it.
     */
    public final void refreshModes() {
        this.labels.clear();
        this.modes.clear();
        if (HisiLiteAsr.isVoiceRecognitionSupported()) {
            this.labels.add(AppUtil.getString(MireNoMode.RECOGNITION.getMode()));
            this.modes.add(MireNoMode.RECOGNITION);
        }
        this.labels.add(AppUtil.getString(MireNoMode.VOLUME.getMode()));
        this.modes.add(MireNoMode.VOLUME);
    }
}
