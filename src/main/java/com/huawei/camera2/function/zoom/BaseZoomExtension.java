package com.huawei.camera2.function.zoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.conflict.ZoomConflictExternal;
import com.huawei.camera2.function.zoom.conflict.ZoomConflictManager;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.Optional;

/**
 * Base of the zoom extensions: holds the zoom state (ratio, range, crop region), follows the
 * function lifecycle, builds and refreshes the range configuration through the subclass hooks,
 * and turns a zoom ratio into a crop region on the preview and capture flows.
 */
public abstract class BaseZoomExtension extends FunctionBase implements ZoomInternalInterface, ZoomExternalInterface {
    private static final String TAG = "BaseZoomExtension";

    /**
     * Handler message: show the continuous auto focus indicator again after zooming stops.
     */
    protected static final int MSG_SHOW_CAF_INDICATOR = 1;

    /**
     * UI ratio from which super zoom is entered.
     */
    private static final float SUPER_ZOOM_UI_RATIO = 2.0f;
    private static final int TOAST_DURATION = 3000;

    /**
     * Decides whether the zoom ratio is kept across pause, gallery trips and mode switches.
     */
    protected final ZoomRatioPersister persister;

    /**
     * Characteristics of the opened camera.
     */
    protected SilentCameraCharacteristics characteristics;
    protected FocusService focusService;
    protected TipsPlatformService tipService;
    protected ZoomConflictManager zoomConflictManager;
    protected ZoomConflictExternal zoomConflictExternal;
    protected ZoomControllerInterface zoomController;

    /**
     * Name of the current mode, followed from the mode switch callback and preAttach.
     */
    protected String currentModeName = "";

    /**
     * Source of the current zoom change ("bar", "volumeKey"…), posted with the ratio and then cleared.
     */
    protected String triggerType;
    /**
     * Until a camera is known, min and max are both 1x, so getSmartAssistantZoom caps any stored
     * ratio at 1x.
     */
    protected float cameraMaxZoom = 1.0f;
    protected float cameraMinZoom = 1.0f;
    protected float uiMinZoom = 1.0f;
    protected float zoomStep;
    /**
     * Real units, not UI units; the bar shows getUiValueFromReal of it.
     */
    protected float currentZoomRatio = 1.0f;

    /**
     * Real ratio that the UI shows as 1x.
     */
    protected float showRatio = 1.0f;
    /**
     * The preference is stored in hundredths, e.g. 150 gives 1.5. updateBaseZoomRatio later
     * recomputes it with the showing ratio.
     */
    protected float defaultZoomValue = PreferencesUtil.readDefaultZoomValue() / 100.0f;
    /**
     * The last region from applyZoomChanged, or null when no mode is attached or no active array
     * is known.
     */
    protected Rect currentCropRegion;
    protected boolean isZoomSupported = true;
    protected boolean isFlowCapturing = false;
    protected boolean isFlowPrepareing = false;

    /**
     * Whether the automatic zoom recommendation (auto wide) may still act; a user change turns it off.
     */
    protected boolean isZoomRecommendOpen = true;

    /**
     * String resource of the toast shown when zoom is not supported; 0 means none.
     */
    protected int unSupportToastRes = 0;

    /**
     * True while super zoom is entered.
     */
    protected boolean enterSuperZoom = false;

    /**
     * Runs on the main looper, so the focus service is always called on the UI thread; detach
     * drops every pending message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_CAF_INDICATOR && focusService != null) {
                focusService.showCafIndicator(true);
            }
        }
    };

    private ModeSwitchService modeSwitchService;
    /**
     * True from the first zoom key down until key up or detach, so setOneActionStart is sent once
     * per press, however many repeats follow.
     */
    private boolean isOneActionStarted = false;

    private final ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromModeGroup,
                                      @NonNull String toMode, @Nullable String toModeGroup) {
            // Set at the start of a switch so isDistributedMode already sees the target mode
            // before it attaches.
            currentModeName = toMode;
            Log.debug(TAG, "onSwitchModeBegin from " + fromMode + " to " + toMode);
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    private final SeekBarController.ActionListener baseActionListener = new SeekBarController.ActionListener() {
        @Override
        public void onActionStart() {
            doActionStart();
        }

        @Override
        public void onActionStop() {
            doActionStop();
        }
    };

    /**
     * Constructor.
     *
     * @param configuration the function configuration
     * @param persister     the zoom ratio persister
     */
    BaseZoomExtension(FunctionConfiguration configuration, ZoomRatioPersister persister) {
        super(null, configuration);
        this.persister = persister;
        // Built in the constructor so preAttach, attach and detach can use them without null
        // checks.
        zoomConflictManager = new ZoomConflictManager(this);
        zoomConflictExternal = new ZoomConflictExternal(this);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Without a platform the services stay null; every user of them checks for null.
        if (platformService == null) {
            return;
        }
        focusService = platformService.getService(FocusService.class);
        tipService = platformService.getService(TipsPlatformService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            // Added once here and removed in destroy, not in detach, so it spans mode switches.
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        if (persister != null && context != null) {
            persister.init(context, platformService);
        }
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        characteristics = silentCameraCharacteristics;
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // Set before anything else so the showing ratio and the distributed-mode check below see
        // this mode.
        currentModeName = mode.getModeName();
        super.preAttach(mode);
        zoomConflictManager.preAttach();
        zoomConflictExternal.preAttach();
        // Runs before initRangeConfiguration so the range is built with this mode's showing ratio
        // and default.
        updateBaseZoomRatio(CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(context,
                CameraUtil.isFrontCamera(characteristics)));
        // The range configuration is made once, hidden until zooming shows it.
        if (rangeConfiguration == null && characteristics != null) {
            rangeConfiguration = initRangeConfiguration();
            if (rangeConfiguration != null) {
                rangeConfiguration.setVisible(false);
            }
        }
        if (bus != null) {
            // Unregistered in detach, so each preAttach and detach pair keeps a single
            // registration.
            bus.register(this);
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        zoomConflictManager.attach();
        View view = rangeConfiguration != null ? rangeConfiguration.getView() : null;
        // A distributed mode keeps the bar enabled even when zoom is not supported.
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).setActionListener(baseActionListener);
            ((SeekBarController) view).setEnable(isZoomSupported || isDistributedMode());
        }
        // Not from the user, so a smart assistant or persisted ratio may be restored here.
        preProcessZoomRatio(false);
    }

    @Override
    public void detach() {
        zoomConflictManager.detach();
        zoomConflictExternal.detach();
        // Drops a pending indicator message so it cannot show after the mode is gone.
        handler.removeCallbacksAndMessages(null);
        // Ends a key action left open by a key that never came up, so the bar is not stuck
        // mid-action.
        if (isOneActionStarted && rangeConfiguration != null
                && rangeConfiguration.getView() instanceof SeekBarController) {
            ((SeekBarController) rangeConfiguration.getView()).setOneActionStop();
        }
        isOneActionStarted = false;
        if (bus != null) {
            bus.unregister(this);
        }
        // The base detach runs last, after the conflict managers and the bus are released.
        super.detach();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (persister != null) {
            // The persister lives as long as this object, so it is released only here.
            persister.destroy();
        }
    }

    /**
     * Handles a zoom key: each key down moves the bar by the repeat count, key up ends the action.
     *
     * @param zoomEvent the zoom key event
     */
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        doZoomEvent(zoomEvent);
    }

    /**
     * Applies a zoom key event to the zoom bar.
     *
     * @param zoomEvent the zoom key event
     */
    protected void doZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        // Keys are ignored while detached or before the range exists.
        if (isDetach || rangeConfiguration == null) {
            return;
        }
        View view = rangeConfiguration.getView();
        if (!(view instanceof SeekBarController)) {
            return;
        }
        if (!isZoomSupported && !isDistributedMode()) {
            // Only key down shows the toast, so one press gives one toast, not two.
            if (zoomEvent.isOnKeyDown()) {
                showUnSupportToast();
            }
            return;
        }
        SeekBarController seekBar = (SeekBarController) view;
        if (zoomEvent.isOnKeyDown()) {
            if (!isOneActionStarted) {
                isOneActionStarted = true;
                seekBar.setOneActionStart();
            }
            // Set before the bar changes; processRangeValueChanged only fills in "bar" when no
            // type is set, so a change coming back through it is reported as a key change.
            triggerType = "volumeKey";
            seekBar.setValueChange(zoomEvent.getRepeatCount(), zoomEvent.isZoomUp());
        } else {
            // An automatic switch keeps the bar's action running, but the flag is still reset so
            // the next key down starts a new action.
            if (!zoomEvent.isAutoSwitch()) {
                seekBar.setOneActionStop();
            }
            isOneActionStarted = false;
        }
    }

    /**
     * Called when the user starts dragging the zoom bar.
     */
    protected void doActionStart() {
        handler.removeMessages(MSG_SHOW_CAF_INDICATOR);
    }

    /**
     * Called when the user stops dragging the zoom bar.
     */
    protected void doActionStop() {
        // Removed first so only one message is pending; the indicator comes back one second after
        // the drag ends.
        handler.removeMessages(MSG_SHOW_CAF_INDICATOR);
        handler.sendEmptyMessageDelayed(MSG_SHOW_CAF_INDICATOR, 1000L);
    }

    /**
     * Handles a value of the zoom bar in UI units.
     *
     * @param value the new bar value
     */
    protected void processRangeValueChanged(String value) {
        float uiValue;
        try {
            uiValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.error(TAG, "float parse exception " + e.getMessage());
            return;
        }
        // The indicator is hidden while zooming and comes back one second after the last change;
        // each change restarts that delay.
        if (focusService != null) {
            focusService.showCafIndicator(false);
        }
        handler.removeMessages(MSG_SHOW_CAF_INDICATOR);
        handler.sendEmptyMessageDelayed(MSG_SHOW_CAF_INDICATOR, 1000L);
        if (triggerType == null) {
            triggerType = "bar";
        }
        // The bar works in UI units; zoom takes real units.
        zoom(ZoomUtils.getRealValueFromUi(uiValue, showRatio, getCurrentModeZoomBean().orElse(null)));
    }

    /**
     * Zooms to a real ratio.
     *
     * @param factor the real zoom ratio
     */
    protected void zoom(float factor) {
        zoom(factor, false);
    }

    /**
     * Zooms to a real ratio, applies the crop region and tells the others.
     *
     * @param factor          the real zoom ratio
     * @param extendedAllowed whether a ratio beyond the bar range is allowed (smart assistant macro)
     */
    protected void zoom(float factor, boolean extendedAllowed) {
        // Zero or negative ratios are ignored; a smart assistant ratio of 0 means none and must
        // not reach here.
        if (factor <= 0.0f) {
            Log.info(TAG, "zoom ratio = " + factor + " just return");
            return;
        }
        // Stored before applyZoomChanged because the controller path reads it back through
        // getUiValue.
        currentZoomRatio = factor;
        zoomConflictExternal.updateZoomConflict(factor);
        currentCropRegion = applyZoomChanged(factor, extendedAllowed);
        if (bus != null) {
            bus.post(new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, triggerType, currentZoomRatio,
                    extendedAllowed));
            // Cleared only after posting; with no bus the type carries over to the next change.
            triggerType = null;
        }
        // Runs after the event is posted, with the ratio that was asked for.
        checkEnterSuperZoom(factor);
    }

    /**
     * Applies a zoom ratio to the camera.
     *
     * @param value the real zoom ratio
     * @return the crop region now in use, or null when no mode is attached
     */
    protected Rect applyZoomChanged(float value) {
        return applyZoomChanged(value, false);
    }

    /**
     * Applies a zoom ratio to the camera: through the zoom controller when there is one, else as a
     * crop region of the sensor's active array on the preview and capture flows.
     *
     * @param value  the real zoom ratio
     * @param isUser whether the change comes from a user gesture
     * @return the crop region now in use, or null when no mode is attached
     */
    protected Rect applyZoomChanged(float value, boolean isUser) {
        // Returns null here, so currentCropRegion becomes null until a real mode is attached.
        if (mode == null || mode instanceof EmptyMode) {
            Log.info(TAG, "applyZoomChanged: no mode attached");
            return null;
        }
        if (zoomController != null) {
            float maxZoom = cameraMaxZoom;
            float minZoom = getRealMinValue(cameraMinZoom);
            // The bar limits are in UI units, so they are scaled by showRatio; e.g. a bar max of
            // "10" with showRatio 1 gives 10x. If only the min fails to parse, the max from the
            // bar is kept.
            if (rangeConfiguration != null && rangeConfiguration.getSeekBarMaxSize() != null
                    && rangeConfiguration.getSeekBarMinSize() != null) {
                try {
                    maxZoom = Float.parseFloat(rangeConfiguration.getSeekBarMaxSize()) * showRatio;
                    minZoom = getRealMinValue(Float.parseFloat(rangeConfiguration.getSeekBarMinSize()) * showRatio);
                } catch (NumberFormatException e) {
                    Log.error(TAG, "NumberFormatException: " + e.getMessage());
                }
            }
            return zoomController.zoom(value, getUiValue(), maxZoom, minZoom, isUser);
        }
        // Falls back to the service when onCameraOpened has not yet stored characteristics.
        SilentCameraCharacteristics cameraCharacteristics = characteristics != null
                ? characteristics : cameraService.getCameraCharacteristics();
        Rect activeArray = cameraCharacteristics == null ? null
                : cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeArray == null) {
            Log.warn(TAG, "applyZoomChanged: no active array size");
            return null;
        }
        // A crop can only narrow the view, so ratios below 1 crop nothing.
        float ratio = Math.max(value, 1.0f);
        // Worked example: a 4000x3000 array at (0,0) with ratio 2 gives a 2000x1500 crop at
        // (1000,750), i.e. Rect(1000,750,3000,2250). Integer division may leave the crop one pixel
        // off centre.
        int cropWidth = Math.round(activeArray.width() / ratio);
        int cropHeight = Math.round(activeArray.height() / ratio);
        int left = activeArray.left + (activeArray.width() - cropWidth) / 2;
        int top = activeArray.top + (activeArray.height() - cropHeight) / 2;
        Rect cropRegion = new Rect(left, top, left + cropWidth, top + cropHeight);
        // Preview and capture get the same region so the picture matches what was shown.
        mode.getPreviewFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        mode.getCaptureFlow().setParameter(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        // Sends the new preview request at once instead of waiting for the next parameter change.
        mode.getPreviewFlow().capture(null);
        return cropRegion;
    }

    /**
     * Enters or leaves super zoom when the ratio crosses the super zoom threshold; each crossing acts once.
     *
     * @param currentZoom the real zoom ratio
     */
    protected void checkEnterSuperZoom(float currentZoom) {
        // Recomputed on every call because showRatio and the zoom bean change with the mode.
        float threshold = ZoomUtils.getRealValueFromUi(SUPER_ZOOM_UI_RATIO, showRatio,
                getCurrentModeZoomBean().orElse(null));
        // The enterSuperZoom flag makes each crossing act once; repeated ratios on the same side
        // do nothing.
        if (currentZoom >= threshold && !enterSuperZoom) {
            enterSuperZoom();
        } else if (currentZoom < threshold && enterSuperZoom) {
            outSuperZoom();
        } else {
            Log.pass();
        }
    }

    /**
     * Marks super zoom as entered and tells the menu, so features that conflict with it can react.
     */
    protected void enterSuperZoom() {
        enterSuperZoom = true;
        Log.debug(TAG, "enter super zoom");
        // The menu is told only when the service also implements the listener; otherwise only the
        // flag changes.
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(3, functionConfiguration.getName(), "on");
        }
    }

    /**
     * Marks super zoom as left and tells the menu.
     */
    protected void outSuperZoom() {
        enterSuperZoom = false;
        Log.debug(TAG, "out super zoom");
        if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                    .onConfigurationChanged(3, functionConfiguration.getName(), "off");
        }
    }

    /**
     * Sets the zoom ratio that a mode starts with.
     *
     * @param fromUser whether the request comes from the user
     */
    protected void preProcessZoomRatio(boolean fromUser) {
        boolean isDefaultZoom = isApertureDefaultZoom();
        // With the base hooks isApertureDefaultZoom is false, so the stored default is used.
        preProcessZoomRatio(isDefaultZoom ? getInitZoomValue() : defaultZoomValue, isDefaultZoom, fromUser);
    }

    /**
     * Sets the zoom ratio that a mode starts with: the smart assistant ratio where it applies, the
     * persisted bar value when the persister keeps it, else the given ratio.
     *
     * @param initValue      the real ratio to start with
     * @param isResetDefault whether the bar's default value becomes initValue
     * @param fromUser       whether the request comes from the user; then nothing stored is restored
     */
    protected void preProcessZoomRatio(float initValue, boolean isResetDefault, boolean fromUser) {
        // Called before any early return, so it runs on every call, whether or not a range exists.
        boolean needPersist = persister != null && persister.acquireIsNeedPersistAndReset();
        float value = getValidZoomInCurrentMode(initValue);
        Log.info(TAG, "preProcessZoomRatio init = " + initValue + " needPersist = " + needPersist
                + " isZoomSupported = " + isZoomSupported);
        // Without a range the ratio is only stored: no crop region is applied and no event is
        // posted.
        if (rangeConfiguration == null) {
            currentZoomRatio = value;
            return;
        }
        if (isResetDefault) {
            // The default is changed before the start value, so resetting the bar lands on
            // initValue.
            rangeConfiguration.changeDefaultValue(String.valueOf(getUiValueFromReal(value)));
        }
        float smartAssistantZoom = getSmartAssistantZoom();
        // Order of precedence: smart assistant ratio first, then the persisted bar value, else
        // initValue. A user request skips both.
        if (!fromUser && needUseSmartAssistantZoom(smartAssistantZoom)) {
            value = smartAssistantZoom;
        } else if (!fromUser && needPersist && isZoomSupported) {
            try {
                float persisted = ZoomUtils.getRealValueFromUi(Float.parseFloat(rangeConfiguration.getValue()),
                        showRatio, getCurrentModeZoomBean().orElse(null));
                // A persisted ratio outside [getBackWideZoomValue, cameraMaxZoom] is dropped and
                // initValue stays; e.g. a bar value of 5x with a 4x camera max is dropped.
                if (persisted >= getBackWideZoomValue() && persisted <= cameraMaxZoom) {
                    value = persisted;
                }
            } catch (NumberFormatException | NullPointerException e) {
                Log.error(TAG, "float parse exception " + e.getMessage());
            }
        } else {
            Log.pass();
        }
        float oldZoomRatio = currentZoomRatio;
        currentZoomRatio = value;
        // The hook gets the ratio from before the restore and may replace currentZoomRatio, so the
        // bar is set only after it.
        resetCurrentZoomRatioForBackWide(oldZoomRatio);
        // The bar is set without a change callback, then zoom below applies the ratio and posts it
        // once.
        rangeConfiguration.setValue(String.valueOf(getUiValueFromReal(currentZoomRatio)), false);
        rangeConfiguration.update();
        zoom(currentZoomRatio);
    }

    /**
     * Whether this mode starts from its own initial zoom value instead of the default one.
     *
     * @return true when getInitZoomValue gives the start ratio
     */
    protected boolean isApertureDefaultZoom() {
        return false;
    }

    /**
     * The initial zoom value of this mode.
     *
     * @return the real ratio
     */
    protected float getInitZoomValue() {
        return defaultZoomValue;
    }

    /**
     * Brings a ratio into what the current mode allows.
     *
     * @param zoom the real ratio
     * @return the allowed real ratio
     */
    protected float getValidZoomInCurrentMode(float zoom) {
        return zoom;
    }

    /**
     * Hook to put a restored ratio back to 1x when the wide lens should not be kept; the base keeps it.
     *
     * @param oldZoomRatio the ratio before the restore
     */
    protected void resetCurrentZoomRatioForBackWide(float oldZoomRatio) {
        Log.debug(TAG, "resetCurrentZoomRatioForBackWide keep " + currentZoomRatio + ", old " + oldZoomRatio);
    }

    /**
     * The lowest real ratio of the back camera (the wide lens where there is one).
     *
     * @return the real ratio
     */
    protected float getBackWideZoomValue() {
        return cameraMinZoom;
    }

    /**
     * Recomputes the showing ratio and the default zoom for the current mode.
     *
     * @param isSmoothZoomSupport whether smooth zoom is supported, which shows ratios unscaled
     */
    protected void updateBaseZoomRatio(boolean isSmoothZoomSupport) {
        showRatio = isSmoothZoomSupport ? 1.0f : getShowRatioByMode();
        // With showRatio 2 and a stored 100, the default is 2.0 real, which the bar shows as 1x.
        defaultZoomValue = getValidZoomInCurrentMode(showRatio * PreferencesUtil.readDefaultZoomValue() / 100.0f);
    }

    /**
     * The real ratio that the current mode shows as 1x.
     *
     * @return the showing ratio
     */
    protected float getShowRatioByMode() {
        return 1.0f;
    }

    /**
     * The zoom bean of the current mode, when the extension uses zoom beans.
     *
     * @return the zoom bean, or empty
     */
    Optional<ZoomBean> getCurrentModeZoomBean() {
        return Optional.empty();
    }

    /**
     * Maps the bar's minimum (real units) to the minimum ratio the controller may use.
     *
     * @param minValue the minimum of the bar in real units
     * @return the minimum real ratio
     */
    protected float getRealMinValue(float minValue) {
        return minValue;
    }

    /**
     * Rebuilds the zoom controller for the mode and raw state; the base zooms by crop region and keeps none.
     *
     * @param parent                      the mode
     * @param service                     the camera service
     * @param isCurrentModeRawOpen        whether raw is open
     * @param needUpdateZoomDataToPreview whether the preview is updated at once
     */
    protected void updateZoomController(@NonNull Mode parent, @NonNull CameraService service,
                                        boolean isCurrentModeRawOpen, boolean needUpdateZoomDataToPreview) {
        // The base keeps no controller, so this only reapplies the crop region when the preview
        // must be updated.
        if (needUpdateZoomDataToPreview) {
            currentCropRegion = applyZoomChanged(currentZoomRatio, false);
        }
    }

    /**
     * The current ratio in UI units.
     *
     * @return the UI value
     */
    protected float getUiValue() {
        return getUiValueFromReal(currentZoomRatio);
    }

    private float getUiValueFromReal(float realValue) {
        return ZoomUtils.getUiValueFromReal(realValue, showRatio, getCurrentModeZoomBean().orElse(null));
    }

    /**
     * The scene mode id of a mode; AiMagicSky uses the photo mode's id.
     *
     * @param targetMode the mode name
     * @return the scene mode id, or null when the mode has none
     */
    protected Integer processCurrentModeZoomTypeId(String targetMode) {
        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(targetMode)) {
            return 0;
        }
        Integer id = CameraSceneModeUtil.getSceneModeMap().get(targetMode);
        // Null is returned for modes without a scene mode id; callers must handle it.
        if (id == null) {
            Log.debug(TAG, "no scene mode id for " + targetMode);
        }
        return id;
    }

    /**
     * Whether the current mode is a distributed camera mode.
     *
     * @return true in the distributed photo or video mode
     */
    protected boolean isDistributedMode() {
        return "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(currentModeName);
    }

    /**
     * The zoom ratio the smart assistant stored, capped at the camera maximum.
     *
     * @return the ratio, or 0 when none is stored
     */
    protected float getSmartAssistantZoom() {
        // A context that is not an Activity reads nothing, so the result is 0.
        String zoomValue = "";
        if (context instanceof Activity) {
            zoomValue = PreferencesUtil.readSmartAssistantZoom((Activity) context);
        }
        if (StringUtil.isEmptyString(zoomValue)) {
            return 0.0f;
        }
        try {
            // Capped at the camera max: a stored "8" with a 5x max gives 5. Negative values pass
            // through here; needUseSmartAssistantZoom rejects them.
            return Math.min(Float.parseFloat(zoomValue), cameraMaxZoom);
        } catch (NumberFormatException e) {
            Log.error(TAG, "float parse exception " + e.getMessage());
            return 0.0f;
        }
    }

    /**
     * Whether the smart assistant ratio applies: a positive ratio in a smart suggest mode or the
     * photo mode, and not in burst.
     *
     * @param smartAssistantZoom the stored ratio
     * @return true when it applies
     */
    protected boolean needUseSmartAssistantZoom(float smartAssistantZoom) {
        // Burst capture never takes the smart assistant ratio.
        if (mode == null || mode.getCaptureFlow() instanceof BurstFlowImpl) {
            return false;
        }
        // A context that is not an Activity reads the persisted mode for entry type 0.
        String modeName = PreferencesUtil.readPersistMode(context instanceof Activity
                ? ActivityUtil.getCameraEntryType((Activity) context) : 0, null);
        return (SmartAssistantUtil.isSmartSuggestMode(modeName)
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) && smartAssistantZoom > 0.0f;
    }

    /**
     * Sends the current ratio to the audio zoom of the recorder.
     */
    protected void setAudioParameters() {
        if (context == null) {
            return;
        }
        Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            // e.g. a ratio of 2 with a 10x max gives "AUDIOZOOM_RATE=2.0:10.0".
            String audioParam = "AUDIOZOOM_RATE=" + currentZoomRatio + ":" + cameraMaxZoom;
            Log.debug(TAG, "audioParam: " + audioParam);
            ((AudioManager) audioService).setParameters(audioParam);
        }
    }

    private void showUnSupportToast() {
        // 0 means no toast resource is set, so nothing is shown.
        if (unSupportToastRes == 0 || tipService == null || context == null) {
            return;
        }
        String tip = context.getString(unSupportToastRes);
        tipService.showToast(tip, TOAST_DURATION);
        if (tipService.getToastMessageView() != null) {
            // Announced so screen reader users also hear the tip.
            tipService.getToastMessageView().announceForAccessibility(tip);
        }
    }

    @Override
    public void showZoomUnSupportToastIfNeeded() {
        // Zoom is refused while the type does not support it or super resolution is on.
        if (!isZoomSupported || zoomConflictManager.isZoomDisableDueToSuperRes(currentModeName)) {
            showUnSupportToast();
        }
    }

    @Override
    public void updateZoomConfiguration(boolean resetDefault) {
        if (rangeConfiguration == null) {
            return;
        }
        // Raw and super high ISO disable the bar even when zoom is supported.
        boolean isDisabled = zoomConflictManager.isZoomDisabledDueToRaw()
                || zoomConflictManager.isZoomDisabledDueToSuperHighIso();
        View view = rangeConfiguration.getView();
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).setEnable(!isDisabled && (isZoomSupported || isDistributedMode()));
        }
        // A disabling conflict puts the zoom back to 1x.
        if (isDisabled && currentZoomRatio > showRatio) {
            // The bar takes UI units and zoom takes real ones: UI 1 is showRatio in real units.
            rangeConfiguration.changeValue(String.valueOf(1));
            zoom(showRatio);
        }
        // Resetting the default also reapplies the start ratio, which updates the bar.
        if (resetDefault) {
            preProcessZoomRatio(false);
        } else {
            rangeConfiguration.update();
        }
    }

    @Override
    public ZoomControllerInterface updateZoomController(boolean switchCamera, boolean isInitDefault) {
        updateZoomController(mode, cameraService, switchCamera, isInitDefault);
        return zoomController;
    }

    @Override
    public ZoomControllerInterface getCurrentZoomController() {
        return zoomController;
    }

    @Override
    public boolean isCurrentRawOpen() {
        return zoomController != null && zoomController.isCurrentRawOpen();
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return characteristics;
    }

    @Override
    public MenuConfigurationService getMenuConfigurationService() {
        return menuConfigurationService;
    }

    @Override
    public OpticalZoomSwitchService getOpticalZoomService() {
        // The base has no optical zoom service; callers must accept null.
        return null;
    }

    @Override
    public UiServiceInterface getUiService() {
        return uiService;
    }

    @Override
    public float getShowRatio() {
        return showRatio;
    }

    @Override
    public void handlePortraitModeChanged(@NonNull String key, int subModePortrait) {
        Log.debug(TAG, "handlePortraitModeChanged " + key);
    }

    @Override
    public void handlePortraitBlurChanged(String key, int subModePortraitBlur) {
        Log.debug(TAG, "handlePortraitBlurChanged " + key);
    }

    @Override
    public boolean isSuperResolutionOpen() {
        return zoomConflictManager.isSuperResolutionOpen();
    }

    @Override
    public void updateFunctionConflict(float setZoom) {
        zoomConflictExternal.updateZoomConflict(setZoom);
    }
}
