/*
 * Turns the camera's location setting into GPS tagging of captures. The settings toggle, the
 * runtime location permission and the system location mode together decide whether LocationManager
 * receives updates. locationRequest then writes the current fix, or null, into the capture flow's
 * JPEG_GPS_LOCATION parameter and posts it on the event bus. isRecordLocation is the shared flag:
 * it is recomputed from the option value in init, attach and the permission results, changed by
 * recordLocation, and read by locationRequest. The lifecycle runs in order: init builds the
 * listeners, manager and dialogs and registers callbacks, bus and receiver; attach and changeMode
 * bind a mode; detach stops updates; destroy unregisters everything and nulls the manager, which
 * later null checks rely on.
 */
package com.huawei.camera2.function.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.LocationService;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.LocationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.watermark.wmdata.WMSettingData;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;


/**
 * Uses context, pluginContext, platformService, bus, mode, optionConfiguration and
 * extraInfoCarrierBundle, none of which is declared in this class; they come from FunctionBase.
 */
public class LocationExtension extends FunctionBase {
    private static final String LOG_TAG = "OSGI_NCAM_LocationEtn";

    private LocationManager locationManager;
    /**
     * Whether updates are meant to be running. recordLocation compares against it to skip
     * redundant start or stop calls, and locationRequest uses it to choose between posting the fix
     * and posting null.
     */
    private boolean isRecordLocation;
    private GPSDialog gpsDialog;
    private ROneGPSDialog ronegpsDialog;
    private LocationService locationService;
    private PermissionService permissionService;
    /**
     * Cached result of isHasPermission, refreshed in init and attach and read only there.
     */
    private boolean mIsHasPermission;
    /**
     * Guards requestPermissions against overlapping requests. It is set before asking and cleared
     * by both permissionCallback methods; until one of them runs, further calls return
     * immediately.
     */
    private boolean isPermissionRequesting = false;
    /**
     * One listener each for the "gps" and "network" providers, both reporting through
     * locationRequest. They are handed to LocationManager and told about every attached or changed
     * mode.
     */
    private GpsListener[] mGpsListeners;
    private UserActionService userActionService;
    private LocationDialogService mLocationDialogService;

    /**
     * Added in attach and removed in detach, so UserActionService's GPS dialog requests are
     * handled only while a mode is attached.
     */
    private final UserActionService.ActionCallback requestGPSDialogActionCallback =
        new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction action, Object param) {
                requestOnAction(action);
            }
        };

    public LocationExtension(Context bundleContext, FunctionConfiguration functionConfig) {
        super(bundleContext, functionConfig);
    }

    /**
     * Reacts only to ACTION_REQUEST_GPS_DIALOG. If the persisted flag says permission was
     * requested before, or permission is already held, the dialog is told to disappear. Only a
     * first-time case without permission reaches gpsDialog.enableLocation.
     */
    private void requestOnAction(UserActionService.UserAction action) {
        if ((UserActionService.UserAction.ACTION_REQUEST_GPS_DIALOG).equals(action)) {
            // The flag is stored as a string and defaults to "false" when absent;
            // requestPermissions writes "true" each time it actually asks.
            String hasRequestPerssion = PreferencesUtil.readString("persist_forever", "has_request_location_permission", "false");
            boolean hasRequest = "true".equals(hasRequestPerssion);
            if (hasRequest) {
                gpsDialog.notifyGPSDialogDisappear();
            } else {
                if (isHasPermission()) {
                    gpsDialog.notifyGPSDialogDisappear();
                } else {
                    gpsDialog.enableLocation();
                }
            }
        }
    }

    @Override
    public void init(CameraEnvironment cameraEnv) {
        super.init(cameraEnv);

        // The listeners must exist before LocationManager because its constructor takes them.
        mGpsListeners = new GpsListener[]{new GpsListener("gps", locationRequest),
                                          new GpsListener("network", locationRequest)};

        locationManager = new LocationManager(context.getApplicationContext(), mGpsListeners);

        optionConfiguration = initOptionConfiguration();
        // Seeds the flag from the stored option so recordLocation's change check has a baseline.
        isRecordLocation = "on".equals(optionConfiguration.getValue());

        permissionService = platformService.getService(PermissionService.class);

        userActionService = platformService.getService(UserActionService.class);
        // Each dialog gets its own OnGpsDialogClickListenerImp, which writes the user's choice
        // back into optionConfiguration.
        gpsDialog = new GPSDialog(context, locationManager, this, optionConfiguration, extraInfoCarrierBundle,
                userActionService, new OnGpsDialogClickListenerImp());

        ronegpsDialog = new ROneGPSDialog(context, this, optionConfiguration, extraInfoCarrierBundle, userActionService,
                new OnGpsDialogClickListenerImp());

        // Both services are optional; the callbacks registered here are removed again in destroy.
        locationService = platformService.getService(LocationService.class);
        if (locationService != null) {
            locationService.addLocationSericeNetWorkCallBack(mLocationSericeNetWorkcallback);
        }

        mLocationDialogService = platformService.getService(LocationDialogService.class);
        if ( mLocationDialogService != null) {
            mLocationDialogService.addLocationDialogServiceCallBack(locationDialogServiceCallBack);
        }

        mIsHasPermission = isHasPermission();
        // In a secure or remote-control camera without permission, an option stored as on still
        // stops updates. isRecordLocation is true here, so recordLocation(false, false) passes its
        // change check.
        if (isRecordLocation && !mIsHasPermission && isSecureCamera()) {
            recordLocation(false, false);
        }

        // A registration failure is only logged, so init still goes on to register the broadcast
        // receiver.
        try {
            bus.register(this);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Exception : " + e);
        }
        // Register for Intent broadcasts for changes in the system location mode
        IntentFilter filter = new IntentFilter("android.location.MODE_CHANGED");
        // Paired with unregisterReceiver in destroy.
        context.registerReceiver(systemLocationModeChangedReceiver, filter);
    }

    private void onHasPermission() {
        isRecordLocation = "on".equals(optionConfiguration.getValue());
        Log.d(LOG_TAG, "onHasPermission isRecordLocation = " + isRecordLocation);
        // Passes isOpen=true so updates restart even when the flag already equals the option, e.g.
        // on followed by on.
        recordLocation(isRecordLocation, true);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Each attach or change of mode adds a fresh capture callback when the flow is a Recorder.
        updateGpsStrategy(mode);

        for (GpsListener listener : mGpsListeners) {
            listener.attachMode(mode);
        }

        isRecordLocation = "on".equals(optionConfiguration.getValue());
        mIsHasPermission = isHasPermission();

        Log.d(LOG_TAG, "in attach isRecordLocation = " + isRecordLocation + " , mIsHasPermission = " + mIsHasPermission);

        // With the option on and permission held, updates are force-started. With the option on
        // but no permission, updates stop and the option is stored as off, so the toggle cannot
        // show on without permission. With the option off, the forced stop also runs
        // locationRequest.apply, which clears the location in the new mode.
        if (isRecordLocation) {
            if (mIsHasPermission) {
                onHasPermission();
            } else {
                recordLocation(false, false);
                optionConfiguration.setValue("off", true);
                optionConfiguration.update();
            }
        } else {
            Log.d(LOG_TAG, "attach, but stopReceivingLocationUpdates.");
            recordLocation(false, true);
        }

        if (userActionService != null) {
            userActionService.addActionCallback(requestGPSDialogActionCallback);
        }
        // A GPS dialog request queued in LocationService before this attach is handled now and
        // then cleared, so it runs once.
        if (locationService != null && locationService.queryRequest()) {
            requestOnAction(UserActionService.UserAction.ACTION_REQUEST_GPS_DIALOG);
            locationService.removeRequest();
        }

        Log.d(LOG_TAG, "in attach mIsHasPermission = " + mIsHasPermission);
    }

    private boolean isRestoreWithoutPause() {
        // Only a stored string exactly equal to "true" gives true; the "false" default and any
        // other value give false.
        return PreferencesUtil.readString("persist_forever", "restore_without_pause",
                3, 63, "false").equals("true");
    }
    @Override
    public void detach() {
        super.detach();
        // This stops updates only if isRecordLocation is true. The option value is kept, so the
        // next attach can restart them.
        recordLocation(false, false);
        if (userActionService != null) {
            userActionService.removeActionCallback(requestGPSDialogActionCallback);
        }
    }

    @Override
    public void changeMode(Mode mode) {
        super.changeMode(mode);

        for (GpsListener listener : mGpsListeners) {
            listener.changeMode(mode);
        }

        updateGpsStrategy(mode);
        // Re-applies the current fix, or null, to the new mode's capture flow.
        locationRequest.apply(mode);

    }

    /**
     * <update GPS strategy>
     *
     * @param mode mode
     */
    public void updateGpsStrategy(Mode mode) {
        // Only Recorder flows get the callback. GPS requests pause when a capture starts and
        // resume when it completes, fails or is cancelled; other flows are left alone.
        if (mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessCanceled() {
                    super.onCaptureProcessCanceled();
                    requestGps(true);
                    Log.d(LOG_TAG, "onCaptureProcessCanceled");
                }

                @Override
                public void onCaptureProcessStarted(Mode.UserEventType type) {
                    super.onCaptureProcessStarted(type);
                    requestGps(false);
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure) {
                    super.onCaptureProcessFailed(failure);
                    requestGps(true);
                    Log.d(LOG_TAG, "onCaptureProcessFailed");
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
                    super.onCaptureProcessCompleted(param, result);
                    requestGps(true);
                }

            });
        }
    }

    private void requestGps(boolean request) {
        // Does nothing while the option is off, so capture callbacks cannot turn GPS on for a
        // disabled setting.
        if ("on".equals(optionConfiguration.getValue())) {
            locationManager.requestGps(request);
        }
    }

    @Override
    public void destroy() {
        bus.unregister(this);
        context.unregisterReceiver(systemLocationModeChangedReceiver);

        // Once the manager is null, produceGpsLocationChanged, recordLocation and the receiver all
        // return early.
        if (locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        if (mLocationDialogService != null) {
            mLocationDialogService.removeLocationDialogServiceCallBack(locationDialogServiceCallBack);
        }
        if (locationService != null) {
            locationService.removeLocationSericeNetWorkCallBack(mLocationSericeNetWorkcallback);
        }

        mGpsListeners = null;

        optionConfiguration = null;
        super.destroy();
    }

    /**
     * Otto calls this producer when a subscriber for GpsLocationChanged registers, giving it the
     * current state at once. The event carries a null location while the option is off, and the
     * method returns null after destroy.
     */
    @Produce
    public GlobalChangeEvent.GpsLocationChanged produceGpsLocationChanged() {
        if (locationManager == null) {
            return null;
        }
        Location curLocation = null;
        if ("on".equals(optionConfiguration.getValue())) {
            curLocation = locationManager.getCurrentLocation();
        }
        return new GlobalChangeEvent.GpsLocationChanged(curLocation);
    }

    /**
     * <record the location according to the value>
     *
     * @param on  on indicates open location, oppsite to off
     * @param isOpen isOpen forces the update even if the state is unchanged
     */
    public void recordLocation(boolean on, boolean isOpen) {
        // Skips when nothing changes unless isOpen forces the call. For example, on=false with
        // isRecordLocation=false returns here when isOpen=false, but runs the stop when
        // isOpen=true.
        if (!isOpen && on == isRecordLocation) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        // The flag is set before start or stop so that locationRequest.apply below sees the new
        // value and posts null.
        isRecordLocation = on;
        if (on) {
            Log.d(LOG_TAG, "recordLocation startReceivingLocationUpdates begin.");
            locationManager.startReceivingLocationUpdates();
            Log.d(LOG_TAG, "recordLocation startReceivingLocationUpdates end.");
        } else {
            Log.d(LOG_TAG, "recordLocation stopReceivingLocationUpdates begin.");
            locationManager.stopReceivingLocationUpdates();
            Log.d(LOG_TAG, "recordLocation stopReceivingLocationUpdates end.");
            // Clears JPEG_GPS_LOCATION in the current mode; apply returns early if no mode is
            // attached yet.
            locationRequest.apply(mode);
        }
    }

    /**
     * <build the optionConfiguration and you have to implement the method from abstract>
     *
     * @return OptionConfiguration
     */
    @Override
    protected OptionConfiguration initOptionConfiguration() {
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.LOCATION.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_location))
                .title(pluginContext.getString(R.string.pref_camera_gps_title))
                .defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String newValue, boolean fromUser) {
                        Log.d(LOG_TAG, "MenuConfiguration.onValueChanged. The value is:" + newValue);
                        boolean gpsOn = ("on").equals(newValue);
                        // With isROne, turning on while the system location mode is off and the
                        // watermark_rone setting is true (default true) shows the system dialog;
                        // otherwise ronegpsDialog.enableLocation runs. Turning off stops updates
                        // directly in both branches.
                        if (CustomConfigurationUtil.isROne()) {
                            if (gpsOn) {
                                if (locationManager.getLocationMode() == Settings.Secure.LOCATION_MODE_OFF
                                        && WMSettingData.getInstance(context).getBooleanValue(
                                        "watermark_rone", true)) {
                                    ronegpsDialog.showSystemDialog(context);
                                } else {
                                    ronegpsDialog.enableLocation();
                                }
                            } else {
                                recordLocation(gpsOn, false);
                            }
                        } else {
                            // Turning on goes through the dialog rather than straight to
                            // recordLocation.
                            if (gpsOn) {
                                gpsDialog.enableLocation();
                            } else {
                                recordLocation(gpsOn, false);
                            }
                        }
                    }
                });
        // A secure camera returns a disabled described toggle with a remark at once, skipping the
        // run-mode and product checks. Otherwise the option is enabled only in the "normal" run
        // mode.
        if (isSecureCamera()) {
            builder.remark(pluginContext.getString(R.string.secure_camera_location_disabled_info));
            builder.enable(false);
            OptionConfiguration optionConfiguration = builder.describedToggle(
                        com.huawei.camera2.api.uicontroller.Location.SETTINGS_MENU);
            optionConfiguration.setEnable(false, true);
            return optionConfiguration;
        } else if ("normal".equals(CustomConfigurationUtil.getRunmode())) {
            builder.enable(true);
        } else {
            builder.enable(false);
        }
        // Products matching this check get a described toggle with a system-settings remark; all
        // others get a plain toggle.
        if (ProductTypeUtil.isDocomoProduct()) {
            builder.remark(pluginContext.getString(R.string.camera_location_need_system_settings));
            return builder.describedToggle(com.huawei.camera2.api.uicontroller.Location.SETTINGS_MENU);
        }
        return builder.toggle(com.huawei.camera2.api.uicontroller.Location.SETTINGS_MENU);
    }

    private boolean isSecureCamera() {
        // Returns false when no launch bundle was supplied. Otherwise it is true when the bundle
        // marks either a secure camera or remote control.
        if (extraInfoCarrierBundle == null) {
            return false;
        }
        boolean isSecureCam = extraInfoCarrierBundle.getBoolean("is-secure-camera", false);
        boolean isRemoteControl = extraInfoCarrierBundle.getBoolean("is_remote_control", false);
        return isSecureCam || isRemoteControl;
    }

    /**
     * <check has permission>
     *
     * @return boolean
     */
    public boolean isHasPermission() {
        // before API_LEVEL(23), no dangerous permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From API 23 on, only fine location counts, and a missing PermissionService counts as no
        // permission.
        return permissionService != null
                && permissionService.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * <request permission>
     *
     */
    public void requestPermissions() {
        // before API_LEVEL(23), no runtime permission request
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (permissionService == null) {
            return;
        }

        // A pending request blocks new ones until permissionCallback clears the flag.
        if (isPermissionRequesting) {
            return;
        }
        isPermissionRequesting = true;

        // There are three paths. If a rationale should be shown, ask again. If not, and no request
        // was recorded before, ask for the first time. If not, but a request was already made,
        // send the user to settings. Both asking paths persist the flag that requestOnAction and
        // later calls read.
        if (permissionService.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
            Log.d(LOG_TAG, "permissionService requestPermissions begin.");
            permissionService.requestPermissions(new String[] {"android.permission.ACCESS_FINE_LOCATION"},
                    permissionCallback);
            PreferencesUtil.writeString("persist_forever", "has_request_location_permission", "true");

            Log.d(LOG_TAG, "permissionService requestPermissions end.");
        } else {
            String hasRequestLocationPermission = PreferencesUtil.readString("persist_forever", "has_request_location_permission", "false");
            boolean hasRequest = "true".equals(hasRequestLocationPermission);
            if (!hasRequest) {
                permissionService.requestPermissions(new String[] {"android.permission.ACCESS_FINE_LOCATION"},
                        permissionCallback);
                PreferencesUtil.writeString("persist_forever", "has_request_location_permission", "true");
            } else {
                Log.d(LOG_TAG, "permissionService guideToSettings begin.");
                permissionService.guideToSettings(new String[] {"android.permission.ACCESS_FINE_LOCATION"},
                        permissionCallback);

                Log.d(LOG_TAG, "permissionService guideToSettings end.");
            }
        }
    }

    /**
     * A grant turns location on only in the "normal" run mode. A denial, or any other run mode,
     * stores off, refreshes the menu and stops updates. Only results[0] is read, matching the
     * single permission requested. A null or empty permissions array changes nothing but still
     * clears isPermissionRequesting.
     */
    PermissionService.Callback permissionCallback = new PermissionService.Callback() {
        @Override
        public void onPermissionsResult(String[] permissions, int[] results) {
            if (permissions != null && permissions.length > 0) {
                if (results != null && results[0] == PackageManager.PERMISSION_GRANTED
                        && "normal".equals(CustomConfigurationUtil.getRunmode())) {
                    optionConfiguration.changeValue("on");
                    onHasPermission();
                } else {
                    optionConfiguration.changeValue("off");
                    optionConfiguration.update();
                    recordLocation(false, false);
                    // Resyncs the flag with the option after the stop.
                    isRecordLocation = "on".equals(optionConfiguration.getValue());
                }
            }
            isPermissionRequesting = false;
        }

        @Override
        public void onPermissionsResultFromSettings() {
            if (isHasPermission()) {
                optionConfiguration.changeValue("on");
                onHasPermission();
            } else {
                optionConfiguration.changeValue("off");
                optionConfiguration.update();
                recordLocation(false, false);
                isRecordLocation = "on".equals(optionConfiguration.getValue());
            }
            isPermissionRequesting = false;
        }
    };

    /**
     * The receiver ignores the broadcast after destroy, while the option is off, or while no mode
     * is attached. When the system mode is off, it stops updates and clears the location in the
     * mode. Any other system mode starts updates without touching isRecordLocation.
     */
    private BroadcastReceiver systemLocationModeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (locationManager == null) {
                return;
            }
            if (optionConfiguration != null && "off".equals(optionConfiguration.getValue())) {
                Log.d(LOG_TAG, "camera location is off, don't handle system location change");
                return;
            }
            int locationMode = locationManager.getLocationMode();
            if (mode == null) {
                Log.d(LOG_TAG, "LocationExtension detached, do not handle system location mode change: "
                        + locationMode);
                return;
            }
            Log.d(LOG_TAG, "system location mode changed to: " + locationMode);

            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                locationManager.stopReceivingLocationUpdates();
                locationRequest.apply(mode);
            } else {
                locationManager.startReceivingLocationUpdates();
            }
        }
    };

    /**
     * <do it on orientationChanged>
     *
     * @param event event
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Skips a null event, -1, or devices where rotation isn't supported; otherwise both
        // dialogs get the same orientation.
        if (!CustomConfigurationUtil.isSupportRotation() || event == null ||
                event.getOrientationChanged() == -1) {
            return;
        }

        gpsDialog.setOrientation(event.getOrientationChanged(), true);
        ronegpsDialog.setOrientation(event.getOrientationChanged(), true);
    }

    /**
     * Shared by both GpsListeners, changeMode, recordLocation and the receiver. It posts
     * GpsLocationChanged, sets JPEG_GPS_LOCATION on the given mode's capture flow and sets
     * AppUtil's location flag. With isRecordLocation false, all three are cleared instead. It
     * returns early when the bus or the mode is null.
     */
    private Mode.Request locationRequest = new Mode.Request() {
        @Override
        public void apply(Mode modeFormTheParam) {
            if (bus == null || modeFormTheParam == null) {
                return;
            }
            if (isRecordLocation) {
                // The fix can be null; it is still posted and set as the JPEG parameter.
                Location gpsLocation = locationManager.getCurrentLocation();
                Log.d(LOG_TAG, "bus post location = " + ((gpsLocation == null) ? "null!" : "not null."));
                bus.post(new GlobalChangeEvent.GpsLocationChanged(gpsLocation));
                Log.d(LOG_TAG, "mode = " + modeFormTheParam.hashCode()
                        + ", captureFlow = " + modeFormTheParam.getCaptureFlow().hashCode());
                modeFormTheParam.getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, gpsLocation);
                AppUtil.setLocationEnable(true);
            } else {
                Log.d(LOG_TAG, "bus post location null.");
                bus.post(new GlobalChangeEvent.GpsLocationChanged(null));
                modeFormTheParam.getCaptureFlow().setParameter(CaptureRequest.JPEG_GPS_LOCATION, null);
                AppUtil.setLocationEnable(false);
            }
        }
    };

    class OnGpsDialogClickListenerImp implements OnGpsDialogClickListener {
        @Override
        public void setValue(String value) {
            // Both dialogs report the user's choice through this, storing it in the option and
            // refreshing it with update.
            optionConfiguration.setValue(value, true);
            optionConfiguration.update();
        }
    }

    public interface OnGpsDialogClickListener {
        /**
         * <set option value>
         * @param value value
         */
        void setValue(String value);
    }

    public LocationDialogService.LocationDialogServiceCallBack locationDialogServiceCallBack = new LocationDialogService.LocationDialogServiceCallBack() {
        @Override
        public void restoreItem() {
            // When LocationDialogService calls restoreItem, the GPS dialog is shown again only if
            // the persisted restore flag reads "true".
            if (isRestoreWithoutPause()) {
                gpsDialog.showGpsDialog();
            }
        }
    };

    private LocationService.LocationSericeNetWorkCallBack mLocationSericeNetWorkcallback = new LocationService.LocationSericeNetWorkCallBack() {
        @Override
        public void openSystemNetwork() {
            // Asks the platform to open location access only when the system location mode is off.
            if (locationManager.getLocationMode() == Settings.Secure.LOCATION_MODE_OFF) {
                LocationUtil.openLocationAccess(context);
            }
        }
    };
}
