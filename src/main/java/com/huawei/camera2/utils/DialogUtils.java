/*
 * Looks up the camera environment for an activity context and, through its UI service, inspects or
 * closes dialogs held by the dialog wrapper. Both methods act only when that wrapper is a
 * DialogRotateWrapper; a null environment or any other wrapper type makes dismissal a no-op and
 * the query return false.
 */
package com.huawei.camera2.utils;

import android.content.Context;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogRotateWrapper;

/**
 * Utility for dialog.
 */
public class DialogUtils {
    private DialogUtils() {
    }

    /**
     * Dismiss dialog.
     * @param context Main activity context
     */
    public static void dismissDialog(Context context) {
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment == null) {
            return;
        }
        DialogWrapper dialogWrapper = environment.get(UiServiceInterface.class).getDialogWrapper();
        // Only a DialogRotateWrapper is cast and used here, and the instanceof test is also false
        // for a null wrapper, so any other case ends the call.
        if (!(dialogWrapper instanceof DialogRotateWrapper)) {
            return;
        }
        DialogRotateWrapper dialogRotateWrapper = (DialogRotateWrapper) dialogWrapper;
        if (dialogRotateWrapper.isAnyDialogShowing()) {
            dialogRotateWrapper.dismissDialog();
        }
    }

    /**
     * is there Dialog showing.
     * @param context Main activity context
     * @return  whether there is any dialog showing
     */
    public static boolean isAnyDialogShowing(Context context) {
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment == null) {
            return false;
        }
        DialogWrapper dialogWrapper = environment.get(UiServiceInterface.class).getDialogWrapper();
        return (dialogWrapper instanceof DialogRotateWrapper)
                && ((DialogRotateWrapper) dialogWrapper).isAnyDialogShowing();
    }
}
