/*
 * Toggles quadra remosaic HD capture from a settings-menu switch, and covers the screen with a
 * saving bar while preview results report a remosaic process status of 1. A value change, or
 * attach, runs processRemosaicHDMode. That method stores the flag, notifies the menu configuration
 * service and writes HUAWEI_QUADRA_REMOSAIC_HD_MODE into the preview and capture flows. A preview
 * capture callback added in attach reads HUAWEI_REMOSAIC_CAPTURE_PROCESS_STATUS and shows or hides
 * the full-screen saving view when the status moves between 0 and 1. init builds the option that
 * attach reads, and the full-screen view returns the savingBar that prepareFunctionUi inflates.
 */
package com.huawei.camera2.function.highqualitymodecapture;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.commonui.SavingBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class HighQualityModeCaptureExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + HighQualityModeCaptureExtension.class.getSimpleName();

    /**
     * True while the switch is on. It is set only in processRemosaicHDMode.
     */
    private boolean isHighQualityModeCapture;
    /**
     * Set and cleared inside the UI-thread runnables that show and hide the saving view. attach
     * reads it to clear a view left over from an earlier attach.
     */
    private boolean hasSavingViewShowing;
    private SavingBar savingBar;
    /**
     * The previous process status, compared with each new one to detect moves between 0 and 1.
     * attach resets it to 0.
     */
    private int oldRemosaicProcessStatus;

    public HighQualityModeCaptureExtension(Context context,
            FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        Log.d(TAG, "init");
        super.init(environment);
        // Built here because attach calls optionConfiguration.getValue() straight away and needs
        // the object to exist.
        optionConfiguration = initOptionConfiguration();
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Inflated with no parent view. savingBar.init then hands the bar the event bus.
        savingBar = (SavingBar) View.inflate(context, R.layout.saving_bar, null);
        savingBar.init(bus);
    }

    private void applyOnMode() {
        // Does nothing while the inherited mode is null. Otherwise it writes 1 to both flows so
        // that preview and still capture agree, then calls capture on the preview flow.
        if (mode == null) {
            return;
        }
        Log.d(TAG, "applyOnMode start REMOSAIC_HD_MODE  =  1");
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE,
                (byte) 1);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE,
                (byte) 1);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, "applyOnMode end REMOSAIC_HD_MODE  =  1");
    }

    private void applyOffMode() {
        // Same steps as applyOnMode, but writes 0.
        if (mode == null) {
            return;
        }
        Log.d(TAG, "applyOnMode start REMOSAIC_HD_MODE  =  0");
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE,
                (byte) 0);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_QUADRA_REMOSAIC_HD_MODE,
                (byte) 0);
        mode.getPreviewFlow().capture(null);
        Log.d(TAG, "applyOnMode end REMOSAIC_HD_MODE  =  0");
    }

    private void notifyRemosaicModeChanged(int keyId, boolean isOn) {
        String serviceName = "high_quality_mdoe_capture_extension";
        // The cast throws ClassCastException if the service does not implement
        // MenuConfigurationListener. The value sent is "on" or "off", taken from isOn.
        MenuConfigurationService.MenuConfigurationListener listener =
                (MenuConfigurationService.MenuConfigurationListener) menuConfigurationService;
        String value = isOn ? "on" : "off";
        listener.onConfigurationChanged(keyId, serviceName, value);
    }

    private void resetStatus() {
        oldRemosaicProcessStatus = 0;
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Hides a saving view still showing from an earlier attach. Resetting the status
        // afterwards means the next result with status 1 shows the view again.
        if (hasSavingViewShowing) {
            hideSavingView();
        }
        resetStatus();
        // Runs after super.attach. applyOnMode and applyOffMode skip their work while mode is
        // null.
        processRemosaicHDMode(optionConfiguration.getValue());
        mode.getPreviewFlow().addCaptureCallback(mCaptureCallback);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Null characteristics or a missing key give false. Only a flag equal to 1 makes the
        // function available.
        if (characteristics == null) {
            return false;
        }
        Byte supportFlag = characteristics.get(CameraCharacteristicsEx.HUAWEI_QUADRA_REMOSAIC_HD_SUPPORTED);
        Log.d(TAG, "isAvailable REMOSAIC_HD_MODE =  " + supportFlag);
        return supportFlag != null
                && supportFlag == 1;
    }

    private void processRemosaicHDMode(String optionValue) {
        // Any value other than "on", including null, turns the mode off. keyId 2 is passed on
        // unchanged.
        isHighQualityModeCapture = "on".equals(optionValue);
        notifyRemosaicModeChanged(2, isHighQualityModeCapture);
        setRemosaicHDMode();
    }

    private void setRemosaicHDMode() {
        if (!isHighQualityModeCapture) {
            applyOffMode();
        } else {
            applyOnMode();
        }
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder optionConfigurationBuilder = getBaseOptionConfigurationBuilder();
        // Resources come from pluginContext. The toggle defaults to off and reports changes to
        // mValueChangedListener.
        optionConfigurationBuilder.rank(UiRankConstant.SettingsMenu.HIGH_QUALITY_MODE_CAPTURE.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_high_quality))
                .title(pluginContext.getString(R.string.menu_item_high_quality_mode_capture))
                .remark(pluginContext.getString(R.string.menu_item_high_quality_mode_capture_tip))
                .defaultValue("off")
                .optionChangeListener(mValueChangedListener);
        return optionConfigurationBuilder.describedToggle(Location.SETTINGS_MENU);
    }

    /**
     * The saving overlay passed to the UI controller. It shows savingBar, hides on pause, has no
     * preview and takes no events. It hides the MAIN_UI_AEARS area and returns true from
     * onBackPressed.
     */
    private FullScreenView savingFullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            return savingBar;
        }

        @Override
        public boolean isHideOnPause() {
            return true;
        }

        @Override
        public boolean hasPreview() {
            return false;
        }

        // No capture while the saving overlay is shown.
        @Override
        public boolean isEnableCapture() {
            return false;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            List<MainUiAears> targetList = new ArrayList<>();
            targetList.add(MainUiAears.MAIN_UI_AEARS);
            return targetList;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean onBackPressed() {
            return true;
        }
    };

    private void showSavingView() {
        Log.d(TAG, "showSavingView = ");
        // Runs on the UI thread of context cast to Activity. The flag is set only when
        // uiController exists, so a skipped show leaves hasSavingViewShowing false.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    Log.d(TAG, "uiController.showFullScreenView = ");
                    uiController.showFullScreenView(savingFullScreenView);
                    hasSavingViewShowing = true;
                }
            }
        });
    }

    private void hideSavingView() {
        Log.d(TAG, "hideSavingView = ");
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    Log.d(TAG, "uiController.hideFullScreenView = ");
                    uiController.hideFullScreenView();
                    hasSavingViewShowing = false;
                }
            }
        });
    }

    private void processCaptureResult(CaptureResult result) {
        Byte newStatus = result.get(CaptureResultEx.HUAWEI_REMOSAIC_CAPTURE_PROCESS_STATUS);
        // A result without the status key changes nothing, including the stored status.
        if (newStatus == null) {
            return;
        }
        if (newStatus != 0) {
            Log.d(TAG,"newStatus = " + newStatus);
        }
        // Only changes act. Starting from old status 0, statuses 1, 1, 0 show the view on the
        // first result, do nothing on the second and hide it on the third. Values other than 0 and
        // 1 trigger nothing but are still stored as the old status.
        if (newStatus == 1
                && oldRemosaicProcessStatus == 0) {
            showSavingView();
        } else if (newStatus == 0
                && oldRemosaicProcessStatus == 1) {
            hideSavingView();
        }
        oldRemosaicProcessStatus = newStatus;
    }

    /**
     * Added to the preview flow in attach. Each completed preview result is passed to
     * processCaptureResult.
     */
    HwCaptureCallback mCaptureCallback  = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            processCaptureResult(result);
        }
    };

    MenuConfiguration.ValueChangedListener mValueChangedListener = new MenuConfiguration.ValueChangedListener() {

        @Override
        public void onValueChanged(String newValue, boolean fromUser) {
            // Applies the new value to the mode and the menu service first, then calls
            // optionConfiguration.update().
            processRemosaicHDMode(newValue);
            optionConfiguration.update();
        }
    };
}
