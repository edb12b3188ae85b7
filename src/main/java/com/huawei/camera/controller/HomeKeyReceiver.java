/*
 * Broadcast receiver that, on any intent it receives, logs under the privacy statement tag and
 * clears AppUtil's setting-menu flag; PrivacyStatementActivity registers it for
 * close-system-dialogs broadcasts.
 */
package com.huawei.camera.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

final class HomeKeyReceiver extends BroadcastReceiver {
    HomeKeyReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.debug("PrivacyStatementActivity", "action home key");
        AppUtil.setIsShouldShowSettingMenu(false);
    }
}
