package app.shutter.state;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MotionDetectService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.ui.element.ShutterButton;

import app.mode3.ModePluginWrap;
import app.ui.CameraCapabilityKeys;

/**
 * the shutter button state machine context<br>
 * 快门按钮状态机上下文<br>
 *
 */
public final class ShutterStateContext {
    /**
     * shutter button<br>
     * 快门按钮<br>
     */
    private ShutterButton shutterButton;
    /**
     * current mode plugin wrap<br>
     * 当前的模式插件包装<br>
     */
    private ModePluginWrap mode;
    /**
     * the camera characteristics<br>
     * 相机的特性<br>
     */
    private SilentCameraCharacteristics characteristics;
    /**
     * focus service<br>
     * focus service 对象<br>
     */
    private FocusService focusService;
    /**
     * tips service<br>
     * tips service 对象<br>
     */
    private TipsPlatformService tipsService;
    /**
     * whether shutter command is enabled<br>
     * 是否快门命令已启用<br>
     */
    private boolean shutterCommandEnabled;
    /**
     * whether prepare capture is enabled<br>
     * 是否已启用准备捕捉<br>
     */
    private boolean prepareCaptureEnabled;
    /**
     * function environment interface<br>
     * 功能环境接口<br>
     */
    private FunctionEnvironmentInterface functionEnvironment;
    /**
     * menu configuration service<br>
     * 菜单配置服务<br>
     */
    private MenuConfigurationService menuConfiguration;
    /**
     * the Motion Detect service<br>
     * 运动检测服务<br>
     */
    private MotionDetectService motionDetect;
    /**
     * plugin manager<br>
     * 插件管理器<br>
     */
    private PluginManagerInterface pluginManager;
    /**
     * start preview<br>
     */
    private StartPreviewInterface startPreview;
    /**
     * Constructor of ShutterStateContext<br>
     * ShutterStateContext的构造函数<br>
     *
     * @param button the shutter button
     * @param modePlugin current mode plugin instance
     * @param characteristics camera characteristics
     * @param focusService focus lock service
     * @param tipsService tips service
     */
    public ShutterStateContext(
            ShutterButton button,
            ModePluginWrap modePlugin,
            SilentCameraCharacteristics characteristics,
            FocusService focusService,
            TipsPlatformService tipsService) {
        shutterButton = button;
        // Only the mode can be replaced after construction; the characteristics and the two flags
        // are not recomputed when setMode is called, so they keep reflecting the constructor's
        // mode.
        mode = modePlugin;
        this.characteristics = characteristics;
        this.focusService = focusService;
        this.tipsService = tipsService;
        // Both flags stay false unless the mode and characteristics are given and the mode is
        // single capture, so other modes never take either prepare path.
        if (modePlugin != null && characteristics != null) {
            if (modePlugin.getModeConfiguration2().getModeType() == ModeType.SINGLE_CAPTURE) {
                Byte value = characteristics.get(CameraCapabilityKeys.fastBinderSupported);
                // Only a reported value of exactly 1 turns a capability on; a missing key or any
                // other value leaves it off.
                shutterCommandEnabled = (value != null && value == (byte) 1);
                Byte isPrepareCaptureSupported = characteristics.get(CameraCapabilityKeys.prepareCaptureSupported);
                prepareCaptureEnabled = (isPrepareCaptureSupported != null && isPrepareCaptureSupported == (byte) 1);
            }
        }
    }
    public SilentCameraCharacteristics getCharacteristics() {
        return characteristics;
    }
    public ModePluginWrap getMode() {
        return mode;
    }
    public FocusService getFocusService() {
        return focusService;
    }
    /**
     * This stays null until set; onLongClick treats null as capture available.
     */
    public FunctionEnvironmentInterface getFunctionEnvironment() {
        return functionEnvironment;
    }
    /**
     * This stays null until setMotionDetectService is called; releaseFocus checks for null and
     * treats a missing service as not moving.
     */
    public MotionDetectService getMotionDetectService() {
        return motionDetect;
    }
    /**
     * This stays null until setPluginManager is called; onLongClick dereferences it once burst is
     * allowed, so it must be set before long clicks.
     */
    public PluginManagerInterface getPluginManager() {
        return pluginManager;
    }
    /**
     * get StartPreview instance.<br>
     *
     * @return the instance of StartPreview
     */
    public StartPreviewInterface getStartPreview() {
        return startPreview;
    }
    public TipsPlatformService getTipsService() {
        return tipsService;
    }
    /**
     * whether shutter command is enabled<br>
     * 是否启用快门命令<br>
     *
     * @return true is enabled,false is not
     */
    public boolean isShutterCommandEnabled() {
        return shutterCommandEnabled;
    }
    /**
     * whether prepare capture is enabled<br>
     * 是否已启用准备捕捉<br>
     *
     * @return true is prepare capture is enabled,false is not
     */
    public boolean isPrepareCaptureEnabled() {
        return prepareCaptureEnabled;
    }
    /**
     * whether shutter button is pressed<br>
     * 快门按钮是否按下<br>
     *
     * @return true is pressed,false is not
     */
    public boolean isShutterPressed() {
        // The button must not be null here; the constructor stores it without a check and
        // releaseFocus calls this whenever release is not forced.
        return shutterButton.isPointerPressed();
    }
    public void setMode(ModePluginWrap modePlugin) {
        mode = modePlugin;
    }
    public void setFunctionEnvironment(FunctionEnvironmentInterface environment) {
        functionEnvironment = environment;
    }
    public void setMenuConfiguration(MenuConfigurationService configuration) {
        menuConfiguration = configuration;
    }
    public void setMotionDetectService(MotionDetectService detectService) {
        motionDetect = detectService;
    }
    /**
     * set plugin manager interface<br>
     * 设置插件管理器接口<br>
     *
     * @param pluginMgr the plugin manager interface
     */
    public void setPluginManager(PluginManagerInterface pluginMgr) {
        pluginManager = pluginMgr;
    }
    /**
     * reset the shutter button status<br>
     * 重置快门按钮状态<br>
     */
    public void resetPressed() {
        // Clears the pressed state of the button view.
        shutterButton.setPressed(false);
    }
    /**
     * set startPreview instance.<br>
     *
     * @param previewInterface the instance of StartPreview
     */
    public void setStartPreview(StartPreviewInterface previewInterface) {
        startPreview = previewInterface;
    }
}
