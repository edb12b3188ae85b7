package app.shutter.state;

import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.shutter.state.ShutterStateControllerInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.function.focus.operation.focus.AutoFocusNotifier;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import mivovia.material.HwCameraAdapterWrap;
import app.mode3.ModePluginWrap;
import app.ui.CaptureMetadataKeys;

/**
 * the shutter button state machine base class<br>
 * 快门按钮状态机基类<br>
 *
 */
public class ShutterState
        implements ShutterButton.OnStateChangedListener, Mode.CaptureFlow.CaptureProcessCallback
{
    /**
     * orientation value
     */
    private static int orientation;
    /**
     * ShutterStateContext instance<br>
     * ShutterStateContext实例<br>
     */
    protected final ShutterStateContext context;
    /**
     * ShutterStateControllerInterface instance<br>
     * ShutterStateControllerInterface实例<br>
     */
    protected final ShutterStateControllerInterface controller;
    /**
     * constructor of ShutterState class<br>
     * ShutterState类的构造函数<br>
     *
     * @param context the shutter state context
     * @param controller the shutter state controller
     */
    public ShutterState(ShutterStateContext context, ShutterStateControllerInterface controller)
    {
        this.context = context;
        this.controller = controller;
    }
    /**
     * get current orientation<br>
     * 获取当前的方向<br>
     *
     * @return the current orientation
     */
    public static int getOrientation()
    {
        return orientation;
    }
    public void onCancelled()
    {
    }
    public void onClick(String trigger)
    {
        //Construct a CaptureParameter by creting a specific trigger.Then pass this parameter to the capture
        // method to actual start a capture.
        CaptureParameter captureParameter = createCaptureParameter(trigger);
        // The base click ignores the capture result and releases no focus; the idle state
        // overrides this with its own handling.
        context.getMode().getModePlugin().capture(captureParameter);
    }
    /**
     * when CaptureFlow captures process completed<br>
     * 当CaptureFlow捕获处理完成<br>
     *
     * @param captureParameter parameter of the capture
     * @param resultStatus result of capture
     */
    public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult resultStatus)
    {
    }
    /**
     * when CaptureFlow canceled a post process<br>
     * 当CaptureFlow取消一个后处理<br>
     */
    public final void onCapturePostProcessCanceled()
    {
    }
    /**
     * when PostProcessFlow completed processing<br>
     * 当PostProcessFlow完成处理时<br>
     */
    public final void onCapturePostProcessCompleted()
    {
    }
    public void onCaptureProcessCanceled()
    {
    }
    /**
     * when CaptureFlow captures confirmed<br>
     * 当CaptureFlow捕获确认<br>
     */
    public final void onCaptureProcessConfirmed()
    {
    }
    /**
     * when CaptureFlow prepares<br>
     * 当CaptureFlow准备<br>
     */
    public void onCaptureProcessPrepare()
    {
    }
    /**
     * when CaptureFlow prepares failded<br>
     * 当CaptureFlow准备失败<br>
     */
    public void onCaptureProcessPrepareFailed()
    {
    }
    /**
     * when CaptureFlow starts processing<br>
     * 当CaptureFlow启动处理<br>
     *
     * @param userEventType the type of user event
     */
    public void onCaptureProcessStarted(Mode.UserEventType userEventType)
    {
    }
    /**
     * copy parameters of sensors to capture parameter<br>
     * 复制传感器参数到捕获参数<br>
     *
     * @param captureParameter parameter of capture
     */
    protected final void addSensorParameters(CaptureParameter captureParameter)
    {
        // 1.get Platform Service from ShutterStateContext
        PlatformService platformService = context.getMode().getPlatformService();

        // With no platform service or no parameter, no sensor values are added and the capture
        // goes on without them.
        if (platformService == null || captureParameter == null)
        {
            return;
        }
        // 2.get MsdpFlatStateService from PlatformService
        MsdpFlatStateService msdpFlatStateService = platformService.getService(MsdpFlatStateService.class);
        // 3.judge if the device is on a flat surface;if device is on flat surface, put a "true" string in parameter of specified kay
        if (msdpFlatStateService != null && msdpFlatStateService.getMsdpFlatState())
        {
            captureParameter.addParameter("msdpFlatStatus", "true");
        }
        //4.get AwarenessExpService form PlatformService
        AwarenessExpService awarenessExpService = platformService.getService(AwarenessExpService.class);
        //5.get Face Orientation from AwarenessExpService;
        if (awarenessExpService != null)
        {
            int faceOrientation = awarenessExpService.getFaceDirection();
            //6.add value to parameters of capture
            if (faceOrientation>= 0)
            {
                captureParameter.addParameter("swingFaceDirection", String.valueOf(faceOrientation));
            }
        }
    }
    /**
     * cancel the prepared capture<br>
     * 取消准备的捕获<br>
     */
    protected final void cancelPrepareCapture()
    {//1.check if shutter command is enabled
        ShutterStateContext shutterStateContext = this.context;
        // The shutter command path takes priority; the prepare-flag path runs only when the
        // command path is off, matching the order used on touch down.
        if (shutterStateContext.isShutterCommandEnabled())
        {
            HwCameraAdapterWrap.getHwExtendCommand()
                    .sendCommand(9);
        }
        else if (shutterStateContext.isPrepareCaptureEnabled())
        {
            ModePluginWrap modePluginWrap = shutterStateContext.getMode();
            modePluginWrap.getModePlugin().getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.prepareCaptureFlag, (byte)2);
            // The preview capture sends the cancel flag 2 to the camera, since setting the
            // parameter alone does not reach it.
            shutterStateContext.getMode().getModePlugin().getMode().getPreviewFlow().capture(null);
        }
        else
        {
            Log.pass();
        }
    }
    /**
     * create a CaptureParameter object<br>
     * 创建一个CaptureParameter对象<br>
     *
     * @param trigger the trigger of capture
     * @return parameter of capture
     */
    protected final CaptureParameter createCaptureParameter(String trigger)
    {
        ShutterStateContext localContext = context;//get from context
        int cameraType = CameraUtil.getCurrentCameraType(localContext.getCharacteristics());
        //calculate the camera facing id
        CaptureParameter captureParameter =
                new CaptureParameter(cameraType, localContext.getMode().getModeConfiguration2().getModeType());
        String configurationName = localContext.getMode().getModeConfiguration2().getName();
        // The "cm" key is added only for modes known to ConfigurationMap; other modes capture
        // without it.
        if (ConfigurationMap.isModeDefined(configurationName))
        {
            captureParameter.addParameter("cm", ConfigurationMap.getReportModeName(configurationName));
        }
        // A null trigger is reported as the shutter button, so every parameter carries a trigger
        // value.
        if (trigger == null)
        {
            //default value of trigger is shutterButton
            trigger = "shutterButton";
        }
        captureParameter.addParameter("trigger", trigger);
        //put orientation data into capture parameter
        Util.addOrientationCaptureParameter(captureParameter, orientation);
        //get sensor parameters and put them into capture parameter
        addSensorParameters(captureParameter);
        return captureParameter;
    }
    /**
     * when state enter<br>
     * 进入状态时<br>
     */
    public void onEnter()
    {
    }
    /**
     * when state exit<br>
     * 退出状态时<br>
     */
    public void onExit()
    {
    }
    public void onFocusLockChanged(boolean focusLocked)
    {
    }
    /**
     * when capture process finished<br>
     * 当捕获处理完成<br>
     */
    public void onCaptureProcessFinished()
    {
    }
    public void onCaptureProcessFailed(CaptureFailure captureFailure)
    {
    }
    /**
     * when control changed<br>
     * 当控制时更改<br>
     */
    public void onReset()
    {
    }
    /**
     * start the burst capture<br>
     * 开始burst 拍摄<br>
     *
     * @param trigger the trigger of capture
     * @param modePlugin the instance of ModePluginWrap
     * @return capture result
     */
    protected boolean startBurstCapture(String trigger, ModePluginWrap modePlugin)
    {
        return false;
    }
    /**
     * The orientation is static, so a value set through any state instance is seen by every state
     * and by later capture parameters.
     */
    @SuppressFBWarnings({"ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD"})
    public final void setOrientation(int orientationVal)
    {
        orientation = orientationVal;
    }
    /**
     * release focus<br>
     * 释放焦点<br>
     *
     * @param needLock release even while the shutter button is pressed
     */
    protected final void releaseFocus(boolean needLock)
    {
        ShutterStateContext localContext = context;
        //1 judge the condition of releaseFocus.if the shutter is still pressed and release is not forced, do not release focus
        if (needLock || !localContext.isShutterPressed())
        {
            //2 the notifier's value is read but always replaced below
            int waitTime = AutoFocusNotifier.DEFAULT_MODE;
            //3 if the device is moving or fast focus lock is on, refocus at once
            if ((localContext.getMotionDetectService() != null && localContext.getMotionDetectService().isMoving())
                    || localContext.getFocusService().isFastFocusLock())
            {
                waitTime = 0;
            }
            else
            {
                waitTime = 500;
            }
            //4 debug the waitTime
            Log.debug("i", "waitTime=" + waitTime);
            // all the conditions are satisfied now, call FocusService to refocus.
            localContext.getFocusService().unlockFocus(waitTime);
        }
    }
    public void onInterrupted()
    {
    }
    /**
     * when the shutter button is long clicked, start burst capture if possible<br>
     * 长按快门按钮时，如可能则开始连拍<br>
     *
     * @param trigger the trigger of capture
     * @param view the clicked view
     * @return whether the long click is consumed
     */
    public final boolean onLongClick(String trigger, View view)
    {
        ShutterStateContext localContext = context;
        if (localContext == null)
        {
            return false;
        }
        // A bluetooth long click is turned into a shutter release and never starts a burst.
        if ("bluetooth".equals(trigger))
        {
            if (view instanceof ShutterButton)
            {
                ((ShutterButton) view).doShutterButtonRelease(new CameraKeyEvent.ShutterEvent(0, "bluetooth"));
            }
            return false;
        }
        if (controller.isBurstDisabled(AppUtil.getContext()))
        {
            return false;
        }
        if ("slideCapture".equals(trigger))
        {
            Log.debug("i", "side capture long click");
            return false;
        }
        // 3D panorama records while the shutter is held; its capturing state ends it on release.
        if ("com.huawei.camera2.mode.panorama3d.Panorama3DMode".equals(localContext.getMode().getModeConfiguration2().getName()))
        {
            CaptureParameter captureParameter = createCaptureParameter(trigger);
            captureParameter.setShutterEventType("longclick");
            if (!localContext.getMode().getModePlugin().capture(captureParameter))
            {
                releaseFocus(true);
            }
            controller.switchState(new Panorama3dCapturingState(localContext, controller, trigger));
            return true;
        }
        boolean canBurst = false;
        // A missing function environment does not block burst; only one that reports capture
        // unavailable does.
        if (CustomConfigurationUtil.isBurstCaptureSupported()
                && (localContext.getFunctionEnvironment() == null || localContext.getFunctionEnvironment().isCaptureAvailable()))
        {
            if (ProductTypeUtil.isCarProduct())
            {
                Log.debug("i", "isCarProduct can not burst");
            }
            else if (HwCameraAdapterWrap.getCameraAbility().getAvailableBurstNum() >= 2)
            {
                if (localContext.getMode() == null)
                {
                    Log.error("i", "can not burst, mode = null");
                }
                else if (!CameraUtil.isFrontCamera(localContext.getCharacteristics()))
                {
                    // While the back-for-front capture state is on, burst is refused with no log
                    // line.
                    if (!AppUtil.isBackForFrontCaptureState())
                    {
                        String modeName = localContext.getMode().getModeConfiguration2().getName();
                        if (CameraUtilHelper.isBurstSupported(modeName))
                        {
                            // The photo mode allows burst only while the back-camera AI switch is
                            // off; every other burst-capable mode allows it regardless.
                            if (!"com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)
                                    || !CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID))
                            {
                                Log.debug("i", "can burst!");
                                canBurst = true;
                            }
                        }
                        else
                        {
                            Log.debug("i", "can not burst, do not support zoom");
                        }
                    }
                }
                else
                {
                    Log.error("i", "can not burst, is front camera");
                }
            }
            else
            {
                Log.debug("i", "can not burst, burstNum < MIN_ACAILABLE_BURST_NUM");
            }
        }
        if (canBurst)
        {
            ModePluginWrap modePlugin = localContext.getPluginManager().getModePlugin("com.huawei.camera2.mode.burst.BurstMode");
            // Even when every check passes, the burst plugin must exist and support the current
            // camera, or the long click is not consumed.
            if (modePlugin != null && modePlugin.checkAvailable(localContext.getCharacteristics()))
            {
                return startBurstCapture(trigger, modePlugin);
            }
        }
        return false;
    }
    public void onTouchDown(String trigger)
    {
    }
}
