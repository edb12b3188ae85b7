/*
 * Shows the portrait snap tip as a toast, at most three times in total and at most once each time
 * the static show flag is armed. init stores the environment and looks up the tips service, and it
 * must run before showToastIfNeeded. That method checks round portrait support and reads a stored
 * tip count. It then shows the toast, clears the flag and writes back the count plus one.
 */
package com.huawei.camera2.utils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;

/**
 * Auxiliary processing related to portrait toast
 *
 */
public class PortraitSnapToastHelper {
    private static final String TAG = PortraitSnapToastHelper.class.getSimpleName();
    private static final int MAX_TIPS_COUNT = 3;
    private FunctionEnvironmentInterface env;
    private TipsPlatformService tipService;
    /**
     * Static, so it is shared across the singleton; showToastIfNeeded clears it, and only
     * setIsNeedShow sets it again.
     */
    private static boolean isToastNeedShow = true;
    private static PortraitSnapToastHelper instance;

    /**
     * getInstance
     * @return instance
     */
    public static PortraitSnapToastHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PortraitSnapToastHelper.class) {
                if (instance == null) {
                    instance = new PortraitSnapToastHelper();
                }
            }
        }
        return instance;
    }

    private PortraitSnapToastHelper() {
    }

    /**
     * get isToastNeedShow
     * @return isToastNeedShow is true, need to toast
     */
    public static boolean getIsNeedShow() {
        return isToastNeedShow;
    }

    /**
     * set isToastNeedShow
     * @param isToastNeedShow true, need to toast
     */
    public static void setIsNeedShow(boolean isToastNeedShow) {
        PortraitSnapToastHelper.isToastNeedShow = isToastNeedShow;
    }

    /**
     * set env param
     * @param env env param
     */
    public void init(@NonNull FunctionEnvironmentInterface env) {
        // showToastIfNeeded dereferences env and tipService without null checks, so this must come
        // first.
        this.env = env;
        tipService = env.getPlatformService().getService(TipsPlatformService.class);
    }

    /**
     * show Toast
     */
    public void showToastIfNeeded() {
        if (!CameraUtil.isRoundPortraitSupported(env.getCharacteristics())) {
            return;
        }
        // portrait snap tip text
        String message = env.getContext().getResources().getString(2131888097);
        if (message == null) {
            return;
        }
        String countText = PreferencesUtil.readString("persist_never_restore",
                "back_selfie_tip_count", 1, 55, null);
        // A missing count reads as 0; stored counts 0, 1 and 2 each allow a toast, and the third
        // toast stores 3, which blocks later tips.
        int count = countText == null ? 0 : SecurityUtil.parseInt(countText);

        if (count < MAX_TIPS_COUNT && isToastNeedShow) {
            tipService.showToast(message, "resolution_toast", 3000);
            Log.info(TAG,"Show portrait snap toast");
            isToastNeedShow = false;
            PreferencesUtil.writeString("persist_never_restore",
                    "back_selfie_tip_count", 1, 55, String.valueOf(++count));
        }
    }

}
