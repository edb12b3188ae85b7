/*
 * Bundles the shutter button, the active mode, the camera characteristics and several platform
 * services into one object that shutter states read from. The constructor fixes the button,
 * characteristics, focus service and tip service, and derives two capability flags from them. The
 * mode can be swapped later with a chainable setter. The function environment, plugin manager,
 * preview manager, menu configuration service and motion detect service are injected afterwards
 * through setters, so their getters return null until those setters have run.
 */
package com.huawei.camera2.controller.shutter.state;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2ex.CameraCharacteristicsEx;

public class ShutterStateParameter
{
    /**
     * Must be non-null, because setShutterButtonPressed and isShutterButtonPressed dereference it
     * without a check.
     */
    private ShutterButton shutterButton;
    
    private ModePluginWrap currentMode;
    
    private SilentCameraCharacteristics currentCharacteristics;
    
    private FocusService focusService;
    
    private FunctionEnvironmentInterface functionEnvironment;
    
    private TipsPlatformService tipService;
    
    private PluginManagerInterface pluginManager;
    
    /**
     * Both flags stay false unless the constructor saw a non-null single-capture mode and non-null
     * characteristics; they are not recomputed when setCurrentMode later changes the mode.
     */
    private boolean isFastNotifySupported;
    
    private boolean isPrepareCaptureSupported;
    
    private StartPreviewInterface startPreviewInterface;
    
    private MenuConfigurationService menuConfigurationService;
    
    private MotionDetectService motionDetectService;
    
    public ShutterStateParameter(ShutterButton shutterButton, ModePluginWrap mode, SilentCameraCharacteristics characteristics, FocusService focusService, TipsPlatformService tipService)
    {
        this.shutterButton = shutterButton;
        this.currentMode = mode;
        this.currentCharacteristics = characteristics;
        this.focusService = focusService;
        this.tipService = tipService;
        
        // Capability keys are read only for SINGLE_CAPTURE modes; for any other mode type, or for
        // a null mode or null characteristics, both flags keep their default false.
        if (mode != null && characteristics != null && mode.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE)
        {
            Byte isFastNotifySupportedValue = characteristics.get(CameraCharacteristicsEx.HUAWEI_FAST_NOTIFY_SUPPORTED);
            // A missing key yields null and so false, and only the byte value 1 counts as
            // supported, so a stored 0 or 2 both give false.
            this.isFastNotifySupported = isFastNotifySupportedValue != null && isFastNotifySupportedValue.byteValue() == 1;
            
            Byte isPrepareCaptureSupportedValue = characteristics.get(CameraCharacteristicsEx.HUAWEI_PRE_CAPTURE_SUPPORTED);
            this.isPrepareCaptureSupported = isPrepareCaptureSupportedValue != null && isPrepareCaptureSupportedValue.byteValue() == 1;
        }
    }
    
    public ModePluginWrap getCurrentMode()
    {
        return currentMode;
    }
    
    /**
     * Returns this so the call can be chained; the mode-dependent capability flags are left as
     * they were.
     */
    public ShutterStateParameter setCurrentMode(ModePluginWrap mode)
    {
        this.currentMode = mode;
        return this;
    }
    
    public SilentCameraCharacteristics getCurrentCharacteristics()
    {
        return currentCharacteristics;
    }
    
    public FocusService getFocusService()
    {
        return focusService;
    }
    
    public FunctionEnvironmentInterface getFunctionEnvironment()
    {
        return functionEnvironment;
    }
    
    public void setShutterButtonPressed(boolean pressed)
    {
        this.shutterButton.setPressed(pressed);
    }
    
    /**
     * Reports the button's pointer-pressed state, which is queried through isPointerPressed, a
     * different accessor from the setPressed call used by setShutterButtonPressed.
     */
    public boolean isShutterButtonPressed()
    {
        return this.shutterButton.isPointerPressed();
    }
    
    public TipsPlatformService getTipService()
    {
        return tipService;
    }
    
    public boolean isFastNotifySupported()
    {
        return isFastNotifySupported;
    }

    public boolean isPrepareCaptureSupported()
    {
        return isPrepareCaptureSupported;
    }
    
    public PluginManagerInterface getPluginManager()
    {
        return pluginManager;
    }
    
    public void setFunctionEnvironment(FunctionEnvironmentInterface functionEnvironment)
    {
        this.functionEnvironment = functionEnvironment;
    }
    
    public void setPluginManagerInterface(PluginManagerInterface pluginManager)
    {
        this.pluginManager = pluginManager;
    }
    
    /**
     * Returns the instance stored by setStartPreviewInterface, and null until that setter has run.
     */
    public StartPreviewInterface getStartPreviewManager()
    {
        return startPreviewInterface;
    }
    
    public void setStartPreviewInterface(StartPreviewInterface startPreviewInterface)
    {
        this.startPreviewInterface = startPreviewInterface;
    }
    
    public void setMenuConfigurationService(MenuConfigurationService menuConfigurationService)
    {
        this.menuConfigurationService = menuConfigurationService;
    }
    
    public MenuConfigurationService getMenuConfigurationService()
    {
        return this.menuConfigurationService;
    }
    
    public void setMotionDetectService(MotionDetectService motionDetectService)
    {
        this.motionDetectService = motionDetectService;
    }
    
    public MotionDetectService getMotionDetectService()
    {
        return this.motionDetectService;
    }
}
