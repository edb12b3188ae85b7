/*
 * Offers one camera setting that covers fair-light effects, video bokeh spot shapes and a portrait
 * slow shutter entry, and drives the camera and UI to match the chosen value. isAvailable reads
 * the two capabilities, and initializeInteral then builds the selectable value list from vendor
 * strings. set maps a value to a numeric level through FairLightEffectTable, writes it to both the
 * preview and capture flows, and switches modes when needed. While a level is active, a preview
 * capture callback reads face metadata to show posture or sharpness tips and to mark whether the
 * scene is valid. attach registers the callbacks and handlers, and detach removes them and resets
 * the state.
 */
package com.huawei.camera2.function.fairlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;
import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;
import helpers.DebugLogger;
import logs.ByteLogUtil;

import com.huawei.camera.controller.DebugLogHelper;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraQcomUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Function plugin; the static helpers take the panel as a parameter and reach its package-visible
 * portraitFocusView and env directly.
 */
public final class FairLightPanel extends FunctionBase {
    /**
     * Four dp converted to pixels once at class load; updatePortraitFocusViewLayout subtracts it
     * from the copied translation when isAltaFolded is true.
     */
    private final static int TOP_OFFSET = AppUtil.dpToPixel(4);
    /**
     * Preference keys read by getCurrentLevelValue; the shape key or its sub-fold variant is also
     * the key that set persists under.
     */
    private static final String KEY_FAIR_LIGHT = "fair_light_value";
    private static final String KEY_FAIR_LIGHT_SHAPE = "fair_light_bokeh_shape";
    private static final String KEY_FAIR_LIGHT_SHAPE_SUB = "fair_light_bokeh_shape_sub_fold";
    private static final String KEY_VIDEO_BOKEH_SHAPE = "video_bokeh_shape";

    private static final String TAG = "FairLightAndBokehSpotFunction";

    private Coordinate coordinate;
    private Point focusPoint;
    private Point facePoint;
    private UserActionService.ActionCallback actionCallback;

    /**
     * Default shape ids, used when the characteristics supply no list; entry 0 is never mapped,
     * because "None" takes its slot in valueSetValues.
     */
    private String[] bokehSpotValues = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    /**
     * Default fair-light ids, handled the same way as bokehSpotValues: index 0 is skipped when
     * value keys are built.
     */
    private String[] fairLightValues = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
    /**
     * Last fair-light level parsed in set; it is written only in the fair-light branch, so it
     * always equals that call's level when the focus-view check reads it.
     */
    private byte fairLightLevel = 0;
    /**
     * Number of consecutive preview frames with an empty face array; processMetadata counts it
     * from 0 up to 10 and resets it on the next empty frame or on any frame with faces.
     */
    private int faceLostCount;
    /**
     * Which tip was last shown or hidden, so each tip text is sent only once per change; -1 means
     * none has been shown since the last reset.
     */
    private int tipState;
    /**
     * Last valid-scene flag sent to the flows; setFairLightScene only pushes parameters when a new
     * value differs from this one.
     */
    private byte sceneState = 0;
    /**
     * Numeric level of the active effect, kept as a string; "0" means no effect, and the preview
     * callback then skips face metadata entirely.
     */
    private String levelValue = "0";
    /**
     * Values offered as the supported set: "None", then mapped shape keys, then mapped fair-light
     * keys, with portrait_slow_shutter possibly inserted at index 2.
     */
    private ArrayList valueSetValues = new ArrayList(25);
    /**
     * Looked up lazily by showPortraitFocusView; null until then, and every user checks it for
     * null.
     */
    PortraitFocusView portraitFocusView;
    private boolean fairLightSupported = false;
    private boolean bokehSupported = false;
    private TipsPlatformService tipService;
    /**
     * Top margin of the preview, taken from the sticky layout event and added to the face center's
     * y before the focus-circle test.
     */
    private int previewMarginTop;
    /**
     * One of EFFECT_NONE, EFFECT_FAIRLIGHT or EFFECT_BOKEH; it selects which parameter set writes
     * and which name the pre-capture handler tags.
     */
    private int effectType;
    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_FAIRLIGHT = 1;
    private static final int EFFECT_BOKEH = 2;

    /**
     * Set in set when switching to FrontSubPortraitBokehMode while TWO_PICTURES is on; the next
     * attach in that mode shows the toast and clears it.
     */
    private boolean pendingToast = false;

    /**
     * Guards initializeInteral so that attach and initEnv build valueSetValues only once; detach
     * clears it so the list is rebuilt.
     */
    private boolean initialized = false;

    /**
     * Held so detach can remove the same instance from the preview flow; it is null after detach.
     */
    private HwCaptureCallback previewCaptureCallback;

    /**
     * Runs before each capture and adds the current effect level to the capture parameters.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull final CaptureParameter captureParameter, @NonNull final Promise completionSource) {
            // The name follows effectType, so a bokeh level of "3" is added as light_spot=3; with
            // no effect nothing is added.
            if (effectType != EFFECT_NONE) {
                captureParameter.addParameter(effectType == EFFECT_FAIRLIGHT ? "fairlight" : "light_spot",
                        levelValue);
            }
            // Called on every path; the capture flow waits on this promise, so skipping it would
            // stall the capture.
            completionSource.done();
        }

        @Override
        public int getRank() {
            return 116;
        }
    };

    /**
     * Copies the vertical translation of a layout view found by id onto the focus view so the two
     * stay aligned; it does nothing if either view is missing.
     */
    public static void updatePortraitFocusViewLayout(FairLightPanel panel, Context context) {
        View focusViewLayout = ((Activity) context).findViewById(2131363077);
        if (focusViewLayout == null || panel.portraitFocusView == null) {
            return;
        }
        float tranY = focusViewLayout.getTranslationY();
        // On this folded state the copied offset is raised by TOP_OFFSET; a translation of 100 px
        // becomes 100 minus four dp in pixels.
        if (AltProductUtil.isAltaFolded()) {
            tranY -= TOP_OFFSET;
        }
        panel.portraitFocusView.setTranslationY(tranY);
    }

    /**
     * Only changes visibility when the view exists and is not already visible, which avoids
     * redundant layout passes.
     */
    public static void makePortraitFocusViewVisible(FairLightPanel panel) {
        if (panel.portraitFocusView != null && panel.portraitFocusView.getVisibility() != View.VISIBLE) {
            panel.portraitFocusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the hide task to the main thread, sets the view GONE right away, and detaches it from
     * UI type changes; addUiTypeCallback in showPortraitFocusView is its counterpart.
     */
    public static void removePortraitFocusView(FairLightPanel panel) {
        if (panel.portraitFocusView != null) {
            HandlerThreadUtil.runOnMainThread(new HidePortraitFocusTask(panel, false));
            panel.portraitFocusView.setVisibility(View.GONE);
            panel.env.getUiService().removeUiTypeCallback(panel.portraitFocusView);
        }
    }

    /**
     * Inflates the focus view on first use, registers it for UI type changes, and posts the
     * follow-up actions to the main thread; it needs an Activity context and logs and returns
     * otherwise.
     */
    static void showPortraitFocusView(FairLightPanel panel) {
        Context context = panel.env.getContext();
        if (!(context instanceof Activity)) {
            Log.error(TAG, "showPortraitFocusView: Error");
            return;
        }
        Activity activity = (Activity) context;
        // The stub is inflated only while it can still be found by its id; later calls skip this
        // step and use the inflated view.
        ViewStub viewStub = (ViewStub) activity.findViewById(2131363069);
        if (viewStub != null) {
            Log.debug(TAG, "portraitFocusViewLayoutView inflate ...");
            viewStub.inflate();
        }
        // The lookup and the ModeActionRunnable post happen only while the field is still null, so
        // they run once per panel.
        if (panel.portraitFocusView == null) {
            panel.portraitFocusView = (PortraitFocusView) activity.findViewById(2131363067);
            HandlerThreadUtil.runOnMainThread(new ModeActionRunnable(1, panel, context));
        }
        // Registration repeats on every call, including ones made after removePortraitFocusView
        // unregistered the view.
        if (panel.portraitFocusView != null) {
            panel.env.getUiService().addUiTypeCallback(panel.portraitFocusView);
        }
        // Posted on every call, whether or not the view was found.
        HandlerThreadUtil.runOnMainThread(new SwitchedActionTask(panel, 6));
    }

    /**
     * Hides the panel's view: its portrait focus view is hidden and no longer follows UI type
     * changes.
     */
    static void hideView(FairLightPanel panel) {
        removePortraitFocusView(panel);
    }

    /**
     * Posts only the hide task; unlike removePortraitFocusView, it leaves the view's visibility
     * and UI type registration unchanged.
     */
    static void hidePortraitFocusView(FairLightPanel panel) {
        HandlerThreadUtil.runOnMainThread(new HidePortraitFocusTask(panel, false));
    }

    /**
     * True only for the front camera, only when the front camera reports structured-light support,
     * and never in PortraitSlowShutterMode.
     */
    private boolean isStructuredLightMode() {
        if ("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(this.env.getModeName())) {
            return false;
        }
        if (CameraUtil.isStructuredLightSupported(CameraUtil.getFrontCameraCharacteristics())) {
            return this.env.isFrontCamera();
        }
        return false;
    }

    /**
     * Returns the first non-null persisted value among the shape key, the video bokeh shape key
     * and the fair-light key; if none is stored, it falls back by camera and product.
     */
    private String getCurrentLevelValue() {
        // Fold products with a second display keep their own shape value, so set and this read
        // must pick the same key.
        String curValue = read("persist_on_awhile", ProductTypeUtil.isFoldProductWithSecondDisp()
                ? KEY_FAIR_LIGHT_SHAPE_SUB : KEY_FAIR_LIGHT_SHAPE, true, true, null);
        if (curValue != null) {
            return curValue;
        }
        String value = read("persist_on_awhile", KEY_VIDEO_BOKEH_SHAPE, true, true, null);
        if (value != null) {
            return value;
        }
        String curValue2 = read("persist_on_awhile", KEY_FAIR_LIGHT, true, true, null);
        if (curValue2 != null) {
            return curValue2;
        }
        // The circles default applies only when the table has that key and the camera is the back
        // camera on a product without a second display; all other cases give "None".
        if (FairLightEffectTable.videoBokehEffects.containsKey("vidoebokeh_circles")) {
            if (this.env.isFrontCamera() || ProductTypeUtil.isFoldProductWithSecondDisp()) {
                return "None";
            }
            return "vidoebokeh_circles";
        }
        return "None";
    }

    /**
     * Builds valueSetValues from the vendor capability strings; the supported flags are written
     * only by isAvailable, so with both false the list stays empty.
     */
    private void initializeInteral(SilentCameraCharacteristics c) {
        if (!this.initialized) {
            if (this.bokehSupported) {
                bokehInit:
                {
                    // The capability is a byte string of comma-separated ids; an absent or empty
                    // array leaves the default bokehSpotValues in use.
                    byte[] value = this.env.getCharacteristics().get(CameraCapabilityKeys.videoBokehSpotShapeValueSupported);
                    if (!(value == null || value.length == 0)) {
                        // drop the trailing NUL byte of the vendor string
                        if (value[value.length - 1] == 0) {
                            byte[] newValue = new byte[(value.length - 1)];
                            System.arraycopy(value, 0, newValue, 0, newValue.length);
                            value = newValue;
                        }
                        String[] tmpArray;
                        // The labelled break on failure skips the whole list-building step for
                        // shapes, so no shape keys are added.
                        try {
                            tmpArray = new String(value, "UTF-8").split(",");
                        } catch (UnsupportedEncodingException e) {
                            Log.error("FairLightAndBokehSpotFunction", "initBokehSpotData UnsupportedEncodingException");
                            break bokehInit;
                        }
                        // The parsed list replaces the default whenever it is present.
                        if (tmpArray.length > 0) {
                            this.bokehSpotValues = tmpArray;
                        }
                    }
                    // Starting at index 1 skips entry 0; for ids "0,1,2" with keys A and B this
                    // gives [None, A, B]. Ids with no mapped key are dropped.
                    int size = this.bokehSpotValues.length;
                    this.valueSetValues.add("None");
                    for (int index = 1; index < size; index++) {
                        String modeKey = FairLightEffectTable.getVideoBokehKey(this.bokehSpotValues[index]);
                        if (modeKey != null) {
                            this.valueSetValues.add(modeKey);
                        }
                    }
                }
            }
            // The fair-light list is built the same way and appended after any shape keys.
            if (this.fairLightSupported) {
                fairLightInit:
                {
                    byte[] value2 = this.env.getCharacteristics().get(CameraCapabilityKeys.fairlightValueSupported);
                    if (!(value2 == null || value2.length == 0)) {
                        // drop the trailing NUL byte of the vendor string
                        if (value2[value2.length - 1] == 0) {
                            byte[] newValue2 = new byte[(value2.length - 1)];
                            System.arraycopy(value2, 0, newValue2, 0, newValue2.length);
                            value2 = newValue2;
                        }
                        String[] tmpArray2;
                        try {
                            tmpArray2 = new String(value2, "UTF-8").split(",");
                        } catch (UnsupportedEncodingException e2) {
                            Log.error("FairLightAndBokehSpotFunction", "initFairLightData UnsupportedEncodingException");
                            break fairLightInit;
                        }
                        if (tmpArray2.length > 0) {
                            this.fairLightValues = tmpArray2;
                        }
                    }
                    int size2 = this.fairLightValues.length;
                    // "None" is added only if the bokeh step did not already add it, so it appears
                    // at most once.
                    if (!this.valueSetValues.contains("None")) {
                        this.valueSetValues.add("None");
                    }
                    for (int index2 = 1; index2 < size2; index2++) {
                        String modeKey2 = FairLightEffectTable.getFairKey(this.fairLightValues[index2]);
                        if (modeKey2 != null) {
                            this.valueSetValues.add(modeKey2);
                        }
                    }
                }
            }
            // Requires at least two entries so that index 2 exists: [None, A, B] becomes [None, A,
            // portrait_slow_shutter, B].
            if (this.valueSetValues.size() > 1 && CameraQcomUtil.isPortraitSlowShutterSupported(c)) {
                this.valueSetValues.add(2, "portrait_slow_shutter");
            }
            // The points are created here because processMetadata writes into facePoint's fields
            // rather than replacing it.
            this.focusPoint = new Point();
            this.facePoint = new Point();
            this.initialized = true;
        }
    }

    /**
     * Wires the function into the mode: services, bus, preview callback and pre-capture handler.
     * detach undoes each step.
     */
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        // Runs before the rest of the method; initializeInteral and the later steps read this.env.
        super.attach(environment);
        initializeInteral(environment.getCharacteristics());
        this.coordinate = ActivityUtil.getCameraEnvironment(environment.getContext()).get(Coordinate.class);
        this.tipService = environment.getPlatformService().getService(TipsPlatformService.class);
        Object service = environment.getPlatformService().getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            this.actionCallback = (UserActionService.ActionCallback) service;
        }
        // On the front structured-light path, the stored value decides the 3D capture mode: 1
        // unless the value is "None".
        String levelValue2 = getCurrentLevelValue();
        if (isStructuredLightMode()) {
            setStructuredLightMode((byte) (levelValue2.equals("None") ^ true ? 1 : 0));
        }
        // Registration delivers the sticky PreviewLayoutSizeChanged event at once, so
        // previewMarginTop is set before frames arrive.
        if (environment.getBus() != null) {
            environment.getBus().register(this);
        }
        // Each attach starts face-loss counting and tip tracking fresh.
        this.faceLostCount = 0;
        this.tipState = -1;
        this.previewCaptureCallback = new HwCaptureCallback(0) {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                // Face analysis only runs while an effect level other than "0" is active.
                if (!FairLightPanel.this.levelValue.equals("0")) {
                    FairLightPanel.processMetadata(FairLightPanel.this, result);
                }
            }
        };
        environment.getMode().getPreviewFlow().addCaptureCallback(this.previewCaptureCallback);
        environment.getMode().getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        // Shows the toast deferred by set once the switch into FrontSubPortraitBokehMode has
        // completed and this function is attached there.
        if (this.pendingToast && "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(environment.getModeName())) {
            this.tipService.showToast(environment.getContext().getString(2131888032), 3000);
            this.pendingToast = false;
        }
    }

    /**
     * Reports level -1 to the action service, unhooks everything added in attach, and resets the
     * scene and initialization state before the base class detaches.
     */
    @Override
    public void detach(boolean isChangingMode) {
        if (this.actionCallback != null) {
            this.actionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE, (byte) -1);
        }
        if (this.env.getBus() != null) {
            this.env.getBus().unregister(this);
        }
        // Together with initialized = false below, this makes the next attach or initEnv rebuild
        // the list from the capability strings.
        this.valueSetValues.clear();
        this.env.getMode().getCaptureFlow().removePreCaptureHandler(this.preCaptureHandler);
        if (this.previewCaptureCallback != null) {
            this.env.getMode().getPreviewFlow().removeCaptureCallback(this.previewCaptureCallback);
            this.previewCaptureCallback = null;
        }
        this.tipService.hideTipText();
        // Reset so that the next valid scene pushes fairlightValidScene again; a scene of 0 right
        // after attach is not resent.
        this.sceneState = 0;
        this.initialized = false;
        final Context context = this.env.getContext();
        if (context instanceof Activity) {
            // Posted only when the context is an Activity.
            ActivityUtil.runOnUiThread((Activity) context, new ShowDispatchTask(this, 7));
        }
        super.detach(isChangingMode);
    }

    /**
     * Records both capability flags as a side effect; initializeInteral depends on them, so this
     * must run before that method builds the value list.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        this.fairLightSupported = environment.getCharacteristics().isCapabilitySupported(CameraCapabilityKeys.fairlightSupported);
        this.bokehSupported = environment.getCharacteristics().isCapabilitySupported(CameraCapabilityKeys.videoBokehSpotShapeSupported);
        return this.bokehSupported || this.fairLightSupported;
    }

    /**
     * Builds the value list here as well as in attach; the initialized flag keeps it from being
     * built twice.
     */
    @Override
    public void initEnv(@NonNull FunctionEnvironmentInterface environment) {
        super.initEnv(environment);
        initializeInteral(environment.getCharacteristics());
    }

    /**
     * Applies a chosen value: it may switch modes, then writes the matching level to the flows and
     * updates the focus view. It returns true on every path.
     */
    @Override
    public boolean set(@NonNull String value, boolean isSave, boolean isAutotest, boolean switchMode) {
        // In this display mode the feature is reported as hidden through an external conflict
        // parameter, and the value is still applied.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            Log.debug(TAG, "set FairLightAndBokehSpotFunction-hide");
            this.env.getUiService().setConflictParam(getFeatureId(), DebugLogger.hiddenConflictParam(), FeatureId.EXTERNAL_CONFLICT);
        }
        setSaveRestoreInvalid(isAutotest);
        // Round portrait mode on supported back cameras forces portrait mode on with shape mode 2;
        // the value is not persisted or parsed, and bokeh support is still required.
        if ("com.huawei.camera2.mode.round.RoundPortraitMode".equals(this.env.getMode().getModeName()) && CameraUtil.isRoundPortraitSupported(CameraUtil.getBackCameraCharacteristics())) {
            if (!this.bokehSupported) {
                Log.debug(TAG, "Bokehspot is not support");
            } else {
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.videoBokehSpotShapeMode, (byte) 2);
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.videoBokehSpotShapeMode, (byte) 2);
                androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
            }
            return true;
        }
        // Saved under the same key that getCurrentLevelValue reads first.
        if (isSave) {
            persist("persist_on_awhile", ProductTypeUtil.isFoldProductWithSecondDisp()
                    ? KEY_FAIR_LIGHT_SHAPE_SUB : KEY_FAIR_LIGHT_SHAPE, true, true, value);
        }
        // Choosing slow shutter saves the mode group and switches to that mode unless it is
        // already current; effect parameters are not touched.
        if ("portrait_slow_shutter".equals(value)) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode", this.env.getContext(), true);
            if (!"com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(this.env.getMode().getModeName())) {
                if (isAutotest) {
                    ReporterWrap.atFunctionSettingChanged(this.env, FeatureId.FAIR_LIGHT, "18");
                }
                this.env.setCurrentMode("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
            }
            return true;
        } else if ("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(this.env.getMode().getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", this.env.getContext(), true);
            this.env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
            return true;
        } else {
            // Bokeh values take priority over fair-light values when a key is in both tables. Each
            // level must parse as a byte, because Byte.valueOf is applied to it below.
            if (FairLightEffectTable.videoBokehEffects.containsKey(value)) {
                this.effectType = EFFECT_BOKEH;
                this.levelValue = FairLightEffectTable.videoBokehEffects.get(value).getLevel();
                DebugLogger.logAppended(new StringBuilder("set() BokehShape level = "), this.levelValue, TAG);
                // On a front camera with sub-portrait support, a bokeh shape needs
                // FrontSubPortraitBokehMode, so the mode is switched and pendingToast is set for
                // the next attach.
                if (CameraUtil.isFrontCamera(this.env.getCharacteristics()) && CameraUtil.isCameraSubPortraitSupported() && !"com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(this.env.getModeName())) {
                    this.pendingToast = "on".equals(this.env.getUiService().getFeatureValue(FeatureId.TWO_PICTURES, null));
                    this.env.setCurrentMode("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode");
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode", this.env.getContext(), true);
                }
                setVideoBokehShapeLevel(this.effectType, this.levelValue, isAutotest);
                // Only the bokeh branch reports the shape level here; the fair-light level is
                // reported inside setFairLightLevel.
                this.actionCallback.onAction(UserActionService.UserAction.ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE, Byte.valueOf(this.levelValue));
            } else if (FairLightEffectTable.fairEffects.containsKey(value)) {
                this.effectType = EFFECT_FAIRLIGHT;
                this.levelValue = FairLightEffectTable.fairEffects.get(value).getLevel();
                this.fairLightLevel = Byte.valueOf(this.levelValue).byteValue();
                DebugLogger.logAppended(new StringBuilder("set() FairLight level = "), this.levelValue, TAG);
                if ("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(this.env.getModeName())) {
                    this.env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", this.env.getContext(), true);
                }
                setVideoBokehShapeLevel(this.effectType, this.levelValue, isAutotest);
                // On the structured-light path, any fair-light value turns the 3D capture mode on.
                if (isStructuredLightMode()) {
                    setStructuredLightMode((byte) (value.equals("None") ^ true ? 1 : 0));
                }
            } else {
                this.effectType = EFFECT_NONE;
                this.tipService.hideTipText();
                this.tipState = -1;
                this.levelValue = "0";
                if ("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(this.env.getModeName())) {
                    this.env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
                    PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", this.env.getContext(), true);
                }
                setVideoBokehShapeLevel(this.effectType, this.levelValue, isAutotest);
            }
            // Parsed again here because levelValue may have come from any of the three branches.
            byte fairLightLevel2 = Byte.valueOf(this.levelValue).byteValue();
            final Context context = this.env.getContext();
            if (!(context instanceof Activity)) {
                Log.error(TAG, "updatePortraitFocusView: Error");
            } else {
                // The focus view is posted to show only for fair-light levels 4, 5 or 16; other
                // levels hide it if visible, and non-fair-light effects remove it if visible.
                if (this.effectType == EFFECT_FAIRLIGHT) {
                    if (fairLightLevel2 == 4 || fairLightLevel2 == 5 || this.fairLightLevel == 16) {
                        ActivityUtil.runOnUiThread((Activity) context, new FocusViewShowTask(this));
                    } else if (this.portraitFocusView == null || this.portraitFocusView.getVisibility() != View.VISIBLE) {
                        return true;
                    } else {
                        ActivityUtil.runOnUiThread((Activity) context, new FairLightFocusHideTask(this));
                    }
                } else if (this.portraitFocusView == null || this.portraitFocusView.getVisibility() != View.VISIBLE) {
                    return true;
                } else {
                    ActivityUtil.runOnUiThread((Activity) context, new FocusViewRemoveTask(this));
                }
            }
            return true;
        }
    }

    /**
     * Restoring defaults or a disabled state report "None"; otherwise the value comes from the
     * persisted order in getCurrentLevelValue.
     */
    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface cpi) {
        if (cpi.isRestoreDefault() || cpi.isDisabled()) {
            return "None";
        }
        return getCurrentLevelValue();
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FAIR_LIGHT_LIGHTSPOT;
    }

    /**
     * Builds a fixed group: "None" and slow shutter first, then one element per bokeh entry and
     * per fair-light entry, in the tables' map iteration order.
     */
    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements group = new FixedUiElements();
        group.add(new UiElement().setValue("None").setTitleId(2131886406).setIconId(2131230946).setViewId(2131362284));
        group.add(new UiElement().setValue("portrait_slow_shutter").setTitleId(2131887499).setIconId(2131230957).setViewId(2131362329));
        for (Map.Entry<String, BokehLevelItem> entry : FairLightEffectTable.videoBokehEffects.entrySet()) {
            BokehLevelItem item = entry.getValue();
            group.add(new UiElement().setValue(entry.getKey()).setTitleId(item.getTitleId()).setIconId(item.getIconId()).setViewId(item.getViewId()));
        }
        for (Map.Entry<String, BokehLevelItem> entry2 : FairLightEffectTable.fairEffects.entrySet()) {
            BokehLevelItem item2 = entry2.getValue();
            group.add(new UiElement().setValue(entry2.getKey()).setTitleId(item2.getTitleId()).setIconId(item2.getIconId()).setViewId(item2.getViewId()));
        }
        return group.setTitleId(2131887490).setIconId(2131231787).setViewId(2131362293);
    }

    /**
     * Returns null when the list is empty, as before initializeInteral or after detach clears it.
     */
    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        if (this.valueSetValues.size() < 1) {
            Log.error(TAG, "getSupportedValueSet mValueSetSupportedValues size is 0");
            return null;
        }
        return new ValueSet().setValues(this.valueSetValues);
    }

    /**
     * Values in neither table, like "None" or portrait_slow_shutter, impose no conflicts and get
     * null.
     */
    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        if (!FairLightEffectTable.fairEffects.containsKey(value) && !FairLightEffectTable.videoBokehEffects.containsKey(value)) {
            return null;
        }
        HashMap<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(15);
        // Every table effect disables TWO_PICTURES; if it is currently on, the user is also told
        // by a toast as a side effect of this query.
        FeatureConflictUtil.disableConflictParam(conflictParams, FeatureId.TWO_PICTURES);
        if ("on".equals(this.env.getUiService().getFeatureValue(FeatureId.TWO_PICTURES, null)) && this.tipService != null) {
            this.tipService.showToast(this.env.getContext().getString(2131888032), 3000);
        }
        // Only bokeh shapes with a non-zero parsed level also disable and hide the flash, and on
        // fold products with a second display the front soft flash too.
        if (FairLightEffectTable.videoBokehEffects.containsKey(value) && SecurityUtil.parseInt(FairLightEffectTable.videoBokehEffects.get(value).getLevel()) != 0) {
            conflictParams.put(FeatureId.FLASH, new ConflictParam().disable().hide());
            if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
                FeatureConflictUtil.disableConflictParam(conflictParams, FeatureId.FLASH_FRONT_SOFT);
            }
        }
        return conflictParams;
    }

    /**
     * A sticky subscription, so the most recent margin is received at registration and kept
     * updated afterwards.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        this.previewMarginTop = event.getPreviewMarginTop();
    }

    /**
     * Writes the fair-light level to both flows and reports it to the action service; it does
     * nothing without fair-light support. It does not refresh the preview itself;
     * setVideoBokehShapeLevel does that afterwards.
     */
    private void setFairLightLevel(String level) {
        if (!this.fairLightSupported) {
            Log.debug(TAG, "FairLight is not support");
            return;
        }
        DebugLogHelper.logConcat("setFairLightLevel: ", level, TAG);
        this.actionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE, Byte.valueOf(level));
        byte paraValue = Byte.valueOf(level).byteValue();
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.fairlightSnapshotMode, paraValue);
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.fairlightSnapshotMode, paraValue);
    }

    /**
     * Runs on each completed preview frame while a level is active; it turns face metadata into a
     * tip state and a valid-scene flag of 0 or 1.
     */
    static void processMetadata(FairLightPanel panel, CaptureResult result) {
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        if (faces != null) {
            // With counter values 0 to 9, an empty frame only increments the counter; the eleventh
            // consecutive empty frame finds 10, resets it to 0, hides tips and sends scene 0, and
            // the cycle repeats.
            if (faces.length == 0) {
                // react only when the lost-face counter wraps at 10
                boolean faceLost = true;
                int count = panel.faceLostCount;
                if (count == 10) {
                    panel.faceLostCount = 0;
                } else {
                    if (count < 10) {
                        panel.faceLostCount = count + 1;
                    } else {
                        Log.debug(TAG, "Ignore this case.");
                    }
                    faceLost = false;
                }
                if (faceLost) {
                    if (panel.tipState != 4) {
                        panel.tipState = 4;
                        panel.tipService.hideTipText();
                    }
                    panel.setFairLightScene((byte) 0);
                }
                return;
            }
            // Any frame with faces restarts the face-loss count.
            if (panel.faceLostCount != 0) {
                panel.faceLostCount = 0;
            }
            // Bokeh shapes need no face guidance, so only a leftover tip is cleared and the scene
            // flag is left alone.
            if (panel.effectType == EFFECT_BOKEH) {
                if (panel.tipState != -1) {
                    panel.tipService.hideTipText();
                    panel.tipState = -1;
                }
            } else {
                // Per-face values from the vendor result key; the code reads index 10 as tracking,
                // 5 as posture and 0 as sharpness, and needs at least 11 entries.
                int[] samples = result.get(CaptureResultKeys.faceInfo);
                if (samples != null) {
                    int tracking = samples[10];
                    // Guidance proceeds only for exactly one tracked face; otherwise the
                    // multi-face tip (state 5) is shown once and the scene becomes 0.
                    if (faces.length == 1 && tracking == 1) {
                        int portraitPosture = samples[5];
                        boolean ret2;
                        // Posture values 1 and 2 each show their own tip and end with scene 0; any
                        // other value goes on to the sharpness check.
                        if (portraitPosture == 2) {
                            if (panel.tipState != 2) {
                                panel.tipState = 2;
                                panel.tipService.showTipText(panel.env.getContext().getString(2131886843));
                            }
                            ret2 = false;
                        } else if (portraitPosture == 1) {
                            if (panel.tipState != 1) {
                                panel.tipState = 1;
                                panel.tipService.showTipText(panel.env.getContext().getString(2131886844));
                            }
                            ret2 = false;
                        } else {
                            Log.debug(TAG, "Ignore this case.");
                            ret2 = true;
                        }
                        if (ret2) {
                            int sharpness = samples[0];
                            boolean ret;
                            // Sharpness 3 shows its tip and ends with scene 0.
                            if (sharpness == 3) {
                                if (panel.tipState != 3) {
                                    panel.tipState = 3;
                                    panel.tipService.showTipText(panel.env.getContext().getString(2131886847));
                                }
                                ret = false;
                            } else {
                                ret = true;
                            }
                            // No tip applies: tipState becomes 0 and the tip is hidden. If the
                            // focus view is not visible, the scene is valid without a position
                            // test.
                            if (ret) {
                                panel.tipState = 0;
                                panel.tipService.hideTipText();
                                if (panel.portraitFocusView == null || panel.portraitFocusView.getVisibility() != View.VISIBLE) {
                                    panel.setFairLightScene((byte) 1);
                                    return;
                                }
                                // The face box is mapped from driver to UI coordinates, and its
                                // center is shifted down by previewMarginTop to compare it with
                                // the focus point.
                                panel.focusPoint = panel.portraitFocusView.getFocusPoint();
                                Face face = faces[0];
                                Rect bounds = panel.coordinate.driverToUi(face.getBounds());
                                panel.facePoint.x = bounds.centerX();
                                panel.facePoint.y = bounds.centerY() + panel.previewMarginTop;
                                // Euclidean test: a focus point at (500, 800) and a face center at
                                // (520, 830) are about 36 px apart, so a radius of 50 gives scene
                                // 1, while 30 falls through to scene 0.
                                double radius = panel.portraitFocusView.getBaseRadius();
                                int dx = panel.focusPoint.x - panel.facePoint.x;
                                int dy = panel.focusPoint.y - panel.facePoint.y;
                                // face center lies inside the focus circle
                                if (radius > Math.sqrt(dy * dy + dx * dx)) {
                                    panel.setFairLightScene((byte) 1);
                                    return;
                                }
                            }
                        }
                    } else if (panel.tipState != 5) {
                        panel.tipState = 5;
                        panel.tipService.showTipText(panel.env.getContext().getString(2131886857));
                    }
                    // Reached by every case that did not return early: posture or sharpness tip,
                    // face outside the circle, or not exactly one tracked face.
                    panel.setFairLightScene((byte) 0);
                }
            }
        }
    }

    /**
     * Keeps only one effect active by zeroing the other before applying the level, then refreshes
     * the preview once for all parameters set.
     */
    private void setVideoBokehShapeLevel(int type, String curveLevel, boolean isAutotest) {
        DebugLogHelper.logConcat("setVideoBokehShapeLevel htLevel: ", curveLevel, TAG);
        // Bokeh zeros fair-light first; fair-light zeros bokeh first. With no effect both receive
        // curveLevel, which set passes as "0".
        if (type == EFFECT_BOKEH) {
            setFairLightLevel("0");
            setPortraitModeOpen(curveLevel, isAutotest);
        } else if (type == EFFECT_FAIRLIGHT) {
            setPortraitModeOpen("0", isAutotest);
            setFairLightLevel(curveLevel);
        } else {
            setFairLightLevel(curveLevel);
            setPortraitModeOpen(curveLevel, isAutotest);
        }
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
    }

    /**
     * Writes the bokeh shape level to both flows; it does nothing without bokeh support. On
     * devices that support portrait mode it also toggles portrait mode, refreshing the preview
     * there.
     */
    private void setPortraitModeOpen(String modeLevel, boolean isAutotest) {
        if (!this.bokehSupported) {
            Log.debug(TAG, "Bokehspot is not support");
            return;
        }
        DebugLogHelper.logConcat("setVideoBokehShapeLevel htLevel: ", modeLevel, TAG);
        if (CameraUtil.isCameraPortraitModeSupported(this.env.getCharacteristics())) {
            // Level "0" turns portrait mode off; any other level turns it on.
            if ("0".equals(modeLevel)) {
                Log.debug(TAG, "set portrait mode off");
                // Dual-sensor mode switches between 0 and 3 only on dual-camera primary reprocess
                // devices without portrait aperture levels.
                if (CameraUtil.isDualCameraPrimarySingleReprocessSupported(this.env.getCharacteristics()) && !CameraUtil.isCameraPortraitApertureLevelSupported(this.env.getCharacteristics())) {
                    this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 0);
                    this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 0);
                }
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 0);
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 0);
            } else {
                Log.debug(TAG, "set portrait mode on");
                if (CameraUtil.isDualCameraPrimarySingleReprocessSupported(this.env.getCharacteristics()) && !CameraUtil.isCameraPortraitApertureLevelSupported(this.env.getCharacteristics())) {
                    this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
                    this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.dualSensorMode, (byte) 3);
                }
                this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
                this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.portraitMode, (byte) 1);
            }
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        }
        // The configuration change is reported under the video bokeh shape key even when portrait
        // mode is unsupported.
        notifyConfigurationChanged(false, isAutotest, KEY_VIDEO_BOKEH_SHAPE, modeLevel);
        byte paraValue = Byte.valueOf(modeLevel).byteValue();
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.videoBokehSpotShapeMode, paraValue);
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.videoBokehSpotShapeMode, paraValue);
    }

    /**
     * Writes the 3D capture mode to both flows and refreshes the preview; callers pass 1 for an
     * active value and 0 for "None".
     */
    private void setStructuredLightMode(Byte mode) {
        ByteLogUtil.debugByte("setStructuredLightMode:", mode, TAG);
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.hwStructuredLight3DCaptureMode, mode);
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.hwStructuredLight3DCaptureMode, mode);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
    }

    /**
     * Posts the focus-hide task on every call, with a flag that is true for scene 1, but pushes
     * fairlightValidScene and refreshes the preview only when the scene differs from sceneState.
     */
    private void setFairLightScene(byte scene) {
        HandlerThreadUtil.runOnMainThread(new HidePortraitFocusTask(this, scene == 1));
        if (scene != this.sceneState) {
            this.sceneState = scene;
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("setFairLightScene:"), this.sceneState, TAG);
            this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.fairlightValidScene, this.sceneState);
            this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.fairlightValidScene, this.sceneState);
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        }
    }
}
