/*
 * Mirrors the system ringer mode into SoundClips' system mute state. A broadcast receiver handles
 * RINGER_MODE_CHANGED. startListening and stopListening register it on the stored activity, and
 * receiverRegistered prevents double registration or unregistration. applyRingerMode runs the same
 * receiver code at once, and setMuteUpdatesPaused makes it ignore updates. attachActivity must
 * come first, because every other path uses the stored activity. attachActivity and
 * refreshMuteState post tasks to a single-thread executor unless mute ignores volume.
 */
package mute;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.internal.InternalDispatchTask;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class RingerModeMonitor {
    private Activity activity;
    private boolean muteUpdatesPaused = false;
    private final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Pausing or lack of mute support leaves the system mute unchanged. The intent is
            // never read, so applyRingerMode can pass null.
            if (RingerModeMonitor.this.muteUpdatesPaused || !CustomConfigurationUtil.isMuteSupported(context)) {
                return;
            }
            // If the audio service is not an AudioManager, nothing changes.
            Object systemService = RingerModeMonitor.this.activity.getSystemService("audio");
            if (systemService instanceof AudioManager) {
                int ringerMode = ((AudioManager) systemService).getRingerMode();
                // AudioManager uses 0 for silent and 1 for vibrate, so both mute, while normal
                // mode (2) unmutes.
                boolean mute = ringerMode == 0 || ringerMode == 1;
                SoundClips.setSysMute(mute);
            }
        }
    };
    private boolean receiverRegistered = false;
    private final IntentFilter ringerModeFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");

    public static void stopListening(RingerModeMonitor ringerModeMonitor) {
        // Does nothing unless the receiver is registered, so calling it twice is harmless.
        if (ringerModeMonitor.receiverRegistered) {
            ActivityUtil.unregisterReceiver(ringerModeMonitor.activity, ringerModeMonitor.ringerModeReceiver);
            ringerModeMonitor.receiverRegistered = false;
        }
    }

    /**
     * Applies the current ringer mode to the system mute state, as a ringer mode broadcast does.
     */
    public static void applyRingerMode(RingerModeMonitor ringerModeMonitor) {
        ringerModeMonitor.ringerModeReceiver.onReceive(ringerModeMonitor.activity, null);
    }

    public static void startListening(RingerModeMonitor ringerModeMonitor) {
        // Returns early when already registered, so repeated calls register the receiver only
        // once.
        if (ringerModeMonitor.receiverRegistered) {
            return;
        }
        ActivityUtil.registerReceiver(ringerModeMonitor.activity, ringerModeMonitor.ringerModeReceiver, ringerModeMonitor.ringerModeFilter);
        ringerModeMonitor.receiverRegistered = true;
    }

    public final void attachActivity(Activity activity) {
        this.activity = activity;
        if (CustomConfigurationUtil.isMuteIgnoreVolume(activity)) {
            return;
        }
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new UiDispatchTask(this, 3));
    }

    public final void refreshMuteState() {
        if (CustomConfigurationUtil.isMuteIgnoreVolume(this.activity)) {
            return;
        }
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new InternalDispatchTask(this, 5));
    }

    public final void setMuteUpdatesPaused(boolean paused) {
        this.muteUpdatesPaused = paused;
    }
}
