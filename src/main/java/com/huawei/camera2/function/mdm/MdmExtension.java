/*
 * Reacts to the device-management video policy. init looks up the tip and policy services, builds
 * the tip configuration and registers a receiver for policy-change broadcasts, and destroy
 * unregisters it. For a disable-video change, the receiver rereads the policy, shows a prohibited
 * or restored toast, and forwards the result to the policy service when it implements the
 * callback. attach also shows a tip when the new mode is disabled under an active restriction.
 */
package com.huawei.camera2.function.mdm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MdmUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * MDM plug-in, shows tips when the MDM video policy disables or restores video functions.
 */
public class MdmExtension extends FunctionBase {

    private static final String ACTION_POLICY_CHANGED = "com.huawei.devicepolicy.action.POLICY_CHANGED";

    private static final String TAG = "OSGI_NCAM_" + MdmExtension.class.getSimpleName();
    private TipsPlatformService tipService;

    private MdmPolicyService.MdmPolicyCallback mdmPolicyCallback;

    private BroadcastReceiver policyChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a mode is attached, or that carry no intent, are
            // ignored.
            if (mode == null || intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            if (ACTION_POLICY_CHANGED.equals(safeIntent.getAction())
                    && "disable-video".equals(safeIntent.getStringExtra("policy_name"))) {
                // The new state is read back from MdmUtil rather than from the intent, so the
                // toast reflects the current policy.
                boolean isDisabled = MdmUtil.isVideoRecordingDisabled();
                Log.debug(TAG, "video policy changed, isDisabled:" + isDisabled);
                if (isDisabled) {
                    tipService.showToast(context.getString(R.string.prohibits_video_related_function),
                            3000);
                } else {
                    tipService.showToast(context.getString(R.string.restores_video_related_function),
                            3000);
                }
                // This field is set in init only when the MdmPolicyService instance also
                // implements the callback interface; otherwise the change is shown but not
                // forwarded.
                if (mdmPolicyCallback != null) {
                    mdmPolicyCallback.onVideoPolicyChanged(isDisabled);
                }
            }
        }
    };

    public MdmExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode newMode) {
        super.attach(newMode);
        // Both conditions must hold: video recording is restricted globally and this mode's name
        // is reported as disabled. The tip uses the tipConfiguration built in init, so init must
        // run before attach.
        if (MdmUtil.isVideoRecordingDisabled() && MdmUtil.isModeDisabled(newMode.getModeName())) {
            tipService.show(tipConfiguration, context.getString(R.string.prohibits_video_related_function),
                    3000);
        }
    }

    @Override
    public void destroy() {
        // Pairs with the registration in init, so no broadcast reaches this instance after it is
        // destroyed.
        ActivityUtil.unregisterReceiver(context, policyChangedReceiver);
        super.destroy();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);

        // Without a platform service, tipService and mdmPolicyCallback stay null.
        if (platformService != null) {
            tipService = platformService.getService(TipsPlatformService.class);
            MdmPolicyService mdmPlatformService = platformService.getService(MdmPolicyService.class);
            if (mdmPlatformService instanceof MdmPolicyService.MdmPolicyCallback) {
                mdmPolicyCallback = (MdmPolicyService.MdmPolicyCallback) mdmPlatformService;
            }
        }

        tipConfiguration = initTipConfiguration();
        IntentFilter filter = new IntentFilter(ACTION_POLICY_CHANGED);
        ActivityUtil.registerReceiver(context, policyChangedReceiver, filter);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always")
                .tipToast();
    }

}
