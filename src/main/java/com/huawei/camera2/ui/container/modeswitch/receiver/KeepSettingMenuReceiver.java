/*
 * Tracks whether the camera was left to enter a privacy gallery rather than by a Home key press.
 * initial() registers two platform callbacks: a user-action callback sets a privacy flag, and a
 * lifecycle callback manages a broadcast receiver. On pause that receiver is registered for
 * ACTION_CLOSE_SYSTEM_DIALOGS, and its callback sets the home-key flag. On resume the receiver is
 * removed and the privacy flag cleared, and onDestroy drops both callbacks. isEnterPrivacy()
 * combines the two flags and consumes the home-key flag.
 */
package com.huawei.camera2.ui.container.modeswitch.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.HomeKeyBroadcastReceiver;
import com.huawei.camera2.utils.Log;

public class KeepSettingMenuReceiver {
    private static final String TAG = "KeepSettingMenuReceiver";
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private Context mContext;
    private PlatformService mPlatformService;
    private boolean mIsHomeKeyDown = false;
    private boolean hasEnterPrivacy = false;
    private boolean hasInitialized = false;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;
    private UserActionService.ActionCallback enterPrivacyListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object object) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY && "ACTION_ENTER_PRIVACY".equals(object)) {
                // Set only when the gallery action carries the "ACTION_ENTER_PRIVACY" payload;
                // other gallery entries leave the flag unchanged.
                hasEnterPrivacy = true;
            }
        }
    };
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // Home-key tracking matters only while the activity is paused, and resetting the
            // privacy flag here stops a previous pause from leaking into the next one.
            unRegisterReceiver();
            hasEnterPrivacy = false;
        }

        @Override
        public void onPause() {
            // Registering on pause means a system-dialog-close broadcast received while the camera
            // is away sets mIsHomeKeyDown through the receiver's callback.
            initReceiver();
        }

        @Override
        public void onDestroy() {
            // The guard runs teardown once and only after initial(); clearing hasInitialized lets
            // a later initial() register the callbacks again.
            if (hasInitialized) {
                activityLifeCycleService.removeCallback(lifeCycleListener);
                userActionService.removeActionCallback(enterPrivacyListener);
                hasInitialized = false;
                unRegisterReceiver();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    public KeepSettingMenuReceiver(Context context, PlatformService platformService) {
        this.mPlatformService = platformService;
        this.mContext = context;
    }

    public boolean isEnterPrivacy() {
        // Privacy counts only if no Home press was seen: entered privacy and then pressed Home
        // gives true && !true = false. The home-key flag is reset on every read, so only a new
        // press can veto the next call.
        boolean isEnterPrivacyResult = hasEnterPrivacy && !mIsHomeKeyDown;
        mIsHomeKeyDown = false;
        return isEnterPrivacyResult;
    }

    public void initial() {
        // Repeated calls do nothing until onDestroy resets hasInitialized, so neither callback is
        // added twice.
        if (!hasInitialized) {
            userActionService = mPlatformService.getService(UserActionService.class);
            userActionService.addActionCallback(enterPrivacyListener);

            activityLifeCycleService = mPlatformService.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(lifeCycleListener);
            hasInitialized = true;
        }
    }

    private void unRegisterReceiver() {
        // The null check pairs each unregister with an earlier register, since Android throws
        // IllegalArgumentException for a receiver that is not registered.
        if (null != mHomeKeyBroadcastReceiver) {
            mContext.unregisterReceiver(mHomeKeyBroadcastReceiver);
            mHomeKeyBroadcastReceiver = null;
            Log.d(TAG, "unRegisterReceiver");
        }
    }

    private void initReceiver() {
        // Skipping when a receiver already exists avoids registering a second one over consecutive
        // pauses.
        if (null == mHomeKeyBroadcastReceiver) {
            mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver(s -> mIsHomeKeyDown = true);

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
            Log.d(TAG, "initReceiver");
        }
    }
}
