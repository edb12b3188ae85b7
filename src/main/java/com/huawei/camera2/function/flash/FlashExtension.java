/*
 * Maps each flash mode to camera request parameters and to a tab-bar popup option, and keeps the
 * shown options, the enabled state and the applied flash in step with states that conflict with
 * flash. init reads the subclass's supported modes and builds the option configuration. preAttach
 * fills in its options once, resolves the persisted value into currentMode and applies it unless
 * flash is blocked, and attach and detach register and unregister the listeners. Super zoom, super
 * high ISO, the AI scene switch, low battery or low temperature, and full-screen pages each
 * narrow, disable or restore the options. Every path that changes the hardware ends in
 * setFlashMode, which looks up the mode's Mode.Request and applies it to the preview and capture
 * flows.
 */
package com.huawei.camera2.function.flash;

import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;
import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.executor.LowBatteryLowTempExecutor;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.content.Context;

public abstract class FlashExtension extends FunctionBase {
    /**
     * Resource tables keyed by mode: icon, accessibility description and popup label. Each of the
     * three holds all seven modes, so lookups in the option builders find an entry for every enum
     * value. Soft modes reuse the plain strings, so soft_flash_off shows the same label as off.
     */
    private static final ArrayMap<FlashMode, Integer> iconMap = new ArrayMap<>(4);
    private static final ArrayMap<FlashMode, Integer> descMap = new ArrayMap<>(4);
    private static final ArrayMap<FlashMode, Integer> valueMap = new ArrayMap<>(4);
    /**
     * Filled in the constructor. The three soft modes share the plain requests: soft_flash_on uses
     * torch, soft_flash_off uses off and soft_flash_auto uses auto.
     */
    private ArrayMap<FlashMode, Mode.Request> functions = new ArrayMap<>();
    /**
     * Set in preAttach when a pro function replaced a persisted auto, and cleared by any later
     * option change. While it is set, detach writes auto back.
     */
    private boolean isNeedResetPersistToAuto = false;
    /**
     * The mode the user chose. It can differ from what is applied while flash is blocked, and the
     * restoring paths reapply it.
     */
    protected FlashMode currentMode = FlashMode.off;
    private boolean isProFunction = false;
    private boolean isProPhotoMode = false;
    private boolean isSuperHighISO = false;
    protected boolean isArtisticEffectEnabled = false;

    /**
     * Parallel lists with one entry per supported mode in the same order.
     * updateOptionConfiguration builds them and updateOptions reuses them to bring back the full
     * option set.
     */
    private List<String> optionTitles = new ArrayList<>();
    private List<String> optionNames = new ArrayList<>();
    private List<Drawable> optionDrawables = new ArrayList<>();
    private List<String> optionDescs = new ArrayList<>();
    private List<String> optionsContentDescs = new ArrayList<>();

    @SuppressWarnings("WeakerAccess")
    protected List<FlashMode> supportedModes;

    /**
     * One-entry lists holding only off, built by initDisabledOption for updateDisabledOption.
     */
    private List<String> disabledTitle;
    private List<String> disabledName;
    private List<Drawable> disabledDrawable;
    private List<String> disabledDesc;
    private List<String> disabledContentDesc;
    /**
     * The mode in effect when super zoom turned on, restored on exit. A user change sets it to
     * null, so the new choice survives the exit.
     */
    private FlashMode flashModeExitSuperZoom;
    private FullScreenPageService fullScreenPageService = null;
    /**
     * Set by init so that the next preAttach builds the option list once.
     */
    private boolean mIsNeedUpdateOption = false;
    LowBatteryLowTempExecutor lowBatteryLowTempExecutor;

    static {
        iconMap.put(FlashMode.off, R.drawable.btn_camera_flash_off);
        iconMap.put(FlashMode.auto, R.drawable.btn_camera_flash_auto);
        iconMap.put(FlashMode.on, R.drawable.btn_camera_flash_on);
        iconMap.put(FlashMode.torch, R.drawable.btn_camera_flash_always_on);
        iconMap.put(FlashMode.soft_flash_on, R.drawable.ic_camera_soft_light_on);
        iconMap.put(FlashMode.soft_flash_off, R.drawable.ic_camera_soft_light_off);
        iconMap.put(FlashMode.soft_flash_auto, R.drawable.ic_camera_soft_light_auto);

        descMap.put(FlashMode.off, R.string.accessibility_falsh_mode_off);
        descMap.put(FlashMode.auto, R.string.accessibility_falsh_mode_auto);
        descMap.put(FlashMode.on, R.string.accessibility_falsh_mode_on);
        descMap.put(FlashMode.torch, R.string.accessibility_falsh_mode_torch);
        descMap.put(FlashMode.soft_flash_on, R.string.accessibility_falsh_mode_torch);
        descMap.put(FlashMode.soft_flash_off, R.string.accessibility_falsh_mode_off);
        descMap.put(FlashMode.soft_flash_auto, R.string.accessibility_falsh_mode_auto);

        valueMap.put(FlashMode.off, R.string.pop_item_off);
        valueMap.put(FlashMode.on, R.string.pop_item_on);
        valueMap.put(FlashMode.auto, R.string.pop_item_auto);
        valueMap.put(FlashMode.torch, R.string.pop_item_always_on);
        valueMap.put(FlashMode.soft_flash_on, R.string.pop_item_soft_flash);
        valueMap.put(FlashMode.soft_flash_off, R.string.pop_item_off);
        valueMap.put(FlashMode.soft_flash_auto, R.string.pop_item_auto);
    }

    /**
     * Keeps torch and the soft modes and turns off, on and auto into off. For example, auto
     * becomes off while torch stays torch, which matches the default super zoom list of off and
     * torch.
     */
    private void setCurrentModeInSuperZoom(FlashMode currentMode) {
        if (currentMode.equals(FlashMode.torch)
                || currentMode.equals(FlashMode.soft_flash_auto)
                || currentMode.equals(FlashMode.soft_flash_on)
                || currentMode.equals(FlashMode.soft_flash_off)) {
            this.currentMode = currentMode;
        } else {
            this.currentMode = FlashMode.off;
        }
    }

    /**
     * Field initializers run before this body, so the four Mode.Request fields are already
     * non-null when they are put into functions.
     */
    public FlashExtension(Context ctx, FunctionConfiguration configuration, boolean isProFunction) {
        super(ctx, configuration);
        functions.put(FlashMode.auto, flashAutoRequest);
        functions.put(FlashMode.on, flashOnRequest);
        functions.put(FlashMode.off, flashOffRequest);
        functions.put(FlashMode.torch, flashTorchRequest);
        functions.put(FlashMode.soft_flash_on, flashTorchRequest);
        functions.put(FlashMode.soft_flash_off, flashOffRequest);
        functions.put(FlashMode.soft_flash_auto, flashAutoRequest);
        this.isProFunction = isProFunction;
    }

    /**
     * isProPhotoMode is read only by isSuperHighISO.
     */
    public FlashExtension(Context ctx, FunctionConfiguration configuration, boolean isProFunction, boolean isProPhotoMode) {
        this(ctx, configuration, isProFunction);
        this.isProPhotoMode = isProPhotoMode;
    }

    @SuppressWarnings({"squid:S2259", "squid:S2272"})
    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // supportedModes must be set before initOptionConfiguration, because the default value it
        // requests reads supportedModes.get(0).
        this.supportedModes = this.getSupportedFlashModes();
        this.optionConfiguration = this.initOptionConfiguration();
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        // The option entries need resources and a listener, so they are built on the next
        // preAttach rather than here.
        mIsNeedUpdateOption = true;
    }

    @SuppressWarnings("squid:S2259")
    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        if (mIsNeedUpdateOption) {
            this.updateOptionConfiguration();
            mIsNeedUpdateOption = false;
        }

        // Refreshing first means getValue returns the persisted value instead of a stale one.
        this.optionConfiguration.refreshValue();
        String persistValue = this.optionConfiguration.getValue();
        // A persisted value with the "on_" prefix is mapped back to a plain flash mode.
        if (persistValue.startsWith("on_")) {
            if (this.supportedModes.contains(FlashMode.on)) {
                this.optionConfiguration.setValue(FlashMode.on.toString(), false);
            } else {
                // With no plain on mode, the first supported mode is used, which is also the
                // default.
                this.optionConfiguration.setValue(this.supportedModes.get(0).toString(), false);
            }
        }
        // A pro function starts with its first supported mode instead of auto; auto is restored on detach.
        if (isProFunction && persistValue.equals(FlashMode.auto.name())) {
            isNeedResetPersistToAuto = true;
            this.optionConfiguration.setValue(this.supportedModes.get(0).toString(), false);
            this.optionConfiguration.updateSelection(true);
        } else {
            isNeedResetPersistToAuto = false;
        }
        // valueOf throws IllegalArgumentException unless the stored value is exactly a FlashMode
        // name.
        this.currentMode = FlashMode.valueOf(this.optionConfiguration.getValue());
        // Created once and reused on later attaches. Its callbacks route to disableFlashOption and
        // updateFlashOption.
        if (lowBatteryLowTempExecutor == null) {
            lowBatteryLowTempExecutor = new LowBatteryLowTempExecutor(context, platformService, new LowBatteryLowTempExecutor.FlashExecutor() {
                @Override
                public void disableFlash() {
                    disableFlashOption();
                }

                @Override
                public void enableFlash() {
                    updateFlashOption();
                }
            });
        }
        // A blocked flash applies off but leaves currentMode unchanged, so a later restore
        // reapplies the user's choice.
        if (lowBatteryLowTempExecutor.isFlashDisabled() || isSuperHighISO() || isArtisticEffectEnabled) {
            setFlashMode(FlashMode.off);
        } else {
            setFlashMode(this.currentMode);
        }
    }

    /**
     * Compares supportedCamera with 2. Only the default-mode choice uses the result.
     */
    public boolean isBackCamera() {
        return 2 == this.functionConfiguration.supportedCamera;
    }

    @Override
    public void attach(Mode mode) {
        // Cleared before super.attach, because the listener registration below checks it.
        isDetach = false;
        super.attach(mode);
        this.lowBatteryLowTempExecutor.onAttach(mode);
        this.bus.register(this);
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }

        // With a single option there is nothing to choose, so the control is disabled and off is
        // applied.
        if (this.optionConfiguration.getOptions().size() == 1) {
            disableFlashOption();
        }

        // conflictListener handles all three keys.
        if (this.menuConfigurationService != null && !isDetach) {
            String[] keyArray = new String[]{"zoom_extension", "super_high_iso", "config_ai_switch"};
            menuConfigurationService.addMenuConfigurationListener(this.conflictListener, keyArray);
        }
    }

    @Override
    public void detach() {
        isDetach = true;
        this.lowBatteryLowTempExecutor.onDetach();
        this.bus.unregister(this);
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }

        if (menuConfigurationService != null) {
            String[] keyArray = new String[]{"zoom_extension", "super_high_iso", "config_ai_switch"};
            menuConfigurationService.removeMenuConfigurationListener(this.conflictListener, keyArray);
        }
        // A synthetic zoom "off" undoes any narrowed super zoom state before detach. When super
        // zoom was not entered, isEntered is false and nothing changes.
        this.conflictListener.onConfigurationChanged(3, "zoom_extension", "off");
        // Puts auto back into the persisted value that preAttach replaced for a pro function.
        if (isNeedResetPersistToAuto) {
            this.optionConfiguration.setValue(FlashMode.auto.name(), true);
        }
        super.detach();
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // With null characteristics the function reports itself unavailable.
        if (characteristics == null) {
            return false;
        }
        //noinspection UnnecessaryLocalVariable
        boolean isAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        return isAvailable;
    }

    @Override
    public List<UiElement> getUiElements() {
        return null;
    }

    /**
     * isEntered and isSceneEntered record that this listener saw an "on", so a later value is
     * acted on only after a matching "on".
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        private boolean isEntered;

        private boolean isSceneEntered;

        @Override
        public void onConfigurationChanged(int reason, String key, String value) {
            if ("zoom_extension".equals(key)) {
                // While flash is blocked, zoom changes are ignored entirely and isEntered is not
                // updated.
                if (lowBatteryLowTempExecutor.isFlashDisabled() || isSuperHighISO()) {
                    return;
                }
                if ("on".equals(value)) {
                    isEntered = true;
                    // Save, then narrow. For example, with auto selected, auto is saved and
                    // currentMode becomes off with options off and torch. On exit currentMode
                    // returns to auto and the full list is shown.
                    flashModeExitSuperZoom = currentMode;
                    setCurrentModeInSuperZoom(currentMode);
                    updateShownOptions(getSuperZoomSupportedFlashModes(), currentMode);
                } else if (isEntered) {
                    isEntered = false;
                    if (flashModeExitSuperZoom != null) {
                        currentMode = flashModeExitSuperZoom;
                    }
                    updateShownOptions(supportedModes, currentMode);
                }
            } else if ("super_high_iso".equals(key)) {
                if ("on".equals(value)) {
                    // Both the flag change and the option update run on the main thread, so
                    // isSuperHighISO is read after the post completes.
                    HandlerThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isSuperHighISO = true;
                            disableFlashOption();
                        }
                    });
                } else {
                    HandlerThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isSuperHighISO = false;
                            updateFlashOption();
                        }
                    });
                }
            } else if ("config_ai_switch".equals(key)) {
                // Entering the AI scene disables flash without touching currentMode, so
                // updateFlashOption on exit restores the earlier choice.
                if (lowBatteryLowTempExecutor.isFlashDisabled()) {
                    return;
                }
                if ("on".equals(value)) {
                    isSceneEntered = true;
                    disableFlashOption();
                    Log.d("FlashExtension", "enter scence:" + currentMode);
                } else if (isSceneEntered) {
                    isSceneEntered = false;
                    updateFlashOption();
                    Log.d("FlashExtension", "exit scene:" + currentMode);
                }
            }
        }

        @Override
        public void onStoredConfigurationChanged(int reason, String key, String value) {
        }
    };
    /**
     * onShow forces off when the page asks for it. onHide reapplies currentMode unless low
     * battery, low temperature or super high ISO still blocks flash.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView fullScreenView) {
            if (fullScreenView != null && fullScreenView.isNeedDisableFlash()) {
                setFlashMode(FlashMode.off);
            }
        }

        @Override
        public void onHide() {
            if (!lowBatteryLowTempExecutor.isFlashDisabled() && !isSuperHighISO()) {
                setFlashMode(currentMode);
            }
        }
    };

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // The default value comes from getDefaultFlashModeName, so supportedModes has to be set
        // already.
        OptionConfigurationBuilder builder = this.getBaseOptionConfigurationBuilder().rank(5).defaultValue(getDefaultFlashModeName());
        return builder.popupButtonGroup(Location.TAB_BAR);
    }

    private void updateOptionConfiguration() {
        // A change from the option clears the pro auto reset and the saved super zoom mode, then
        // reapplies flash only when nothing blocks it.
        this.optionConfiguration.setOptionChangeListener(new MenuConfiguration.ValueChangedListener() {
            @Override
            public void onValueChanged(String newValue, boolean fromUser) {
                Log.d("FlashExtension", "onOptionChanged " + newValue);
                isNeedResetPersistToAuto = false;
                currentMode = FlashMode.valueOf(newValue);
                flashModeExitSuperZoom = null;
                if (!lowBatteryLowTempExecutor.isFlashDisabled() && !isSuperHighISO()) {
                    updateFlashOption();
                }
            }
        });

        // Cleared first so that rebuilding does not append duplicates.
        optionTitles.clear();
        optionNames.clear();
        optionDrawables.clear();
        optionDescs.clear();
        optionsContentDescs.clear();
        OptionConfigurationBuilder optionBuilder = OptionConfigurationBuilder.builder();
        for (FlashMode option : this.supportedModes) {
            // Each mode's name is both its option id and its title, which is why valueOf on the
            // option value works.
            optionBuilder.option(option.name(), option.name(),
                    context.getResources().getDrawable(iconMap.get(option), null),
                    context.getResources().getString(valueMap.get(option)),
                    context.getResources().getString(descMap.get(option)));
            optionTitles.add(option.name());
            optionNames.add(option.name());
            optionDrawables.add(context.getResources().getDrawable(iconMap.get(option), null));
            optionDescs.add(context.getResources().getString(valueMap.get(option)));
            optionsContentDescs.add(context.getResources().getString(descMap.get(option)));
        }
        initDisabledOption();
        optionBuilder.setOptionsToConfiguration(this.optionConfiguration);

        this.optionConfiguration.updateSelection(false);
    }

    /**
     * Restores the full cached option list. The default is off when the back-camera setting asks
     * for it, otherwise auto, and currentMode is taken from whatever value results.
     */
    protected void updateOptions() {
        String defaultFlashModeName = FlashMode.auto.name();
        if (isBackCamera() && CustomConfigurationUtil.isDefaultFlashModeOff()) {
            defaultFlashModeName = FlashMode.off.name();
        }
        optionConfiguration.updateOptions(optionTitles, optionNames, optionDrawables, optionDescs,
                optionsContentDescs, defaultFlashModeName,true);
        currentMode = FlashMode.valueOf(optionConfiguration.getValue());
        setFlashMode(currentMode);
        optionConfiguration.setEnable(true, false);
        optionConfiguration.update();

    }

    /**
     * Must run after the resources are available. It is called from updateOptionConfiguration.
     */
    private void initDisabledOption() {
        this.disabledTitle = Collections.singletonList(FlashMode.off.name());
        this.disabledName = Collections.singletonList(FlashMode.off.name());
        this.disabledDrawable = Collections.singletonList(this.context.getResources().getDrawable(iconMap.get(FlashMode.off), null));
        this.disabledDesc = Collections.singletonList(this.context.getResources().getString(valueMap.get(FlashMode.off)));
        this.disabledContentDesc = Collections.singletonList(this.context.getResources().getString(descMap.get(FlashMode.off)));
    }

    /**
     * Unlike disableFlashOption, this also sets currentMode to off, so a later restore does not
     * bring back the earlier choice.
     */
    protected void updateDisabledOption() {
        optionConfiguration.updateOptions(disabledTitle, disabledName, disabledDrawable, disabledDesc, disabledContentDesc, FlashMode.off.name(),false);
        currentMode = FlashMode.off;
        setFlashMode(FlashMode.off);
        optionConfiguration.setEnable(false, true);
        optionConfiguration.update();
    }

    /**
     * Applies off and shows off on a disabled control but keeps currentMode, so updateFlashOption
     * can return to the earlier mode. It also checks for a null optionConfiguration.
     */
    protected void disableFlashOption() {
        Log.d("FlashExtension", "disableFlashOption");
        setFlashMode(FlashMode.off);
        if (optionConfiguration != null) {
            optionConfiguration.setEnable(false, true);
            optionConfiguration.setValue(FlashMode.off.name(), false);
            optionConfiguration.update();
        }
    }

    /**
     * Super HighISO Mode cannot switch Flash Mode.
     * @return true if Super High ISO is on in PROPHOTO Mode.
     */
    private boolean isSuperHighISO() {
        // Requires pro photo mode, plus either the flag set by the listener or the persisted super
        // high ISO setting.
        return isProPhotoMode && (isSuperHighISO || CameraUtil.isPersistSuperHighISO());
    }

    /**
     * Reapplies currentMode and re-enables the control only when neither super high ISO nor the
     * low battery or low temperature state blocks flash. Otherwise it only logs.
     */
    private void updateFlashOption() {
        if (!isSuperHighISO() && !lowBatteryLowTempExecutor.isFlashDisabled()) {
            Log.d("FlashExtension", "updateFlashOption");
            setFlashMode(currentMode);
            if (optionConfiguration != null) {
                optionConfiguration.setEnable(true, false);
                optionConfiguration.setValue(currentMode.name(), false);
                optionConfiguration.update();
            }
        } else {
            Log.d("FlashExtension", "not updateFlashOption, isProPhotoMode: " + isProPhotoMode + " isPersistSuperHighISO: " + isSuperHighISO
                    + " lowBatteryLowTemp: " + lowBatteryLowTempExecutor.isFlashDisabled());
        }
    }

    /**
     * Does nothing while this.mode is null, or while a shown full-screen view asks for flash to be
     * disabled. It never changes currentMode.
     */
    protected void setFlashMode(FlashMode mode) {
        if (this.mode == null) {
            return;
        }
        FullScreenView fullScreenView = null;
        if (fullScreenPageService != null) {
            fullScreenView = fullScreenPageService.getShownFullScreenView();
        }
        if (fullScreenView != null && fullScreenView.isNeedDisableFlash() && fullScreenView.getView().isShown()) {
            Log.d("FlashExtension", "Flash is disabled by full screen view, setFlashMode is ignored.");
            return;
        }
        Log.d("FlashExtension", "setFlashMode " + mode);
        // functions has an entry for all seven enum values, so this lookup is never null.
        functions.get(mode).apply(this.mode);
    }

    /**
     * Each request writes the same AE and flash values to the capture and preview flows so that
     * preview and still capture agree, then calls capture on the preview flow.
     */
    private Mode.Request flashOffRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().capture(null);
        }
    };
    /**
     * Always-flash AE with a single flash fires the flash for every still.
     */
    private Mode.Request flashOnRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
            mode.getPreviewFlow().capture(null);
        }
    };
    /**
     * In auto-flash AE mode the camera's auto-exposure decides whether to fire, so FLASH_MODE
     * stays off.
     */
    private Mode.Request flashAutoRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            mode.getPreviewFlow().capture(null);
        }
    };
    /**
     * Plain AE with torch keeps the light on continuously, and soft_flash_on uses this same
     * request.
     */
    private Mode.Request flashTorchRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mode.getCaptureFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mode.getPreviewFlow().setParameter(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            mode.getPreviewFlow().capture(null);
        }
    };

    /**
     * Order matters: the first entry is the default and the fallback used in preAttach and
     * getDefaultFlashModeName.
     */
    protected abstract List<FlashMode> getSupportedFlashModes();

    /**
     * The base list is off and torch. A subclass can return its own list.
     */
    protected List<FlashMode> getSuperZoomSupportedFlashModes() {
        return Arrays.asList(FlashMode.off, FlashMode.torch);
    }

    /**
     * Builds the option lists on the fly and leaves the cached ones alone, so updateOptions can
     * still restore the full set. The value is set before the options are replaced and the mode is
     * applied last.
     */
    private void updateShownOptions(List<FlashMode> supportedModes, FlashMode mode) {
        List<String> titles = new ArrayList<>();
        List<String> descs = new ArrayList<>();
        List<String> contentDescs = new ArrayList<>();
        List<Drawable> drawables = new ArrayList<>();
        for (FlashMode flashMode : supportedModes) {
            titles.add(flashMode.name());
            drawables.add(context.getResources().getDrawable(iconMap.get(flashMode), null));
            contentDescs.add(context.getResources().getString(descMap.get(flashMode)));
            descs.add(context.getResources().getString(valueMap.get(flashMode)));
        }
        optionConfiguration.setValue(mode.name(), false);
        optionConfiguration.updateOptions(titles, titles, drawables, descs, contentDescs, getDefaultFlashModeName(),false);
        setFlashMode(mode);
    }

    @SuppressWarnings("unused")
    public void orientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        // Does nothing when rotation is unsupported, the event is null or the orientation is -1.
        // Otherwise it forwards the orientation to the low battery and low temperature executor,
        // if one exists.
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        if (orientationChanged == null || orientationChanged.getOrientationChanged() == -1) {
            return;
        }
        if (lowBatteryLowTempExecutor != null) {
            lowBatteryLowTempExecutor.setOrientation(orientationChanged.getOrientationChanged(), true);
        }
    }

    /**
     * Off on the back camera when the custom setting asks for it. Otherwise the first supported
     * mode, or currentMode while supportedModes is null or empty, for example before init.
     */
    public String getDefaultFlashModeName() {
        if (isBackCamera() && CustomConfigurationUtil.isDefaultFlashModeOff()) {
            return FlashMode.off.name();
        }
        return (supportedModes != null && supportedModes.size() > 0 ? supportedModes.get(0) : this.currentMode).name();
    }

    /**
     * The constant names are the option values that are persisted and parsed with valueOf, so
     * renaming one breaks values that were already stored.
     */
    public enum FlashMode {
        off, on, auto, torch, soft_flash_on, soft_flash_off, soft_flash_auto
    }
}
