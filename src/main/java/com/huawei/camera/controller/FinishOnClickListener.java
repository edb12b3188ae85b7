/*
 * Click listener that closes the RapidSettingActivity passed to its constructor, whichever view
 * was clicked.
 */
package com.huawei.camera.controller;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    final RapidSettingActivity activity;

    FinishOnClickListener(RapidSettingActivity rapidSettingActivity) {
        this.activity = rapidSettingActivity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
