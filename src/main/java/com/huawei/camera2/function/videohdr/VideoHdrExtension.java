/*
 * Runs a video HDR on/off switch for a camera mode. A change of the switch shows a toast and
 * writes HDR mode 1 or 0 into both the capture and preview flows. It also watches two menu keys,
 * the resolution extension and video beauty. When either one turns on, it forces HDR off and
 * unblocks the preview's repeating requests. init builds the option and gets the services, attach
 * applies the state and registers listeners, and detach removes them. A gray-style disable flag
 * makes attach grey out the option, and makes any value change switch to video mode instead.
 */
package com.huawei.camera2.function.videohdr;

import helper.shared.common.util.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * VideoHdrExtension Function<br>
 * <br>
 */

public class VideoHdrExtension extends FunctionBase {
    private static final String TAG = "VideoHdrExtension";
    private ModeSwitchService modeSwitchService = null;
    private TipsPlatformService tipService = null;
    /**
     * Only onConfigurationChanged acts; stored-configuration changes are ignored.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int identity, @NonNull String key, @NonNull String value) {

        }

        @Override
        public void onConfigurationChanged(int identity, @NonNull String key, @NonNull String value) {
            // Any resolution value other than "None" counts as active and forces HDR off. Going
            // back to "None" only clears the flag and does not turn HDR back on.
            if ("mivovia_resolution_extension".equals(key)) {
                if (!"None".equals(value)) {
                    isMovieSwitch = true;
                    resetOptionForConflict();
                } else {
                    isMovieSwitch = false;
                }
            }

            if ("beauty_extension_video".equals(key)) {
                try {
                    // The beauty value is parsed as a float and rounded, so "0.4" gives 0 (off)
                    // and "0.6" gives 1 (on). A non-numeric value is logged and leaves the flag
                    // unchanged.
                    if (Math.round(Float.valueOf(value)) <= 0) {
                        isBeautySwitch = false;
                    } else {
                        isBeautySwitch = true;
                        resetOptionForConflict();
                    }
                } catch (NumberFormatException e) {
                    LogHelper.appendAndLogError(e, LogHelper.newStringBuilder(" float parse exception "), TAG);
                }
            }
        }
    };
    private MenuConfiguration.ValueChangedListener valueChangedListener =
            new MenuConfiguration.ValueChangedListener() {
                @Override
                public void onValueChanged(@NonNull String value, boolean isChangeFromUI) {
                    LogHelper.logConcat("onValueChanged: =", value, TAG);
                    // tipService is null until init. Without it no toast is shown, but the HDR
                    // request is still applied below.
                    if (tipService != null) {
                        String toast = "";
                        if ("on".equals(value)) {
                            toast = context.getString(R.string.ai_hdr_enabled);
                        } else {
                            toast = context.getString(R.string.ai_hdr_disabled);
                        }
                        // The toast shows for 3000 ms under the fixed tag "video_hdr_toast".
                        tipService.showToast(toast, "video_hdr_toast", 3000);
                    }
                    LogHelper.logConcat("optionChangeListener value: ", value, TAG);
                    // While disabled by gray style the chosen value is not applied. Instead the
                    // video mode group state is persisted as false and the current mode is
                    // switched to video mode.
                    if (isDisableByGrayStyle) {
                        PreferencesUtil.persistModeGroupState(
                                "com.huawei.camera2.mode.video.VideoMode", context, false);
                        modeSwitchService.setCurrentMode("com.huawei.camera2.mode.video.VideoMode");
                    } else if ("on".equals(value)) {
                        // The block is applied before the on request, which then sends its own
                        // preview capture.
                        blockSetRepeatingRequestIfNeed(value);
                        videoHdrOnRequest.apply(mode);
                    } else {
                        videoHdrOffRequest.apply(mode);
                    }
                }
            };
    /**
     * The gray-style flag comes from setDisableByGrayStyle. The two switch flags mirror the
     * conflicting features and are reset on each attach.
     */
    private boolean isDisableByGrayStyle = false;
    private boolean isMovieSwitch = false;
    private boolean isBeautySwitch = false;
    /**
     * Writes HDR mode byte 0 to the capture and preview parameters, then sends one preview capture
     * so the new value reaches the device. A null mode does nothing.
     */
    private Mode.Request videoHdrOffRequest = mode -> {
        if (mode == null) {
            return;
        }
        Log.debug(TAG, "VideoHDROffRequest, mode:" + String.valueOf(mode));
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_HDR_MODE,
                (byte) 0);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_HDR_MODE, (byte) 0);
        mode.getPreviewFlow().capture(null);
    };
    /**
     * Same as the off request but writes byte 1.
     */
    private Mode.Request videoHdrOnRequest = mode -> {
        if (mode == null) {
            return;
        }
        Log.debug(TAG, "VideoHDROnRequest, mode:" + String.valueOf(mode));
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_HDR_MODE,
                (byte) 1);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_HDR_MODE, (byte) 1);
        mode.getPreviewFlow().capture(null);
    };


    public VideoHdrExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Blocks only when the value is "on" and a conflicting feature is flagged. It reads the mode
     * field, so it relies on attach having run.
     */
    private void blockSetRepeatingRequestIfNeed(String value) {
        if (!"on".equals(value)) {
            return;
        }

        if (isBeautySwitch || isMovieSwitch) {
            LogHelper.appendAndLog(LogHelper.newStringBuilder("on trigger blockSetRepeatingRequest(true) isBeautySwitch, "
                    + "isMovieSwitch = ").append(isBeautySwitch).append(", "), isMovieSwitch, TAG);
            mode.getPreviewFlow().blockSetRepeatingRequest(true);
        }
    }

    /**
     * Does nothing if the option is missing or already "off". Otherwise it applies the off
     * request, sets "off" with notification, then updates and refreshes the option UI. It then
     * clears any repeating-request block.
     */
    private void resetOptionForConflict() {
        Log.info(TAG, "resetOptionForConflict");
        if (optionConfiguration == null) {
            return;
        }

        if ("off".equals(optionConfiguration.getValue())) {
            return;
        } else {
            videoHdrOffRequest.apply(mode);
            optionConfiguration.setValue("off", true);
            optionConfiguration.update();
            optionConfiguration.refreshValue();
            unblockSetRepeatingRequest();
        }
    }

    /**
     * Clears the block set by blockSetRepeatingRequestIfNeed and sends a preview capture. It runs
     * even when no block was set.
     */
    private void unblockSetRepeatingRequest() {
        mode.getPreviewFlow().blockSetRepeatingRequest(false);
        mode.getPreviewFlow().capture(null);
        Log.info(TAG, "on trigger blockSetRepeatingRequest(false)");
    }

    /**
     * super.attach must run first so mode and the shared services are set. The current option
     * value is then pushed to the new mode.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        bus.register(this);
        if (optionConfiguration != null) {
            if (isDisableByGrayStyle) {
                updateDisabledOption();
                videoHdrOffRequest.apply(mode);
            } else if ("on".equals(optionConfiguration.getValue())) {
                videoHdrOnRequest.apply(mode);
            } else {
                videoHdrOffRequest.apply(mode);
            }
        }
        // The flags are reset before the listener is registered, so a conflict counts only once
        // its key changes after this attach.
        isBeautySwitch = false;
        isMovieSwitch = false;
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(
                    conflictListener, new String[]{"mivovia_resolution_extension", "beauty_extension_video"});
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Returns false for every camera.
        return false;
    }

    @Override
    public void detach() {
        // Unregisters in the reverse order of attach, then lets the base class detach last.
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(
                    conflictListener, new String[]{"mivovia_resolution_extension", "beauty_extension_video"});
        }
        bus.unregister(this);
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        Log.debug(TAG, "init");
        super.init(cameraEnvironment);
        PlatformService service = cameraEnvironment.get(PlatformService.class);
        modeSwitchService = service.getService(ModeSwitchService.class);
        optionConfiguration = initOptionConfiguration();
        tipService = service.getService(TipsPlatformService.class);
    }

    /**
     * @see FunctionBase#initOptionConfiguration()
     */
    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.debug(TAG, "initOptionConfiguration...");
        String disableText = context.getString(R.string.ai_hdr_disabled);
        String enableText = context.getString(R.string.ai_hdr_enabled);
        // A tab-bar switch ranked 18, named "video_hdr", defaulting to "off", with
        // valueChangedListener receiving each change.
        return getBaseOptionConfigurationBuilder()
                .rank(18)
                .name("video_hdr")
                .defaultValue("off")
                .option(disableText,
                        "on",
                        (AppUtil.getThemeContext().getDrawable(R.drawable.ic_camera_video_hdr_select_mode)),
                        disableText)
                .option(enableText,
                        "off",
                        context.getDrawable(R.drawable.ic_camera_video_hdr_normal),
                        enableText)
                .optionChangeListener(valueChangedListener)
                .switchButton(Location.TAB_BAR);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        Log.debug(TAG, "preAttach");
    }

    /**
     * Returns this for chaining. It must be set before attach to affect the initial state applied
     * there.
     */
    public VideoHdrExtension setDisableByGrayStyle(boolean disableByGrayStyle) {
        this.isDisableByGrayStyle = disableByGrayStyle;
        return this;
    }

    /**
     * Sets "off" without notification, disables the option and updates it. Turning HDR off in the
     * mode is left to the caller, as attach does right after.
     */
    protected void updateDisabledOption() {
        Log.debug(TAG, "updateDisabledOption.");
        if (optionConfiguration != null) {
            optionConfiguration.setValue("off", false);
            optionConfiguration.setEnable(false, true);
            optionConfiguration.update();
        }
    }
}
