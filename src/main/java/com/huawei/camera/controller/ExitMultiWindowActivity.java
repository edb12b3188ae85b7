/*
 * Activity that finishes itself at once in onCreate through SecurityUtil, without setting any
 * content.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.camera2.utils.SecurityUtil;

public class ExitMultiWindowActivity extends Activity {

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SecurityUtil.safeFinishActivity(this);
    }
}
