/*
 * Turns gallery and download visits into one-shot answers that registered callers read back after
 * the camera activity returns. After initial() it listens for the enter-gallery user action, the
 * activity lifecycle, and (if that service exists) physical camera zoom switches. On pause it
 * joins the event bus so home or recent-apps dialog closes are recorded, and on resume it leaves
 * it. The first isGalleryInOut call after a pause turns those flags into one value for every
 * registered refer name, and each name then reads its value once. onEnterDownload arms a similar
 * one-shot flag that the next physical zoom switch sets.
 */
package com.huawei.camera2.ui.container.modeswitch.receiver;

import logging.ImmersionLogger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

public class GalleryInOutReceiver {
    private static final String TAG = "GalleryInOutReceiver";
    private UserActionService userActionService;
    private UserActionService.ActionCallback userActionCallback;
    private ActivityLifeCycleService activityLifeCycleService;
    private OpticalZoomSwitchService zoomSwitchService;
    /**
     * Stops initial() from adding the callbacks twice; onDestroy clears it so a later initial()
     * registers them again.
     */
    private boolean isHasInitialized = false;
    /**
     * Refer name to its pending answer: true means the last pause was a gallery round trip this
     * name has not read yet.
     */
    private ConcurrentHashMap<String, Boolean> galleryInOutReferMap = new ConcurrentHashMap<String, Boolean>(30);
    /**
     * False from onPause until the first isGalleryInOut call, which then fills in every entry of
     * the map.
     */
    private boolean isHasRefreshReferMap = false;
    /**
     * Set only by onSystemDialogsClosed, which runs only while this object is on the bus, between
     * onPause and onResume.
     */
    private boolean mIsHomeKeyDown;
    private boolean mIsRecentKeyDown;
    private boolean isSwitchCameraZoomChanged = false;
    /**
     * Armed by onEnterDownload; the next physical zoom switch turns it into
     * isSwitchCameraZoomChanged and disarms it.
     */
    private boolean isNeedInitSwitchCameraState = false;
    private boolean isHasEnterGallery;
    private boolean isEnterDownLoad;

    private PlatformService mPlatformService;
    private Context mContext;

    public GalleryInOutReceiver(Context context, PlatformService platformService) {
        this.mPlatformService = platformService;
        this.mContext = context;
    }

    /**
     * initial GalleryInOutReceiver.
     */
    public void initial() {
        if (!isHasInitialized) {
            this.userActionService = mPlatformService.getService(UserActionService.class);
            // Keeps the service as a callback too, so onEnterDownload can send actions back into
            // it; it stays null when the service doesn't implement ActionCallback.
            if (userActionService instanceof UserActionService.ActionCallback) {
                userActionCallback = (UserActionService.ActionCallback) userActionService;
            }
            userActionService.addActionCallback(enterGalleryListener);
            this.activityLifeCycleService = mPlatformService.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(lifeCycleListener);


            // This service can be missing; when null, both registration here and removal in
            // onDestroy are skipped.
            zoomSwitchService = mPlatformService.getService(OpticalZoomSwitchService.class);
            if (zoomSwitchService != null) {
                zoomSwitchService.addOpticalZoomSwitchCallback(opticalZoomSwitchCallback);
            }
            isHasInitialized = true;
        }
    }

    public boolean isEnterDownLoad() {
        return isEnterDownLoad;
    }

    /**
     * Example: names A and B are registered and the user went to the gallery and came back without
     * home or recent keys; A's first call returns true, A's second returns false, and B's first
     * still returns true.
     */
    public boolean isGalleryInOut(String referName) {
        if (!isHasRefreshReferMap) {
            Log.debug(TAG, "isHasRefreshReferMap");
            // A home or recent-apps close during the pause means the user left some other way, so
            // the visit doesn't count as a round trip.
            boolean isInOut = this.isHasEnterGallery && !this.mIsHomeKeyDown && !this.mIsRecentKeyDown;
            // The source flags are cleared once they are folded in, so the next pause starts from
            // false.
            this.isHasEnterGallery = false;
            this.mIsRecentKeyDown = false;
            this.mIsHomeKeyDown = false;
            // Every registered name gets the same value, whatever it held before.
            for (final Map.Entry<String, Boolean> entry : this.galleryInOutReferMap.entrySet()) {
                Log.debug(TAG, "put key = " + entry.getKey() + ", value = " + isInOut);
                if (entry.getKey() instanceof String) {
                    this.galleryInOutReferMap.put(entry.getKey(), isInOut);
                }
            }
            this.isHasRefreshReferMap = true;
        }
        // referName must have been registered with registerReferMap: for any other name get
        // returns null, and unboxing it throws NullPointerException.
        boolean isGalleryInOut = this.galleryInOutReferMap.get(referName);
        Log.debug(TAG, "In refer = " + referName + ", isGalleryInOut = " + isGalleryInOut);
        // Resetting after the read makes the answer one-shot for each name.
        this.galleryInOutReferMap.put(referName, false);

        return isGalleryInOut;
    }

    public boolean isHasEnterGallery() {
        return this.isHasEnterGallery;
    }

    /**
     * Reads and clears the flag, so only the first call after a zoom switch sees true.
     */
    public boolean isSwitchCameraZoomChanged() {
        boolean isSwitchCameraZoomChanged = this.isSwitchCameraZoomChanged;
        ImmersionLogger.logDebugWithFlag("In refer = , isSwitchCameraZoomChanged = ", isSwitchCameraZoomChanged,
                TAG);
        this.isSwitchCameraZoomChanged = false;
        return isSwitchCameraZoomChanged;
    }

    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                isHasEnterGallery = true;
            }
        }
    };

    /**
     * on enter download.
     */
    public void onEnterDownload() {
        // Arms the next physical zoom switch to be reported, and counts the download visit as a
        // gallery entry for isGalleryInOut.
        this.isNeedInitSwitchCameraState = true;
        this.isHasEnterGallery = true;
        this.isEnterDownLoad = true;
        if (this.userActionCallback != null) {
            this.userActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_DOWNLOAD, null);
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            // Joining the bus on pause lets home and recent-apps dialog closes be recorded while
            // the activity is in the background.
            isHasRefreshReferMap = false;
            ActivityUtil.registerBus(mContext, GalleryInOutReceiver.this);
        }

        @Override
        public void onResume() {
            // Leaving on resume keeps later dialog closes from marking the next visit;
            // isEnterDownLoad lasts only until the activity resumes.
            ActivityUtil.unregisterBus(mContext, GalleryInOutReceiver.this);
            isEnterDownLoad = false;
        }

        @Override
        public void onDestroy() {
            // Checking the flag keeps a second onDestroy from removing callbacks that are already
            // gone.
            if (isHasInitialized) {
                activityLifeCycleService.removeCallback(lifeCycleListener);
                userActionService.removeActionCallback(enterGalleryListener);
                if (zoomSwitchService != null) {
                    zoomSwitchService.removeOpticalZoomSwitchCallback(opticalZoomSwitchCallback);
                }
                isHasInitialized = false;
                ActivityUtil.unregisterBus(mContext, GalleryInOutReceiver.this);
            }
        }
    };

    /**
     * system Dialogs close.
     *
     * @param event : GlobalChangeEvent
     */
    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed event) {
        int reason = event.getCloseReason();
        // 0: closed by the home key
        if (reason == 0) {
            this.mIsHomeKeyDown = true;
        }
        // 1: closed by the recent apps key
        if (reason == 1) {
            this.mIsRecentKeyDown = true;
        }
    }

    /**
     * register refer map.
     *
     * @param referName : refer map to be  registered
     */
    public void registerReferMap(String referName) {
        Log.debug(TAG, "referName = " + referName + " has registerReferMap");
        // Registering again resets that name to false and drops any answer it had not read yet.
        this.galleryInOutReferMap.put(referName, false);
    }

    private final OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback = new OpticalZoomSwitchService.OpticalZoomSwitchCallback() {
        @Override
        public void onSwitchCameraZoomChanged(String zoom) {
        }

        @Override
        public void onSwitchPhysicalCameraZoomChanged() {
            // Without an armed onEnterDownload, zoom switches are ignored here.
            if (isNeedInitSwitchCameraState) {
                isSwitchCameraZoomChanged = true;
                isNeedInitSwitchCameraState = false;
            }
        }
    };

}
