/*
 * Adds a bokeh spot-shape picker for video to the camera effect bar. It builds the shape list from
 * what the camera reports and writes the chosen value into both the preview and capture request
 * flows. Call order matters: onCameraOpened stores the characteristics and the default value, and
 * getUiElements lazily builds the toggle and scroll bar, running initData, which needs those
 * characteristics. preAttach restores the saved value and registers for over-heat events, attach
 * syncs the bar's enabled state and the toggle icon, and detach undoes the registrations. A
 * non-zero value also turns portrait mode on, when both the camera and the configured mode allow
 * it.
 */
package com.huawei.camera2.function.fairlight.videobokehshape;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.OverHotService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.function.fairlight.FairLightOption;
import com.huawei.camera2.function.fairlight.FairLightScrollBar;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SIC_INNER_SHOULD_BE_STATIC_ANON")
public class VideoBokehShapeExtension extends FunctionBase {
    private static final String TAG = "VideoBokehShapeExtension";


    /**
     * Highlighted shape icons indexed by the shape's numeric value, not by list position; slots
     * with no shape stay null.
     */
    private Drawable[] mBigDrawables;

    private ScrollBarToggle mScrollBarToggle;

    /**
     * Unselected shape icons, indexed the same way as mBigDrawables.
     */
    private Drawable[] mSmallDrawables;

    /**
     * Shape values as decimal strings; initData replaces them with the camera's list. Index 0 is
     * the value forced on over-heat.
     */
    private String[] mValues = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    /**
     * Display names indexed by numeric shape value; updateTittleView picks an entry using
     * mCurrentModeValue.
     */
    private String[] mNames;
    /**
     * Options handed to the scroll bar; initData fills it only with values that have a name and
     * both icons.
     */
    private List<FairLightOption> mOptions = new ArrayList<>();

    private TextView mTittleText;

    protected UserActionService.ActionCallback mUserActionCallback;

    private FairLightScrollBar mFairLightScrollBar;
    /**
     * Last value reported by the scroll bar. It is sent to the user-action callback and used to
     * pick the title text, and it starts at 0.
     */
    private byte mCurrentModeValue = 0;

    private SilentCameraCharacteristics mCharacteristics;
    /**
     * Which toggle icon is currently shown. It is written on the main thread by setIconDrawable
     * and reset in detach, so the next change after re-attach is not skipped by setViewsDrawable.
     */
    private boolean mIsActive = false;
    /**
     * Set in attach and cleared by the first value change, so that first change does not vibrate
     * and every later one does.
     */
    private boolean isFirstEntered = true;
    /**
     * Value used when nothing is persisted. onCameraOpened overwrites it, and both preAttach and
     * the scroll bar's default read it.
     */
    private String defaultBokehModeValue = "0";
    private OverHotService mOverHotService = null;
    /**
     * On over-heat, resets the bar to the first value and disables it. A false event changes
     * nothing here; only attach re-enables the bar.
     */
    private OverHotService.OverHotCallback mOverHotCallback = new OverHotService.OverHotCallback() {
        @Override
        public void onOverHotChanged(boolean isOverHot) {
            Log.d(TAG, "onOverHotChanged isOverHot= " + isOverHot);
            if (isOverHot) {
                mFairLightScrollBar.setValue(mValues[0]);
                mFairLightScrollBar.update(false);//disable the scrollbar
            }
        }
    };

    public VideoBokehShapeExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Applies one shape value end to end. Any non-zero value makes the toggle icon active and
     * turns portrait mode on. The value is then sent to the menu configuration, written as a byte
     * to both flows, and pushed with a preview capture. For example, "3" gives an active icon,
     * portrait on and byte 3 on both flows. Non-numeric text makes Integer.parseInt throw.
     */
    private void setVideoBokehShapeLevel(String htLevel) {
        Log.d(TAG, "setVideoBokehShapeLevel htLevel: " + htLevel);

        setViewsDrawable(Integer.parseInt(htLevel) != 0);

        setPortraitModeWithValue(htLevel);
        if (menuConfigurationService != null) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(3, "video_bokeh_shape", htLevel);
        }

        Log.d(TAG, "setVideoBokehShapeLevel set level value = " + htLevel);
        // Reads the mode field once, so the null checks and the calls below use the same
        // reference.
        Mode tmpMode = mode;
        if (tmpMode != null && tmpMode.getCaptureFlow() != null && tmpMode.getPreviewFlow() != null) {
            // Byte.valueOf accepts only -128..127, which covers every value initData keeps.
            byte level = Byte.valueOf(htLevel);
            tmpMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE, level);
            tmpMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE, level);
            tmpMode.getPreviewFlow().capture(null);
        }

    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        Log.e(TAG, "init()...");
        PlatformService platformService = environment.get(PlatformService.class);
        mUserActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        mOverHotService = platformService.getService(OverHotService.class);
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        String value = PreferencesUtil.readString(functionConfiguration.persistType, functionConfiguration.name, functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType, defaultBokehModeValue);
        setPortraitModeWithValue(value);
        if (mOverHotService != null) {
            mOverHotService.addCallback(mOverHotCallback);
        }
    }

    @Override
    public void attach(final Mode mode) {
        super.attach(mode);
        isFirstEntered = true;
        Log.e(TAG, "attach()...");
        if (mFairLightScrollBar != null) {
            if (mOverHotService.isOverHot()) {
                Log.i(TAG, "Fair light attach over hot true");
                mFairLightScrollBar.setValue(mValues[0]);
                mFairLightScrollBar.update(false);//disable the scrollbar
            } else {
                Log.i(TAG, "Fair light attach over hot false ");
                mFairLightScrollBar.update(true); //enable the scrollbar
            }
        }
        // Paired with unregister in detach.
        bus.register(this);
        if (mUserActionCallback != null) {
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE, mCurrentModeValue);
        }

        if (mScrollBarToggle != null) {
            // Deferred through the toggle view's queue so the icon refresh runs on the UI thread.
            // It reads mFairLightScrollBar, which getUiElements creates in the same call as the
            // toggle.
            mScrollBarToggle.post(new Runnable() {


                @Override
                public void run() {
                    setIconDrawable(Integer.parseInt(mFairLightScrollBar.getCurrentValue()) != 0);
                }
            });
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {

        Log.e(TAG, "onCameraOpened()...start");
        if (characteristics == null) {
            return false;
        }
        Byte type = characteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_SUPPORTED);
        if ((type == null) || type != 1) {
            Log.e(TAG, "onCameraOpened()..return false.end");
            return false;
        }
        Log.e(TAG, "onCameraOpened()..return true.end");
        return true;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        mCharacteristics = characteristics;

        checkPortraitModeAvailable(mCharacteristics);
        Integer values = mCharacteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_DEFAULT_BOKEH_MODE_VALUE);
        if ((values != null) && (values != -1)) {
            defaultBokehModeValue = String.valueOf(values);
        } else {
            defaultBokehModeValue = getDefaultValue();
        }
        Log.e(TAG, "onCameraOpened()...");

    }


    /**
     * Decodes the camera's comma-separated value list from UTF-8 bytes, then fills 20-slot name
     * and icon tables indexed by shape value. It adds an option only for values that have all
     * three. For example, the list "0,2,3" yields three options, while "8" would be logged and
     * skipped because slot 8 is empty. If the characteristics or the list are missing, it returns
     * early and leaves mValues and mOptions untouched.
     */
    private void initData() {
        Log.begin(TAG, "initData()...");
        if (mCharacteristics == null) {
            return;
        }

        byte[] values = mCharacteristics.get(CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_VALUE_SUPPORTED);
        if (values == null) {
            return;
        }
        byte[] temp = values;
        Log.e(TAG, "initData  temp=" + temp.length);
        // drop the trailing NUL terminator before decoding
        if (values[values.length - 1] == 0) {
            temp = new byte[values.length - 1];
            System.arraycopy(values, 0, temp, 0, temp.length);
        }

        String supportedValues;
        try {
            supportedValues = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "onCameraOpened UnsupportedEncodingException :" + e.getMessage());
            return;
        }

        String[] supportedFairLightValues = supportedValues.split(",");
        // The reported list replaces the built-in "0".."11" whenever it is present.
        if (supportedFairLightValues.length > 0) {
            mValues = supportedFairLightValues;
        }
        // Slots 0..19; values 1, 8, 9, 10 and 16..19 have no entry and never become options.
        mNames = new String[20];

        mNames[0] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_none);
        mNames[2] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_circles);
        mNames[3] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_stars);
        mNames[4] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_hexagons);
        mNames[5] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_hearts);

        mNames[6] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_butterflies);
        mNames[7] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_swirl);
        mNames[11] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_diamonds);
        mNames[12] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_4_point_tars);
        mNames[13] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_donuts);
        mNames[14] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_music_notes);
        mNames[15] = pluginContext.getResources().getString(R.string.vidoebokeh_shape_discs);

        mBigDrawables = new Drawable[20];
        mBigDrawables[0] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_none_activated);

        mBigDrawables[2] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_circle_activated);

        mBigDrawables[3] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_pentacle_activated);

        mBigDrawables[4] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_sexangle_activated);

        mBigDrawables[5] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_heart_activated);

        mBigDrawables[6] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_butterfly_activated);

        mBigDrawables[7] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_rotate_activated);

        mBigDrawables[11] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_diamond_activated);

        mBigDrawables[12] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_star_activated);

        mBigDrawables[13] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_donut_activated);

        mBigDrawables[14] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_music_activated);

        mBigDrawables[15] = UIUtil.createPressedDrawable(pluginContext,
                R.drawable.camera_lightspot_scale_activated);


        mSmallDrawables = new Drawable[20];
        mSmallDrawables[0] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_none_unactivated);
        mSmallDrawables[2] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_circle_unactivated);
        mSmallDrawables[3] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_pentacle_unactivated);
        mSmallDrawables[4] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_sexangle_unactivated);
        mSmallDrawables[5] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_heart_unactivated);

        mSmallDrawables[6] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_butterfly_unactivated);
        mSmallDrawables[7] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_rotate_unactivated);
        mSmallDrawables[11] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_diamond_unactivated);
        mSmallDrawables[12] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_star_unactivated);
        mSmallDrawables[13] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_donut_unactivated);
        mSmallDrawables[14] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_music_unactivated);
        mSmallDrawables[15] = pluginContext.getResources().getDrawable(
                R.drawable.camera_lightspot_scale_unactivated);

        // Cleared so a rebuild starts from an empty list.
        mOptions.clear();
        for (int i = 0; i < mValues.length; i++) {
            // Each entry must be a bare integer: a space, as in "0, 2", makes parseInt throw
            // NumberFormatException.
            int mValue = Integer.parseInt(mValues[i]);
            Log.i(TAG, "initData() read data mValue=" + mValue);
            // Values at or above the table size are treated like missing entries instead of
            // indexing past the end.
            String name = (mValue < mNames.length) ? mNames[mValue] : null;
            Drawable bigDrawable = (mValue < mBigDrawables.length) ? mBigDrawables[mValue] : null;
            Drawable smallDrawable = (mValue < mSmallDrawables.length) ? mSmallDrawables[mValue] : null;

            if ((name != null) && (bigDrawable != null) && (smallDrawable != null)) {
                mOptions.add(new FairLightOption(name, mValues[i], bigDrawable, smallDrawable));
            } else {
                Log.e(TAG, "read support value error .mValue :" + mValues[i]);
            }
        }

        Log.end(TAG, "initData()...");
    }

    @Override
    public void detach() {
        bus.unregister(this);
        mIsActive = false;
        if (mOverHotService != null) {
            mOverHotService.removeCallback(mOverHotCallback);
        }
        super.detach();
    }


    private boolean isFrontCamera() {
        // Compares the configured camera against the front-facing constant of the legacy Camera
        // API.
        return Camera.CameraInfo.CAMERA_FACING_FRONT == functionConfiguration.supportedCamera;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public List<UiElement> getUiElements() {
        // add fair light toggle ui elements
        if (mTittleText == null) {
            // Looked up in the activity's layout, so the context must be an Activity; the lookup
            // is retried on each call while it returns null.
            mTittleText = (TextView) ((Activity) context).findViewById(R.id.fair_light_tips);
        }
        if (mScrollBarToggle == null) {

            // Built once per instance, with the inactive and active light-spot icons.
            mScrollBarToggle = new ScrollBarToggle(
                    context,
                    bus,
                    pluginContext.getDrawable(R.drawable.ic_portrait_light_spot),
                    pluginContext.getDrawable(R.drawable.ic_portrait_light_spot_active), platformService, functionConfiguration.name);
            if (mScrollBarToggle.getToggleImageView() != null) {
                mScrollBarToggle.getToggleImageView().setContentDescription(context.getResources().getString(
                        R.string.vidoebokeh_shape_icon_description));
            }
        }

        // The bar and its options are built once. If onCameraOpened has not run yet, initData
        // returns early and the bar gets an empty option list.
        if (mFairLightScrollBar == null) {
            initData();
            mFairLightScrollBar = new FairLightScrollBar(context, mOptions
                    , functionConfiguration);
            mFairLightScrollBar.setDefaultValue(defaultBokehModeValue);
            mFairLightScrollBar
                    .setOnScrollBarChangeListener(new OnScrollBarChangedListener() {


                        @Override
                        public void onScrollBarValueChanged(String value, boolean isFromUser) {
                            // Order of steps: record the value, apply it, report it, refresh the
                            // title, then vibrate unless this is the first change since attach.
                            mCurrentModeValue = Byte.valueOf(value);
                            setVideoBokehShapeLevel(value);
                            ReporterWrap.atSettingsChanged("fair_light_value", "fair_light_" + value,
                                    isFrontCamera() ? 0 : 1);
                            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE, mCurrentModeValue);
                            if (mFairLightScrollBar.isShown()) {
                                // The title is refreshed only while the bar is visible, so changes
                                // made while it is hidden do not show the name.
                                updateTittleView(true);
                            }
                            if (!isFirstEntered) {
                                VibrateUtil.doBeautyVibrator();
                            }
                            isFirstEntered = false;
                        }

                        ;

                        // Shows the shape name above the bar whenever the bar opens.
                        public void onScrollBarShown(boolean needPostpone) {
                            // hide the toggle frame when scroll bar show
                            mScrollBarToggle.onScrollBarShown(false);
                            updateTittleView(true);
                        }

                        ;

                        // Hides the shape name and clears its offset when the bar closes.
                        public void onScrollBarHidden(boolean needPostpone) {
                            // show the toggle frame when scroll bar hide
                            mScrollBarToggle.onScrollBarHidden(false);
                            updateTittleView(false);
                        }
                    });
        }
        // A single effect-bar element that pairs the toggle with the shape scroll bar.
        UiElementImpl uiElement = new UiElementImpl(
                24,
                Location.EFFECT_BAR,
                mScrollBarToggle,
                null,
                mFairLightScrollBar);
        return Arrays.asList((UiElement) uiElement);
    }

    /**
     * True only when the first configured specific mode is one of three beauty mode class names;
     * any later entries are ignored, and an empty or null array gives false.
     */
    private boolean checkModeSupportedPortraitMode() {

        if ((functionConfiguration.specificSupportedMode == null) || (functionConfiguration.specificSupportedMode.length < 1)) {
            return false;
        }

        return "com.huawei.camera2.mode.beauty.BeautyMode".equals(functionConfiguration.specificSupportedMode[0])
                || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(functionConfiguration.specificSupportedMode[0])
                || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(functionConfiguration.specificSupportedMode[0]);
    }

    /**
     * Recomputed in onCameraOpened; both portrait requests do nothing while it is false.
     */
    private boolean isPortraitModeAvailable = false;

    /**
     * Portrait mode needs both camera support and a supported mode in the configuration.
     */
    private void checkPortraitModeAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        boolean isAvailable = CameraUtil.isCameraPortraitModeSupported(cameraCharacteristics);
        if (isAvailable && checkModeSupportedPortraitMode()) {
            isPortraitModeAvailable = true;
            Log.d(TAG, "isPortraitModeAvailable: true");
        } else {
            isPortraitModeAvailable = false;
            Log.d(TAG, "isPortraitModeAvailable: false");
        }
    }

    /**
     * The dual-sensor parameter is written only when single reprocess is supported and portrait
     * aperture levels are not. It reads characteristics from cameraService rather than the stored
     * mCharacteristics.
     */
    private boolean needApplyDualSensorMode() {
        return CameraUtil.isDualCameraPrimarySingleReprocessSupported(cameraService.getCameraCharacteristics())
                && !CameraUtil.isCameraPortraitApertureLevelSupported(cameraService.getCameraCharacteristics());
    }

    /**
     * Only the exact string "0" counts as off; any other string, including "00", turns portrait
     * mode on.
     */
    private void setPortraitModeWithValue(String value) {
        if ("0".equals(value)) {
            Log.d(TAG, "set portrait mode off");
            portraitModeOffRequest.apply(mode);
        } else {
            Log.d(TAG, "set portrait mode on");
            portraitModeOnRequest.apply(mode);
        }
    }

    /**
     * Writes the dual-sensor value when needApplyDualSensorMode is true, then portrait flag 1, to
     * both flows. It does nothing when mode is null or portrait is unavailable.
     */
    private Mode.Request portraitModeOnRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode == null || !isPortraitModeAvailable) {
                return;
            }

            if (needApplyDualSensorMode()) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 3);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 3);
            }
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 1);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 1);
            // push the preview request so portrait mode takes effect immediately
            mode.getPreviewFlow().capture(null);
            Log.d(TAG, "portrait mode enabled");
        }
    };

    /**
     * Mirror of portraitModeOnRequest that writes 0 to the same keys.
     */
    private Mode.Request portraitModeOffRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode == null || !isPortraitModeAvailable) {
                return;
            }

            if (needApplyDualSensorMode()) {
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
            }
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 0);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 0);
            // push the preview request so portrait mode takes effect immediately
            mode.getPreviewFlow().capture(null);
            Log.d(TAG, "portrait mode disabled");
        }
    };


    /**
     * Runs on the main thread. When shown, it moves the title's parent down by the toggle holder
     * height plus the item bottom margin and sets the name for mCurrentModeValue, provided that
     * value is inside mNames. When hidden, it hides the title and resets the offset to 0.
     */
    private void updateTittleView(final boolean isShown) {

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isShown) {
                    // A value with no name slot leaves a null entry, which TextView shows as empty
                    // text.
                    if (mTittleText != null && mNames != null && mCurrentModeValue < mNames.length) {

                        int tranY = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height) + AppUtil.getDimensionPixelSize(R.dimen.effect_bar_item_margin_bottom);
                        ((RelativeLayout) mTittleText.getParent()).setTranslationY(tranY);
                        mTittleText.setVisibility(View.VISIBLE);
                        mTittleText.setText(mNames[mCurrentModeValue]);
                    }

                } else {
                    if (mTittleText != null) {
                        mTittleText.setVisibility(View.GONE);
                        ((RelativeLayout) mTittleText.getParent()).setTranslationY(0);
                    }
                }

            }
        });

    }


    /**
     * Skipped when the toggle does not exist yet, when the requested state already matches
     * mIsActive, or when the toggle has not finished setting its first icon.
     */
    private void setViewsDrawable(boolean isActive) {

        if (mScrollBarToggle != null) {

            if ((mIsActive == isActive) || !mScrollBarToggle.isInitSetIconCompleted()) {
                return;
            }
            Log.d(TAG, "setIconDrawable: isActive= " + isActive);
            setIconDrawable(isActive);
        }
    }


    /**
     * Swaps between the active and inactive light-spot icons on the main thread, and records the
     * state only once the swap has run.
     */
    private void setIconDrawable(final boolean isActive) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    mScrollBarToggle.setIcon(pluginContext.getDrawable(R.drawable.ic_portrait_light_spot_active));
                } else {
                    mScrollBarToggle.setIcon(pluginContext.getDrawable(R.drawable.ic_portrait_light_spot));
                }
                mIsActive = isActive;
            }
        });
    }

    /**
     * Fallback default when the camera gives none: "0" for the front camera and "2" otherwise.
     */
    private String getDefaultValue() {
        return isFrontCamera() ? "0" : "2";
    }

}
