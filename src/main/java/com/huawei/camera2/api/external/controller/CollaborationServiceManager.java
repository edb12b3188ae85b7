/*
 * Reacts to a change in the persisted collaboration state. When the state is 0 it clears the app's
 * entering-or-exiting flag, and it refreshes the collaborate button in the tip area. setParam
 * supplies the UI service used to find that container; without it, onStateChange still updates the
 * flag but refreshes nothing.
 */
package com.huawei.camera2.api.external.controller;

import app.ui.container.TipScreenArea;

import androidx.fragment.app.IntLog;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

public class CollaborationServiceManager {
    public static final int BALI_SECOND_SCREEN_DIAMETER = 340;
    /**
     * Persisted state value that means collaboration is off; onStateChange compares against the
     * same value written as a literal.
     */
    public static final int EXIT_COLLABORATION_MODE = 0;
    private static final String TAG = "CollaborationServiceManager";
    private static volatile CollaborationServiceManager instance;
    private UiServiceImpl uiService;

    public static CollaborationServiceManager getInstance() {
        if (instance == null) {
            synchronized (CollaborationServiceManager.class) {
                if (instance == null) {
                    instance = new CollaborationServiceManager();
                }
            }
        }
        return instance;
    }

    public void onStateChange() {
        // The setting is stored as a string with default "0", so a missing key reads as state 0.
        int empowerCollaborateState = SecurityUtil.parseInt(PreferencesUtil.readString("persist_on_awhile", "coordination_create_mode", String.valueOf(0)));
        IntLog.debugInt("onStateChange:", empowerCollaborateState, TAG);
        if (empowerCollaborateState == 0) {
            Log.debug(TAG, "onStateChange: setIsEnteringOrExitingCollaborate");
            AppUtil.setIsEnteringOrExitingCollaborate(false);
        }
        Container container = null;
        UiServiceImpl uiServiceImpl = this.uiService;
        if (uiServiceImpl != null) {
            container = uiServiceImpl.getUiLayoutManager().getContainer(Location.TIP_AREA);
        }
        // Only a TipScreenArea container gets the refresh; any other container, or a missing UI
        // service, skips it.
        if (container instanceof TipScreenArea) {
            ((TipScreenArea) container).refreshCollaborateButton(empowerCollaborateState, false);
        }
    }

    public void setParam(UiServiceImpl uiService) {
        Log.debug(TAG, "setParam: ");
        this.uiService = uiService;
    }
}
