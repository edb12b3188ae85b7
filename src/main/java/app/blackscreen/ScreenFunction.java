/*
 * Camera function that owns a BlackScreenController and ties it to the platform, the event bus and
 * the mode lifecycle. init must run first: it creates the controller, binds it as a platform
 * service, registers a state callback, reads the secure-camera flag and builds the request applied
 * on attach. attach registers on the bus and binds the executor, and detach undoes both. Bus
 * events for LCD light, user interaction, orientation and disconnection are forwarded to the
 * controller, and destroy removes the callback and tears the controller down.
 */
package app.blackscreen;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenExecutor;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.UserInteractionEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;

public final class ScreenFunction extends FunctionBase
{
    private Mode.Request tem;
    private PlatformService platformService;

    /**
     * Set during detach so user-interaction events that arrive while detached are dropped; cleared
     * at the end of attach.
     */
    private boolean interactionBlocked = false;
    BlackScreenController screenController;
    /**
     * Created with the object, before init makes the controller, which is why each executor method
     * checks for a null controller.
     */
    private BlackScreenExecutor blackScreenExecutor = new ScreenExecutor();
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = null;

    public ScreenFunction(FunctionConfiguration feature)
    {
        super(null, feature);
    }

    @Override
    public final void attach(@NonNull Mode wrapper)
    {
        super.attach(wrapper);

        // With the black screen off nothing is registered, and detach takes the same early exit,
        // so it unbinds nothing.
        if (!blackScreenEnabled)
        {
            interactionBlocked = false;
            return;
        }

        tem.apply(wrapper);

        screenController.onAttach(wrapper.getModeName(), frontCamera);

        // The orientation subscriber is not sticky, so registering alone would not deliver the
        // current orientation; it is fetched and applied by hand first.
        GlobalChangeEvent.OrientationChanged event = RotationUtil.getStickerOrientationEvent(bus);
        onOrientationChanged(event);
        bus.register(this);

        platformService.bindExecutor(BlackScreenService.class, blackScreenExecutor);

        interactionBlocked = false;
    }

    @Override
    public final void detach()
    {
        // Blocking comes first so interactions arriving during the teardown are dropped.
        interactionBlocked = true;

        if (!blackScreenEnabled)
        {
            super.detach();
            return;
        }

        platformService.unbindExecutor(BlackScreenService.class);

        screenController.onDetach();
        bus.unregister(this);

        super.detach();
    }

    @Override
    public final void destroy()
    {
        super.destroy();

        screenController.removeBlackScreenCallback(blackScreenCallback);
        blackScreenCallback = null;

        screenController.onDestroy();
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment)
    {
        super.init(cameraEnvironment);

        platformService = cameraEnvironment.get(PlatformService.class);

        screenController = new BlackScreenController(context, cameraService, platformService, uiService);

        platformService.bindService(BlackScreenController.class, screenController);

        final Object service = platformService.getService(BlackScreenService.class);
        // The callback is taken only if the bound service also implements the callback interface;
        // otherwise null is passed to addBlackScreenCallback.
        if (service instanceof BlackScreenService.BlackScreenStateCallback)
        {
            blackScreenCallback = (BlackScreenService.BlackScreenStateCallback) service;
        }
        screenController.addBlackScreenCallback(blackScreenCallback);
        // Without a bundle the controller's keep-screen-on setting is left untouched.
        if (extraInfoCarrierBundle != null)
        {
            boolean needKeepScreenOn = extraInfoCarrierBundle.getBoolean("is-secure-camera", false);
            screenController.setKeepScreenOn(needKeepScreenOn);
        }

        tem = new CaptureCallbackRequest(this);

        Log.debug("ScreenService", "init: ");
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics info)
    {
        int characteristics = CameraUtil.getCurrentCameraType(info);
        // True only for camera type 2; the field starts true, so an attach before any camera opens
        // passes true to onAttach.
        frontCamera = characteristics == 2;
    }

    @Override
    public final boolean onBackPressed()
    {
        return screenController.handleBackPressed();
    }

    @Subscribe(sticky = false)
    public void onCameraDisConnected(@NonNull CameraEvent.CameraDisConnected event)
    {
        Log.debug("ScreenService", "onCameraDisConnected: " + event.isCameraDisConnected());
        // Only a real disconnection posts work to the UI thread; other events are just logged.
        if (event.isCameraDisConnected())
        {
            AppUtil.runOnUiThread(new androidx.activity.ActionById(this, 7));
        }
    }

    @Subscribe(sticky = true)
    public void onScreenLcdLightChanged(@NonNull GlobalChangeEvent.ScreenLcdLightChanged event)
    {
        boolean screenLight = event.isScreenLight();
        // Sticky, so the latest event arrives on registration; light on applies the mode with the
        // AE background, light off schedules it instead.
        if (screenLight)
        {
            screenController.applyLcdLightModeOnUi(event.getAeBackgroud(), event.getLcdLightMode(), event.getAnimationTime());
        }
        else
        {
            screenController.scheduleLcdLightModeOnUi(event.getLcdLightMode(), event.getAnimationTime());
        }

        Log.debug("ScreenService", "LCD Receive :" + event);
    }

    @Subscribe(sticky = true)
    public void onUserInteraction(@NonNull UserInteractionEvent.OnUserInteraction event)
    {
        if (interactionBlocked)
        {
            Log.warn("ScreenService", "user interaction intercepted!");
            return;
        }

        screenController.onUserInteraction();
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event)
    {
        // Orientation -1 and devices without rotation support are ignored.
        if (event.getOrientationChanged() == -1)
        {
            return;
        }
        if (!CustomConfigurationUtil.isSupportRotation())
        {
            return;
        }
        if (screenController != null)
        {
            // The second argument is false only for the event produced by the register call
            // itself.
            screenController.setOrientation(event.getOrientationChanged(), !event.isProducedByRegisterCall());
        }
    }

    public static void restoreScreenState(ScreenFunction screenFunction)
    {
        // Puts the given function's controller straight into power-saving mode, passing true.
        screenFunction.screenController.enterPowerSavingMode(true);
    }

    private boolean blackScreenEnabled = true;
    private boolean frontCamera = true;

    final class ScreenExecutor implements BlackScreenExecutor
    {
        @Override
        public final void disableBlackScreen()
        {
            if (screenController == null) return;
            screenController.disableBlackScreen();
        }

        @Override
        public final void enableBlackScreen()
        {
            if (screenController == null) return;
            screenController.enableBlackScreen();
        }

        @Override
        public final void exitBlackScreen()
        {
            if (screenController == null) return;

            Log.debug("ScreenService", "exitBlackScreen:");
            screenController.refreshBlackScreen();
        }
    }
}
