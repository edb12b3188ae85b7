/*
 * Exposes the location setting as an on/off camera function. It reads the current value from the
 * system gps_switch secure setting. A new value is applied either through the location permission
 * flow (for "on") or directly on the shared LocationController. A set() that arrives during a mode
 * switch is held in a single pending slot and applied when the switch ends, except in burst mode.
 * Callbacks registered in attach bring in user actions, activity pauses, and mode-switch begin and
 * end events. Permission answers come back through PermissionResultListener, which reads
 * lifeCycleService and calls back into set() and getLocationController().
 */
package com.huawei.camera2.function.location;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.PermissionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Arrays;

import conflict.DebugLogger;
import unnamed.PathJoiner;

public final class LocationFunction extends FunctionBase {

    public static final int DEFAULT_VALUE;
    /**
     * Created lazily by set() the first time notifyChanged is true, and told of activity pauses by
     * lifeCycleCallback; it stays null until then, so the pause callback checks for it.
     */
    private RestoreLocationDialogController locationDialog;

    /**
     * Holds the four arguments of a set() call deferred during a mode switch; only one is kept, so
     * a later deferred call replaces an earlier one.
     */
    private static final class PendingRequest {
        private final String settingValue;
        private final boolean persist;
        private final boolean fromUser;
        private final boolean notifyChange;

        PendingRequest(String settingValue, boolean persist, boolean fromUser, boolean notifyChange) {
            this.settingValue = settingValue;
            this.persist = persist;
            this.fromUser = fromUser;
            this.notifyChange = notifyChange;
        }
    }

    private LocationController locationController;
    /**
     * Starts true, so any set() before the first onSwitchModeEnd is deferred rather than applied;
     * flushPendingRequest clears it and onModeSwitchBegin raises it again.
     */
    private boolean modeSwitchInProgress = true;
    private PendingRequest pendingRequest = null;
    private LocationPermission locationPermission;
    /**
     * Package-private so PermissionResultListener can check whether the activity is paused before
     * applying a granted request; fetched once in attach and kept afterwards.
     */
    ActivityLifeCycleService lifeCycleService;
    private final UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(@NonNull UserActionService.UserAction action, Object object) {
            // A request for the location dialog turns location on as a user action, persisted but
            // without a configuration-change notice, then asks the UI to refresh this feature's
            // data.
            if (action == UserActionService.UserAction.ACTION_REQUEST_GPS_DIALOG) {
                set("on", true, true, false);
                env.getUiService().notifyDataChanged(getFeatureId(), false);
            }
        }
    };

    /**
     * Registered in attach only on out-fold products; it forwards pauses to the restore dialog and
     * unregisters itself on destroy.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            if (locationDialog != null) {
                locationDialog.onPause();
            }
        }

        @Override
        public void onDestroy() {
            if (lifeCycleService != null) {
                lifeCycleService.removeCallback(this);
            }
        }
    };

    /**
     * Brackets each mode switch: begin raises modeSwitchInProgress so that set() defers, and end
     * applies whatever request was deferred.
     */
    private final ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback2() {
        @Override
        public void onSwitchModeBegin(@NonNull final ModeSwitchService.ModeParam oldMode, @NonNull final ModeSwitchService.ModeParam newMode) {
            onModeSwitchBegin();
        }

        @Override
        public void onSwitchModeEnd() {
            flushPendingRequest();
        }
    };

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Lazily caches the LocationController singleton; PermissionResultListener also uses it once a
     * permission is granted.
     */
    LocationController getLocationController() {
        if (locationController == null) {
            locationController = LocationController.getInstance();
        }
        return locationController;
    }

    private void onModeSwitchBegin() {
        modeSwitchInProgress = true;
    }

    private void flushPendingRequest() {
        // A pending request is applied only while the flag is still raised, and the flag is
        // dropped afterwards either way. Example: set("off") during a switch is stored;
        // onSwitchModeEnd applies "off", clears the slot and lowers the flag, so later set() calls
        // apply at once until the next switch begins.
        if (modeSwitchInProgress && pendingRequest != null) {
            applySetting(pendingRequest.settingValue, pendingRequest.persist, pendingRequest.fromUser,
                    pendingRequest.notifyChange);
            pendingRequest = null;
        }
        modeSwitchInProgress = false;
    }

    private void applySetting(@NonNull String value, boolean persist, boolean fromUser, boolean notifyChanged) {
        // "on" is not sent to the controller here: the permission flow runs first, and
        // PermissionResultListener applies it on grant or turns the setting back off on denial.
        // Any other value, such as "off", goes straight to the controller.
        if ("on".equals(value)) {
            Log.info("a", "requestPermission " + value + " fromUser=" + fromUser);
            // Created once and reused; each request replaces the result listener that will be
            // answered.
            if (locationPermission == null) {
                locationPermission = new LocationPermission();
            }
            locationPermission.requestPermission(fromUser,
                    env.getPlatformService().getService(PermissionService.class),
                    new PermissionResultListener(this, value, persist, fromUser), env.getContext());
        } else {
            getLocationController().set(env, value, persist, fromUser, notifyChanged);
        }

        // Persisting happens right after the permission request is handed off, so for "on" the
        // preference and gps_switch hold "on" before the answer arrives; a denial later calls
        // set("off") with persist true.
        if (persist) {
            if (env == null) {
                return;
            }
            Context context = env.getContext();
            PreferencesUtil.writeString("persist_forever", "location_extension", value);
            SecurityUtil.putSetting(context, "gps_switch", value);
        }
        // Reached whenever persist is false or env is present; notifyChanged and fromUser are
        // passed through unchanged.
        notifyConfigurationChanged(notifyChanged, fromUser, "gps_switch", value);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        // The user-action and mode-switch callbacks are added only when their services exist;
        // lifeCycleService is looked up only if it was not already fetched.
        super.attach(environment);
        UserActionService userActionService = environment.getPlatformService().getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }
        if (lifeCycleService == null) {
            lifeCycleService = environment.getPlatformService().getService(ActivityLifeCycleService.class);
        }
        if (ProductTypeUtil.isOutFoldProduct()) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        ModeSwitchService modeSwitchService = environment.getPlatformService().getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback2(modeSwitchCallback);
        }
    }

    @Override
    public void detach(boolean isModeSwitching) {
        super.detach(isModeSwitching);
        // Removes the user-action callback and hides any open permission dialog.
        UserActionService userActionService = env.getPlatformService().getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.removeActionCallback(userActionCallback);
        }

        PermissionService permissionService = env.getPlatformService().getService(PermissionService.class);
        if (permissionService != null) {
            permissionService.hidePermissionDialog();
        }
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParam) {
        // A disabled or restore-default conflict forces "off" without reading the system setting.
        if (conflictParam.isDisabled() || conflictParam.isRestoreDefault()) {
            return "off";
        }
        if (env == null) {
            return null;
        }
        // The system secure setting decides the value; the preference is rewritten only when they
        // differ. Example: gps_switch "on" with saved "off" rewrites the preference to "on" and
        // returns "on"; a missing gps_switch leaves the preference untouched and returns "off".
        String value = Settings.Secure.getString(env.getContext().getContentResolver(), "gps_switch");
        String savedValue = PreferencesUtil.readString("persist_forever", "location_extension", "off");
        ValueUtil.logValue("settings gps_switch: ", value, "a");
        // Keep the stored preference in sync with the system setting
        if (value != null && !value.equals(savedValue)) {
            PreferencesUtil.writeString("persist_forever", "location_extension", value);
            Log.debug("a", "gps_switch synchronization");
        }
        return value == null ? "off" : value;
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.LOCATION;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Only "on" and "off" are offered; applySetting treats anything but "on" as a direct
        // controller value.
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Builds UI elements for the two values; a product check picks which of two summary
        // strings is shown.
        return PathJoiner.addValue("off", PathJoiner.addValue("on", new FixedUiElements()))
                .setRemarkId(
                        ProductTypeUtil.isDocomoProduct() ? R.string.config_location_docomo_summary
                                : R.string.config_location_summary)
                .setIconId(R.drawable.ic_settings_locatn).setTitleId(R.string.config_location_title)
                .setViewId(R.id.settings_label_location);
    }

    @Override
    public boolean set(@NonNull String value, boolean save, boolean fromUser, boolean notifyChanged) {
        // The restore dialog is built only on the first set() that asks for a change notice, and
        // is kept afterwards.
        if (notifyChanged && locationDialog == null) {
            locationDialog = new RestoreLocationDialogController(env.getUiService(), env.getContext(),
                    env.getPlatformService().getService(LocationDialogService.class));
            locationDialog.registerCallback();
        }

        Context context =  env.getContext();
        if (context instanceof Activity) {
            // If the camera entry type has any of its lowest three bits set, a conflict parameter
            // is placed on this feature, tagged as an external conflict.
            if ((ActivityUtil.getCameraEntryType((Activity) context) & 7) != 0) {
                env.getUiService().setConflictParam(getFeatureId(), DebugLogger.getConflictParam(),
                        FeatureId.EXTERNAL_CONFLICT);
            }
        }
        // Burst mode bypasses deferral, so a request there is applied even during a switch.
        // Example: set("on", ...) mid-switch in another mode is stored and applied at
        // onSwitchModeEnd.
        if (modeSwitchInProgress && !"com.huawei.camera2.mode.burst.BurstMode".equals(env.getModeName())) {
            // Deferred until the mode switch ends
            pendingRequest = new PendingRequest(value, save, fromUser, notifyChanged);
        } else {
            applySetting(value, save, fromUser, notifyChanged);
        }
        // Reports success whether the value was applied, deferred or left to the permission flow.
        return true;
    }

}
