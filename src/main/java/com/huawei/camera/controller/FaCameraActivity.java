/*
 * Camera activity variant that, on products passing the ProductTypeUtil check, finishes the static
 * secure camera activity and calls ActivityUtil.finishActivity, then runs the inherited
 * onCreateExtra; other products go straight to the inherited setup.
 */
package com.huawei.camera.controller;

import android.os.Bundle;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

public class FaCameraActivity extends CameraActivity {
    @Override // com.huawei.camera.controller.CameraActivity
    protected final void onCreateExtra(Bundle bundle) {
        Log.debug("FaCameraActivity", "FaCameraActivity onCreate");
        if (ProductTypeUtil.isBaliQLProduct()) {
            SecureCameraActivity.finishStaticActivity();
            ActivityUtil.finishActivity();
        }
        super.onCreateExtra(bundle);
    }
}
