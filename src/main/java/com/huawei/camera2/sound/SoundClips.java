/*
 * Serves as the static entry point for camera sounds. It lazily creates an enforced player, a
 * normal player and a burst player, and routes play requests either directly to a player or
 * through HandlerThreadUtil.SINGLE_THREAD_EXECUTOR. Two mute sources, system volume and the
 * setting, are combined and pushed as one flag to all three player classes. It also maps actions
 * to raw resource ids through a fixed table and to optional .ogg files under the config policy
 * directories, which are cached on first lookup. It decides whether sound should be muted from a
 * preference and the ringer mode, and switches recorded audio on or off for video capture flows.
 */
package com.huawei.camera2.sound;

import app.belmetra.CameraLogHelper;

import android.content.Context;
import android.media.AudioManager;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.core.content.res.PlaySoundTask;
import androidx.fragment.app.IntLog;

import audiofeedback.SoundRunnable;

import com.huawei.camera.controller.hm.IntArgActionRunnable;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.io.File;

import unnamed.PathJoiner;

public final class SoundClips {
    /**
     * Boxed keys for actions 13 and 14 in RES_ID_MAPS.
     */
    public static final Integer ACTION_13 = Integer.valueOf(13);
    public static final Integer ACTION_14 = Integer.valueOf(14);
    /**
     * Action to raw resource id for actions 0 to 15; an unmapped action makes getResId throw
     * NullPointerException when unboxing.
     */
    private static final ArrayMap<Integer, Integer> RES_ID_MAPS;
    /**
     * Filled with keys 0, 10 and 11 all at once on the first getSoundPath call that finds config
     * directories.
     */
    private static final ArrayMap<Integer, String> SOUND_PATHS;
    private static final String TAG = SoundClips.class.getSimpleName();
    /**
     * The enforced and normal players are created in initPlayers or, failing that, on their first
     * play.
     */
    private static SoundClipsUtil.Player enforcedPlayer;
    /**
     * isSoundOff comes from the setting and isVolumeOff from the system; updateMuteState ORs them.
     */
    private static boolean isSoundOff = false;
    private static boolean isVolumeOff = false;
    private static SoundClipsUtil.Player normalPlayer;
    /**
     * Non-null only while burst sound is enabled.
     */
    private static SoundClipsBurst.BurstPlayer soundBrustPlayer;

    static {
        new ArrayMap<>();
        RES_ID_MAPS = new ArrayMap<>(16);
        SOUND_PATHS = new ArrayMap<>(3);
        RES_ID_MAPS.put(Integer.valueOf(0), Integer.valueOf(2131820547));
        RES_ID_MAPS.put(Integer.valueOf(1), Integer.valueOf(2131820570));
        RES_ID_MAPS.put(Integer.valueOf(2), Integer.valueOf(2131820558));
        RES_ID_MAPS.put(Integer.valueOf(3), Integer.valueOf(2131820561));
        RES_ID_MAPS.put(Integer.valueOf(4), Integer.valueOf(2131820560));
        RES_ID_MAPS.put(Integer.valueOf(5), Integer.valueOf(2131820548));
        RES_ID_MAPS.put(Integer.valueOf(6), Integer.valueOf(2131820557));
        RES_ID_MAPS.put(Integer.valueOf(7), Integer.valueOf(2131820569));
        RES_ID_MAPS.put(Integer.valueOf(8), Integer.valueOf(2131820571));
        RES_ID_MAPS.put(Integer.valueOf(9), Integer.valueOf(2131820559));
        RES_ID_MAPS.put(Integer.valueOf(10), Integer.valueOf(2131820545));
        RES_ID_MAPS.put(Integer.valueOf(11), Integer.valueOf(2131820544));
        RES_ID_MAPS.put(Integer.valueOf(12), Integer.valueOf(2131820561));
        RES_ID_MAPS.put(ACTION_13, Integer.valueOf(2131820556));
        RES_ID_MAPS.put(ACTION_14, Integer.valueOf(2131820572));
        RES_ID_MAPS.put(Integer.valueOf(15), Integer.valueOf(2131820546));
    }

    private SoundClips() {
    }

    /**
     * Safe to call repeatedly; each player is built only if absent. The normal player keeps the
     * application context, while the enforced player gets the context as passed.
     */
    public static void initPlayers(Context context) {
        if (enforcedPlayer == null) {
            Log period = Log.begin(TAG, "SoundClipsEnforced.getPlayer");
            enforcedPlayer = new DualDeviceSurfaceController.EnforcedPlayer(context);
            period.end();
        }
        if (normalPlayer == null) {
            Log period2 = Log.begin(TAG, "SoundClipsNormal.getPlayer");
            normalPlayer = new NormalSoundMute.NormalPlayer(context.getApplicationContext());
            period2.end();
        }
    }

    public static void playNormalSound(int action, Context context) {
        IntLog.debugInt("playNormalSound, action: ", action, TAG);
        if (normalPlayer == null) {
            normalPlayer = new NormalSoundMute.NormalPlayer(context.getApplicationContext());
        }
        normalPlayer.play(action);
    }

    /**
     * Goes to the enforced player on the caller's thread, without the executor.
     */
    public static void playSound(int action, Context context) {
        playEnforcedSound(action, context);
    }

    /**
     * Disabling releases the existing burst player and then queues action 10 through
     * playSoundDefault; when no burst player exists, nothing plays.
     */
    public static void setBurstSoundEnabled(Context context, boolean isOn) {
        CameraLogHelper.logDebugWithFlag("playBrustSound, isOn: ", isOn, TAG);
        if (isOn) {
            soundBrustPlayer = new SoundClipsBurst.BurstPlayerImpl(context);
            return;
        }
        SoundClipsBurst.BurstPlayer burstPlayer = soundBrustPlayer;
        if (burstPlayer != null) {
            ((SoundClipsBurst.BurstPlayerImpl) burstPlayer).release();
            soundBrustPlayer = null;
            playSoundDefault(10, context);
        }
    }

    private static void playEnforcedSound(int action, Context context) {
        Log period = Log.begin(TAG, "playSound, action: " + action);
        if (enforcedPlayer == null) {
            enforcedPlayer = new DualDeviceSurfaceController.EnforcedPlayer(context);
        }
        enforcedPlayer.play(action);
        period.end();
    }

    /**
     * On a cache miss, scans the config directories from last to first, stops at the first one
     * holding any of the three files, then caches all three keys, with an empty string for a
     * missing file. Example: action 5 is never cached, so every call rescans and returns an empty
     * string.
     */
    public static String getSoundPath(int action) {
        if (!SOUND_PATHS.containsKey(Integer.valueOf(action))) {
            String[] cfgFileList = Util.getHwCfgPolicyDir(0);
            String tag = TAG;
            // Returns without caching, so the next call tries again.
            if (cfgFileList == null || cfgFileList.length == 0) {
                Log.error(tag, "cfgFileList is null");
                return "";
            }
            File file = null;
            File file2 = null;
            File file3 = null;
            for (int i = cfgFileList.length - 1; i >= 0; i--) {
                file = new File(PathJoiner.join(new StringBuilder(), cfgFileList[i], "/camera/sounds/camera_click.ogg"));
                file2 = new File(PathJoiner.join(new StringBuilder(), cfgFileList[i], "/camera/sounds/camera_click_continuos_up.ogg"));
                file3 = new File(PathJoiner.join(new StringBuilder(), cfgFileList[i], "/camera/sounds/camera_click_continuos_down.ogg"));
                // A directory holding only one of the files wins; the other two files are not
                // looked for in other directories.
                if (file.exists() || file2.exists() || file3.exists()) {
                    break;
                }
            }
            // If no directory matched, the File variables point into cfgFileList[0], the last one
            // the loop examined.
            if (file.exists()) {
                SOUND_PATHS.put(Integer.valueOf(0), file.getPath());
            } else {
                SOUND_PATHS.put(Integer.valueOf(0), "");
                Log.error(tag, " SOUND_RES_CAMERA_CLICK not exist");
            }
            if (file2.exists()) {
                SOUND_PATHS.put(Integer.valueOf(10), file2.getPath());
            } else {
                SOUND_PATHS.put(Integer.valueOf(10), "");
                Log.error(tag, " SOUND_RES_CLICK_CONTINUOS_UP not exist");
            }
            if (file3.exists()) {
                SOUND_PATHS.put(Integer.valueOf(11), file3.getPath());
            } else {
                SOUND_PATHS.put(Integer.valueOf(11), "");
                Log.error(tag, " SOUND_RES_CLICK_CONTINUOS_DOWN not exist");
            }
            return SOUND_PATHS.getOrDefault(Integer.valueOf(action), "");
        }
        return SOUND_PATHS.get(Integer.valueOf(action));
    }

    public static int getResId(int action) {
        return RES_ID_MAPS.get(Integer.valueOf(action)).intValue();
    }

    private static void updateMuteState() {
        // Example: system volume on and setting off gives true, and all three player classes are
        // muted.
        boolean forceMute = isVolumeOff || isSoundOff;
        Log.debug(TAG, "mute=" + forceMute);
        DualDeviceSurfaceController.setMute(forceMute);
        SoundClipsBurst.setMute(forceMute);
        NormalSoundMute.setMute(forceMute);
    }

    /**
     * Only the submission is synchronized; SoundRunnable runs later on the same executor as
     * playSoundAsync.
     */
    public static synchronized void setMuteAsync(PluginContext context, boolean isMute) {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new SoundRunnable(isMute, context));
    }

    public static synchronized void playSoundAsync(int action, Context context) {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new PlaySoundTask(action, context));
    }

    public static synchronized void playSoundDefault(int action, Context context) {
        playSoundWithOptions(context, action, false);
    }

    /**
     * When isMute is true, the enforced player plays synchronously on the caller's thread;
     * otherwise IntArgActionRunnable is queued with the action and 1.
     */
    public static synchronized void playSoundWithOptions(Context context, int action, boolean isMute) {
        if (isMute) {
            playEnforcedSound(action, context);
        } else {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new IntArgActionRunnable(action, 1, context));
        }
    }

    /**
     * Only a VideoFlow capture flow is changed; any other flow is left as it is without a warning.
     */
    public static void setCarRecordingAudio(@NonNull FunctionEnvironmentInterface environment, boolean isNeedAudio) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setCarRecordingMute, isNeedAudio: ");
        stringBuilder.append(isNeedAudio);
        Log.debug(TAG, stringBuilder.toString());
        Mode.CaptureFlow captureFlow = environment.getMode().getCaptureFlow();
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).setNeedAudio(isNeedAudio);
        }
    }

    /**
     * The setting half of the combined mute; the new value reaches the players at once through
     * updateMuteState.
     */
    public static void setSettingMute(boolean isSettingOff) {
        CameraLogHelper.logDebugWithFlag("setSettingMute, mute: ", isSettingOff, TAG);
        isSoundOff = isSettingOff;
        updateMuteState();
    }

    /**
     * Sets the mute that the camera decides for its own sounds (the parameter code folds the
     * system's and the entry's mute into it), as the setting's mute.
     *
     * @param isMute true to mute
     */
    public static void setMute(boolean isMute) {
        setSettingMute(isMute);
    }

    /**
     * The system-volume half of the combined mute.
     */
    public static void setSysMute(boolean isSysOff) {
        CameraLogHelper.logDebugWithFlag("setSysMute, mute: ", isSysOff, TAG);
        isVolumeOff = isSysOff;
        updateMuteState();
    }

    /**
     * Checks in order: unsupported means false even if the preference is on; a preference of "on"
     * means true whatever the ringer mode; otherwise ringer mode 0 or 1
     * (AudioManager.RINGER_MODE_SILENT or RINGER_MODE_VIBRATE) means true, and normal mode means
     * false.
     */
    public static boolean shouldMute(Context context) {
        boolean isMute = false;
        if (!CustomConfigurationUtil.isMuteSupported(context)) {
            return false;
        }
        // The preference reads as "off" when unset, so an absent value falls through to the ringer
        // check.
        if ("on".equalsIgnoreCase(PreferencesUtil.readString("persist_forever", "mute_extension", 3, 55, "off"))) {
            return true;
        }
        if (context == null) {
            Log.warn(TAG, "shouldMute context == null");
            return false;
        }
        Object service = context.getSystemService("audio");
        if (service instanceof AudioManager) {
            int ringerMode = ((AudioManager) service).getRingerMode();
            if (ringerMode == 0 || ringerMode == 1) {
                isMute = true;
            }
        }
        return isMute;
    }
}
