package com.huawei.camera.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * Opens the system's data privacy center when the "view more" text of {@link PrivacyStatementActivity} is
 * tapped; where that activity is absent, the tap only logs an error.
 */
final class DataPrivacyClickListener implements View.OnClickListener {
    private static final String TAG = "DataPrivacyClickListener";
    private static final String DATA_PRIVACY_PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String DATA_PRIVACY_CLASS_NAME = "com.huawei.dataprivacycenter.MainActivity";

    private final Activity activity;

    /**
     * Creates the listener.
     *
     * @param activity the activity the data privacy center is started from
     */
    DataPrivacyClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // This is an explicit component, so only that one activity can start, with no chooser.
        intent.setClassName(DATA_PRIVACY_PACKAGE_NAME, DATA_PRIVACY_CLASS_NAME);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "startActivity ActivityNotFoundException." + e.getMessage());
        }
    }
}
