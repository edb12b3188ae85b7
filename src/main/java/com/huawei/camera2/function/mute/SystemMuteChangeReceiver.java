/*
 * Mirrors the system ringer mode into SoundUtil's system-mute flag. initialize registers a
 * broadcast receiver for ringer mode changes against the activity, release unregisters it, and
 * setRingerModeChange can suppress handling in between. isBroadcastRegistered keeps registration
 * and unregistration paired. When the configuration says mute ignores volume, neither step
 * happens.
 */
package com.huawei.camera2.function.mute;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class SystemMuteChangeReceiver {
    private Activity activity;
    private boolean isBroadcastRegistered = false;
    /**
     * While true, ringer broadcasts are dropped rather than queued, so changes made in that window
     * are not applied afterwards.
     */
    private boolean isRingerModeChangeIgnored = false;
    private BroadcastReceiver systemMuteReceiver = new BroadcastReceiver()
    {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (SystemMuteChangeReceiver.this.isRingerModeChangeIgnored) {
                return;
            }
            if (!CustomConfigurationUtil.isMuteSupported(context)) {
                return;
            }
            // The audio service is fetched from the stored activity, not the broadcast context, so
            // initialize must have set the activity first.
            Object systemService = SystemMuteChangeReceiver.this.activity.getSystemService("audio");
            if (!(systemService instanceof AudioManager)) {
                return;
            }
            int ringerMode = ((AudioManager) systemService).getRingerMode();
            // Ringer modes 0 and 1 are Android's silent and vibrate modes, both treated as system
            // mute; normal mode (2) clears the flag.
            SystemMuteChangeReceiver.this.updateSystemMute(ringerMode == 0 || ringerMode == 1);
        }
    };
    private IntentFilter systemMuteFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");

    private void updateSystemMute(boolean isSysMute) {
        SoundUtil.setSysMute(isSysMute);
    }

    public void initialize(Activity activity) {
        this.activity = activity;
        if (CustomConfigurationUtil.isMuteIgnoreVolume(activity)) {
            return;
        }
        // Repeated initialize calls register the receiver only once.
        if (!this.isBroadcastRegistered) {
            ActivityUtil.registerReceiver(this.activity, this.systemMuteReceiver, this.systemMuteFilter);
            this.isBroadcastRegistered = true;
        }
    }

    public void release() {
        // release relies on the activity stored by initialize, so initialize has to run before it.
        if (CustomConfigurationUtil.isMuteIgnoreVolume(this.activity)) {
            return;
        }
        // Unregisters only if registered, so calling release twice, or without a prior
        // registration, does nothing.
        if (this.isBroadcastRegistered) {
            ActivityUtil.unregisterReceiver(this.activity, this.systemMuteReceiver);
            this.isBroadcastRegistered = false;
        }
    }

    public void setRingerModeChange(boolean ingore) {
        this.isRingerModeChangeIgnored = ingore;
    }
}
