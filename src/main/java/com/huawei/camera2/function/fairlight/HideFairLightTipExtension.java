/*
 * Hides the fair-light tip view each time this function is attached to a mode that its
 * configuration allows.
 */
package com.huawei.camera2.function.fairlight;

import android.app.Activity;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.HandlerThreadUtil;

import android.content.Context;

class HideFairLightTipExtension extends FunctionBase {
    public HideFairLightTipExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // The visibility change is posted to the main thread, where Android expects view updates
        // to happen.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View fairLightTip = ((Activity) context).findViewById(R.id.fair_light_tips);
                // The tip may be missing from the current layout, and then nothing is changed.
                if (fairLightTip != null) {
                    fairLightTip.setVisibility(View.GONE);
                }
            }
        });
    }
}
