/*
 * Base class for a camera module tied to an activity; it works out when the camera start began and
 * carries start details on to later setup. parseStartIntent reads the launch intent and takes the
 * start time from a rapid-start extra, an outer-to-inner extra or the current clock, in that
 * order. It stores that time in startBundle together with secure-camera and outer-to-inner flags.
 * For secure-camera launches, restoreSurfaceSize reads a stored preview surface size from
 * preferences, and persistSurfaceSize writes that size back for front-camera beauty mode or writes
 * null in its place otherwise.
 */
package mivovia.material;

import android.app.Activity;
import android.os.Bundle;
import android.util.Size;

import com.huawei.camera.controller.ActivityHolder;
import com.huawei.camera.controller.CameraQuickStarterManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;
import app.mode3.ModePluginWrap;
import app.environment.CameraEnvironmentImpl;
import app.shortcut.ViewAnimUtil;

public abstract class CameraApi2ModuleBase extends ActivityHolder {

    /**
     * Millisecond timestamp of the start; parseStartIntent fills it in and puts it into
     * startBundle only for secure or fold-screen launches.
     */
    private long startTakenTime;
    protected boolean secureCamera;
    protected Bundle startBundle;
    /**
     * Null means no size has been restored yet; restoreSurfaceSize reads preferences only while it
     * is null and it is set only for secure launches.
     */
    protected Size persistedSurfaceSize = null;

    public CameraApi2ModuleBase(Activity activity) {
        super(activity);
    }


    public SafeIntent getSafeIntent() {
        return new SafeIntent(getActivity().getIntent());
    }

    public boolean isSecureCamera() {
        return secureCamera;
    }

    protected boolean parseStartIntent(Bundle imageCapture, boolean isSecureCamera,
                                       CameraQuickStarterManager cameraQuickStarterManager) {
        secureCamera = isSecureCamera;
        SafeIntent intent = getSafeIntent();
        boolean isOuterToInner = intent.getBooleanExtra("outerToInner", false);
        boolean isRapidStarted = intent.getBooleanExtra("isStartingFromRapid", false);
        // A rapid start with a missing or zero time only logs an error and leaves startTakenTime
        // unchanged, which is 0 on a first call.
        if (isRapidStarted) {
            long rapidStartTime = intent.getLongExtra("rapidStartTime", 0);
            if (rapidStartTime == 0) {
                Log.error("CameraApi2ModuleBase", "Error! There is no rapid start time input!");
            } else {
                Log.info("CameraApi2ModuleBase", "rapidStartTime === " + rapidStartTime);
                startTakenTime = rapidStartTime;
            }
        } else if (isOuterToInner) {
            // started from the outer screen: use the start time passed in by the sub screen
            long baliSubScreenStartTime = intent.getLongExtra("bali_sub_screen_start_time", 0);
            Log.info("CameraApi2ModuleBase", "baliSubScreenStartTime = {} ", baliSubScreenStartTime);
            startTakenTime = baliSubScreenStartTime;
        } else {
            startTakenTime = System.currentTimeMillis();
        }
        if (!Util.isStartingFromRapid()) {
            Util.recordStartTime();
        }

        // A new bundle is built on each call, so flags from an earlier call do not carry over.
        startBundle = new Bundle();
        if (secureCamera) {
            startBundle.putBoolean("is-secure-camera", true);
            startBundle.putLong("start-taken-time", startTakenTime);
        } else if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
            startBundle.putLong("start-taken-time", startTakenTime);

        } else {
            Log.pass();
        }

        // This is added whichever branch ran above, so a secure outer-to-inner start carries both
        // flags.
        if (isOuterToInner) {
            startBundle.putBoolean("is_starting_from_outer_to_inner", true);
        }

        // Always returns true; the outcome only shows in the fields set above.
        return true;
    }

    protected final void restoreSurfaceSize(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Runs only for secure-camera launches and only while no size is held, so a restored size
        // is read at most once.
        if (!secureCamera || persistedSurfaceSize != null) {
            return;
        }
        int entryType = ActivityUtil.getCameraEntryType(getActivity());
        if (SizeUtil.isPersistModeFrontBeauty(silentCameraCharacteristics, entryType)) {
            // The stored string is read only when the front-beauty persist check passes for this
            // camera and entry type; if nothing was stored, null is passed to the converter.
            persistedSurfaceSize = SizeUtil.convertSizeStringToSize(PreferencesUtil.readString("persist_on_awhile",
                    "surfaceview_size", null));
        }
    }

    protected final void persistSurfaceSize(ModePluginWrap modePluginWrap, CameraEnvironmentImpl environment) {
        if (modePluginWrap == null || environment == null) {
            return;
        }
        // Stays null for any other mode, for a back camera or when no size was restored, and then
        // null is written under the key.
        String persistedSize = null;
        if (persistedSurfaceSize != null
                && "com.huawei.camera2.mode.beauty.BeautyMode".equals(modePluginWrap.getModeName())) {
            SilentCameraCharacteristics silentCameraCharacteristics
                    = environment.get(CameraService.class).getCameraCharacteristics();
            if (CameraUtil.isFrontCamera(silentCameraCharacteristics)) {
                persistedSize = SizeUtil.convertSizeToString(persistedSurfaceSize);
            }
        }

        PreferencesUtil.writeString("persist_on_awhile",
                "surfaceview_size", persistedSize);
    }
}
