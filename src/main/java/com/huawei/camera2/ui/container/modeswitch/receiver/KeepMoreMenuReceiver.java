/*
 * Tracks whether the camera was left for the gallery and returned to without the user pressing the
 * home or recent-apps key. initial registers two callbacks: a user action callback that marks
 * gallery entry, and a lifecycle callback. While the activity is paused, the lifecycle callback
 * keeps a broadcast receiver registered for close-system-dialogs intents to record home and
 * recent-apps presses, and it removes that receiver on resume. isGalleryInOut reads the three
 * flags and then clears them. onDestroy removes every registration so that initial can run again.
 */
package com.huawei.camera2.ui.container.modeswitch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.Log;

/**
 * GalleryInOutReceiver user action receiver from gallery for mode switcher and more menu animates
 */
public class KeepMoreMenuReceiver {
    private static final String TAG = "GalleryInOutReceiver";
    private PlatformService mPlatformService;
    private Context mContext;
    private boolean hasEnterGallery;
    private boolean hasInitialized = false;
    private boolean mIsHomeKeyDown;
    private boolean mIsRecentKeyDown;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;

    /**
     * GalleryInOutReceiver
     *
     * @param context        context
     * @param platformService platform service
     */
    public KeepMoreMenuReceiver(Context context, PlatformService platformService) {
        mPlatformService = platformService;
        mContext = context;
    }

    /**
     * An entry whose data equals "ACTION_ENTER_PRIVACY" is not counted. Any other data, null
     * included, sets the flag.
     */
    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback(){
        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY && !"ACTION_ENTER_PRIVACY".equals(data)) {
                hasEnterGallery = true;
            }
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            unRegisterReceiver();
        }


        @Override
        public void onPause() {
            initReceiver();
        }

        @Override
        public void onDestroy() {
            // This guard means a destroy that comes before initial, or a second destroy, never
            // touches the service fields, which stay null until initial runs. Clearing
            // hasInitialized lets a later initial register again.
            if(hasInitialized) {
                activityLifeCycleService.removeCallback(lifeCycleListener);
                userActionService.removeActionCallback(enterGalleryListener);
                hasInitialized = false;
                unRegisterReceiver();
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            //Nothing
        }
    };

    class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        private static final String SYSTEM_REASON = "reason";
        private static final String SYSTEM_HOME_KEY = "homekey";
        private static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The reason extra tells a home press from a recent-apps press. Any other reason,
                // or a missing extra, leaves both flags unchanged.
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    mIsHomeKeyDown = true;
                    Log.d(TAG, "onReceive: mIsHomeKeyDown");
                } else if (SYSTEM_RECENT_APPS.equals(reason)) {
                    mIsRecentKeyDown = true;
                    Log.d(TAG, "onReceive: mIsRecentKeyDown");
                }
            }
        }
    }

    /**
     *  in: gallery to camera<p>
     *  out: camera to gallery
     */
    public boolean isGalleryInOut() {
        // Example: the gallery is entered and then home is pressed, so the result is true &&
        // false, which is false. All flags are cleared after the read, so a second call returns
        // false until new events arrive.
        boolean rst = hasEnterGallery && !mIsHomeKeyDown && !mIsRecentKeyDown;
        hasEnterGallery = false;
        mIsRecentKeyDown = false;
        mIsHomeKeyDown = false;
        return rst;
    }

    /**
     * initialize
     */
    public void initial() {
        // This runs once until onDestroy resets hasInitialized, so repeated calls never add
        // duplicate callbacks.
        if(!hasInitialized) {
            userActionService = mPlatformService.getService(UserActionService.class);
            userActionService.addActionCallback(enterGalleryListener);
            activityLifeCycleService = mPlatformService.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(lifeCycleListener);
            hasInitialized = true;
        }
    }

    private void unRegisterReceiver() {
        // The null check prevents unregistering a receiver that was never registered, which
        // Android rejects with IllegalArgumentException. onResume calls this method even when no
        // pause has registered a receiver.
        if (null != mHomeKeyBroadcastReceiver) {
            mContext.unregisterReceiver(mHomeKeyBroadcastReceiver);
            mHomeKeyBroadcastReceiver = null;
            Log.d(TAG, "unRegisterReceiver");
        }
    }

    private void initReceiver() {
        // The null check keeps a single registration across repeated pauses.
        if (null == mHomeKeyBroadcastReceiver) {
            mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
            IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            mContext.registerReceiver(mHomeKeyBroadcastReceiver, homeKeyFilter);
            Log.d(TAG, "initReceiver");
        }
    }

    /**
     * This sets the same flag as a gallery entry, so a later isGalleryInOut counts a trip to
     * download the same way as a gallery trip.
     */
    public void onEnterDownload() {
        hasEnterGallery = true;
    }
}
