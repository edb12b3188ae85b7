/*
 * Handles taps on the collaboration button by switching the camera into or out of collaboration
 * mode, depending on the stored preference status. judgeStatus turns a tap away in these cases:
 * while watch connection is active (showing a toast), while a pending mode-switch barrier exists,
 * within 800 ms of the last accepted tap, or while a collaboration enter or exit is in progress.
 * On one product type, a preview animation plays and a barrier on all user actions is set around
 * the switch, then lifted 500 ms later on the main thread. Each accepted tap shows a toast and
 * reports the new state.
 */
package com.huawei.camera2.ui.page;

import android.content.Context;
import android.view.View;

import app.camera.halffold.LogUtil;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.ActivityHolder;
import com.huawei.camera2.api.external.controller.HwRecommendedClientManager;
import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;

public class CollaborateOnClickListener implements View.OnClickListener {

    private static final String TAG = "CollaborateOnClickListener";
    private Context context;
    private PlatformService platformService;
    private UiController uiController;
    /**
     * Debounce window in milliseconds, measured from the last click that passed judgeStatus.
     */
    private static final int MIN_CLICK_DELAY_TIME = 800;
    private long lastClickTime = 0;
    /**
     * When action of camera enter or exit collaboration mode.
     * The barriers control the buttons that could trigger camera's actions
     */
    private static final int COLLABORATION_BARRIER_DELAY = 500;

    /**
     * One barrier instance is reused, so removeBarrier lifts the same object that insertBarrier
     * added.
     */
    private UserActionBarrier userActionBarrierAll = new UserActionBarrier(
            UserActionBarrier.Type.ALL);

    /**
     * uiController is set only when the context is a CameraActivity whose controller implements
     * UiController; otherwise it stays null.
     */
    public CollaborateOnClickListener(Context context, PlatformService platformService) {
        this.context = context;
        this.platformService = platformService;
        ActivityHolder cameraController = context instanceof CameraActivity
                ? ((CameraActivity) context).getCameraController() : null;

        if (cameraController instanceof UiController) {
            this.uiController = (UiController) cameraController;
        }
    }

    private void insertBarrier(UserActionService userActionService) {
        if (ProductTypeUtil.isBaliProduct()) {
            uiController.showPreviewAnimation();
            if (userActionService != null) {
                userActionService.insertBarrier(userActionBarrierAll);
            }
        }
    }

    /**
     * The removal is posted to the main thread with a 500 ms delay, so user actions stay blocked
     * briefly after the mode change call returns.
     */
    private void removeBarrier(final UserActionService userActionService) {
        if (ProductTypeUtil.isBaliProduct() && userActionService != null) {
            HandlerThreadUtil.runOnMainThread(true, new Runnable() {
                @Override
                public void run() {
                    userActionService.removeBarrier(userActionBarrierAll);
                }
            }, COLLABORATION_BARRIER_DELAY);
        }
    }

    private boolean unSupportCase() {
        // While watch connection is active the tap is refused even if no toast can be shown,
        // because true is returned outside the inner check.
        if (WatchConnectServiceManager.getInstance().isInWatchConnectStatus()) {
            if (platformService != null
                    && platformService.getService(TipsPlatformService.class) != null) {
                platformService.getService(TipsPlatformService.class)
                        .showToast(AppUtil.getContext().getResources().getString(
                                2131886705), 3000);
                Log.debug(TAG, "unSupportCase: is in watch connect");
            }
            return true;
        }
        // A pending mode-switch barrier means another mode change is under way, so the tap is
        // refused.
        if (platformService != null && platformService.getService(UserActionService.class)
                != null
                && platformService.getService(UserActionService.class).hasBarrier(
                UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE)) {
            Log.debug(TAG, "onClick: PendingMasterAiSwitchMode return!");
            return true;
        }
        return false;
    }


    /**
     * Checks whether a click on the collaboration button may be handled now.
     *
     * @return true if the click may be handled
     */
    public boolean judgeStatus() {
        if (unSupportCase()) {
            return false;
        }
        // Compares against the time of the last accepted click. For example, a tap at 1500 ms
        // after one accepted at 1000 ms gives 500 < 800 and is refused.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            LogUtil.appendLong(new StringBuilder("currentTime ").append(currentTime).append(" lastClickTime "),
                    lastClickTime, TAG);
            return false;
        }

        // If the Collaborate mode is exiting, it can't be clicked
        if (AppUtil.getIsExitingCollaborateMode()) {
            Log.debug(TAG, "onClick: isExitingCollaborateMode, just return!");
            return false;
        }

        // If the Collaborate mode is entering, it can't be clicked
        if (AppUtil.getIsEnteringCollaborateMode()) {
            Log.debug(TAG, "onClick: isEnteringCollaborateMode, just return!");
            return false;
        }

        return true;
    }

    /**
     * Only accepted taps reach the time update below, so refused taps do not restart the debounce
     * window.
     */
    @Override
    public void onClick(View v) {
        Log log = Log.begin(TAG, "onClick: collaborationButton");

        if (!judgeStatus()) {
            Log.debug(TAG, "onClick: collaborationButton judgeStatus false");
            return;
        }

        lastClickTime = System.currentTimeMillis();
        // Only the exact value "on" leads to exit; any other value, including null, leads to
        // entering collaboration mode.
        String status = AppUtil.getPreferenceCollaborateStatus();

        if (context == null || platformService == null) {
            Log.error(TAG, "context or platformService is null");
            return;
        }

        UserActionService userActionService = platformService.getService(
                UserActionService.class);

        if ("on".equals(status)) {
            insertBarrier(userActionService);
            AppUtil.exitCollaborationMode(true);
            removeBarrier(userActionService);
            TipsPlatformService tipsPlatformService = platformService.getService(
                    TipsPlatformService.class);
            String tipText = context.getString(2131886702);
            tipsPlatformService.showToast(
                    LocalizeUtil.getStringInLocalDirection(tipText), "front_hdr_toast", 3000);
            ReporterWrap.atCollaborateButton1Clicked("off");
        } else {
            // Reports the usage event only on the entering path, before the mode switch starts.
            HwRecommendedClientManager.getInstance(AppUtil.getApplicationContext()).reportUserEvent(
                    "com.huawei.camera.intent.action.CollaborateModeUsed");
            Log.debug(TAG, "onClick: com.huawei.camera.intent.action.CollaborateModeUsed");

            // Same barrier order as on the exit path: insert before the switch, then schedule
            // removal right after the call returns.
            insertBarrier(userActionService);
            AppUtil.enterCollaborationMode(true);
            removeBarrier(userActionService);

            TipsPlatformService tipsPlatformService = platformService.getService(
                    TipsPlatformService.class);
            String tipText = context.getString(2131886703);
            tipsPlatformService.showToast(LocalizeUtil.getStringInLocalDirection(tipText),
                    "front_hdr_toast", 3000);

            ReporterWrap.atCollaborateButton1Clicked("on");
        }

        log.end();
    }
}
