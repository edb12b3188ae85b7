/*
 * Records smart-assistant statuses and decides, when the camera resumes, whether it is coming back
 * from the gallery with statuses still stored. A user-action callback marks entry to the gallery,
 * and system-dialog-closed events mark home or recent-apps presses; the event-bus subscription
 * exists only between onPause and onResume. init must run before any of these flags can change,
 * and acquireIsOutOfGalleryAndRestore reads the result and then resets the three flags for the
 * next round.
 */
package com.huawei.camera2.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.event.GlobalChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * A persister that keeps smart assistant statuses across gallery visits.
 */

public class SmartStatusPersister {

    private static final String TAG = SmartStatusPersister.class.getSimpleName();
    /**
     * Set by init and kept for event-bus registration and removal.
     */
    private Context context;
    private UserActionService userActionService;
    private ActivityLifeCycleService activityLifeCycleService;
    private boolean isEnterGallery = false;
    private boolean isHomeKeyDown;
    private boolean isRecentKeyDown;
    private boolean isInitialized = false;
    private List<Integer> statusList = new ArrayList<>();

    /**
     * Only sets the flag; acquireIsOutOfGalleryAndRestore is what clears it.
     */
    private UserActionService.ActionCallback enterGalleryListener = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object object) {
            if (userAction == UserActionService.UserAction.ACTION_ENTER_GALLERY) {
                isEnterGallery = true;
            }
        }
    };

    /**
     * Subscribes to bus events while paused, so home or recent-apps presses made while the camera
     * is in the background are recorded, and unsubscribes again on resume.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            ActivityUtil.registerBus(context, SmartStatusPersister.this);
        }

        @Override
        public void onResume() {
            ActivityUtil.unregisterBus(context, SmartStatusPersister.this);
        }
    };

    /**
     * Acquire whether it is out of gallery by enter gallery.
     * The flag isEnterGallery indicates whether the user entered the gallery.
     * @return true : it is out of gallery ; false : no action
     */
    public boolean acquireIsOutOfGallery() {
        // Example: a gallery visit with no home or recent press and one saved status gives true; a
        // home press during the pause gives false even after a gallery visit.
        boolean isBackground = isHomeKeyDown || isRecentKeyDown;
        boolean isOutOfGallery = isEnterGallery && !isBackground && !statusList.isEmpty();
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder().append("acquireIsOutOfGallery isOutOfGallery").append(" = ")
                .append(isOutOfGallery).append(" isEnterGallery ").append(isEnterGallery)
                .append(" isHomeKeyDown ").append(isHomeKeyDown).append(" isRecentKeyDown "), isRecentKeyDown, TAG);
        return isOutOfGallery;
    }

    /**
     * Resets the flags on every call, so a second call without a new gallery visit returns false;
     * statusList is left as it is.
     */
    public boolean acquireIsOutOfGalleryAndRestore() {
        boolean isOutOfGallery = acquireIsOutOfGallery();
        isEnterGallery = false;
        isRecentKeyDown = false;
        isHomeKeyDown = false;
        Log.debug(TAG, "acquireIsOutOfGalleryAndRestore");
        return isOutOfGallery;
    }

    public void clearAllStatus() {
        statusList.clear();
    }

    /**
     * Duplicates are kept, in insertion order.
     */
    public void addStatusToList(int status) {
        statusList.add(status);
    }

    /**
     * Returns the live list, so callers see later additions and their own changes reach this
     * object.
     */
    public List<Integer> getAllStatus() {
        return statusList;
    }

    /**
     * Second and later calls return at once and keep the first context and callbacks, until
     * destroy clears the initialized flag.
     */
    public void init(@NonNull Context context, @NonNull PlatformService platformService){
        if (isInitialized) {
            return;
        }
        this.context = context;
        this.userActionService = platformService.getService(UserActionService.class);
        userActionService.addActionCallback(enterGalleryListener);
        this.activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        activityLifeCycleService.addCallback(lifeCycleListener);
        isInitialized = true;
    }

    @Subscribe
    public void onSystemDialogsClosed(@NonNull GlobalChangeEvent.SystemDialogsClosed event) {
        int reason = event.getCloseReason();
        // 0: closed by the home key
        if (reason == 0) {
            isHomeKeyDown = true;
        }
        // 1: closed by the recent apps key
        if (reason == 1) {
            isRecentKeyDown = true;
        }
    }

    public void destroy() {
        if (isInitialized) {
            userActionService.removeActionCallback(enterGalleryListener);
            activityLifeCycleService.removeCallback(lifeCycleListener);
            isInitialized = false;
            // Also drops the bus subscription in case destroy runs while paused; a second call
            // does nothing.
            ActivityUtil.unregisterBus(context, this);
        }
    }
}
