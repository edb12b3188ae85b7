/*
 * Owns one NorraToTip2 view inflated from smart_capture_tip_2 together with a lifecycle callback
 * registration; init creates both and destroy releases both. hasInitialized keeps repeated init or
 * destroy calls from registering twice or removing a callback that was never added.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;

public class NorraToTipGenerator {
    private boolean hasInitialized = false;
    private NorraToTip2 norraToTip;
    private ActivityLifeCycleService activityLifeCycleService;

    public void destroy() {
        if (hasInitialized) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
            hasInitialized = false;
            norraToTip = null;
        }
    }

    /**
     * Null before init and after destroy.
     */
    public NorraToTip2 getNorraToTip2() {
        return norraToTip;
    }

    /**
     * Calls after the first are ignored until destroy runs.
     */
    public void init(@NonNull Context context, @NonNull PlatformService service) {
        if (!hasInitialized) {
            activityLifeCycleService = service.getService(ActivityLifeCycleService.class);
            activityLifeCycleService.addCallback(lifeCycleListener);
            hasInitialized = true;

            // Inflated with no parent, so it is not attached to any layout here.
            norraToTip = (NorraToTip2) LayoutInflater.from(context).inflate(R.layout.smart_capture_tip_2, null, false);
        }
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public void onDestroy() {

        }
    };
}
