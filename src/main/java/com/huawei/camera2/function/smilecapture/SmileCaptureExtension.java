/*
 * Adds a settings-menu toggle that, when on, turns on smile detection in the preview request and
 * takes a single capture each time the smile face service reports a smile. The toggle value sets
 * isSmileCapture and calls setSmileRequest, which writes detection byte 1 or 0 and re-sends the
 * preview. The detection callback also requires window focus and no metering separation. A
 * 2-second message on the main handler then throttles snaps before the snap runnable is posted.
 * init fetches the services and adds the lifecycle callback, and destroy removes it. attach adds
 * the mode-bound listeners and detach removes them. A conflict listener switches the toggle off
 * when target tracking is turned on.
 */
package com.huawei.camera2.function.smilecapture;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.SmileFaceService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Smile capture extension.
 */
public class SmileCaptureExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + SmileCaptureExtension.class.getSimpleName();

    private boolean isSmileCapture;
    /**
     * Starts true so that a smile can trigger before any focus-change callback arrives.
     */
    private boolean hasWindowFocus = true;
    private boolean enterMeteringFocus;
    private FocusService focusService;
    private ActivityLifeCycleService activityLifeCycleService = null;
    /**
     * The main-looper handler does two jobs: it runs the snap runnable, and it holds message 1 as
     * the cooldown marker.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDoSnapRunnable = new Runnable() {
        public void run() {
            if (mode != null) {
                // Collects every pre-capture handler whose rank is not 3 and passes them as the
                // first argument of mode.capture. Example: handlers ranked 1, 3 and 5 give a list
                // holding 1 and 5. If getPreCaptureHandlers returns null, neither the capture nor
                // the animation runs.
                List<Mode.CaptureFlow.PreCaptureHandler> capHandlerList = mode.getCaptureFlow().getPreCaptureHandlers();
                List<Mode.CaptureFlow.PreCaptureHandler> removeList = new ArrayList();
                if (capHandlerList != null) {
                    Log.d(TAG, "smile capture preCaptureHandlers size=" + capHandlerList.size());
                    for (Mode.CaptureFlow.PreCaptureHandler capHandler : capHandlerList) {
                        if (3 != capHandler.getRank()) {
                            removeList.add(capHandler);
                        }
                    }

                    int cameraType = CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics());
                    // A single capture tagged with trigger=smile, for the camera type read from
                    // the current characteristics.
                    CaptureParameter captureParameter = new CaptureParameter(cameraType, ModeType.SINGLE_CAPTURE);
                    captureParameter.addParameter("trigger", "smile");
                    mode.capture(removeList, captureParameter);

                    ShutterButton ui = (ShutterButton) uiController.getShutterButton();
                    if (ui != null) {
                        // The automatic shutter animation runs only when the button's drawable
                        // implements ShutterButtonAnimatable.
                        if(ui.getDrawable() instanceof ModeConfiguration.ShutterButtonAnimatable){
                            ((ModeConfiguration.ShutterButtonAnimatable)ui.getDrawable()).startAutoAnimation();
                        }
                    }
                }
            }
        }
    };

    private SmileFaceService smileFaceService = null;
    private SmileFaceService.SmileFaceCallback smileFaceCallback = new SmileFaceService.SmileFaceCallback() {
        @Override
        public void onSmileFaceDetected() {
            Log.d(TAG, "onSmileFaceDetected isSmileCapture = " + isSmileCapture
                    + " , hasWindowFocus = " + hasWindowFocus + " , enterMeteringFocus = " + enterMeteringFocus);
            // The pending message 1 acts as a 2-second cooldown. Example: a smile at 0 s snaps,
            // one at 1.5 s is ignored because the message is still queued, and one at 2.1 s snaps
            // again. The message itself carries no work.
            if (isSmileCapture && !mHandler.hasMessages(1) && hasWindowFocus && !enterMeteringFocus) {
                mHandler.sendEmptyMessageDelayed(1, 2000);
                mHandler.post(mDoSnapRunnable);
            }
        }
    };

    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int keyTag, String key, String value) {
            // Acts only when target tracking turns on while this toggle is on. setValue and update
            // switch the option off, and isSmileCapture is cleared here directly.
            if ("target_tracking_extension_photo".equals(key) && "on".equals(value)
                    && "on".equals(optionConfiguration.getValue())) {
                optionConfiguration.setValue("off", true);
                optionConfiguration.update();
                isSmileCapture = false;
            }
        }

        @Override
        public void onStoredConfigurationChanged(int keyTag, String key, String value) {
            // no operation
        }
    };

    /**
     * Only window focus matters here; a smile detected while the window is unfocused is ignored.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            Log.d(TAG, "window hasFocus changed = " + hasFocus);
            hasWindowFocus = hasFocus;
        }
    };

    /**
     * Of these callbacks only onEnterMeteringSeparate is used; while metering is separated, smile
     * triggers are suppressed.
     */
    private FocusService.FocusStateCallback mFocusCallBack = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean isCrossModeAf) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onUnLocked() {

        }

        @Override
        public boolean onFocused(boolean success, boolean lockFocusRequired) {
            return false;
        }

        @Override
        public void onManualFocusDistanceChanged(float focusDistance) {

        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter) {
            Log.d(TAG, "onEnterMeteringSeparate enter = " + isEnter);
            enterMeteringFocus = isEnter;
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {

        }
    };

    public SmileCaptureExtension(Context context, FunctionConfiguration config) {
        super(context, config);
    }

    @Override
    public void init(CameraEnvironment env) {
        Log.d(TAG, "init");
        super.init(env);
        // The option is built before the services are fetched. If platformService is null, none of
        // the services is set, and attach and detach then skip those listeners through their null
        // checks.
        optionConfiguration = initOptionConfiguration();

        if (null != platformService) {
            focusService = platformService.getService(FocusService.class);
            smileFaceService = platformService.getService(SmileFaceService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (null != activityLifeCycleService) {
                // Added in init and removed only in destroy, so focus tracking continues across
                // attach and detach.
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
        }
    }

    @Override
    public void attach(Mode mode) {
        Log.d(TAG, "attach");
        // isDetach is cleared before super.attach, and the menu listener is added only if it is
        // still false afterwards.
        isDetach = false;
        super.attach(mode);
        // Reset on each attach, because the focus callback is removed on detach and may have
        // missed the exit from metering separation.
        enterMeteringFocus = false;
        isSmileCapture = "on".equals(optionConfiguration.getValue());
        // Re-applies the stored toggle value to the new mode's preview. If mode is null,
        // setSmileRequest only logs a warning.
        setSmileRequest(optionConfiguration.getValue());
        Log.d(TAG, "smile capture is opened = " + isSmileCapture);
        if (menuConfigurationService != null && !isDetach) {
            menuConfigurationService.addMenuConfigurationListener(conflictListener, "target_tracking_extension_photo");
        }
        if (smileFaceService != null) {
            smileFaceService.addSmileFaceCallback(smileFaceCallback);
        }

        if (null != focusService) {
            focusService.addStateCallback(mFocusCallBack);
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.SMILE_CAPTURE.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_smilecapture))
                .title(pluginContext.getString(R.string.pref_camera_shootmode_entry_smile))
                .remark(pluginContext.getString(R.string.smile_capture_remark))
                .defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        isSmileCapture = "on".equals(value);
                        setSmileRequest(value);
                    }
                });
        return builder.describedToggle(Location.SETTINGS_MENU);
    }

    private void setSmileRequest(String value) {
        if (mode == null) {
            Log.w(TAG, "unable to set SmileCapture");
        } else {
            Log.d(TAG, "setting SmileCapture." + value);

            // Any value other than "off", including null, enables detection.
            if ("off".equals(value)) {
                setSmileOff(mode);
            } else {
                setSmileOn(mode);
            }
        }
    }

    private void setSmileOff(Mode mode) {
        // Setting the parameter alone does not send it; capture(null) pushes the updated preview
        // request.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMILE_DETECTION, (byte) 0);
        mode.getPreviewFlow().capture(null);
    }

    private void setSmileOn(Mode mode) {
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SMILE_DETECTION, (byte) 1);
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public void detach() {
        isDetach = true;
        // Drops both a pending snap and the cooldown message, so a later attach can snap on its
        // first smile.
        mHandler.removeCallbacksAndMessages(null);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener, "target_tracking_extension_photo");
        }
        if (smileFaceService != null) {
            smileFaceService.removeSmileFaceCallback(smileFaceCallback);
        }

        if (null != focusService) {
            focusService.removeStateCallback(mFocusCallBack);
        }

        super.detach();
    }

    @Override
    public void destroy() {
        // Pairs with the registration in init.
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
        super.destroy();
    }
}
