/*
 * Shows a short toast from a string resource when the activity pauses; showTipDialog registers it
 * and releaseMirrorTip removes it.
 */
package com.huawei.camera2.function.mirror;

import android.widget.Toast;

import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.utils.ResourceUtil;

final class MirrorLifeCycleCallback implements ActivityLifeCycleService.LifeCycleCallback {
    @Override
    public void onPause() {
        Toast.makeText(ResourceUtil.getEmuiThemeContext(), 2131887137, Toast.LENGTH_SHORT).show();
    }
}
