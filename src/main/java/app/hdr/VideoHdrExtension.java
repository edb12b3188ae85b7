/*
 * Provides a video HDR on/off switch on the tab bar and applies the matching on or off request
 * object to the current mode whenever the value changes or the function attaches. It watches two
 * menu keys, a resolution extension and video beauty. When either of them turns on, it forces HDR
 * to off. When HDR is turned on while either is on, repeating preview requests are blocked until
 * that forced reset unblocks them. init must run before attach, because init creates the option
 * configuration and fetches the tips and mode switch services. After markOptionDisabled, each
 * attach shows the option off and disabled, and any value change switches to video mode instead of
 * applying a request.
 */
package app.hdr;

import com.huawei.camera.R;
import tripod.VideoHdrOffRequest;

import request.VideoHdrOnRequest;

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

import androidx.annotation.NonNull;

public final class VideoHdrExtension extends FunctionBase {
    private static final String TAG = "VideoHdrExtension";

    private TipsPlatformService tipsService;
    private ModeSwitchService modeSwitchService = null;
    /**
     * Any resolution value other than "None" counts as on. A beauty value counts as on when it
     * rounds above zero; for example, "0.4" rounds to 0 (off) and "0.6" rounds to 1 (on).
     */
    private MenuConfigurationService.MenuConfigurationListener menuListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public final void onConfigurationChanged(int extensionPosition, @NonNull String extensionKey, @NonNull String value) {
            if ("mivovia_resolution_extension".equals(extensionKey)) {
                if (!"None".equals(value)) {
                    movieSwitchOn = true;
                    // Turning on a watched setting pushes HDR to off at once if it is currently
                    // on.
                    resetOptionForConflict();
                } else {
                    movieSwitchOn = false;
                }
            }
            if ("beauty_extension_video".equals(extensionKey)) {
                try {
                    // A non-numeric value is only logged and leaves beautySwitchOn unchanged.
                    int beautyLevel = Math.round(Float.valueOf(value).floatValue());
                    if (beautyLevel > 0) {
                        beautySwitchOn = true;
                        resetOptionForConflict();
                    } else {
                        beautySwitchOn = false;
                    }
                } catch (NumberFormatException e) {
                    Log.error(TAG, " float parse exception " + e.getMessage());
                }
            }
        }

        @Override
        public final void onStoredConfigurationChanged(int extensionPosition, @NonNull String extensionKey, @NonNull String value) {
        }
    };

    /**
     * Nothing in this class clears the flag again, so every later attach shows the option
     * disabled.
     */
    public final void markOptionDisabled() {
        optionDisabled = true;
    }

    private MenuConfiguration.ValueChangedListener valueListener = new MenuConfiguration.ValueChangedListener() {
        @Override
        public final void onValueChanged(@NonNull String value, boolean isReverse) {
            Log.debug(TAG, "onValueChanged: =" + value);
            // tipsService is set in init, so value changes before init show no toast.
            if (tipsService != null) {
                tipsService.showToast("on".equals(value) ? context.getString(R.string.video_hdr_on) : context.getString(R.string.video_hdr_off), "video_hdr_toast", 3000);
            }
            Log.debug(TAG, "optionChangeListener value: " + value);
            // When disabled, the new value is not applied; the video mode group state is persisted
            // as false and the mode switches to VideoMode through the service set in init.
            if (optionDisabled) {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.video.VideoMode", context, false);
                modeSwitchService.setCurrentMode("com.huawei.camera2.mode.video.VideoMode");
            } else if ("on".equals(value)) {
                // The block is put in place before the on request is applied; in this class only
                // resetOptionForConflict lifts it.
                blockRepeatingIfSwitchOn(value);
                onOptionApplier.apply(mode);
            } else {
                offOptionApplier.apply(mode);
            }
        }
    };
    private boolean optionDisabled = false;
    /**
     * Both flags mirror the watched menu settings; attach resets them to false until the listener
     * reports a change.
     */
    private boolean movieSwitchOn = false;
    private boolean beautySwitchOn = false;
    private VideoHdrOffRequest offOptionApplier = new VideoHdrOffRequest();
    private VideoHdrOnRequest onOptionApplier = new VideoHdrOnRequest();

    public VideoHdrExtension(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    private void resetOptionForConflict() {
        Log.info(VideoHdrExtension.TAG, "resetOptionForConflict");
        // Does nothing when HDR is already off. Otherwise it sets the option to off and then
        // unblocks repeating requests, releasing a block set by blockRepeatingIfSwitchOn, before
        // issuing one capture.
        if (optionConfiguration != null && !"off".equals(optionConfiguration.getValue())) {
            offOptionApplier.apply(mode);
            optionConfiguration.setValue("off", true);
            optionConfiguration.update();
            optionConfiguration.refreshValue();
            mode.getPreviewFlow().blockSetRepeatingRequest(false);
            mode.getPreviewFlow().capture(null);
            Log.info(VideoHdrExtension.TAG, "on trigger blockSetRepeatingRequest(false)");
        }
    }

    private void blockRepeatingIfSwitchOn(String value) {
        if ("on".equals(value) && (beautySwitchOn || movieSwitchOn)) {
            Log.info(VideoHdrExtension.TAG, "on trigger blockSetRepeatingRequest(true) isBeautySwitch, isMovieSwitch = " + beautySwitchOn + ", " + movieSwitchOn);
            mode.getPreviewFlow().blockSetRepeatingRequest(true);
        }
    }

    @Override
    public final void attach(@NonNull Mode newMode) {
        super.attach(newMode);
        bus.register(this);
        // The stored option value decides which request newMode gets; if init has not run,
        // optionConfiguration is null and no request is applied.
        if (optionConfiguration != null) {
            if (optionDisabled) {
                Log.debug(TAG, "updateDisabledOption.");
                if (optionConfiguration != null) {
                    optionConfiguration.setValue("off", false);
                    optionConfiguration.setEnable(false, true);
                    optionConfiguration.update();
                }
                offOptionApplier.apply(newMode);
            } else if ("on".equals(optionConfiguration.getValue())) {
                onOptionApplier.apply(newMode);
            } else {
                offOptionApplier.apply(newMode);
            }
        }
        // Cleared after the requests are applied; the listener added below sets them again as the
        // menu reports values.
        beautySwitchOn = false;
        movieSwitchOn = false;
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuListener, new String[]{"mivovia_resolution_extension", "beauty_extension_video"});
        }
    }

    @Override
    public final void detach() {
        if (menuConfigurationService != null) {
            // Removal uses the same two keys registered in attach.
            menuConfigurationService.removeMenuConfigurationListener(menuListener, new String[]{"mivovia_resolution_extension", "beauty_extension_video"});
        }
        bus.unregister(this);
        super.detach();
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        Log.debug(TAG, "init");
        super.init(environment);
        PlatformService platformService = environment.get(PlatformService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        // Built here so attach and the listeners can use it; before init it is null.
        optionConfiguration = initOptionConfiguration();
        tipsService = platformService.getService(TipsPlatformService.class);
    }

    @Override
    protected final OptionConfiguration initOptionConfiguration() {
        Log.debug(TAG, "initOptionConfiguration...");
        String onValue = context.getString(R.string.video_hdr_off);
        String offValue = context.getString(R.string.video_hdr_on);
        // Each user change is routed to valueListener, which applies the on or off request or,
        // when disabled, switches mode.
        return getBaseOptionConfigurationBuilder().rank(18).name("video_hdr").defaultValue("off")
                .option(onValue, "on", AppUtil.getThemeContext().getDrawable(R.drawable.icon_resolution_off), onValue)
                .option(offValue, "off", context.getDrawable(R.drawable.icon_resolution_on), offValue)
                .optionChangeListener(valueListener).switchButton(Location.TAB_BAR);
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return false;
    }

    @Override
    public final void preAttach(@NonNull Mode newMode) {
        Log.debug(TAG, "preAttach");
    }
}
