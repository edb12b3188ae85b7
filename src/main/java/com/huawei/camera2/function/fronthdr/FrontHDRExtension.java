/*
 * Drives the sensor HDR mode from an on/off tab-bar switch, and shows or hides an HDR scene hint
 * based on preview results. The switch value is read in preAttach and on every change. It selects
 * one of two Mode.Request objects, which write HUAWEI_SENSOR_HDR_MODE into both the capture and
 * preview flows. After attach, a preview capture callback reads HUAWEI_SENSOR_HDR_HINT on each
 * result and shows or hides the hint through the tips service only when the value changes.
 * oldStatus carries the last value from one frame to the next. tipService is fetched in init, and
 * until then the null checks skip every toast and hint call.
 */
package com.huawei.camera2.function.fronthdr;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import android.content.Context;

/**
 * This extension is for Front HDR service,update preview request
 * when front hdr is clicked, and update front hdr ui when front hdr is detect.
 */
public class FrontHDRExtension extends FunctionBase {
    private static final String TAG = "FrontHDRExtension";
    // Turns sensor hdr off for both capture and preview.
    private Mode.Request frontHDROffRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d(TAG, "frontHDROffRequest, mode:" + mode);
            if (mode != null) {
                // Writes the same value to both flows so that preview and still capture agree,
                // then calls capture on the preview flow once both parameters are in place. A null
                // mode is ignored.
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE,
                        (byte) 0);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE,
                        (byte) 0);
                mode.getPreviewFlow().capture(null);
            }
        }
    };
    // Turns sensor hdr on for both capture and preview.
    private Mode.Request frontHDROnRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            Log.d(TAG, "frontHDROnRequest, mode:" + mode);
            if (mode != null) {
                // Same steps as frontHDROffRequest, but with value 1. preAttach and the switch
                // listener are the two callers that choose between the requests.
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE,
                        (byte) 1);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE,
                        (byte) 1);
                mode.getPreviewFlow().capture(null);
            }
        }
    };

    /**
     * The last hint value acted on by the callback. 1 means the hint was shown and 0 means it was
     * hidden. It is reset to 0 when the switch is off and a shown hint is hidden.
     */
    private int oldStatus = 0;


    /**
     * Null until init runs. Every use checks it first.
     */
    private TipsPlatformService tipService;

    public FrontHDRExtension(final Context context,final FunctionConfiguration configuration) {
        super(context,configuration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        final boolean isSensorHDRSupported = CameraUtil.isCameraSensorHdrSupported(characteristics);
        Log.d(TAG, "SensorHDRSupported:" + isSensorHDRSupported);
        return isSensorHDRSupported;
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.d(TAG, "init");
        super.init(cameraEnvironment);
        // Reads the inherited platformService after super.init has run.
        tipService = platformService.getService(TipsPlatformService.class);
    }

    @Override
    public void preAttach(Mode mode) {
        Log.d(TAG, "preAttach");
        // Builds the option once and pushes its current value to the mode before attach. Any value
        // other than "on", including a null value, turns HDR off.
        optionConfiguration = initOptionConfiguration();
        if (optionConfiguration != null) {
            if ("on".equals(optionConfiguration.getValue())) {
                frontHDROnRequest.apply(mode);
            } else {
                frontHDROffRequest.apply(mode);
            }
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Because of this cache, only one listener is ever created. That listener reads the
        // inherited mode field at the moment a value changes, so it acts on whichever mode is
        // current then.
        if (optionConfiguration != null) {
            // No need to recreate configured object.
            return optionConfiguration;
        }
        String title_on = context.getString(R.string.accessibility_disabled_ai_hdr);
        String title_off = context.getString(R.string.accessibility_enable_ai_hdr);
        // Common attribute
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder();

        // Defaults to on. The two options carry labels and icons from resources, and switchButton
        // turns them into a tab-bar switch.
        builder.rank(14)
                .name("front_hdr")
                .defaultValue("on")
                .option(title_on, "on", context.getDrawable(R.drawable.ic_camera_video_hdr_select_mode),
                        title_on)
                .option(title_off, "off", context.getDrawable(R.drawable.ic_camera_video_hdr_normal),
                        title_off)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // Toasts the new state under the key front_hdr_toast before applying the
                        // matching request. fromUser is not checked, so a change made by code has
                        // the same effect as one made by the user.
                        if (tipService != null) {
                            tipService.showToast(
                                    "on".equals(value) ? context.getString(R.string.ai_hdr_enabled) : context.getString(R.string.ai_hdr_disabled),
                                    "front_hdr_toast", 2000);
                        }
                        Log.d(TAG, "optionChangeListener value: " + value);
                        if ("on".equals(value)) {
                            frontHDROnRequest.apply(mode);
                        } else {
                            frontHDROffRequest.apply(mode);
                        }
                    }
                });

        return builder.switchButton(Location.TAB_BAR);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        bus.register(this);
        // Hint tracking covers only preview results that arrive after this callback is added.
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
    }

    @Override
    public void detach() {
        bus.unregister(this);
        super.detach();
    }

    private HwCaptureCallback mCaptureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                TotalCaptureResult result) {
            if (result == null) {
                return;
            }
            // With the switch off, the hint key is not read. If the hint is showing (oldStatus 1),
            // it is hidden once and oldStatus drops to 0. Otherwise the frame is ignored.
            if ("off".equals(optionConfiguration.getValue())) {
                if(oldStatus != 1){
                    return;
                }
                hideView();
                oldStatus = 0;
                return;
            }
            Byte newStatus = result.get(CaptureResultEx.HUAWEI_SENSOR_HDR_HINT);
            // A result without the hint key leaves oldStatus unchanged.
            if(newStatus == null){
                return;
            }
            // Only changes act. Starting from oldStatus 0, hints 1, 1, 0 give showView on the
            // first frame, nothing on the second and hideView on the third. Every non-null value
            // is then stored, unboxed from Byte.
            if(newStatus == 1 && oldStatus == 0){
                showView();
            } else if(newStatus == 0 && oldStatus == 1){
                hideView();
            }
            oldStatus = newStatus;
        }
    };

    private void showView() {
        // Posts the work to the main thread. tipService is checked inside the runnable, when it
        // actually runs.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tipService != null) {
                    Log.d(TAG, "showHint");
                    tipService.showHint(context.getString(R.string.scene_tips_ai_hdr));
                }
            }
        });
    }

    private void hideView() {
        // Hides the same scene_tips_ai_hdr string that showView shows, also on the main thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (tipService != null) {
                    Log.d(TAG, "hideView");
                    tipService.hideHint(context.getString(R.string.scene_tips_ai_hdr));
                }
            }
        });
    }

}
