/*
 * Camera function that drives the meiwo beauty feature. It owns a command object, a state
 * parameter, an on/off switch parameter and a settings menu, and exposes them with camera facts
 * through IMeiwoContext. init builds these helpers, reads the back camera's support flag and tries
 * to load three data files into byte arrays. attach registers for bus and key events, applies the
 * switch and runs a pre-check that sends the first command; mode-switch callbacks defer that
 * pre-check until a switch ends. When the feature is supported and switched on, the cached arrays
 * are written as request keys to both the preview and capture flows.
 */
package com.huawei.camera2.function.meiwo;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;

import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.BeautyMeCommandService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

import java.util.List;


public class MeiwoExtension extends FunctionBase implements IMeiwoContext, ParameterChangedListener {
    private static final String TAG = MeiwoExtension.class.getSimpleName();
    private TipsPlatformService tipService;
    private BeautyMeCommand mCommand;
    private BeautyMeStateParameter mStateParam;
    private MeiwoSwitchParameter mSwitchParam;
    /**
     * Bound to the main looper; it runs the delayed pre-check scheduled in onSwitchModeEnd.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from onSwitchModeBegin until onSwitchModeEnd; attach reads it to decide whether to
     * pre-check at once or defer.
     */
    private boolean mIsSwitchMode = false;
    /**
     * Set by attach when it ran during a mode switch; onSwitchModeEnd clears it and schedules the
     * deferred pre-check.
     */
    private boolean mNeedPreCheck = false;
    private boolean isFrontCamera;
    /**
     * Null until the first PreviewSizeChanged bus event arrives.
     */
    private Size mPreviewSize;
    private int mOrientation;
    private MeiwoSettingsMenu mMenu;
    /**
     * One-shot: capturePreview sets it, and the post-capture handler clears it after delivering
     * one frame.
     */
    private IMeiwoCaptureCallback mCaptureCallback;
    private IMeiwoEventCallback mMeiwoEventCallback = null;
    /**
     * Set by setCasioMeiwoSupport from the camera characteristics; it gates setMeiwoParameterData.
     */
    private boolean isCasioMeiwoSupport;
    private boolean isSecureCamera = false;
    /**
     * These hold the contents of the three data files. Once all three are non-null,
     * onParameterChanged re-sends them instead of reading them again.
     */
    private byte[] frstatusData;
    private byte[] facealbumData;
    private byte[] sfbData;

    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String currentModeName, String currentMode, String nextModeName, String nextMode) {
            mIsSwitchMode = true;
            boolean lastCameraFront = isFrontCamera;
            initIsFrontCamera();
            // The facing is saved before it is re-read. A full-screen command is reset to None
            // only when the switch goes from the front camera to a non-front one.
            if (!isFrontCamera && lastCameraFront && isCurrentFullScreenCommand()) {
                mCommand.sendCommand("None");
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // If attach ran during the switch, it skipped the pre-check. The pre-check then runs
            // on the main thread 600 ms after the switch ends.
            if (mNeedPreCheck) {
                mNeedPreCheck = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        meiwoPreCheck();
                    }
                }, 600L);
            }
            mIsSwitchMode = false;
        }
    };

    /**
     * Added in attach and removed in detach. Key events are forwarded only while a meiwo event
     * callback is set.
     */
    private UserActionService.KeyEventCallback processMeiwoKeyEventCallback = new UserActionService.KeyEventCallback() {
        @Override
        public void onKeyEvent(KeyEvent event, UserActionService.KeyEventFrom from) {
            if (mMeiwoEventCallback != null) {
                mMeiwoEventCallback.onKeyEvent(event);
            }
        }
    };

    /**
     * Added to the preview flow by capturePreview to grab one preview frame. It reports rank 30 to
     * the flow.
     */
    Mode.CaptureFlow.PostCaptureHandler postPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 30;
        }

        @Override
        public void handle(CaptureData data, Promise promise) {
            // Converts the frame's image to bytes for the pending callback, then clears it so each
            // capturePreview call gets at most one frame.
            if (mCaptureCallback != null) {
                Image image = data.getImage();
                byte[] bytes = CameraUtil.getDataFromImage(image);
                mCaptureCallback.onPreviewFrame(bytes);
                mCaptureCallback = null;
            }
            // The promise is completed whether or not a frame was delivered.
            if (promise != null) {
                promise.done();
            }
        }
    };

    public MeiwoExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment env) {
        super.init(env);
        // Context.getDir("meiwo") creates the app_meiwo directory if it is missing; the file paths
        // in setMeiwoParameterData point into that directory.
        context.getDir("meiwo", Context.MODE_PRIVATE);

        UserActionService actionService = platformService.getService(UserActionService.class);
        // The UserActionService object is also cast to ActionCallback for the command and the
        // menu, so the service must implement both or the cast fails.
        mCommand = new BeautyMeCommand(this, bus, platformService.getService(BeautyMeCommandService.class),
                (UserActionService.ActionCallback) actionService);
        mStateParam = new BeautyMeStateParameter(preferences);
        mSwitchParam = new MeiwoSwitchParameter(this);
        // Defaults to false when the extra is absent. It is passed to the menu and suppresses the
        // beautify tips.
        isSecureCamera = extraInfoCarrierBundle.getBoolean("is-secure-camera", false);
        mMenu = new MeiwoSettingsMenu(env, this, menuConfigurationService, (UserActionService.ActionCallback) actionService, isSecureCamera);
        tipConfiguration = initTipConfiguration();
        tipService = platformService.getService(TipsPlatformService.class);
        PlatformService service = env.get(PlatformService.class);
        ModeSwitchService modeSwitchService = service.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            Log.d(TAG, " getModeChangedService !");
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        // Support is first taken from the back camera here; isAvailable later overwrites the flag
        // with whatever characteristics it is given.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();

        setCasioMeiwoSupport(cameraCharacteristics);
        // Passing true makes setMeiwoParameterData read the files from disk. attach and
        // onParameterChanged may later pass false to re-apply the cached arrays.
        setMeiwoParameterData(true);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder();
        // Tips always show, as a toast; showToast uses this configuration.
        builder = builder.tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Registers the @Subscribe handlers below; detach unregisters them.
        bus.register(this);
        UserActionService actionService = platformService.getService(UserActionService.class);
        actionService.addKeyEventCallback(processMeiwoKeyEventCallback);
        // Both parameters report changes to onParameterChanged, which re-applies the data and
        // refreshes the menu.
        mStateParam.init();
        mStateParam.addParameterChangedListener(this);

        mSwitchParam.init();
        mSwitchParam.addParameterChangedListener(this);
        isFrontCamera = cameraService.getCameraCharacteristics().get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;

        // Applies the switch value, then pushes the current meiwo_extension value to the menu
        // configuration listener so the menu matches it.
        mSwitchParam.setParameter();
        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                .onConfigurationChanged(2, "meiwo_extension", mSwitchParam.get());

        // Outside a mode switch the pre-check runs now. During a switch, mNeedPreCheck defers it
        // to onSwitchModeEnd.
        if (!mIsSwitchMode) {
            // meiwo preCheck
            meiwoPreCheck();
        }
        mNeedPreCheck = mIsSwitchMode;
        setMeiwoParameterData(false);
    }

    /**
     * Sends the three arrays only when beauty-me is supported, the support flag is set and the
     * switch reads "on". With isReaded true the files are read first. setParameter does nothing
     * without an attached mode, so in that case the arrays are only cached, and a later call with
     * false sends them.
     */
    @Override
    public void setMeiwoParameterData(boolean isReaded) {
        if (BeautyMeImpl.instance().isBeautyMeSupported() && isCasioMeiwoSupport && "on".equals(mSwitchParam.get())) {
            if (isReaded) {
                frstatusData = FileUtil.readBytes("data/data/com.huawei.camera/app_meiwo/frstatus.dat");
                facealbumData = FileUtil.readBytes("data/data/com.huawei.camera/app_meiwo/facealbum.dat");
                sfbData = FileUtil.readBytes("data/data/com.huawei.camera/app_meiwo/sfb.ini");
            }
            // If any array is null, none of the keys are set, so the three are applied together or
            // not at all.
            if(frstatusData == null || facealbumData == null || sfbData == null) {
                return;
            }

            // Each setParameter call writes both flows and issues a preview capture, so this block
            // makes three preview captures.
            setParameter(CaptureRequestEx.HUAWEI_MEIWO_FR_STATUS, frstatusData);
            setParameter(CaptureRequestEx.HUAWEI_MEIWO_FACE_ALBUM, facealbumData);
            setParameter(CaptureRequestEx.HUAWEI_MEIWO_SFB, sfbData);

        }
    }



    /**
     * True only while the current command is MeiwoTips, RegisterFace or SetMeiwoParameter; a null
     * commander yields false.
     */
    private boolean isCurrentFullScreenCommand() {
        boolean result = false;
        if (mCommand == null) {
            Log.w(TAG, "isCurrentFullScreenCommand mCommand == null");
        } else {
            String currentCommand = mCommand.getCommand();
            if ("MeiwoTips".equals(currentCommand)
                    || "RegisterFace".equals(currentCommand)
                    || "SetMeiwoParameter".equals(currentCommand)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts at false, so a missing camera service or missing characteristics count as not
     * front-facing.
     */
    private void initIsFrontCamera() {
        isFrontCamera = false;
        if (cameraService == null) {
            Log.w(TAG, "initIsFrontCamera cameraService == null");
        } else if (cameraService.getCameraCharacteristics() == null) {
            Log.w(TAG, "initIsFrontCamera cameraService.getCameraCharacteristics() == null");
        } else {
            isFrontCamera = cameraService.getCameraCharacteristics().get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        }
    }

    /**
     * Chooses the command to send after attach. For example, on the front camera a current
     * Switch2Front becomes RegisterFace. Otherwise, when needShowBeautifyTips holds, MeiwoTips is
     * sent with TIP_PAGE_PARAM_SHOW_CLOSE. In any other case the current command is sent again
     * unchanged.
     */
    private void meiwoPreCheck() {
        Log.i(TAG, "meiwoPreCheck");
        if (isFrontCamera && "Switch2Front".equals(mCommand.getCommand())) {
            mCommand.sendCommand("RegisterFace");
        } else if (needShowBeautifyTips()) {
            mCommand.sendCommand("MeiwoTips", "TIP_PAGE_PARAM_SHOW_CLOSE");
        } else {
            mCommand.sendCommand(mCommand.getCommand());
        }
    }


    @Override
    public void detach() {
        if (bus != null) {
            bus.unregister(this);
        }

        UserActionService actionService = platformService.getService(UserActionService.class);
        actionService.removeKeyEventCallback(processMeiwoKeyEventCallback);
        super.detach();
    }

    @Subscribe
    public void onPreviewSizeChanged(CameraEvent.PreviewSizeChanged event) {
        if (event != null) {
            mPreviewSize = event.getSize();
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        if (isSessionAvailable && mode != null) {
            mSwitchParam.setParameter();
        }
        mOrientation = CameraUtil.getDisplayOrientation(characteristics, 0);
    }

    @Override
    public void onSessionAvailable(boolean available) {
        super.onSessionAvailable(available);
        if (available && mode != null) {
            mSwitchParam.setParameter();
        }
    }

    @Override
    public List<UiElement> getUiElements() {
        mSwitchParam.init();
        return mMenu.provideUiElements();
    }

    @Override
    public BeautyMeCommand getCommander() {
        return mCommand;
    }

    @Override
    public BeautyMeStateParameter getStateParameter() {
        return mStateParam;
    }

    @Override
    public MeiwoSwitchParameter getSwitchParameter() {
        return mSwitchParam;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public PluginContext getPluginContext() {
        return pluginContext;
    }

    @Override
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    @Override
    public UiController getUIController() {
        return uiController;
    }

    @Override
    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * Persists the front beauty mode, asks the controller to switch cameras, then sets the current
     * mode to FRONT_BEAUTY_MODE if the mode switch service exists. The context must be an Activity
     * and cameraService a CameraController, or the casts throw ClassCastException.
     */
    @Override
    public void switch2FrontBeauty() {
        MeiwoUtil.persistFrontBeautyMode((Activity) context);
        ((CameraController) cameraService).switchCamera(1);

        ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.setCurrentMode(MeiwoUtil.FRONT_BEAUTY_MODE);
        }
    }

    /**
     * Stores the callback and adds the post-capture handler to the preview flow; a later call
     * before a frame arrives replaces the pending callback. With no mode, the callback is dropped
     * and a warning is logged.
     */
    @Override
    public void capturePreview(IMeiwoCaptureCallback callback) {
        if (mode == null) {
            Log.w(TAG, "capturePreview with mode == null");
        } else {
            mCaptureCallback = callback;
            mode.getPreviewFlow().addPostCaptureHandler(postPreviewCaptureHandler);
        }
    }

    @Override
    public <T> void setParameter(CaptureRequest.Key<T> key, T value) {
        if (mode == null) {
            return;
        }

        mode.getPreviewFlow().setParameter(key, value);
        mode.getCaptureFlow().setParameter(key, value);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * Besides the base check, it refreshes isCasioMeiwoSupport from the given characteristics.
     * Null characteristics report unavailable and leave the flag unchanged.
     */
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        boolean result = false;
        if (characteristics == null) {
            Log.w(TAG, "isCasioMeiwoSupported,characteristics == null");
        } else {
            this.setCasioMeiwoSupport(characteristics);
            Log.i(TAG, "isCasioMeiwoSupport = " + isCasioMeiwoSupport);
            result = super.isAvailable(characteristics);
        }
        return result;
    }

    /**
     * True only when the key is present with value 1. Null characteristics keep the previous
     * value.
     */
    private void setCasioMeiwoSupport(SilentCameraCharacteristics characteristics) {
        if (characteristics != null) {
            Byte supprotCasioMeiwo = characteristics.get(CameraCharacteristicsEx.HUAWEI_FRONT_CASIO_MEIWO_SUPPORTED);
            isCasioMeiwoSupport = (supprotCasioMeiwo != null && supprotCasioMeiwo == 1);
        }
    }

    /**
     * Resolves the string resource and shows it with the toast tip configuration; it does nothing
     * when the tip service is missing.
     */
    @Override
    public void showToast(int stringId, int type) {
        if (tipService != null) {
            tipService.show(tipConfiguration, context.getResources().getString(stringId), type);
        }
    }

    @Override
    public void setEventCallback(IMeiwoEventCallback callback) {
        mMeiwoEventCallback = callback;
    }

    /**
     * Tips are wanted only outside the secure camera, when beauty-me is supported and the stored
     * state is 0.
     */
    private boolean needShowBeautifyTips() {
        boolean needShow = false;
        if (!isSecureCamera && BeautyMeImpl.instance().isBeautyMeSupported()) {
            int ret = mStateParam.getBeautyMeState();
            needShow = (ret == 0);
        }
        return needShow;
    }

    /**
     * Runs for any change to either parameter, whatever the key. Example: if the switch was off
     * during init, the files were never read and the arrays are null. Turning the switch on then
     * passes true, so the files are read and sent. The menu is refreshed afterwards.
     */
    @Override
    public void onParameterChanged(String key, String value) {
        setMeiwoParameterData(frstatusData == null || facealbumData == null || sfbData == null);
        mMenu.refresh();
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        if (CustomConfigurationUtil.isSupportRotation() && event != null && event.getOrientationChanged() != -1 && mCommand != null) {
            mCommand.setOrientation(event.getOrientationChanged(), true);
        }
    }

    @Override
    public String getModeName() {
        return mode != null ? mode.getModeName() : null;
    }

    @Override
    public boolean isCasioMeiwoSupported() {
        return isCasioMeiwoSupport;
    }
}
