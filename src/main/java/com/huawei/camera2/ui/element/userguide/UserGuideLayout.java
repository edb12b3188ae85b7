/*
 * Runs a step-by-step user guide that moves among a mode page, an optional vlog page and a GPS
 * page, driven by left and right button clicks. initLayout picks a UiUpdater for the display mode
 * or product type, binds the buttons and shows the entry page. The entry page is chosen by a
 * setFrom call made before initLayout, and is the mode page when none is made. guideState holds
 * the current page and guideStartState the entry page; together they decide the next page and
 * which preferences are marked done on exit. A main-looper handler re-enables the buttons after a
 * short lockout and retries loading the mode-page animation.
 */
package com.huawei.camera2.ui.element.userguide;

import app.belmetra.CameraLogHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;

import app.shortcut.SuperPrivacyUtil;
import app.shortcut.ViewAnimUtil;

import surfaceinfo.FeatureSwitch;

/**
 * User guide container
 */
public class UserGuideLayout extends LinearLayout {
    /**
     * Handler message code; it shares the value 4 with the GPS page index, but one is compared
     * with msg.what and the other with guideState, so they never clash.
     */
    private static final int MSG_LOAD_MODE_SWITCH_ANIM = 4;
    private static final int USR_GUIDE_PAGE_INDEX_GPS = 4;
    private static final int USR_GUIDE_PAGE_INDEX_MODE = 1;
    private static final int USR_GUIDE_PAGE_INDEX_VLOG = 2;
    private static final int USR_GUIDE_PAGE_INDEX_EXIT = 5;
    private static final int MSG_BUTTON_ENABLE = 7;
    private static final long LOAD_RESOURCES_DELAY_MILLIS = 300L;
    /**
     * Retries are immediate while the failure count is below this, then spaced by
     * LOAD_RESOURCES_DELAY_MILLIS.
     */
    private static final int LOAD_RESOURCES_TOTAL_NUMBERS = 10;
    private static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String TAG = UserGuideLayout.class.getSimpleName();
    /**
     * Lockout in milliseconds after a page switch before both buttons accept clicks again.
     */
    private static final int BUTTON_DISABLE_TIME = 500;

    private UserGuideUiUpdater userGuideUiUpdater;
    private String mResPackageName;
    private final View.OnClickListener leftButtonClickListener
        = this::onLeftButtonClick;
    private final View.OnClickListener rightButtonClickListener
            = this::onRightButtonClick;
    private UserGuideStateChangedListener userGuideStateChangedListener;
    /**
     * Current page; set to USR_GUIDE_PAGE_INDEX_EXIT on exit, after which updateLayoutAndContent
     * does nothing.
     */
    private int guideState = USR_GUIDE_PAGE_INDEX_MODE;
    /**
     * Entry page; it decides whether the vlog page's right button exits or continues to GPS, and
     * which preference keys are written on exit.
     */
    private int guideStartState = USR_GUIDE_PAGE_INDEX_MODE;
    /**
     * Mode animation load attempts since the last success or recycle; incremented before each
     * attempt.
     */
    private int loadResourcesNumbers = 0;

    /**
     * Bound to the main looper, so button and drawable changes run on the UI thread; clearMessage
     * and closeClickAwhile drop every pending message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MODE_SWITCH_ANIM:
                    loadModeSwitchAnim();
                    break;
                case MSG_BUTTON_ENABLE:
                    userGuideUiUpdater.setButtonClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    public UserGuideLayout(Context context) {
        super(context);
    }

    public UserGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disables both buttons and re-enables them 500 ms later. Because the handler is cleared
     * first, any queued animation load is dropped too, so a load must be posted after this call,
     * as switchToModePage does.
     */
    private void closeClickAwhile() {
        if (userGuideUiUpdater != null) {
            userGuideUiUpdater.setButtonClickable(false);
        } else {
            Log.warn(TAG, "userGuideUiUpdater is null");
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_BUTTON_ENABLE, BUTTON_DISABLE_TIME);
    }

    /**
     * Completion preferences are stored in both cases, but the listener is notified and resources
     * recycled only with markReaded and a listener still set. Clearing the listener afterwards
     * means a second exit never notifies again.
     */
    private void exitUserGuide(boolean markReaded) {
        CameraLogHelper.logDebugWithFlag("exitUserGuide:", markReaded, TAG);
        guideState = USR_GUIDE_PAGE_INDEX_EXIT;
        storeGuidePreference();
        if (markReaded && userGuideStateChangedListener != null) {
            userGuideStateChangedListener.onUserGuideExit();
            recycleResource();
        }
        userGuideStateChangedListener = null;
    }

    /**
     * handle secure camera
     */
    private void handleSecureCamera() {
        // With both location permissions it enables the location extension and exits with
        // notification. Otherwise it exits without notifying, asks for both permissions with
        // request code 20000 and records that the request was made.
        if (hasLocationPermission()) {
            PermissionUtil.openLocationExtension(getContext());
            exitUserGuide(true);
            if (SuperPrivacyUtil.isNeedDisableAndShowDialog()) {
                Log.info(TAG, "No need to request permissions, disable super privacy and show dialog immediately");
                SuperPrivacyUtil.disableSuperPrivacyAndShowDialog(getContext());
            }
        } else {
            exitUserGuide(false);
            final Context context = getContext();
            if (context instanceof Activity) {
                PermissionUtil.requestPermissions((Activity) context,
                        new String[]{
                                FINE_LOCATION_PERMISSION,
                                COARSE_LOCATION_PERMISSION
                        }, 20000);
            }
            PreferencesUtil.writeString("persist_forever", "has_request_location_permission", "true");
        }
    }

    /**
     * has location permission, true:has, false:not 
     * @return true or false
     */
    private boolean hasLocationPermission() {
        Context context = getContext();
        // A context that is not an Activity counts as having no permission; both fine and coarse
        // location are required.
        if (!(context instanceof Activity)) {
            return false;
        }
        return PermissionUtil.hasPermission((Activity) context, FINE_LOCATION_PERMISSION)
            && PermissionUtil.hasPermission((Activity) context, COARSE_LOCATION_PERMISSION);
    }

    /**
     * is secure camera  or not
     * @return true or false
     */
    private boolean isSecureCamera() {
        Context context = getContext();
        // Any context other than a CameraActivity is treated as a normal camera.
        if (!(context instanceof CameraActivity)) {
            return false;
        }
        return ((CameraActivity) context).isSecureCamera();
    }

    /**
     * button click action
     *
     * @param view view param
     */
    public void onLeftButtonClick(View view) {
        // Both buttons are disabled first; on the vlog page switchToModePage re-enables them after
        // the lockout.
        if (userGuideUiUpdater != null) {
            userGuideUiUpdater.setButtonClickable(false);
        } else {
            Log.warn(TAG, "userGuideUiUpdater is null");
        }
        // From the vlog page the left button returns to the mode page; from the GPS page it exits
        // and turns the gps setting and the location extension off.
        switch (guideState) {
            case USR_GUIDE_PAGE_INDEX_VLOG:
                switchToModePage();
                break;
            case USR_GUIDE_PAGE_INDEX_GPS:
                exitUserGuide(true);
                if (getContext() != null) {
                    SecurityUtil.putSetting(getContext(), "gps_switch", "off");
                    PreferencesUtil.writeString(
                            "persist_forever",
                            "location_extension",
                            "off");
                }
                Log.debug(TAG, "not open location in UserGuideLayout");
                break;
            default:
                Log.pass();
                break;
        }
    }

    /**
     * right button clicked and action
     * @param view view
     */
    /**
     * Handles a click on the right button: moves to the next page.
     *
     * @param view the clicked button
     */
    public void onRightButtonClick(View view) {
        Log.debug(TAG, "switch to next page");
        // Example: on the vlog page, a guide entered on that page (guideStartState 2) exits, while
        // one entered on the mode page moves on to GPS.
        switch (guideState) {
            case USR_GUIDE_PAGE_INDEX_MODE:
                if (CustUtil.isVlogModeAndDualVideoSupported()) {
                    switchToIntroductionVlogPage();
                } else {
                    switchToGpsPage();
                }
                break;
            case USR_GUIDE_PAGE_INDEX_VLOG:
                if (guideStartState != USR_GUIDE_PAGE_INDEX_VLOG) {
                    switchToGpsPage();
                } else {
                    exitUserGuide(true);
                }
                break;
            case USR_GUIDE_PAGE_INDEX_GPS:
                // A normal camera goes through the permission flow in handleSecureCamera; a secure
                // camera turns location off and exits.
                if (!isSecureCamera()) {
                    handleSecureCamera();
                } else {
                    if (getContext() != null) {
                        SecurityUtil.putSetting(getContext(), "gps_switch", "off");
                        PreferencesUtil.writeString(
                                "persist_forever",
                                "location_extension",
                                "off");
                    }
                    exitUserGuide(true);
                }
                break;
            default:
                Log.pass();
                break;
        }
    }

    private void loadModeSwitchAnim() {
        // Returns early when a drawable is already loaded, so a running animation is not reloaded.
        if (userGuideUiUpdater.getIsResourceLoaded()) { // modeSwitchAnimDrawable is not released
            Log.warn(TAG, "ignore load message because anim is already loaded.");
            return;
        }

        Log t = Log.begin(TAG, "MSG_LOAD_MODE_SWITCH_ANIM");
        // Counted before the attempt. After the 10th failure the count is 10, not below the limit,
        // so the next retry waits 300 ms instead of being immediate.
        loadResourcesNumbers++;
        // On success the count is reset and the animation started. On failure the Bali updater
        // gets no retry, while other updaters retry through reLoadResourceIfNeed.
        if (userGuideUiUpdater.loadModePageAnimDrawable(mResPackageName)) {
            loadResourcesNumbers = 0;
            userGuideUiUpdater.startAnim();
        } else if (!(userGuideUiUpdater instanceof BaliUserGuideUiUpdater)) {
            reLoadResourceIfNeed();
        }
        t.end();
    }

    private void storeGuidePreference() {
        // A guide started on GPS marks only the GPS guide done, plus the main guide on car
        // devices. Any other start marks the main guide done, and the vlog guide too when vlog
        // with dual video is supported.
        if (guideStartState == USR_GUIDE_PAGE_INDEX_GPS) {
            PreferencesUtil.writeString("persist_never_restore",
                    "user_gps_guidance", "done");
            if (FeatureSwitch.isCarDevice()) {
                PreferencesUtil.writeString("persist_never_restore",
                        "user_guidance", "done");
            }
        } else {
            PreferencesUtil.writeString("persist_never_restore",
                    "user_guidance", "done");
            if (CustUtil.isVlogModeAndDualVideoSupported()) {
                PreferencesUtil.writeString("persist_never_restore",
                    "user_vlog_guidance", "done");
            }
        }
    }

    /**
     * switch GPS pages dialog
     */
    private void switchToGpsPage() {
        Log.debug(TAG, "switchToGpsPage");
        // recycleResource drops the mode animation and every pending message before the GPS
        // content is set; closeClickAwhile then posts the single re-enable.
        guideState = USR_GUIDE_PAGE_INDEX_GPS;
        recycleResource();
        userGuideUiUpdater.updateGpsPageDetails();
        closeClickAwhile();
        userGuideUiUpdater.updateGpsPageLayout(isSecureCamera());
        userGuideUiUpdater.requestFocusInScreenReadMode();
    }

    private void switchToIntroductionVlogPage() {
        Log.debug(TAG, "switchToIntroductionVlogPage");
        guideState = USR_GUIDE_PAGE_INDEX_VLOG;
        boolean isFromVlogPage = (guideStartState == USR_GUIDE_PAGE_INDEX_VLOG);

        userGuideUiUpdater.updateVlogPageDetails(isFromVlogPage);
        closeClickAwhile();
    }

    private void switchToModePage() {
        Log.debug(TAG, "switchToModePage");
        // The old animation is recycled first, which clears the loaded flag, so loadModeSwitchAnim
        // does not skip the fresh load.
        userGuideUiUpdater.recycleAnimResource();
        guideState = USR_GUIDE_PAGE_INDEX_MODE;
        userGuideUiUpdater.updateModePageDetails();
        closeClickAwhile();
        // Posted after closeClickAwhile, which would otherwise remove it.
        handler.sendEmptyMessage(MSG_LOAD_MODE_SWITCH_ANIM);
    }

    public void clearMessage() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * init Layout
     * @param listener listener
     */
    public void initLayout(UserGuideStateChangedListener listener) {
        Log.debug(TAG, "initCoreLayout");

        // The package name is used later to look up animation drawables by name.
        mResPackageName = getContext().getPackageName();
        userGuideStateChangedListener = listener;
        // Starts on the entry page from the setFrom calls, which defaults to the mode page.
        guideState = guideStartState;

        // Bali display mode takes precedence over car products; a new updater is created on each
        // call.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            userGuideUiUpdater = new BaliUserGuideUiUpdater(listener);
        } else {
            userGuideUiUpdater = ProductTypeUtil.isCarProduct()
                ? new CarUserGuideUiUpdater()
                : new NormalUserGuideUiUpdater();
        }
        // init must run before setButtonClickListener, because init finds the buttons that the
        // listeners are attached to.
        userGuideUiUpdater.init(this);
        userGuideUiUpdater.setButtonClickListener(leftButtonClickListener, rightButtonClickListener);
        updateLayoutAndContent();
    }

    public void onPause() {
        // Only the Bali updater has pause handling; other updaters ignore the call.
        if (userGuideUiUpdater instanceof BaliUserGuideUiUpdater) {
            ((BaliUserGuideUiUpdater) userGuideUiUpdater).onPause();
        }
    }

    public void openClickAwhile() {
        boolean isButtonClickable = userGuideUiUpdater.isButtonClickable();
        // A re-enable is scheduled only when a button is disabled and none is pending, so repeated
        // calls don't stack messages; in Bali display mode none is scheduled here.
        if (!isButtonClickable && !handler.hasMessages(MSG_BUTTON_ENABLE) && !ViewAnimUtil.isBaliDisplayMode()) {
            handler.sendEmptyMessageDelayed(MSG_BUTTON_ENABLE, BUTTON_DISABLE_TIME);
        }
    }

    public void reLoadResourceIfNeed() {
        // On the mode page with nothing loaded, it shows the static drawable and queues a new load
        // attempt. On the GPS and vlog pages it reloads that page's drawable and re-enables the
        // buttons.
        if (guideState == USR_GUIDE_PAGE_INDEX_MODE && !userGuideUiUpdater.getIsResourceLoaded()) { // anim frames are recycled
            userGuideUiUpdater.loadModePageStaticDrawable();
            // Removing the message first keeps at most one load message queued.
            handler.removeMessages(MSG_LOAD_MODE_SWITCH_ANIM);
            if (loadResourcesNumbers < LOAD_RESOURCES_TOTAL_NUMBERS) {
                handler.sendEmptyMessage(MSG_LOAD_MODE_SWITCH_ANIM);
            } else {
                handler.sendEmptyMessageDelayed(MSG_LOAD_MODE_SWITCH_ANIM, LOAD_RESOURCES_DELAY_MILLIS);
            }
        } else if (guideState == USR_GUIDE_PAGE_INDEX_GPS) {
            userGuideUiUpdater.loadGpsPageDrawable();
            userGuideUiUpdater.setButtonClickable(true);
        } else if (guideState == USR_GUIDE_PAGE_INDEX_VLOG) {
            userGuideUiUpdater.loadVlogModeDrawable();
            userGuideUiUpdater.setButtonClickable(true);
        } else {
            Log.pass();
        }
    }

    public void recycleAnimationResource() {
        // Stops the animation but leaves the image view's drawable in place, unlike
        // recycleResource.
        loadResourcesNumbers = 0;
        clearMessage();

        userGuideUiUpdater.recycleAnimationResource();
    }

    public void recycleResource() {
        // Also cancels a scheduled button re-enable, because clearMessage removes every message.
        loadResourcesNumbers = 0;

        clearMessage();

        userGuideUiUpdater.recycleAnimResource();
    }

    /**
     * These setters take effect at the next initLayout, which copies the entry page into
     * guideState; they also change later routing and the preferences stored on exit.
     */
    public void setFromGpsPage() {
        guideStartState = USR_GUIDE_PAGE_INDEX_GPS;
    }

    public void setFromModePage() {
        guideStartState = USR_GUIDE_PAGE_INDEX_MODE;
    }

    public void setFromVlogModePage() {
        guideStartState = USR_GUIDE_PAGE_INDEX_VLOG;
    }

    public void updateLayoutAndContent() {
        // Nothing is done once the guide has exited.
        if (guideState == USR_GUIDE_PAGE_INDEX_EXIT) {
            return;
        }
        setOrientation(LinearLayout.VERTICAL);
        userGuideUiUpdater.updateLayout();

        // Drops any loaded animation so that the page switch below reloads it for the new layout.
        userGuideUiUpdater.recycleAnimResource();

        // In Bali display mode the page is not switched here.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            return;
        }

        // Re-enters the current page, which redraws its content and restarts the button lockout.
        if (guideState == USR_GUIDE_PAGE_INDEX_GPS) {
            //switch Gps page
            switchToGpsPage();
        } else if (guideState == USR_GUIDE_PAGE_INDEX_MODE) {
            // switch to mode index pages
            switchToModePage();
        } else if (guideState == USR_GUIDE_PAGE_INDEX_VLOG) {
            //switch vlog page
            switchToIntroductionVlogPage();
        } else {
            Log.pass();
        }
    }

    /**
     * The user guide state function is  listener
     */
    public interface UserGuideStateChangedListener {
        /**
         * on user guide exit
         */
        void onUserGuideExit();
    }
}
