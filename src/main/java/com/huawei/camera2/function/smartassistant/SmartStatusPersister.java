/*
 * Tracks whether the user went into the gallery from the camera and came back without pressing the
 * home or recent-apps key. init registers two callbacks: a user-action callback that sets a flag
 * when the gallery is entered, and a lifecycle callback that registers a broadcast receiver on
 * pause and unregisters it on resume. While registered, the receiver sets key flags from
 * close-system-dialogs broadcasts. acquireIsOutOfGallery combines these flags with a non-empty
 * status list, and acquireIsOutOfGalleryAndRestore also resets the flags. init and destroy are
 * each guarded by hasInitialized, so repeated calls to either do nothing.
 */
package com.huawei.camera2.function.smartassistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;

import java.util.ArrayList;
import java.util.List;

public class SmartStatusPersister {
    private static final String TAG = "OSGI_NCAM_" + SmartStatusPersister.class.getSimpleName();

    private boolean hasEnterGallery = false;
    private boolean hasInitialized = false;
    private Context context;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;
    private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
    private boolean mIsHomeKeyDown;
    private boolean mIsRecentKeyDown;

    /**
     * Only the first call after construction or after destroy registers anything; later calls keep
     * the first context and services. The services are used without a null check.
     */
    public void init(Context context, PlatformService platformService) {
        if (!hasInitialized) {
            this.context = context;
            userActionService = platformService.getService(UserActionService.class);
            userActionService.addActionCallback(enterGalleryListener);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(lifeCycleListener);
            hasInitialized = true;
        }
    }

    /**
     * The result is read before the three flags are cleared, so each gallery round trip is
     * reported once. The status list is not touched here; clearAllStatus empties it.
     */
    public boolean acquireIsOutOfGalleryAndRestore() {
        boolean isGalleryInOut = acquireIsOutOfGallery();
        hasEnterGallery = false;
        mIsRecentKeyDown = false;
        mIsHomeKeyDown = false;
        Log.d(TAG,"acquireIsOutOfGalleryAndRestore");
        return isGalleryInOut;
    }

    public boolean acquireIsOutOfGallery() {
        // Example: the gallery was entered and one status was added, but the recent-apps key was
        // pressed while the camera was paused, so the result is false.
        boolean isOutOfGallery = hasEnterGallery && !mIsHomeKeyDown && !mIsRecentKeyDown && !mStatusList.isEmpty();
        Log.d(TAG,"acquireIsOutOfGallery isOutOfGallery = " + isOutOfGallery + " hasEnterGallery " +
            hasEnterGallery + " mIsHomeKeyDown " + mIsHomeKeyDown + " mIsRecentKeyDown " + mIsRecentKeyDown);
        return isOutOfGallery;
    }

    /**
     * Statuses are appended in call order and duplicates are kept. getAllStatus hands out this
     * same list object, so a caller's changes show up in acquireIsOutOfGallery.
     */
    private List<Integer> mStatusList = new ArrayList<>();

    public void addStatusToList(int status){
        mStatusList.add(status);
    }

    public void clearAllStatus() {
        mStatusList.clear();
    }

    public List<Integer> getAllStatus() {
        return mStatusList;
    }

    /**
     * Also drops the receiver in case the camera is destroyed while paused, between onPause and
     * onResume.
     */
    public void destroy() {
        if (hasInitialized) {
            userActionService.removeActionCallback(enterGalleryListener);
            activityLifeCycleService.removeCallback(lifeCycleListener);
            hasInitialized = false;
            unRegisterReceiver();
        }
    }

    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                hasEnterGallery = true;
            }
        }
    };

    /**
     * The receiver is live only from onPause to onResume, so only key presses made while the
     * camera is in the background set the key flags.
     */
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
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };

    /**
     * The null check makes repeated calls harmless, and clearing the field lets initReceiver
     * register a fresh receiver later.
     */
    private void unRegisterReceiver() {
        if (mHomeKeyBroadcastReceiver != null) {
            context.unregisterReceiver(mHomeKeyBroadcastReceiver);
            mHomeKeyBroadcastReceiver = null;
            Log.d(TAG, "unRegisterReceiver");
        }
    }

    /**
     * The null check stops a second onPause from registering a second receiver.
     */
    private void initReceiver() {
        if (mHomeKeyBroadcastReceiver == null) {
            mHomeKeyBroadcastReceiver = new HomeKeyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
            Log.d(TAG, "initReceiver");
        }
    }

    /**
     * Reads the "reason" extra of the close-system-dialogs broadcast and ignores every other
     * reason. It only ever sets flags to true; acquireIsOutOfGalleryAndRestore is what clears
     * them.
     */
    class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String systemReason = intent.getStringExtra("reason");
                if ("homekey".equals(systemReason)) {
                    mIsHomeKeyDown = true;
                    Log.d(TAG, "onReceive: mIsHomeKeyDown");
                } else if ("recentapps".equals(systemReason)) {
                    mIsRecentKeyDown = true;
                    Log.d(TAG, "onReceive: mIsRecentKeyDown");
                }
            }
        }
    }
}
