/*
 * Routes a view click to one of two static handlers, chosen by the integer kind stored with the
 * target and payload.
 */
package com.huawei.camera2.api.external.controller;

import android.app.AlertDialog;
import android.view.View;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.ui.element.ShutterButton;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object payload;
    public final Object target;

    public ActionClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                WatchConnectServiceManager.runForbidBeforeClick((WatchConnectServiceManager) target, (AlertDialog) payload, view);
                return;
            // Any kind other than 0 goes to ShutterButton, so target and payload must then be a
            // ShutterButton and a UserActionService.
            default:
                ShutterButton.dispatchClick((ShutterButton) target, (UserActionService) payload, view);
                return;
        }
    }
}
