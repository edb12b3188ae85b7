/*
 * Offers an image scroll-bar option for choosing one of up to four black-and-white capture modes.
 * Choosing a value switches the current mode, persists it and shows that mode's title as a bottom
 * tip. init looks up the mode-switch and tip services and resolves the DalleDex mode title, which
 * is the one title whose tip is suppressed. preAttach builds the option configuration if it does
 * not exist yet and fills its option list from camera characteristics. attach shows the tip for
 * the stored value and detach hides it, both on the main thread.
 */
package com.huawei.camera2.function.monochrome;

import android.content.Context;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;


/*
 * the class of MonochromeExtension,response to the mono mode.
 */
public class MonochromeExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + MonochromeExtension.class.getSimpleName();
    /**
     * Both services stay null when init finds no platform service; attach and detach check
     * tipService before using it.
     */
    private TipsPlatformService tipService;
    private ModeSwitchService mModeSwitchService;
    /**
     * Empty until init resolves it; tips are skipped whenever the selected mode's title equals
     * this value.
     */
    private String dalleDexModeName = "";
    /**
     * Title resources per mode. Index i here matches mValues[i], mDrawableIds[i] and
     * mBigDrawableIds[i], so reordering one of the four arrays means reordering all of them.
     */
    private int[] mTitleIds = {R.string.capture_mode_normal,
                                R.string.capture_mode_aperture,R.string.capture_mode_portrait,
                                R.string.capture_mode_professional2};
    private String[] mValues = {"com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                                "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"};
    /**
     * Smaller icons, used only when all four modes are supported.
     */
    private int[] mDrawableIds = {R.drawable.monochorme, R.drawable.wide_aperture,
                                R.drawable.portrait, R.drawable.pro};
    /**
     * Larger icons, used when only some of the modes are supported.
     */
    private int[] mBigDrawableIds = {R.drawable.monochorme_big, R.drawable.aperture_big,
            R.drawable.portrait_big, R.drawable.pro};
    /**
     * Title of the most recently selected or attached mode; the runnable posted by attach reads it
     * when it runs, not when it is posted.
     */
    private String modeName = "";

    public MonochromeExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        Log.i(TAG, "init ...");
        if (platformService != null) {
            mModeSwitchService = platformService.getService(ModeSwitchService.class);
            tipService = platformService.getService(TipsPlatformService.class);
        }
        // Uses the context field, so it must run after super.init has set it; getName returns ""
        // if the class name is not in mValues.
        dalleDexModeName = getName("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode", context);
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.i(TAG, "init option configuration...");

        // The name, persist type and camera value repeat those in the activator's function
        // configuration.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .persistType("persist_on_awhile")
                .name("monochrome_extension_name")
                .supportedCamera(2)
                .supportedEntryType(48)
                .menuConfigurationService(menuConfigurationService)
                .scaleStep(15)
                .preferences(preferences)
                .title("Monochrome")
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_monochrome_toggle))
                .activeIcon(pluginContext.getDrawable(R.drawable.ic_camera_monochrome_toggle_active))
                .rank(1)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.i(TAG, "onValueChanged : " + value);
                        // Resolves the title first, so the tip check and the tip text both use the
                        // newly chosen value.
                        modeName = getName(value, context);
                        if (!dalleDexModeName.equals(modeName)) {
                            tipService.showBottomTextTip(modeName);
                        }
                        if (mModeSwitchService != null) {
                            // Switching happens only when the mode-switch service was found in
                            // init; persisting below happens either way.
                            mModeSwitchService.setCurrentMode(value);
                        }
                        PreferencesUtil.persistModeGroupState(value, context, false);
                    }
                });
        return builder.scrollBar(OptionConfiguration.Type.OPTION_IMAGE_SCROLL);
    }

    /**
     * Searches mValues linearly and returns the title at the same index in mTitleIds, or "" when
     * nothing matches, including a null value. For example, ApertureWhiteBlackMode is found at
     * index 1, so the capture_mode_aperture string is returned.
     */
    private String getName(String value, Context context) {
        String name = "";
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i].equals(value)) {
                int nameId = mTitleIds[i];
                name = context.getString(nameId);
                break;
            }
        }
        return name;
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // The option configuration may not exist on the first preAttach, so it is created here
        // before its options are filled.
        if (this.optionConfiguration == null) {
            this.optionConfiguration = initOptionConfiguration();
        }
        // Runs on every preAttach, but returns at once after the first call has populated the
        // options.
        this.updateOptions();
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Shows the title for whatever value the option currently holds, which may be a persisted
        // choice from earlier.
        String name = getName(optionConfiguration.getValue(), context);
        modeName = name;

        // The tip is posted to the main thread; if the listener changes modeName before the
        // runnable runs, the newer title is shown.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tipService != null && !modeName.equals(dalleDexModeName)) {
                    tipService.showBottomTextTip(modeName);
                }
            }
        });
    }

    @Override
    public void detach() {

        super.detach();
        // Hides the tip on the main thread, matching the thread attach uses to show it.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tipService != null) {
                    tipService.hideBottomTextTip();
                }
            }
        });
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        return configuration;
    }

    private void updateOptions() {
        // The list is built once per configuration instance. The method returns early with no
        // configuration or when options already exist, so characteristics are read only on the
        // first successful call.
        if (this.optionConfiguration == null) {
            return;
        }
        if (this.optionConfiguration.getOptions() != null && this.optionConfiguration.getOptions().size() > 0) {
            return;
        }

        boolean mIsMonoNormalSupported;
        boolean mIsMonoApertureSupported;
        boolean mIsMonoBeautySupported;
        boolean mIsMonoProSupported;
        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        boolean monoValue = CameraUtil.isCameraMonoSupported(characteristics);
        // Get the supported status for the mono normal mode
        boolean supported = monoValue || CameraUtil.isCameraVirtualMonoSupported(characteristics);
        mIsMonoNormalSupported = supported;
        // Get the supported status for the mono aperture mode
        boolean virtualAperture = CameraUtil.isApertureWhiteBlackSupported(characteristics);
        supported = virtualAperture || CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics);
        mIsMonoApertureSupported = supported;
        // Get the supported status for the mono beauty mode
        boolean beauty = CameraUtil.isBeautyWhiteBlackSupported(characteristics);
        supported = beauty || CameraUtil.isVirtualBeautyWhiteBlackSupported(characteristics);
        mIsMonoBeautySupported = supported;
        // Get the supported status for the mono pro mode
        boolean monoPorValue = CameraUtil.isCameraMonoProSupported(characteristics);
        supported = monoPorValue || CameraUtil.isCameraVirtualMonoProSupported(characteristics);
        mIsMonoProSupported = supported;

        // When all four modes are supported they are listed with the small icons. Otherwise each
        // supported mode gets its large icon, in the order normal, aperture, beauty, pro. For
        // example, if only normal and pro are supported, the list has two entries; if none are
        // supported, it is empty.
        boolean isAllSupported = (mIsMonoNormalSupported && mIsMonoBeautySupported && mIsMonoApertureSupported
                && mIsMonoProSupported);

        List<OptionData> optionData = new ArrayList<>();
        if (isAllSupported) {
            final int MONO_NORMAL_RANK = 0;
            final int MONO_APERTURE_RANK = 1;
            final int MONO_BEAUTY_RANK = 2;
            final int MONO_PRO_RANK = 3;
            optionData
                    .add(new OptionData(context.getDrawable(mDrawableIds[MONO_NORMAL_RANK]),
                            context.getString(mTitleIds[MONO_NORMAL_RANK]),
                            mValues[MONO_NORMAL_RANK], null));
            optionData
                    .add(new OptionData(context.getDrawable(mDrawableIds[MONO_APERTURE_RANK]),
                            context.getString(mTitleIds[MONO_APERTURE_RANK]),
                            mValues[MONO_APERTURE_RANK], null));
            optionData
                    .add(new OptionData(context.getDrawable(mDrawableIds[MONO_BEAUTY_RANK]),
                            context.getString(mTitleIds[MONO_BEAUTY_RANK]),
                            mValues[MONO_BEAUTY_RANK], null));
            optionData
                    .add(new OptionData(context.getDrawable(mDrawableIds[MONO_PRO_RANK]),
                            context.getString(mTitleIds[MONO_PRO_RANK]),
                            mValues[MONO_PRO_RANK], null));
        } else {
            if (mIsMonoNormalSupported) {
                final int MONO_NORMAL_RANK = 0;
                optionData
                        .add(new OptionData(context.getDrawable(mBigDrawableIds[MONO_NORMAL_RANK]),
                                context.getString(mTitleIds[MONO_NORMAL_RANK]),
                                mValues[MONO_NORMAL_RANK], null));
            }
            if (mIsMonoApertureSupported) {
                final int MONO_APERTURE_RANK = 1;
                optionData
                        .add(new OptionData(context.getDrawable(mBigDrawableIds[MONO_APERTURE_RANK]),
                                context.getString(mTitleIds[MONO_APERTURE_RANK]),
                                mValues[MONO_APERTURE_RANK], null));
            }
            if (mIsMonoBeautySupported) {
                final int MONO_BEAUTY_RANK = 2;
                optionData
                        .add(new OptionData(context.getDrawable(mBigDrawableIds[MONO_BEAUTY_RANK]),
                                context.getString(mTitleIds[MONO_BEAUTY_RANK]),
                                mValues[MONO_BEAUTY_RANK], null));
            }
            if (mIsMonoProSupported) {
                final int MONO_PRO_RANK = 3;
                optionData
                        .add(new OptionData(context.getDrawable(mBigDrawableIds[MONO_PRO_RANK]),
                                context.getString(mTitleIds[MONO_PRO_RANK]), mValues[MONO_PRO_RANK],
                                null));
            }
        }
        // Hands the list to the configuration with the plain white-black mode given as the default
        // value.
        this.optionConfiguration.updateOptions(optionData, "com.huawei.camera2.mode.whiteblack.WhiteBlackMode");
    }

}
