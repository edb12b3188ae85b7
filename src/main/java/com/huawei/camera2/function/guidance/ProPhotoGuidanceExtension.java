/*
 * Shows a one-time guidance bubble on the pro lock anchor in pro photo mode when the pro menu's
 * level one is clicked. It does not show while the more menu is visible or reported as showing.
 * init must run first, because it looks up both services and builds the callbacks that attach
 * registers and detach removes. The bubble's callback stores "on" under "pro_photo_guidance", and
 * once that flag is set attach returns early and registers nothing.
 */
package com.huawei.camera2.function.guidance;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ProMenuService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * support pro mode photo guidance feature，show pro mode photo bubble text when user first enter pro photo mode.
 */
public class ProPhotoGuidanceExtension extends FunctionBase {
    private static final String TAG = ProPhotoGuidanceExtension.class.getSimpleName();
    private UserActionService.ActionCallback moreMenuShowCallback; // check whether more menu is shown
    private ProMenuService.MenuChangedCallback proMenuShowCallback; // check whether pro menu is shown
    private ProMenuService proMenuService;
    private UserActionService userActionService;
    /**
     * Set from ACTION_MORE_MENU_SHOW actions and reset on every attach.
     */
    private boolean isMoreMenuShowing = false;

    public ProPhotoGuidanceExtension(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    private void initCallbacks() {
        /**
         * check whether more menu is shown
         */
        moreMenuShowCallback = new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object parameters) {
                Log.info(TAG, "action = " + action + " ,extras = " + parameters);
                // Null or non-Boolean parameters are ignored, so the flag keeps its last value.
                if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW
                        && parameters != null) {
                    if (parameters instanceof Boolean) {
                        if ((Boolean) parameters) {
                            isMoreMenuShowing = true;
                        } else {
                            isMoreMenuShowing = false ;
                        }
                    }
                }
            }
        };

        /**
         * check whether pro menu is shown
         */
        proMenuShowCallback = new ProMenuService.MenuChangedCallback() {
            @Override
            public void onLevelOneClicked(boolean isClicked) {
                Log.debug(TAG, "onLevelOneClicked");
                // The view check applies only when the context is an Activity. The flag check
                // below covers the reported showing state either way.
                if (context instanceof Activity) {
                    View moreMenu = ((Activity) context).findViewById(R.id.more_menu);

                    // filter when more menu is shown.
                    if (moreMenu != null && moreMenu.isShown()) {
                        Log.info(TAG, "onLevelOneClicked ignored, more menu is shown.");
                        return;
                    }
                }

                // filter when more menu is showing.
                if (isMoreMenuShowing) {
                    Log.info(TAG, "hideCurrentBubble");
                    return;
                }
                // The callback passed with the bubble persists the shown flag, which makes later
                // attaches skip registration.
                uiService.showBubbleText(
                        "anchor_pro_lock",
                        context.getString(R.string.longpress_lock_operation2),
                        () -> PreferencesUtil.writeString("persist_never_restore", "pro_photo_guidance", "on"),
                        null);
                // Unregisters itself after the first bubble, so a single attach shows it at most
                // once.
                proMenuService.removeMenuChangedCallback(proMenuShowCallback);
            }
        };
    }

    @Override
    public void attach(@NonNull Mode mode) {
        // Cleared so state left from an earlier attach cannot block the bubble.
        isMoreMenuShowing = false;
        // Check persist does pro photo guidance has been showed
        String guideKey = PreferencesUtil.readString("persist_never_restore", "pro_photo_guidance", "off");
        // When guidance was already shown, super.attach is skipped as well as the callback
        // registration.
        if (guideKey.equals("on")) {
            return;
        }

        userActionService.addActionCallback(moreMenuShowCallback);
        proMenuService.addMenuChangedCallback(proMenuShowCallback);
        super.attach(mode);
    }

    @Override
    public void detach() {
        Log.debug(TAG, "detach run");
        super.detach();
        // Removal happens even when attach returned early without registering.
        userActionService.removeActionCallback(moreMenuShowCallback);
        proMenuService.removeMenuChangedCallback(proMenuShowCallback);
    }

    @Override
    public void init(@NonNull CameraEnvironment platformEnvironment) {
        super.init(platformEnvironment);
        userActionService = this.platformService.getService(UserActionService.class);
        proMenuService    = this.platformService.getService(ProMenuService.class);
        // Must come after the service lookups, because the pro menu callback uses proMenuService
        // to unregister itself.
        initCallbacks();
    }
}
