/*
 * Tracks an open or close mic status for each of two status groups, "FRONT_BACK" and "DUAL_BACK".
 * For the current mode it resolves the matching audio config file name, the DUAL_VIDEO_DIR
 * parameter string, and two text resource ids. The constructor loads each group's status from
 * preferences, defaulting to OPEN, and fills two lookup tables keyed by group name plus status
 * name. setModeName must be called before the getters or toggleAudioStatus, because each of them
 * first maps modeName to a group. Toggling flips the in-memory status and writes it back to
 * preferences, so later lookups return the other table entry.
 */
package com.huawei.camera2.function.ixdezo.audio;

import androidx.core.util.Pair;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Optional;

/**
 * record the mic status
 * keep a map here
 */
public final class AudioStatusModel {
    private static final String TAG = "AudioStatusModel";

    private static final String AUDIO_ZOOM_START_DOUBLE = "DUAL_VIDEO_DIR=front";

    private static final String AUDIO_ZOOM_STOP_DOUBLE = "DUAL_VIDEO_DIR=back";

    private static final String AUDIO_ZOOM_INC = "DUAL_VIDEO_DIR=omni";

    private static final String AUDIO_ZOOM_DEC = "DUAL_VIDEO_DIR=long_shot";

    private static final String JSON_START_ZOOM = "dualvideo_mic_open.json";

    private static final String JSON_STOP_ZOOM = "dualvideo_mic_close.json";

    /**
     * Raw map from status group name to its current Status; the constructor puts an entry for both
     * groups.
     */
    private HashMap statusMap = new HashMap();

    /**
     * Maps a key such as "FRONT_BACKOPEN" to a pair of (JSON file name, DUAL_VIDEO_DIR string);
     * getAudioPath reads the first element and getAudioType reads the second.
     */
    private HashMap audioConfigMap;

    private HashMap announceToastMap;

    private String modeName;

    /**
     * status enum
     */
    enum Status {
        OPEN,
        CLOSE
    }

    public AudioStatusModel() {
        // loadStatus puts an entry on every path, so after these two calls toggleAudioStatus finds
        // a status for either known group.
        loadStatus("FRONT_BACK");
        loadStatus("DUAL_BACK");

        audioConfigMap = new HashMap();
        // Each key is the group name joined to the enum name, e.g. "FRONT_BACK" + OPEN gives
        // "FRONT_BACKOPEN", the same form getStatusKey builds.
        audioConfigMap.put("FRONT_BACK" + Status.OPEN,
                new Pair(JSON_START_ZOOM, AUDIO_ZOOM_START_DOUBLE));
        audioConfigMap.put("FRONT_BACK" + Status.CLOSE,
                new Pair(JSON_STOP_ZOOM, AUDIO_ZOOM_STOP_DOUBLE));
        audioConfigMap.put("DUAL_BACK" + Status.OPEN,
                new Pair(JSON_START_ZOOM, AUDIO_ZOOM_INC));
        audioConfigMap.put("DUAL_BACK" + Status.CLOSE,
                new Pair(JSON_STOP_ZOOM, AUDIO_ZOOM_DEC));

        // pairs of (announcement text id, toast text id)
        announceToastMap = new HashMap();
        announceToastMap.put("FRONT_BACK" + Status.OPEN,
                new Pair(2131886905, 2131887999));
        announceToastMap.put("FRONT_BACK" + Status.CLOSE,
                new Pair(2131887610, 2131888001));
        announceToastMap.put("DUAL_BACK" + Status.OPEN,
                new Pair(2131886689, 2131887998));
        announceToastMap.put("DUAL_BACK" + Status.CLOSE,
                new Pair(2131887055, 2131888000));
    }

    /**
     *
     * @param mode the current mode name
     * @return status classification
     */
    private static Optional<String> modeToStatusGroup(String mode) {
        String statusGroup;
        // Three modes share "FRONT_BACK" and only WBIxdeZoMode uses "DUAL_BACK"; any other name,
        // including the other modes listed in Activator, gives an empty Optional. A null mode
        // throws NullPointerException from the string switch.
        switch (mode) {
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode":
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode":
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode":
                statusGroup = "FRONT_BACK";
                break;
            case "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode":
                statusGroup = "DUAL_BACK";
                break;
            default:
                Log.error(TAG, "error mode name " + mode);
                statusGroup = null;
                break;
        }
        return Optional.ofNullable(statusGroup);
    }

    /**
     *
     * @param modeName the current mode name
     * @return status key
     */
    private Optional<String> getStatusKey(String modeName) {
        Optional<String> statusGroupOptional = modeToStatusGroup(modeName);
        if (statusGroupOptional.isPresent()) {
            // Falls back to OPEN when the group has no stored status, matching the default in
            // loadStatus. Example: WBIxdeZoMode with a stored CLOSE gives the key
            // "DUAL_BACKCLOSE".
            Status status = Status.OPEN;
            Optional<String> modeOptional = modeToStatusGroup(modeName);
            if (modeOptional.isPresent() && statusMap.get(modeOptional.get()) != null) {
                status = (Status) statusMap.get(modeOptional.get());
            }
            return Optional.of(statusGroupOptional.get() + status.toString());
        }
        return Optional.empty();
    }

    private void loadStatus(String statusGroup) {
        Status init = Status.OPEN;
        // A null read means nothing is stored yet, so OPEN is kept without parsing.
        String statusStr = PreferencesUtil.readIxdeZoAudioStatus(statusGroup);
        if (statusStr == null) {
            Log.info(TAG, "set audio status of " + statusGroup);
            statusMap.put(statusGroup, init);
            return;
        }

        try {
            // The stored text must be exactly an enum name, "OPEN" or "CLOSE"; anything else is
            // logged and init stays OPEN.
            init = Status.valueOf(statusStr);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "error status str from preferences:" + statusStr);
        }

        statusMap.put(statusGroup, init);
        Log.info(TAG, "init state: " + init + " - " + statusGroup);
    }

    /**
     * @return true if toggle is successful
     */
    public final boolean toggleAudioStatus() {
        Optional<String> statusGroup = modeToStatusGroup(modeName);
        if (!statusGroup.isPresent()) {
            Log.error(TAG, "abbr is not isPresent");
            return false;
        }

        Status oldStatus = (Status) statusMap.get(statusGroup.get());
        if (oldStatus == null) {
            Log.error(TAG, "status is null");
            return false;
        }
        Status newStatus = null;

        // Flips the status, so CLOSE becomes OPEN and OPEN becomes CLOSE.
        if (Status.CLOSE.equals(oldStatus)) {
            newStatus = Status.OPEN;
        } else if (Status.OPEN.equals(oldStatus)) {
            newStatus = Status.CLOSE;
        } else {
            Log.pass();
        }

        if (newStatus == null) {
            Log.error(TAG, "newStatus is null");
            return false;
        }

        // Memory and preferences are updated together, so a new AudioStatusModel, which reads
        // preferences in loadStatus, starts from the toggled state.
        statusMap.put(statusGroup.get(), newStatus);
        PreferencesUtil.writeIxdeZoAudioStatus(statusGroup.get(), newStatus.toString());

        Log.debug(TAG, "changed new status = " + newStatus);
        return true;
    }

    /**
     * get mic path
     * @return path
     */
    public final Optional<String> getAudioPath() {
        // For an unknown mode the key is empty, and orElse(null) makes HashMap look up a null key,
        // which returns null here. The result is then an empty Optional plus a warning.
        Pair<String, String> pair = (Pair<String, String>) audioConfigMap.get(getStatusKey(modeName).orElse(null));
        Optional<String> result = Optional.empty();
        if (pair != null && pair.first instanceof String) {
            result = Optional.of(pair.first);
        } else {
            Log.warn(TAG, "error path " + pair);
        }
        return result;
    }

    public final int getAnnounceResId() {
        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) announceToastMap.get(getStatusKey(modeName).orElse(null));
        // Returns 0 instead of a resource id when no pair is found.
        int result = 0;
        if (pair != null && pair.first instanceof Integer) {
            result = pair.first;
        } else {
            Log.warn(TAG, "error announce " + pair);
        }
        return result;
    }

    /**
     * Uses the same lookup as getAudioPath but reads the second element; e.g. DUAL_BACK with CLOSE
     * gives "DUAL_VIDEO_DIR=long_shot".
     */
    public final Optional<String> getAudioType() {
        Pair<String, String> pair = (Pair<String, String>) audioConfigMap.get(getStatusKey(modeName).orElse(null));
        Optional<String> result = Optional.empty();
        if (pair != null && pair.second instanceof String) {
            result = Optional.of(pair.second);
        } else {
            Log.warn(TAG, "error audio type " + pair);
        }
        return result;
    }

    public final int getToastResId() {
        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) announceToastMap.get(getStatusKey(modeName).orElse(null));
        int result = 0;
        if (pair != null && pair.second instanceof Integer) {
            result = pair.second;
        } else {
            Log.warn(TAG, "error toast " + pair);
        }
        return result;
    }

    /**
     * The name is not checked here; an unmapped name only shows up later as empty results, 0 ids
     * or a false toggle.
     */
    public final void setModeName(String modeName) {
        this.modeName = modeName;
    }
}
