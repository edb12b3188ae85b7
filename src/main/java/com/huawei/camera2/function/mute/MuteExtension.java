/*
 * Provides a user-settable mute toggle in the settings menu with a default of "off". Its value
 * drives SoundUtil's setting mute on attach and on every change. While attached, a
 * SystemMuteChangeReceiver is initialized against the activity. In recorder capture flows a
 * callback sets the receiver's ringer-mode-change flag during each capture process. detach
 * releases the receiver.
 */
package com.huawei.camera2.function.mute;

import android.app.Activity;
import android.hardware.camera2.TotalCaptureResult;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;

import android.content.Context;

public class MuteExtension extends FunctionBase {

    /**
     * Sets the flag when a capture process is prepared and clears it on each ending: canceled,
     * completed or failed. This keeps it true only while a recording capture is in progress.
     */
    private Mode.CaptureFlow.CaptureProcessCallback ignoreRingerModeChangeInRecording
            = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            systemMuteChangeReceiver.setRingerModeChange(true);
        }

        @Override
        public void onCaptureProcessCanceled() {
            systemMuteChangeReceiver.setRingerModeChange(false);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter request, TotalCaptureResult result) {
            systemMuteChangeReceiver.setRingerModeChange(false);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            systemMuteChangeReceiver.setRingerModeChange(false);
        }
    };

    /**
     * Created once per extension; initialize in attach and release in detach act on the same
     * instance.
     */
    private SystemMuteChangeReceiver systemMuteChangeReceiver = new SystemMuteChangeReceiver();

    private boolean isPrefMute;

    /**
     * Constructor.
     * @param context function context
     * @param configuration function configuration
     */
    public MuteExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        return CustomConfigurationUtil.isMuteSupported(context);
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // The context must be an Activity here, or the cast throws ClassCastException.
        systemMuteChangeReceiver.initialize((Activity) context);
        // Only recorder capture flows get the ringer-mode callback; photo flows leave the
        // receiver's flag untouched.
        if (mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(ignoreRingerModeChangeInRecording);
        }

        // Only the exact string "on" means mute; "off", any other value or null leave sound
        // unmuted.
        isPrefMute = "on".equals(optionConfiguration.getValue());
        optionConfiguration.updateSelection(true);
        // Reapplies the stored preference on every attach, overriding the unmute or forced mute
        // left by a previous mode.
        SoundUtil.setSettingMute(isPrefMute);
    }

    @Override
    public void detach() {
        // The receiver is released before the base detach runs, the reverse of the order in
        // attach.
        systemMuteChangeReceiver.release();
        super.detach();
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.MUTE.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_sound))
                .title(pluginContext.getString(R.string.menu_item_mute))
                .defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // Applies each change immediately, whether or not it came from the user,
                        // using the same "on" test as attach.
                        setMute("on".equals(value));
                    }
                });
        return builder.toggle(Location.SETTINGS_MENU);
    }

    private void setMute(boolean mute) {
        SoundUtil.setSettingMute(mute);
    }

}
