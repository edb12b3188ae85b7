/*
 * Camera function for the voice capture mode setting, with values "Off", "Recognition" and
 * "Volume", backed by a MireNoManager that does the capture work. attach builds the parameter
 * dispatcher, the callback and the manager once. Each attach that is not persist-only then
 * registers capture-flow, full-screen and window-focus callbacks. detach(true) unregisters the
 * full-screen and focus callbacks, resets the callback and pauses the manager. set stores the
 * value and forwards it through the dispatcher. Manager state changes are passed on to the shutter
 * button, and start failures raise a toast that is held back while a full screen page is shown.
 */
package mireno;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.mireno.MireNoCallback;
import com.huawei.camera2.function.mireno.MireNoManager;
import com.huawei.camera2.function.mireno.parameter.ParameterChangedDispatcher;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;

public final class MireNoFunction extends FunctionBase {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Holds the last value given to set outside persist-only mode. onHide uses it to drop a
     * deferred toast when the mode is "Off".
     */
    private String currentValue;
    private MireNoManager captureHelper;
    private MireNoModeParameter modeParameter;
    private ParameterChangedDispatcher modeParamStore;
    private MireNoCallback controller;
    /**
     * Set when a start failure arrives while a full screen page is shown. It is cleared after the
     * toast is shown on start, whenever a page hides, and when capture stops.
     */
    private boolean toastPending;
    private FullScreenPageService fullScreenService;
    /**
     * Tracks whether a full screen page is up. Only fullScreenCallback changes it.
     */
    private boolean fullScreenShown = false;
    private ActivityLifeCycleService lifeCycleService = null;
    /**
     * Guards the one-time setup in attach, so repeated attaches reuse the same dispatcher,
     * callback and manager.
     */
    private boolean initialized = false;
    /**
     * Passes each capture-flow stage to the manager, with failure and cancel both mapped to
     * onCaptureCanceled. attach registers it only when captureHelper exists.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessPrepare() {
            MireNoFunction.this.captureHelper.onCapturePrepare();
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType eventType) {
            MireNoFunction.this.captureHelper.onCaptureStart();
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            MireNoFunction.this.captureHelper.onCaptureFinished();
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure failure) {
            MireNoFunction.this.captureHelper.onCaptureCanceled();
        }

        @Override
        public final void onCaptureProcessCanceled() {
            MireNoFunction.this.captureHelper.onCaptureCanceled();
        }
    };
    /**
     * Disables the callback while a full screen page is shown and enables it again when the page
     * hides. On hide it also shows a toast that onMireNoStartFailure held back.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenCallback = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public final void onShow(FullScreenView view) {
            MireNoFunction.this.fullScreenShown = true;
            MireNoFunction.this.controller.disable();
        }

        @Override
        public final void onHide() {
            MireNoFunction.this.fullScreenShown = false;
            MireNoFunction.this.controller.enable();
            // The deferred toast is only shown if the current value is not "Off". The flag is
            // cleared either way, so it fires at most once.
            if (MireNoFunction.this.toastPending && !"Off".equals(MireNoFunction.this.currentValue)) {
                MireNoFunction.showStartFailureToast(MireNoFunction.this);
            }
            MireNoFunction.this.toastPending = false;
        }
    };
    /**
     * Listener added to the manager. Each event is passed on to the shutter button when that
     * button implements the same interface.
     */
    private OnMireNoStateChangedListener shutterListener = new OnMireNoStateChangedListener() {
        @Override
        public final void onMireNoStart() {
            // A toast still pending from an earlier failure is shown on the next start, provided
            // no full screen page is up.
            if (MireNoFunction.this.toastPending && !MireNoFunction.this.fullScreenShown) {
                MireNoFunction.showStartFailureToast(MireNoFunction.this);
                MireNoFunction.this.toastPending = false;
            }
            OnMireNoStateChangedListener listener = MireNoFunction.getShutterListener(MireNoFunction.this);
            if (listener != null) {
                listener.onMireNoStart();
            }
        }

        @Override
        public final void onMireNoPause() {
            OnMireNoStateChangedListener listener = MireNoFunction.getShutterListener(MireNoFunction.this);
            if (listener != null) {
                listener.onMireNoPause();
            }
        }

        @Override
        public final void onMireNoResume() {
            OnMireNoStateChangedListener listener = MireNoFunction.getShutterListener(MireNoFunction.this);
            if (listener != null) {
                listener.onMireNoResume();
            }
        }

        @Override
        public final void onMireNoStop() {
            Log.debug("a", "onMireNoStop()");
            // Stopping drops any deferred failure toast.
            MireNoFunction.this.toastPending = false;
            OnMireNoStateChangedListener listener = MireNoFunction.getShutterListener(MireNoFunction.this);
            if (listener != null) {
                listener.onMireNoStop();
            }
        }

        @Override
        public final void onMireNoStartFailure() {
            Log.debug("a", "onMireNoStartFailure()");
            if ("on".equals(PreferencesUtil.readString("persist_till_exit", "need_show_start_failure_toast", "false"))) {
                PreferencesUtil.writeString("persist_till_exit", "need_show_start_failure_toast", "false");
            }
            // While a full screen page is shown the toast is deferred until it hides
            if (MireNoFunction.this.fullScreenShown) {
                MireNoFunction.this.toastPending = true;
            } else {
                MireNoFunction.showStartFailureToast(MireNoFunction.this);
            }
            OnMireNoStateChangedListener listener = MireNoFunction.getShutterListener(MireNoFunction.this);
            if (listener != null) {
                listener.onMireNoStartFailure();
            }
        }
    };
    /**
     * Passes window focus changes to the manager whenever it exists.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onWindowFocusChanged(boolean hasFocus) {
            if (MireNoFunction.this.captureHelper != null) {
                MireNoFunction.this.captureHelper.windowFocusChanged(hasFocus);
            }
        }
    };

    /**
     * Fetches the tips service from the platform and shows the start failure string as a toast,
     * with 3000 as showToast's second argument.
     */
    static void showStartFailureToast(MireNoFunction function) {
        function.env.getPlatformService().getService(TipsPlatformService.class).showToast(function.env.getContext().getString(2131888069), 3000);
    }

    /**
     * Returns the UI's shutter button when it implements OnMireNoStateChangedListener; otherwise
     * it logs and returns null. Every caller checks for null before forwarding.
     */
    static OnMireNoStateChangedListener getShutterListener(MireNoFunction function) {
        View shutterButton = function.env.getUiService().getShutterButton();
        if (shutterButton instanceof OnMireNoStateChangedListener) {
            return (OnMireNoStateChangedListener) shutterButton;
        }
        Log.info("a", "get shutter button failure");
        return null;
    }

    /**
     * Lazily creates the dispatcher and the mode parameter. attach, get and getSupportedValueSet
     * all call it, so whichever runs first builds them. refreshModes runs only when the mode
     * parameter is created.
     */
    private void initParameters() {
        if (this.modeParamStore == null) {
            this.modeParamStore = new ParameterChangedDispatcher();
        }
        if (this.modeParameter == null) {
            this.modeParameter = new MireNoModeParameter();
            this.modeParameter.refreshModes();
        }
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        if (!this.initialized) {
            initParameters();
            // The callback is built on the environment's bus. fullScreenCallback disables and
            // enables it, and detach(true) resets it.
            this.controller = new MireNoCallback(env.getBus());
            UserActionService userAction = env.getPlatformService().getService(UserActionService.class);
            if (userAction instanceof UserActionService.ActionCallback) {
                UserActionService.ActionCallback actionCallback = (UserActionService.ActionCallback) userAction;
            }
            Context ctx = env.getContext();
            // The capture manager needs an Activity. With any other context captureHelper stays
            // null; the capture callback is then not registered and detach(true) skips it.
            if (ctx instanceof Activity) {
                this.captureHelper = new MireNoManager((Activity) ctx, env.getPlatformService());
            }
            if (this.captureHelper != null) {
                // The manager reports to the callback and to shutterListener, which is how start
                // failures reach the toast logic and the shutter button.
                this.captureHelper.setCallback(this.controller);
                this.captureHelper.addListener(this.shutterListener);
                // These services are fetched only when the manager exists. Otherwise they stay
                // null, and attach and detach skip them.
                this.fullScreenService = env.getPlatformService().getService(FullScreenPageService.class);
                this.lifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
                // Migrate the legacy on/off setting to the mode setting
                if ("off".equals(PreferencesUtil.readString("persist_forever", "voice_capture_key", 2, 55, null))) {
                    PreferencesUtil.writeString("persist_forever", "voice_capture_mode_key", "Off");
                    PreferencesUtil.writeString("persist_forever", "voice_capture_key", 2, 55, null);
                }
            }
            this.initialized = true;
        }
        // Persist-only instances do none of the runtime wiring; in that case set only writes the
        // preference.
        if (!this.isOnlyPersistStatus) {
            this.modeParamStore.addListener(this.captureHelper);
            if (this.captureHelper != null) {
                // The capture-flow callback is added on each attach that is not persist-only.
                env.getMode().getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
            }
            if (this.fullScreenService != null) {
                this.fullScreenService.addFullScreenPageCallBack(this.fullScreenCallback);
            }
            if (this.lifeCycleService != null) {
                this.lifeCycleService.addCallback(this.lifeCycleCallback);
            }
        }
    }

    @Override
    public final void detach(boolean release) {
        // Only a releasing detach unregisters the full-screen and focus callbacks, resets the
        // callback and pauses the manager; a plain detach only logs.
        if (release) {
            Log begin = Log.begin("a", "detach");
            if (this.fullScreenService != null) {
                this.fullScreenService.removeFullScreenPageCallBack(this.fullScreenCallback);
            }
            if (this.lifeCycleService != null) {
                this.lifeCycleService.removeCallback(this.lifeCycleCallback);
            }
            this.controller.reset();
            if (this.captureHelper != null) {
                this.modeParamStore.removeListener(this.captureHelper);
                this.captureHelper.pause();
            }
            begin.end();
            return;
        }
        Log.info("a", "detach but not release");
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.VOICE_CAPTURE_MODE;
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParam) {
        initParameters();
        // A conflict that is hidden, disabled or restoring defaults forces "Off" before any stored
        // value is read.
        if (!conflictParam.isVisible() || conflictParam.isRestoreDefault() || conflictParam.isDisabled()) {
            return "Off";
        }
        String value = PreferencesUtil.readString("persist_forever", "voice_capture_mode_key", 3, 55, "");
        String recognitionTitle = AppUtil.getString(2131888268);
        String volumeTitle = AppUtil.getString(2131888270);
        String modeKey = "Volume";
        String title = "Off";
        // The stored value may be either the mode key or its localized title
        MireNoModeParameter.MireNoMode mode;
        if (recognitionTitle != null && ("Recognition".equals(value) || recognitionTitle.equals(value))) {
            mode = MireNoModeParameter.MireNoMode.RECOGNITION;
        } else if (volumeTitle != null && ("Volume".equals(value) || volumeTitle.equals(value))) {
            mode = MireNoModeParameter.MireNoMode.VOLUME;
        } else {
            mode = null;
        }
        if (mode != null) {
            title = AppUtil.getString(mode.getMode());
        }
        // The matched mode's own string resource becomes the title, which is then mapped back to a
        // key. The recognition string gives "Recognition", the volume string keeps "Volume", and a
        // title matching neither gives null.
        if (AppUtil.getString(2131888268).equals(title)) {
            modeKey = "Recognition";
        } else if (!AppUtil.getString(2131888270).equals(title)) {
            modeKey = null;
        }
        return modeKey;
    }

    @Override
    public final boolean set(@NonNull String newValue, boolean needUpdateUI, boolean persist, boolean autoTest) {
        // In persist-only mode the value is written only when needUpdateUI is set. currentValue
        // and the dispatcher's listeners are not touched.
        if (this.isOnlyPersistStatus) {
            if (needUpdateUI) {
                PreferencesUtil.writeString("persist_forever", "voice_capture_mode_key", newValue);
            }
            return true;
        }
        this.currentValue = newValue;
        // The dispatcher passes the new value to its listeners, which include the manager once
        // attach has registered it.
        this.modeParamStore.notifyListeners(newValue);
        if (persist) {
            // Choosing "Off" with persist set also writes "true" to need_show_start_failure_toast
            // in the persist_till_exit store.
            if ("Off".equals(newValue)) {
                PreferencesUtil.writeString("persist_till_exit", "need_show_start_failure_toast", "true");
            }
            PreferencesUtil.writeString("persist_forever", "voice_capture_mode_key", newValue);
        }
        return true;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        initParameters();
        // Recognition is offered only when the mode parameter lists it, and screen read mode
        // leaves out "Volume". For example, without recognition support in screen read mode the
        // set is just "Off".
        if (this.modeParameter.getModes().contains(MireNoModeParameter.MireNoMode.RECOGNITION)) {
            return AppUtil.isInScreenReadMode()
                    ? new ValueSet().setValues(Arrays.asList("Off", "Recognition"))
                    : new ValueSet().setValues(Arrays.asList("Off", "Recognition", "Volume"));
        }
        return AppUtil.isInScreenReadMode()
                ? new ValueSet().setValues(Arrays.asList("Off"))
                : new ValueSet().setValues(Arrays.asList("Off", "Volume"));
    }

    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        UiElement element = new UnfixedUiElements();
        element.setIconId(2131231621)
                .setTitleId(2131886080)
                .setCategoryId(2131886080)
                .setViewId(2131362450);
        // A remark string is added only when ProductTypeUtil's product check returns true.
        if (ProductTypeUtil.isDocomoProduct()) {
            element.setRemarkId(2131886096);
        }
        return element;
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        // Support and availability both depend only on CustomConfigurationUtil.isMireNo(); the
        // environment argument is not read.
        return CustomConfigurationUtil.isMireNo();
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        return CustomConfigurationUtil.isMireNo();
    }
}
