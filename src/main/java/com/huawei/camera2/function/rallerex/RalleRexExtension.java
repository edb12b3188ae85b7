/*
 * Implements touch-to-capture: while the option is "on", a user tap on the preview posts a pair of
 * shutter events on the main thread. The detection path is chosen in attach from
 * mIsAutoFocusSupported, which onCameraOpened sets. Without autofocus, a GestureDetector is fed by
 * a preview touch listener. With autofocus, a focus-service callback fires when focus starts from
 * a tap. The option's change listener keeps mIsRalleRexEnable in step, and a menu listener forces
 * the option off when target tracking turns on. Subclasses decide through isForConflict whether
 * the tap machinery and the full toggle option are used.
 */
package com.huawei.camera2.function.rallerex;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Handler for touch to capture.
 * 
 */
public abstract class RalleRexExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + RalleRexExtension.class.getSimpleName();

    /**
     * Menu key watched by conflictListener; both variants register for it.
     */
    private static final String TARGET_TRACKING_EXTENSION_PHOTO = "target_tracking_extension_photo";

    /**
     * Assigned only on the autofocus path in attach, so detach must null-check it.
     */
    private FocusService focusService;

    /**
     * Read by both tap paths. It is written in attach, by the option change listener and by
     * conflictListener.
     */
    private boolean mIsRalleRexEnable = false;
    /**
     * Stays false until onCameraOpened runs, so an attach before any camera open takes the
     * gesture-detector path.
     */
    private boolean mIsAutoFocusSupported = false;

    /**
     * Bound to the main looper, so shutter events run on the main thread whatever thread detects
     * the tap.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null whenever the gesture path is not attached; touchListener checks for null before
     * forwarding.
     */
    private GestureDetector gestureDetector = null;

    private FocusService.FocusStateCallback onFocusStateChangedListener = new FocusService.FocusStateCallback() {
        public boolean isFromUser;

        @Override
        public void onStart(Point point, boolean isFromTapping) {
            // Remembered so onFocused can tell a tap-started focus round from an automatic one.
            this.isFromUser = isFromTapping;
            // The shutter is posted when focus starts, not after focus completes.
            if (this.isFromUser && mIsRalleRexEnable) {
                postShutterEvent();
            }
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnable) {
            // No operation
        }

        @Override
        public boolean onFocused(boolean isSuccess, boolean isFaceModeSupported) {
            // Returns true only for the first focus result after a tap-started round while
            // enabled. The flag is cleared, so a later result, or a result from an automatic
            // round, returns false.
            if (this.isFromUser && mIsRalleRexEnable) {
                this.isFromUser = false;
                return true;
            }
            return false;
        }

        @Override
        public void onCancelled() {
            // Drops the tap mark so a later onFocused does not return true for a cancelled round.
            this.isFromUser = false;
        }

        @Override
        public void onUnLocked() {
            // No operation
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
            // No operation
        }

        @Override
        public void onManualFocusDistanceChanged(float ratio) {
            // No operation
        }
    };

    private MenuConfigurationService.MenuConfigurationListener conflictListener =
            new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int id, String key, String value) {
            // Fires only when target tracking switches "on" while touch capture is also "on". The
            // option is then forced to "off" and refreshed.
            if (TARGET_TRACKING_EXTENSION_PHOTO.equals(key)
                    && "on".equals(value)
                    && "on".equals(optionConfiguration.getValue())) {
                optionConfiguration.setValue("off", true);
                optionConfiguration.update();
                // Clears the flag directly as well, so both tap paths stop acting at once.
                setRalleRexEnable(false);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int id, String key, String value) {
            // No operation
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Forwards the event to the detector unless the detector is null, or the device is a
            // wide-screen tablet and the view is a RelativeLayout. In those cases it returns
            // false. On a phone, every event is forwarded.
            return gestureDetector != null && (!AppUtil.isTabletProduct() || !AppUtil.isWideScreenTablet()
                            || !(v instanceof RelativeLayout)) ? gestureDetector.onTouchEvent(ev) : false;
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d(TAG, "onSingleTapUp  event=" + event);
            // Taps below the bottom of the 4:3 preview area are ignored
            int validTouchAreaMarginTop = UIUtil.get4To3PreviewBottom((Activity) context);
            // rawY is in screen coordinates, and context must be an Activity for the cast above.
            // For example, with a preview bottom of 1440, a tap at rawY 1500 returns false and
            // captures nothing.
            if (mIsRalleRexEnable && event.getRawY() < validTouchAreaMarginTop) {
                postShutterEvent();
                return true;
            }
            return false;
        }
    };

    public RalleRexExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The option is built here, and attach dereferences it, so init must run before attach.
        this.optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void attach(Mode newMode) {
        // Cleared before super.attach; the menu listener below is added only if isDetach is still
        // false at that check.
        isDetach = false;
        super.attach(newMode);
        // The conflict variant skips tap handling entirely and only gets the menu listener.
        if (!isForConflict()) {
            // The enabled flag is re-read from the stored option on every attach.
            mIsRalleRexEnable = "on".equals(this.optionConfiguration.getValue());
            Log.d(TAG, "attach: autoFocus supported = " + mIsAutoFocusSupported);
            if (!mIsAutoFocusSupported) {
                // A null context passes null to GestureDetector.
                gestureDetector = new GestureDetector(
                        context == null ? null : context.getApplicationContext(), gestureListener);
                uiController.addPreviewTouchListener(touchListener);
            } else {
                // Assumes the platform returns a FocusService; addStateCallback is called without
                // a null check.
                focusService = platformService.getService(FocusService.class);
                focusService.addStateCallback(onFocusStateChangedListener);
            }
        }
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener, TARGET_TRACKING_EXTENSION_PHOTO);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // When reduced modes and settings are configured, the function is unavailable regardless
        // of the base check.
        if (CustomConfigurationUtil.needReduceModeAndsetting()) {
            return false;
        } else {
            return super.isAvailable(silentCameraCharacteristics);
        }
    }

    @Override
    public Configuration getConfiguration() {
        if (isForConflict()) {
            // The conflict variant's configuration comes only from functionConfiguration and omits
            // the toggle built in init.
            return ConfigurationBuilder.of(functionConfiguration);
        } else {
            return super.getConfiguration();
        }
    }

    @Override
    public void detach() {
        // Set first so that an attach still in progress does not add the menu listener afterwards.
        isDetach = true;
        if (!isForConflict()) {
            // Removal is attempted on both paths, even when attach used the focus service.
            uiController.removePreviewTouchListener(touchListener);
            gestureDetector = null;
            // focusService is not reset here, so after an autofocus attach it stays set across
            // later attaches.
            if (focusService != null) {
                focusService.removeStateCallback(onFocusStateChangedListener);
            }
        }
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener,
                    TARGET_TRACKING_EXTENSION_PHOTO);
        }
        // The base detach runs last, after this class's listeners are removed.
        super.detach();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // Recomputed on each camera open; it takes effect at the next attach.
        mIsAutoFocusSupported = isCameraAutoFocusSupported(silentCameraCharacteristics);
        Log.d(TAG, "onCameraOpened autoFocus supported = " + mIsAutoFocusSupported);
    }

    /**
     * The front camera always counts as supported. Otherwise both AUTO and CONTINUOUS_PICTURE must
     * be listed. For example, modes {0,1,4} give true, and {0} gives false.
     */
    private boolean isCameraAutoFocusSupported(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        int[] afModeArray = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        List<Integer> afModeList = new ArrayList<>();
        for (int afMode : afModeArray) {
            afModeList.add(afMode);
        }
        if (ConstantValue.CAMERA_FRONT_ID == CameraUtil.getCameraID(characteristics)) {
            return true;
        }
        return afModeList.contains(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) &&
                afModeList.contains(CameraCharacteristics.CONTROL_AF_MODE_AUTO);
    }

    /**
     * Any default other than "on", including null, yields "off".
     */
    private String getDefaultSetting() {
        String value = CustomConfigurationUtilHelper.getFrontTouchSnapshotEnabledDefault();
        if ("on".equals(value)) {
            return "on";
        } else {
            return "off";
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Built as a settings-menu toggle whose default comes from getDefaultSetting.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.TOUCH_CAPTURE.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_touch))
                .title(pluginContext.getString(R.string.touch_to_capture_title))
                .defaultValue(getDefaultSetting())
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.d(TAG, "Touch Capture setting changed to " + value);
                        // Any value other than "on" disables touch capture.
                        setRalleRexEnable("on".equals(value));
                    }
                });
        return builder.toggle(Location.SETTINGS_MENU);
    }

    private void setRalleRexEnable(boolean enabled) {
        mIsRalleRexEnable = enabled;
    }

    /**
     * Posts two shutter events, first with 0 and then with 1, both tagged "touch", in one runnable
     * so they stay in order and adjacent.
     */
    private void postShutterEvent() {
        handler.post(new Runnable() {
            public void run() {
                bus.post(new CameraKeyEvent.ShutterEvent(0, "touch"));
                bus.post(new CameraKeyEvent.ShutterEvent(1, "touch"));
            }
        });
    }

    /**
     * Implemented in special class.
     *
     * @return whether it is for conflict
     */
    public abstract boolean isForConflict();
}
