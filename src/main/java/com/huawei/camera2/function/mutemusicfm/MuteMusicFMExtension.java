/*
 * Mutes music and FM volume while the camera asks for it, then restores the saved levels. init
 * registers three callbacks, for user actions, mode switches and the activity life cycle, and
 * destroy removes them. A start action saves the music and FM levels, sets both to zero and sets
 * hasMute. A stop action restores the saved levels unless a mode switch set keepMute. onPause
 * restores whenever hasMute is set, regardless of keepMute, and clears both flags.
 */
package com.huawei.camera2.function.mutemusicfm;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import android.content.Context;

public class MuteMusicFMExtension extends FunctionBase {
    private static final String TAG = ("OSGI_NCAM_" + MuteMusicFMExtension.class.getSimpleName());
    private ActivityLifeCycleService activityLifeCycleService;
    /**
     * True while the saved levels are replaced by zero. It stops a second start from saving again,
     * which would record 0 as the level to restore, and stops a restore without a prior save.
     */
    private boolean hasMute = false;
    /**
     * Makes the next stop action skip restoring. Every stop action and every onPause clears it, so
     * it covers at most one stop.
     */
    private boolean keepMute = false;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        public void onResume() {
        }

        public void onPause() {
            Log.d(MuteMusicFMExtension.TAG, "onPause mute music fm stop. hasMute = " + MuteMusicFMExtension.this.hasMute);
            // Ignores keepMute, so leaving the activity always puts back the saved levels if they
            // were muted.
            if (MuteMusicFMExtension.this.hasMute) {
                MuteMusicFMExtension.this.resumeMusicAndFMVolume();
                MuteMusicFMExtension.this.hasMute = false;
            }
            MuteMusicFMExtension.this.keepMute = false;
        }

        public void onDestroy() {
        }

        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };
    /**
     * Holds the level captured from channel 10; -1 means it could not be read, and
     * resumeMusicAndFMVolume then leaves that channel alone.
     */
    private int mFMVolume;
    private int mMusicVolume;
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        public void onSwitchModeBegin(String currentMode, String currentModeGroup, String nextMode, String nextModeGroup) {
            // Example: with hasMute true and nextMode BurstMode, keepMute becomes true; with any
            // other next mode, or when not muted, it becomes false.
            MuteMusicFMExtension.this.keepMute = "com.huawei.camera2.mode.burst.BurstMode".equals(nextMode) && MuteMusicFMExtension.this.hasMute;
            Log.d(MuteMusicFMExtension.TAG, "switch mode begin keepMute = " + MuteMusicFMExtension.this.keepMute);
            // When the current and next modes are equal, keepMute is forced true even if nothing
            // is muted. The log treats this as a possible screen wake.
            if (currentMode != null && currentMode.equals(nextMode)) {
                Log.d(MuteMusicFMExtension.TAG, "may be light screen currentMode = " + currentMode);
                MuteMusicFMExtension.this.keepMute = true;
            }
        }

        public void onSwitchModeEnd() {
        }
    };
    private ModeSwitchService modeSwitchService;
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        public void onAction(UserActionService.UserAction action, Object object) {
            switch (action) {
                case ACTION_MUTE_MUSIC_AND_FM_START:
                    Log.d(MuteMusicFMExtension.TAG, "mute music fm start.");
                    // A repeated start while already muted saves nothing, keeping the original
                    // non-zero levels for restore.
                    if (!MuteMusicFMExtension.this.hasMute) {
                        MuteMusicFMExtension.this.startMutAndFMVolume();
                    }
                    MuteMusicFMExtension.this.hasMute = true;
                    return;
                case ACTION_MUTE_MUSIC_AND_FM_STOP:
                    Log.d(MuteMusicFMExtension.TAG, "mute music fm stop. keepMute = " + MuteMusicFMExtension.this.keepMute + " , hasMute = " + MuteMusicFMExtension.this.hasMute);
                    // Example: with keepMute and hasMute both true, volumes stay at zero and
                    // hasMute stays true. Only keepMute is cleared, so the following stop does
                    // restore.
                    if (!MuteMusicFMExtension.this.keepMute && MuteMusicFMExtension.this.hasMute) {
                        MuteMusicFMExtension.this.resumeMusicAndFMVolume();
                        MuteMusicFMExtension.this.hasMute = false;
                    }
                    MuteMusicFMExtension.this.keepMute = false;
                    return;
                default:
                    return;
            }
        }
    };
    private UserActionService userActionService;

    public MuteMusicFMExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Both levels are read before muting, so the restore values are the pre-mute ones and not
     * zero.
     */
    private void startMutAndFMVolume() {
        this.mMusicVolume = AppUtil.getVolumeFromChannel(3);
        saveFMVolume();
        muteMusicAndFMVolume();
    }

    public void init(CameraEnvironment environment) {
        Log.d(TAG, "init");
        super.init(environment);
        // With no platform service, no callbacks are added and the extension never mutes. Each
        // service is checked on its own, so any missing one only drops its callback.
        if (this.platformService != null) {
            this.userActionService = this.platformService.getService(UserActionService.class);
            if (this.userActionService != null) {
                Log.d(TAG, "add mute music fm action callback in init.");
                this.userActionService.addActionCallback(this.userActionCallback);
            }
            this.modeSwitchService = this.platformService.getService(ModeSwitchService.class);
            if (this.modeSwitchService != null) {
                Log.d(TAG, "add mode switch callback in init.");
                this.modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
            }
            this.activityLifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
            if (this.activityLifeCycleService != null) {
                Log.d(TAG, "add life cycle callback in init.");
                this.activityLifeCycleService.addCallback(this.lifeCycleCallback);
            }
        }
    }

    public void attach(Mode mode) {
        Log.d(TAG, "attach");
        super.attach(mode);
    }

    /**
     * Only removes callbacks and does not restore volumes; restoring happens only through a stop
     * action or onPause.
     */
    public void destroy() {
        super.destroy();
        if (this.userActionService != null) {
            this.userActionService.removeActionCallback(this.userActionCallback);
        }
        if (this.modeSwitchService != null) {
            this.modeSwitchService.removeModeSwitchCallback(this.modeSwitchCallback);
        }
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.removeCallback(this.lifeCycleCallback);
        }
    }

    private void saveFMVolume() {
        try {
            this.mFMVolume = AppUtil.getVolumeFromChannel(10);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no FM style");
            this.mFMVolume = -1;
        }
    }

    private void muteMusicAndFMVolume() {
        // Only the channel 10 calls catch IllegalArgumentException; this channel 3 call is not
        // wrapped.
        AppUtil.setVolumeToChannel(0, 3);
        setFMVolume(0);
    }

    private void resumeMusicAndFMVolume() {
        AppUtil.setVolumeToChannel(this.mMusicVolume, 3);
        // Channel 10 is skipped when its level was never read, so -1 is never written back as a
        // volume.
        if (this.mFMVolume != -1) {
            setFMVolume(this.mFMVolume);
        }
    }

    private void setFMVolume(int volume) {
        try {
            AppUtil.setVolumeToChannel(volume, 10);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no FM style");
        }
    }
}
