/*
 * Watches the MDM video-recording policy and tells both the user and the camera when it changes.
 * init fetches the tips and policy services from the platform, builds an always-shown toast tip
 * and registers a receiver for the policy-changed broadcast. destroy unregisters that receiver.
 * attach shows the forbid tip on entering a mode while recording is disabled for it. The receiver
 * acts only once a mode is attached: it re-reads the policy state, shows a matching toast and
 * forwards the new state to the policy callback.
 */
package app.mdm;

import com.huawei.camera.R;
import app.belmetra.CameraLogHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.MdmUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * MdmFunction handles the policy changing behavior of MDM and contains a operational tip.
 *
 */
public final class MdmFunction extends FunctionBase {
    /**
     * Obtained in init from the platform service and used by both attach and the receiver, so both
     * rely on init having run first.
     */
    private TipsPlatformService tipsService;
    /**
     * Set only when the MdmPolicyService instance also implements MdmPolicyCallback; otherwise it
     * stays null and the receiver skips the notification step.
     */
    private MdmPolicyService.MdmPolicyCallback policyCallback;

    /**
     * Constructor of MdmFunction
     *
     * @param configuration FunctionConfiguration
     */
    public MdmFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Both checks must hold: recording is disabled by policy and this mode's name is reported
        // as disabled. Entering an unaffected mode shows nothing.
        if (MdmUtil.isVideoRecordingDisabled() && MdmUtil.isModeDisabled(mode.getModeName())) {
            tipsService.show(tipConfiguration, context.getString(R.string.mdm_forbid_recorder), 3000);
        }
    }

    @Override
    public void destroy() {
        // Unregistered before the base teardown, pairing with the registration made in init.
        ActivityUtil.unregisterReceiver(context, policyReceiver);
        super.destroy();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        if (platformService != null) {
            tipsService = platformService.getService(TipsPlatformService.class);
            MdmPolicyService service = platformService.getService(MdmPolicyService.class);
            // The instanceof test lets the same service object serve as the callback when it
            // supports it, with no extra lookup.
            if (service instanceof MdmPolicyService.MdmPolicyCallback) {
                policyCallback = (MdmPolicyService.MdmPolicyCallback) service;
            }
        }
        // Built after the services are fetched, so that attach and the receiver can pass it to the
        // tips service.
        tipConfiguration = initTipConfiguration();
        // Only this action reaches the receiver, and onReceive filters further by policy name, so
        // other policy changes are ignored.
        IntentFilter intentFilter = new IntentFilter("com.huawei.devicepolicy.action.POLICY_CHANGED");
        ActivityUtil.registerReceiver(context, policyReceiver, intentFilter);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // With "tip_show_always", show in TipsPlatformServiceImpl takes neither the per-entrance
        // branch nor the persist branch, so only isNeedShow decides whether the tip appears.
        return getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always")
                .tipToast();
    }

    private BroadcastReceiver policyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mode is the inherited field set by attach, so broadcasts that arrive after init but
            // before any mode is attached are dropped.
            if (mode == null || intent == null) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            if (!"com.huawei.devicepolicy.action.POLICY_CHANGED".equals(safeIntent.getAction())) {
                return;
            }
            String name = safeIntent.getStringExtra("policy_name");
            if (!"disable-video".equals(name)) {
                return;
            }
            // The state is re-read from MdmUtil rather than taken from the intent, so the toast
            // reflects the current policy. For example, when recording is disabled the forbid text
            // shows, and otherwise the camera-ready hint shows.
            boolean isDisabled = MdmUtil.isVideoRecordingDisabled();
            CameraLogHelper.logDebugWithFlag("video policy changed, isDisabled:", isDisabled, "a");
            // context here is the broadcast's parameter, not the inherited field; the two-argument
            // showToast uses the "default" tag.
            tipsService.showToast(context.getString(isDisabled
                    ? R.string.mdm_forbid_recorder : R.string.hint_camera_ready), 3000);
            if (policyCallback != null) {
                policyCallback.onVideoPolicyChanged(isDisabled);
            }
        }
    };
}
