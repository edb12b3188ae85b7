/*
 * Builds a camera function around a MireNoManager and links it to a parameter object, a mode
 * parameter, a menu and a custom shutter button. init creates these objects and fetches platform
 * services, so it must run before attach. attach registers the manager for parameter changes,
 * resumes it, and hooks capture-flow, full-screen-page, countdown and lifecycle callbacks; detach
 * removes most of these and pauses the manager. Capture-flow events are forwarded to the manager,
 * which reports state changes to listeners. One of those listeners shows a toast tip when starting
 * fails, holding it back while a full-screen page is visible.
 */
package com.huawei.camera2.function.mireno;

import android.app.Activity;
import android.hardware.camera2.TotalCaptureResult;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.ConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter;
import com.huawei.camera2.function.mireno.parameter.MireNoParameter;
import com.huawei.camera2.function.mireno.ui.ShutterButton;
import com.huawei.camera2.function.mireno.ui.MireNoMenu;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

import android.content.Context;

/**
 * Voice capture function.
 */
public class MireNoExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + MireNoExtension.class.getSimpleName();

    /**
     * Created in init and shared with the manager and the menu, which both receive this instance.
     */
    private MireNoParameter mParam;
    private MireNoModeParameter mModeParam;
    private MireNoManager mMireNoManager;

    private ShutterButton mShutterButton;
    /**
     * Passed to the manager as its callback; it is disabled while a full-screen page is shown and
     * reset on detach.
     */
    private MireNoCallback mShutterButtonAction;
    private MireNoMenu mMireNoMenu;
    /**
     * Built once in init and merged with functionConfiguration in getConfiguration.
     */
    private OptionConfiguration mShortcutSwitchItem;

    private FullScreenPageService mFullScreenPageService;
    /**
     * True between the full-screen page's onShow and onHide; decides whether a start-failure tip
     * is shown now or deferred.
     */
    private boolean mIsFullScreenPageShow = false;
    /**
     * Set when a start-failure tip is deferred; cleared on page hide, on stop, or once the
     * deferred tip is shown on start.
     */
    private boolean mShowStartFailureToastLater;
    
    private TipsPlatformService tipService;
    private CountDownService countDownService;
    /**
     * Stays null until init fetches it; attach and detach skip registration when it is null.
     */
    private ActivityLifeCycleService activityLifeCycleService = null;

    /**
     * Forwards capture process events to the voice capture manager.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback
    = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            mMireNoManager.onCapturePrepare();
        }

        @Override
        public void onCaptureProcessCanceled() {
            mMireNoManager.onCaptureCanceled();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            mMireNoManager.onCaptureStart();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            // A failed capture is reported to the manager exactly like a cancelled one.
            mMireNoManager.onCaptureCanceled();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter,
                                              TotalCaptureResult result) {
            mMireNoManager.onCaptureFinished();
        }

    };
    /**
     * Tracks full-screen page visibility so the shutter action and deferred tips follow it.
     */
    private FullScreenPageService.FullScreenPageCallBack mFullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenView) {
            mIsFullScreenPageShow = true;
            mShutterButtonAction.disable();
        }

        @Override
        public void onHide() {
            mIsFullScreenPageShow = false;
            mShutterButtonAction.enable();
            // On hide, a deferred tip is shown only if the menu still reports the feature on.
            // Example: failure while the page is open sets the flag; onHide with the menu on calls
            // showTip.
            if (mShowStartFailureToastLater && mMireNoMenu.isMireNoTurnOn()) {
                showTip();
            }
            // Cleared whatever the branch, so a later hide never replays an old failure.
            mShowStartFailureToastLater = false;
        }
    };

    private OnMireNoStateChangedListener mMireNoStateChangedListener = new OnMireNoStateChangedListener() {
        @Override
        public void onMireNoStart() {
            // A tip deferred earlier is shown here if no page covers the screen; the flag is
            // cleared only when the tip is actually shown.
            if (mShowStartFailureToastLater && !mIsFullScreenPageShow) {
                showTip();
                mShowStartFailureToastLater = false;
            }
        }

        @Override
        public void onMireNoPause() {
        }

        @Override
        public void onMireNoResume() {
        }

        @Override
        public void onMireNoStop() {
            Log.d(TAG,"onMireNoStop()");
            // Stopping drops any pending deferred tip.
            mShowStartFailureToastLater = false;
        }

        @Override
        public void onMireNoStartFailure() {
            Log.d(TAG,"onMireNoStartFailure()");
            // Failure tips appear only when the parameter allows them; with a page open the tip
            // waits for onHide instead of showing now.
            if(mParam.readShowStartFailureToastValue()) {
                if (mIsFullScreenPageShow) {
                    mShowStartFailureToastLater = true;
                } else {
                    showTip();
                }
            }
        }
    };

    /**
     * MireNoExtension
     *
     * @param pluginContext       plugin context
     * @param functionConfiguration function configuration
     */
    public MireNoExtension(Context pluginContext,
                         FunctionConfiguration functionConfiguration) {
        // Activator constructs this with a null plugin context.
        super(pluginContext, functionConfiguration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Availability depends only on the custom configuration check; the camera characteristics
        // argument is not read.
        return CustomConfigurationUtil.isMireNo();
    }

    /**
     * When the current camera environment is initialized, make a callback.
     *
     * @param cameraEnvironment camera environment
     */
    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        Log.begin(TAG, "init()");
        super.init(cameraEnvironment);
        mParam = new MireNoParameter();
        mModeParam = new MireNoModeParameter();
        // Modes are refreshed before the manager and menu receive this object.
        mModeParam.refreshModes();
        mShutterButton = new ShutterButton(context);
        mShutterButtonAction = new MireNoCallback(bus);
        // Returning here leaves the manager, menu, configurations and service fields unset, while
        // the parameter objects and shutter button above are already created.
        if (platformService == null) {
            Log.e(TAG, "platformService == null in init!!!");
            return;
        }
        // The service is cast to ActionCallback before being handed to the manager.
        UserActionService.ActionCallback userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        // The context is cast to Activity, so init needs an Activity context at runtime.
        mMireNoManager = new MireNoManager((Activity) context, mParam, mModeParam,
                                                        userActionCallback, platformService);
        mMireNoMenu = new MireNoMenu(cameraEnvironment, mParam, mModeParam,
                mShutterButton, pluginContext, this.menuConfigurationService, platformService.getService(TipsPlatformService.class));

        // Wired once per init: the shutter action receives manager callbacks, and the shutter
        // button and the tip listener receive state changes.
        mMireNoManager.setCallback(mShutterButtonAction);
        mMireNoManager.addListener(mShutterButton);
        mMireNoManager.addListener(mMireNoStateChangedListener);

        mShortcutSwitchItem = initOptionConfiguration();
        // Assigns the inherited tipConfiguration field, which showTip reads.
        tipConfiguration = initTipConfiguration();
        tipService = platformService.getService(TipsPlatformService.class);
        mFullScreenPageService = platformService.getService(FullScreenPageService.class);
        countDownService = platformService.getService(CountDownService.class);
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        Log.end(TAG, "init()");
    }

    /**
     * When to switch to this mode, make a callback.
     *
     * @param mode mode
     */
    @Override
    public void attach(Mode mode) {
        Log.begin(TAG, "attach");
        super.attach(mode);
        // Registration lets onOrientationChanged receive bus events while attached; detach
        // unregisters it.
        bus.register(this);
        // The manager follows parameter changes only while attached; detach removes it again.
        mParam.addParameterChangedListener(mMireNoManager);
        // The camera id is refreshed from the current characteristics on each attach, before the
        // manager resumes.
        mParam.setCameraId(CameraUtil.getCameraID(cameraService.getCameraCharacteristics()));
        mMireNoManager.resume();
        mMireNoMenu.attach();
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        if (mFullScreenPageService != null) {
            mFullScreenPageService.addFullScreenPageCallBack(mFullScreenPageCallBack);
        }
        if(countDownService != null) {
            countDownService.addCallback(countDownCallback);
        }
        if(activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleListener);
        }
        // The UI controller's shutter button is cast to a state listener, so it must implement
        // OnMireNoStateChangedListener.
        mMireNoManager.addListener((OnMireNoStateChangedListener) uiController.getShutterButton());
        Log.end(TAG, "attach");
    }

    /**
     * When this function is detached from the mode, make a callback.
     */
    @Override
    public void detach() {
        Log.begin(TAG, "detach");
        // Unregisters the bus and the platform callbacks, then resets and pauses the voice-capture
        // parts before the base class detaches last.
        bus.unregister(this);
        if (mFullScreenPageService != null) {
            mFullScreenPageService.removeFullScreenPageCallBack(mFullScreenPageCallBack);
        }
        if(countDownService != null) {
            countDownService.removeCallback(countDownCallback);
        }
        if(activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleListener);
        }
        mShutterButtonAction.reset();
        mParam.removeParameterChangedListener(mMireNoManager);
        mMireNoManager.pause();
        mMireNoMenu.detach();
        super.detach();
        Log.end(TAG, "detach");
    }

    /**
     * When to change mode, make a callback.
     *
     * @param mode mode
     */
    @Override
    public void changeMode(Mode mode) {
        super.changeMode(mode);
    }

    @Override
    public List<UiElement> getUiElements() {
        // Requires init to have created the menu; elements come entirely from it.
        return this.mMireNoMenu.provideUiElements();
    }

    @Override
    public Configuration getConfiguration() {
        return ConfigurationBuilder.of(mShortcutSwitchItem, functionConfiguration);
    }
    @Override
    protected TipConfiguration initTipConfiguration() {
        // The tip is configured as a toast with the "tip_show_always" show type.
        TipConfigurationBuilder tipConfigurationBuilder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return tipConfigurationBuilder.tipToast();
    }

    private void showTip() {
        // With no tips service the tip is skipped silently.
        if(tipService==null){
            return;
        }
        // The text comes from the toast_audiocontrol_unusualtips string resource; 2000 is passed
        // as the third argument of show.
        tipService.show(this.tipConfiguration, context.getString(R.string.toast_audiocontrol_unusualtips), 2000);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Guards against events that arrive before the shutter button exists.
        if (mShutterButton != null) {
            mShutterButton.setOrientation(event.getOrientationChanged(), true);
        }
    }
    /**
     * Set only by the countdown callback below.
     */
    private boolean isFrontTimerCounting = false;
    private final CountDownService.CountDownCallback countDownCallback = new CountDownService.CountDownCallback(){
        
        @Override
        public void onCountDownStart(int cameraId) {
            // Only a countdown on camera id 1 sets the flag, while any stop, finished or not,
            // clears it.
            if(cameraId == 1) {
                isFrontTimerCounting = true;
            }
            
        }

        @Override
        public void onCountDownStop(int cameraId, boolean isFinish) {
            isFrontTimerCounting = false;
        }};
        /**
         * Forwards window focus changes to the manager; the null check covers an init that
         * returned early, and the other lifecycle events are ignored.
         */
        private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if(mMireNoManager != null) {
                    mMireNoManager.windowFocusChanged(hasFocus);
                }
            }
    
            @Override
            public void onResume() {
                // nothing
            }
    
            @Override
            public void onPause() {
                // nothing
            }
    
            @Override
            public void onDestroy() {
                // nothing
            }
        };
}
