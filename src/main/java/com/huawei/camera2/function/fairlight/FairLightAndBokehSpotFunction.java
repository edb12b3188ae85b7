/*
 * Manages one camera setting that chooses among no effect, a portrait slow-shutter entry, video
 * bokeh-spot shapes and fair-light effects, and writes the matching request keys into both the
 * preview and capture flows. attach builds the supported value list from camera characteristics,
 * connects services, registers a preview capture callback and a pre-capture handler, and restores
 * structured-light mode from the stored value; detach undoes this registration. set sends a value
 * to a mode switch, to setVideoBokehShape or setFairLight, or to clearing. The fields
 * currentEffect and level are shared with the pre-capture handler, the preview callback and
 * updatePortraitFocusView. While level is not "0", each completed preview frame runs face checks
 * that show tips, focus the circle view and write the valid-scene key only when it changes.
 */
package com.huawei.camera2.function.fairlight;

import app.outlined.common.helper.LogHelper;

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

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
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
import com.huawei.camera2.function.externalflash.ExternalFlashManager;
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
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fairlight function for effect 'light effect and light spot'.
*/
public class FairLightAndBokehSpotFunction extends FunctionBase {
    private static final String TAG = "FairLightAndBokehSpotFunction";

    /**
     * Compared in setPortraitModeWithValue: a bokeh value equal to this turns portrait mode off.
     */
    private static final String ZERO = "0";

    /**
     * Values of currentEffect: 0 means no effect, 1 fair light, 2 bokeh shape; the pre-capture
     * handler maps 1 and 2 to the parameter names "fairlight" and "light_spot".
     */
    private static final int CURRENT_TYPE_FAIR_LIGHT = 1;

    private static final int CURRENT_TYPE_BOKEH_SHAP = 2;

    private static final int CURRENT_TYPE_NONE = 0;

    private static final int LIGHT_VALUE_NONE = 0;

    /**
     * Level meaning no effect; the preview callback ignores every frame while level equals this
     * string.
     */
    private static final String LIGHT_NONE_VALUE = "0";

    /**
     * Values of currentTipType, which remembers the last tip so the same text is not shown again
     * on every frame; TIP_BIG, TIP_SMALL and TIP_ANGLE are also compared directly with codes read
     * from the face-check result array.
     */
    private static final int TIP_DEFAULT = -1;
    private static final int TIP_OK = 0;
    private static final int TIP_BIG = 1;
    private static final int TIP_SMALL = 2;
    private static final int TIP_ANGLE = 3;
    private static final int TIP_SINGLE_PERSON = 4;
    private static final int TIP_UNDETECTED_CHARACTERS = 5;
    /**
     * Indices into the face-check result array: index 10 holds the error code and index 5 the area
     * code; index 0 holds the angle code.
     */
    private static final int RECEIVED_MESSAGE_FIVE = 5;
    private static final int RECEIVED_MESSAGE_TEN = 10;

    /**
     * Number of face-less frames counted before the lost-face handling runs; with the counter
     * starting at 0, it runs on the 11th consecutive empty frame.
     */
    private static final int MIN_FACE_LOST_FRAME_COUNT = 10;

    /**
     * List position for "portrait_slow_shutter", placed after "None" and the first effect value.
     */
    private static final int PORTRAIT_SLOW_SHUTTER_INDEX = 2;

    /**
     * Fair-light levels that make updatePortraitFocusView show the focus circle; the NEW_THERTRE
     * value is checked against current3dModeValue rather than the passed value.
     */
    private static final byte MODE_VALUE_IS_THERTRE = 4;
    private static final byte MODE_VALUE_IS_CLASSIC = 5;
    private static final byte MODE_VALUE_IS_NEW_THERTRE = 16;
    /**
     * Sent as the fair-light action value from detach.
     */
    private static final byte ACTION_DETACH_VALUE = -1;
    private static final int DEFAULT_FEATURE_NUM = 15;

    /**
     * Built-in shape list, replaced by the device list in initData; entry 0 is always skipped when
     * the supported list is built.
     */
    private String[] spotShapeValues = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10", "11"};
    /**
     * Built-in fair-light list, handled like spotShapeValues; entry 0 is skipped as well.
     */
    private String[] fairLightValues = {"0", "1", "2", "3", "4", "5", "6", "7",
           "8", "9", "10", "11", "12", "13"};
    /**
     * Last fair-light level as a byte, written only by setFairLight and read by
     * updatePortraitFocusView.
     */
    private byte current3dModeValue = 0;
    /**
     * Last valid-scene byte written to the flows; setFairLightScene writes the key only when a new
     * value differs from this one, and detach resets it to 0.
     */
    private byte sceneValue = 0;
    /**
     * One of the CURRENT_TYPE values, chosen in set and its helpers.
     */
    private int currentEffect;

    private static final int ARRAYLIST_DEFAULT_LENGTH = 25;
    /**
     * lightEffect value.
     */
    private String level = LIGHT_NONE_VALUE;

    /**
     * Services.
     */
    private TipsPlatformService tipService;
    /**
     * Assigned in attach only when the user action service implements ActionCallback; detach
     * checks it for null before use.
     */
    private UserActionService.ActionCallback userActionCallback;
    /**
     * Maps face rectangles from driver coordinates to UI coordinates in getFaceCenterPoint.
     */
    private Coordinate coordinateCalculator;

    /**
     * Inflated and cached by showPortraitFocusView; stays null until a fair-light level first asks
     * for it.
     */
    private PortraitFocusView portraitFocusView;
    /**
     * Both points are created in initData and compared in checkTowPoint; circleCenterPoint is
     * replaced by the focus view's point on each checked frame.
     */
    private Point circleCenterPoint;
    private Point faceCenterPoint;
    /**
     * Updated by the sticky preview layout event and added to the face center's y coordinate.
     */
    private int previewMarginTop;
    private int currentTipType;
    /**
     * Consecutive preview frames with an empty face array; any frame with a face resets it to 0.
     */
    private int faceLostFrameCount;

    /**
     * Rebuilt by initData on each attach and cleared by detach; getSupportedValueSet returns null
     * while it is empty.
     */
    private List<String> valueSetSupportedValues = new ArrayList<>(ARRAYLIST_DEFAULT_LENGTH);
    /**
     * Both flags are set in isAvailable; the level setters return early when their flag is false.
     */
    private boolean isSupportFairLight = false;
    private boolean isSupportBokehSpot = false;
    /**
     * Records whether two-pictures was on just before setVideoBokehShape switched to the front
     * bokeh mode; attach shows a toast once and clears it.
     */
    private boolean isTwoPicturesOn = false;
    private HwCaptureCallback previewCaptureCallback;

    /**
     * Always 0; passed to the HwCaptureCallback constructor in attach.
     */
    private int getSourceType(){
        return 0;
    }

    /**
     * Adds the current effect as a named capture parameter before each capture.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 116;
        }

        @Override
        public void handle(@NonNull CaptureParameter params, @NonNull Promise promise) {
            // Nothing is added when no effect is active, but the promise is completed in every
            // case.
            if(currentEffect != CURRENT_TYPE_NONE) {
                // Example: with currentEffect 2 and level "3", the parameter "light_spot" gets
                // "3".
                String type= currentEffect == CURRENT_TYPE_FAIR_LIGHT ? "fairlight" : "light_spot";
                params.addParameter(type, level);
            }
            promise.done();
        }
    };

    @Override
    public boolean set(@NonNull String value, boolean remember, boolean needChangeParamRom,
                       boolean isChangeByUser) {
        // The raw value is stored under a key that depends on the fold-product check, and
        // getReadValue reads the same key first.
        if (remember) {
            persist("persist_on_awhile",
                    ProductTypeUtil.isFoldProductWithSecondDisp() ? "fair_light_bokeh_shape_sub_fold"
                    : "fair_light_bokeh_shape", true, true, value);
        }
        // Slow shutter is handled only by switching mode; currentEffect and level keep their
        // values, and the focus view is not updated.
        if ("portrait_slow_shutter".equals(value)) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode",
                    env.getContext(), true);
            if (!"com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(env.getMode().getModeName())) {
                // The setting change is reported only when a mode switch actually happens and
                // needChangeParamRom is set.
                if (needChangeParamRom) {
                    ReporterWrap.atFunctionSettingChanged(env, FeatureId.FAIR_LIGHT, "18");
                }
                env.setCurrentMode("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");
            }
            return true;
        }
        // Any other value chosen while in slow-shutter mode only switches back to beauty mode; the
        // chosen effect is not applied in this call.
        if ("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(env.getMode().getModeName())) {
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
            return true;
        }
        // The bokeh map is checked first, so a key found in both maps is treated as a bokeh shape.
        if (LightUtil.ALL_BOKEHSHAP_EEFFECTS.containsKey(value)) {
            setVideoBokehShape(value, needChangeParamRom);
        } else if (LightUtil.ALL_FAIRLIGHT_EFFECTS.containsKey(value)) {
            setFairLight(value, needChangeParamRom);
        } else {
            // Clearing path: with effect 0, setLightLevel writes "0" to both the fair-light and
            // the bokeh keys.
            currentEffect = 0;
            hideTips();
            level = LIGHT_NONE_VALUE;
            // The front bokeh mode is left when the effect is cleared, as setFairLight also does.
            if ("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(env.getModeName())) {
                env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", env.getContext(),
                        true);
            }
            setLightLevel(currentEffect, level, needChangeParamRom);
        }
        // level is "0" or a value from the effect maps, and Byte.valueOf parses it for the focus
        // view decision.
        updatePortraitFocusView(Byte.valueOf(level));
        return true;
    }

    /**
     * Decides on the calling thread whether the circle should be shown or hidden, then posts the
     * view work to the UI thread.
     */
    private void updatePortraitFocusView(Byte value) {
        Context context = env.getContext();
        if (!(context instanceof Activity)) {
            com.huawei.camera2.utils.Log.error(TAG, "updatePortraitFocusView: Error");
            return;
        }
        if (currentEffect == CURRENT_TYPE_FAIR_LIGHT) {
            // The Byte argument is unboxed for these comparisons; for example, level "4" or "5"
            // shows the circle.
            if (value == MODE_VALUE_IS_THERTRE || value == MODE_VALUE_IS_CLASSIC || current3dModeValue == MODE_VALUE_IS_NEW_THERTRE) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        showPortraitFocusView();
                    }
                });
            } else if (portraitFocusView != null && portraitFocusView.getVisibility() == View.VISIBLE) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        setPortraitFocus(false);
                        portraitFocusView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // For bokeh or no effect, the circle is hidden only if it is currently visible.
            if (portraitFocusView != null && portraitFocusView.getVisibility() == View.VISIBLE) {
                ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                    @Override
                    public void run() {
                        setPortraitFocus(false);
                        portraitFocusView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Inflates the focus view layout on first use, caches the view, registers it with the UI
     * service and makes it visible on the main thread.
     */
    private void showPortraitFocusView() {
        Context context = env.getContext();
        if (!(context instanceof Activity)) {
            com.huawei.camera2.utils.Log.error(TAG, "showPortraitFocusView: Error");
            return;
        }
        final Activity activity = (Activity) context;
        ViewStub portraitFocusViewLayoutView = (ViewStub) activity.findViewById(R.id.portrait_focus_layout_stub);
        // After inflate the stub is gone from the view tree, so later lookups return null and
        // inflation happens only once.
        if (portraitFocusViewLayoutView != null) {
            com.huawei.camera2.utils.Log.debug(TAG, "portraitFocusViewLayoutView inflate ...");
            portraitFocusViewLayoutView.inflate();
        }
        // The view is looked up once, and its vertical offset is copied from the preview area so
        // the circle lines up with the preview.
        if (portraitFocusView == null) {
            portraitFocusView = (PortraitFocusView) activity.findViewById(R.id.portraitFocusView);
            HandlerThreadUtil.runOnMainThread(() -> {
                View previewArea = ((Activity) context).findViewById(R.id.preview_area);
                if (previewArea != null && portraitFocusView != null) {
                    portraitFocusView.setTranslationY(previewArea.getTranslationY());
                }
            });
        }
        if (portraitFocusView != null) {
            // Registered on each call; detach removes the callback.
            env.getUiService().addUiTypeCallback(portraitFocusView);
        }
        HandlerThreadUtil.runOnMainThread(() -> {
            if (portraitFocusView != null && portraitFocusView.getVisibility() != View.VISIBLE) {
                portraitFocusView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the main thread and acts only while the view is visible, so calls made while it is
     * hidden have no effect.
     */
    private void setPortraitFocus(final boolean focused) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (portraitFocusView != null && portraitFocusView.getVisibility() == View.VISIBLE) {
                    if (focused) {
                        portraitFocusView.focus();
                    } else {
                        portraitFocusView.unfocus();
                    }
                }
            }
        });
    }

    /**
     * Marks fair light as active, stores its level in both level and current3dModeValue, and
     * leaves front bokeh mode before writing the keys.
     */
    private void setFairLight(String value, boolean needChangeParamRom) {
        currentEffect = CURRENT_TYPE_FAIR_LIGHT;
        // The caller has already checked that the map contains value, so get does not return null
        // here.
        level = LightUtil.ALL_FAIRLIGHT_EFFECTS.get(value).getValue();
        current3dModeValue = Byte.valueOf(level);
        Log.debug(TAG, "set() FairLight level = " + level);
        if ("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(env.getModeName())) {
            env.setCurrentMode("com.huawei.camera2.mode.beauty.BeautyMode");
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.BeautyMode", env.getContext(), true);
        }
        setLightLevel(currentEffect, level, needChangeParamRom);

        // Structured-light mode follows the value's name: any value other than "None" turns it on.
        if (checkStructuredLightSupport()) {
            updateStructuredLightMode(value);
        }
    }

    /**
     * Marks bokeh as active and, on a front camera with sub-portrait support, switches to the
     * front bokeh mode before writing the keys.
     */
    private void setVideoBokehShape(String value, boolean needChangeParamRom) {
        currentEffect = CURRENT_TYPE_BOKEH_SHAP;
        level = LightUtil.ALL_BOKEHSHAP_EEFFECTS.get(value).getValue();
        Log.debug(TAG, "set() BokehShape level = " + level);
        if (CameraUtil.isFrontCamera(env.getCharacteristics()) && CameraUtil.isCameraSubPortraitSupported()) {
            if (!"com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(env.getModeName())) {
                // The two-pictures state is read before the mode switch so that attach can show
                // the toast afterwards.
                isTwoPicturesOn = "on".equals(env.getUiService().getFeatureValue(FeatureId.TWO_PICTURES, null));
                env.setCurrentMode("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode");
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
                        env.getContext(), true);
            }
        }
        setLightLevel(currentEffect, level, needChangeParamRom);
        // The level is passed to the user action callback as a byte, after the keys have been
        // written.
        userActionCallback.onAction(UserActionService.UserAction.ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE, Byte.valueOf(level));
    }

    private void updateStructuredLightMode(String value) {
        // Example: "None" gives 0; a stored effect name or "portrait_slow_shutter" gives 1.
        if (value.equals("None")) {
            setStructuredLightMode((byte) 0);
        } else {
            setStructuredLightMode((byte) 1);
        }
    }

    /**
     * Writes the same byte to both the capture and preview flows before calling applySettings.
     */
    private void setStructuredLightMode(Byte value) {
        Log.debug(TAG, "setStructuredLightMode:" + value);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE,value);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE,value);
        LogHelper.applySettings(env, null);
    }

    /**
     * False in slow-shutter mode; otherwise the front camera's characteristics must support
     * structured light and the current camera must be the front one.
     */
    private boolean checkStructuredLightSupport() {
        if ("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(env.getModeName())) {
            return false;
        }
        boolean isCameraStructuredLightSupport = CameraUtil.isStructuredLightSupported(CameraUtil
                .getFrontCameraCharacteristics()) && isFrontCamera();
        return isCameraStructuredLightSupport;
    }

    /**
     * Keeps only one effect active by writing "0" to the other key. Example: effect 2 with "3"
     * gives fair light "0" and bokeh "3"; effect 0 writes the given value to both keys.
     */
    private void setLightLevel(int effect, String value, boolean needChangeParamRom) {
        Log.debug(TAG, "setVideoBokehShapeLevel htLevel: " + value);
        if (effect == CURRENT_TYPE_BOKEH_SHAP) {
            setFairLightLevel(LIGHT_NONE_VALUE);
            setVideoBokehShapeLevel(value, needChangeParamRom);
        } else if (effect == CURRENT_TYPE_FAIR_LIGHT) {
            setVideoBokehShapeLevel(LIGHT_NONE_VALUE, needChangeParamRom);
            setFairLightLevel(value);
        } else {
            setFairLightLevel(value);
            setVideoBokehShapeLevel(value, needChangeParamRom);
        }
        // Called once after both keys are written; setFairLightLevel does not call it itself.
        LogHelper.applySettings(env, null);
    }

    /**
     * Returns early without any effect when fair light is unsupported; otherwise it notifies the
     * action callback and writes the byte to both flows.
     */
    private void setFairLightLevel(String value) {
        if (!isSupportFairLight) {
            Log.debug(TAG, "FairLight is not support");
            return;
        }
        Log.debug(TAG, "setFairLightLevel: " + value);
        userActionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE, Byte.valueOf(value));
        byte byteValue = Byte.valueOf(value);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_MODE, byteValue);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_MODE, byteValue);
    }

    /**
     * Returns early without any effect when bokeh is unsupported; otherwise it sets portrait mode
     * first, then sends a configuration change, then writes the shape byte to both flows.
     */
    private void setVideoBokehShapeLevel(String value, boolean needChangeParamRom) {
        if (!isSupportBokehSpot) {
            Log.debug(TAG, "Bokehspot is not support");
            return;
        }
        Log.debug(TAG, "setVideoBokehShapeLevel htLevel: " + value);
        setPortraitModeWithValue(value);

        // BokehSpot
        notifyConfigurationChanged(false, needChangeParamRom, "video_bokeh_shape", value);

        //video bokehspot parmer setting
        byte byteValue = Byte.valueOf(value);
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE, byteValue);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_MODE, byteValue);
    }

    /**
     * Does nothing when portrait mode is unsupported; a "0" value turns portrait mode off and any
     * other value turns it on.
     */
    private void setPortraitModeWithValue(String value) {
        if (!CameraUtil.isCameraPortraitModeSupported(env.getCharacteristics())) {
            return;
        }

        // While Renrirel flash is available, the value counts as "0", so portrait mode turns off
        // whatever shape is chosen.
        if (ZERO.equals(ExternalFlashManager.getAbility().isRenrirelAvailable(env) ? ZERO : value)) {
            Log.debug(TAG, "set portrait mode off");
            // The dual-sensor key is written only when needApplyDualSensorMode is true: 0 in this
            // branch and 0x3 in the on branch.
            if (needApplyDualSensorMode()) {
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
                env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0);
            }
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 0);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 0);
            LogHelper.applySettings(env, null);
        } else {
            Log.debug(TAG, "set portrait mode on");
            if (needApplyDualSensorMode()) {
                env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0x3);
                env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 0x3);
            }
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 1);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_PORTRAIT_MODE, (byte) 1);
            LogHelper.applySettings(env, null);
        }
    }

    /**
     * True only when dual-camera primary single reprocess is supported and portrait aperture
     * levels are not.
     */
    private boolean needApplyDualSensorMode() {
        return CameraUtil.isDualCameraPrimarySingleReprocessSupported(env.getCharacteristics())
                && !CameraUtil.isCameraPortraitApertureLevelSupported(env.getCharacteristics());
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParams) {
        // A restore-default or disabled conflict forces "None"; otherwise the stored value is
        // returned through the getReadValue fallback chain.
        if (conflictParams.isRestoreDefault() || conflictParams.isDisabled()) {
            return "None";
        }
        return getReadValue();
    }

    @Override
    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        // Values that are in neither effect map, such as "None" or "portrait_slow_shutter",
        // declare no conflicts.
        if (!LightUtil.ALL_FAIRLIGHT_EFFECTS.containsKey(value)
                && !LightUtil.ALL_BOKEHSHAP_EEFFECTS.containsKey(value)) {
            return null;
        }
        Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>(DEFAULT_FEATURE_NUM);
        // Every effect conflicts with two-pictures, and a toast with duration 3000 is shown when
        // two-pictures is currently on.
        LogHelper.addConflictFeature(conflictParams, FeatureId.TWO_PICTURES);
        if ("on".equals(env.getUiService().getFeatureValue(FeatureId.TWO_PICTURES, null))) {
            tipService.showToast(env.getContext().getString(R.string.tip_effect_not_support_two_pictures), 3000);
        }
        // Flash conflicts apply only to bokeh shapes whose level parses to a non-zero number; a
        // shape with level "0" leaves flash alone.
        if (LightUtil.ALL_BOKEHSHAP_EEFFECTS.containsKey(value)
                && SecurityUtil.parseInt(LightUtil.ALL_BOKEHSHAP_EEFFECTS.get(value).getValue()) != LIGHT_VALUE_NONE) {
            conflictParams.put(FeatureId.FLASH, new ConflictParam().disable().hide());
            conflictParams.put(FeatureId.RENRIREL_FLASH, new ConflictParam().disable().hide());
            if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
                LogHelper.addConflictFeature(conflictParams, FeatureId.FLASH_FRONT_SOFT);
            }
        }
        return conflictParams;
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.FAIR_LIGHT_LIGHTSPOT;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Empty before attach builds the list and after detach clears it.
        if (valueSetSupportedValues.size() < 1) {
            com.huawei.camera2.utils.Log.error(TAG, "getSupportedValueSet mValueSetSupportedValues size is 0");
            return null;
        }
        return new ValueSet().setValues(valueSetSupportedValues);
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Builds UI elements for every entry of both maps, while getSupportedValueSet holds only
        // the values found in the device lists.
        FixedUiElements elements = new FixedUiElements();
        elements.add(new UiElement()
                .setValue("None")
                .setTitleId(R.string.ai_cinema_effect_none)
                .setIconId(R.drawable.camera_lighteffect_none)
                .setViewId(R.id.feature_fair_none));
        elements.add(new UiElement()
                .setValue("portrait_slow_shutter")
                .setTitleId(R.string.portrait_slow_shutter_mode)
                .setIconId(R.drawable.camera_lightspot_slow_shutter)
                .setViewId(R.id.feature_lightspot_slow_shutter));
        for (Map.Entry<String, LightSupport> entry : LightUtil.ALL_BOKEHSHAP_EEFFECTS.entrySet()) {
            LightSupport lightSupport = entry.getValue();
            elements.add(new UiElement()
                    .setValue(entry.getKey())
                    .setTitleId(lightSupport.getTitle())
                    .setIconId(lightSupport.getIcon())
                    .setViewId(lightSupport.getViewId()));
        }
        for (Map.Entry<String, LightSupport> entry : LightUtil.ALL_FAIRLIGHT_EFFECTS.entrySet()) {
            LightSupport lightSupport = entry.getValue();
            elements.add(new UiElement()
                    .setValue(entry.getKey())
                    .setTitleId(lightSupport.getTitle())
                    .setIconId(lightSupport.getIcon())
                    .setViewId(lightSupport.getViewId()));
        }
        return elements.setTitleId(R.string.portrait_effect)
                .setIconId(R.drawable.ic_portrait_light_spot)
                .setViewId(R.id.feature_fairlight);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // These flags decide which lists initData reads, so they hold whatever the last
        // isAvailable call found.
        isSupportFairLight = environment.getCharacteristics()
                .isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_FAIR_LIGHT_SUPPORTED);
        isSupportBokehSpot = environment.getCharacteristics()
                .isCapabilitySupported(CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_SUPPORTED);
        return isSupportBokehSpot || isSupportFairLight;
    }

    /**
     * Each device list is a comma-separated byte string. Example: the bytes of "0,1,3" followed by
     * a 0 byte give ["0","1","3"]; "0" is skipped, and "1" and "3" are mapped through LightUtil.
     */
    private void initData() {
        String[] values;
        if (isSupportBokehSpot) {
            byte[] bokehShape = env.getCharacteristics()
                    .get(CameraCharacteristicsEx.HUAWEI_VIDEO_BOKEH_SPOT_SHAPE_VALUE_SUPPORTED);
            if (bokehShape != null) {
                // A single trailing 0 byte is dropped so it does not become part of the last
                // value.
                if (bokehShape[bokehShape.length - 1] == 0) {
                    byte[] trimedBokehShape = new byte[bokehShape.length - 1];
                    System.arraycopy(bokehShape, 0, trimedBokehShape, 0, trimedBokehShape.length);
                    bokehShape = trimedBokehShape;
                }
                String bokehStr;
                try {
                    bokehStr = new String(bokehShape, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    com.huawei.camera2.utils.Log.error(TAG, "onCameraOpened UnsupportedEncodingException :" + e.getMessage());
                    // Returns early on decode failure, so the rest of initData does not run.
                    return;
                }
                // split removes trailing empty strings, so ",," gives an empty array and the
                // built-in list is kept.
                values = bokehStr.split(",");
                // The device list replaces the built-in list whenever it is present.
                if (values.length > 0) {
                    spotShapeValues = values;
                }
            }
            setBokehSpotValues();
        }

        if (isSupportFairLight) {
            byte[] fairLightLevel = env.getCharacteristics().get(CameraCharacteristicsEx
                    .HUAWEI_FAIR_LIGHT_VALUE_SUPPORTED);
            // Same trailing-zero trimming and decoding as for the bokeh list.
            if (fairLightLevel[fairLightLevel.length - 1] == 0) {
                byte[] trimedFairLightLevel = new byte[fairLightLevel.length - 1];
                System.arraycopy(fairLightLevel, 0, trimedFairLightLevel, 0, trimedFairLightLevel.length);
                fairLightLevel = trimedFairLightLevel;
            }
            String fairLightStr;
            try {
                fairLightStr = new String(fairLightLevel,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                com.huawei.camera2.utils.Log.error(TAG, "onCameraOpened UnsupportedEncodingException :" + e.getMessage());
                return;
            }
            values = fairLightStr.split(",");
            if (values.length > 0) {
                fairLightValues = values;
            }
            setFairLightValues();
        }

        // The size check guarantees that index 2 is valid. Example: ["None","a","b"] becomes
        // ["None","a","portrait_slow_shutter","b"].
        if (valueSetSupportedValues.size() > 1 && isSupportSlowShutter()) {
            valueSetSupportedValues.add(PORTRAIT_SLOW_SHUTTER_INDEX, "portrait_slow_shutter");
        }
        circleCenterPoint = new Point();
        faceCenterPoint = new Point();
    }

    private boolean isSupportSlowShutter() {
        return isFrontCamera() && CameraQcomUtil.isPortraitSlowShutterSupported(env.getCharacteristics());
    }

    /**
     * "None" is added first, and device entries without a LightUtil mapping are dropped.
     */
    private void setBokehSpotValues() {
        int length = spotShapeValues.length;
        valueSetSupportedValues.add("None");
        for (int index = 1; index < length; index++) {
            if (LightUtil.getLightSupportByBokehSupportValue(spotShapeValues[index]) != null) {
                valueSetSupportedValues.add(LightUtil.getLightSupportByBokehSupportValue(spotShapeValues[index]));
            }
        }
    }

    /**
     * Adds "None" only if the bokeh step did not, then appends fair-light entries after the bokeh
     * ones.
     */
    private void setFairLightValues() {
        int length = fairLightValues.length;
        if (!valueSetSupportedValues.contains("None")) {
            valueSetSupportedValues.add("None");
        }
        for (int index = 1; index < length; index++) {
            if (LightUtil.getLightSupportByFairSupportValue(fairLightValues[index]) != null) {
                valueSetSupportedValues.add(LightUtil.getLightSupportByFairSupportValue(fairLightValues[index]));
            }
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Runs before anything else uses the value list or the center points.
        initData();
        coordinateCalculator = (Coordinate) LogHelper.findComponent(environment, Coordinate.class);
        tipService = environment.getPlatformService()
                .getService(TipsPlatformService.class);
        Object actionService = environment.getPlatformService().getService(UserActionService.class);
        if (actionService instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) actionService;
        }
        // The stored value, or its fallback, restores structured-light mode when the camera
        // supports it.
        String receivedValue = getReadValue();
        if (checkStructuredLightSupport()) {
            updateStructuredLightMode(receivedValue);
        }
        if (environment.getBus() != null) {
            environment.getBus().register(this);
        }
        // Face-loss and tip state start fresh on every attach.
        faceLostFrameCount = 0;
        currentTipType = TIP_DEFAULT;
        previewCaptureCallback = new HwCaptureCallback(getSourceType()) {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                    @NonNull TotalCaptureResult result) {
                // Frames are ignored while no effect level is set.
                if (level.equals(LIGHT_NONE_VALUE)) {
                    return;
                }
                processFaceResult(result);
            }
        };
        // Both registrations are removed again in detach.
        environment.getMode().getPreviewFlow().addCaptureCallback(previewCaptureCallback);
        environment.getMode().getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        // The toast is shown only once after the switch to the front bokeh mode, because the flag
        // is cleared right away.
        if (isTwoPicturesOn && "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(environment.getModeName())) {
            tipService.showToast(environment.getContext().getString(R.string.tip_effect_not_support_two_pictures),
                    3000);
            isTwoPicturesOn = false;
        }
    }

    /**
     * callback for preview layout size changed.
     *
     * @param event The preview layout size changed.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // The subscription is sticky, so the latest margin arrives as soon as attach registers
        // this object on the bus.
        previewMarginTop = event.getPreviewMarginTop();
    }

    /**
     * Skips frames without face statistics; empty face arrays go through lost-face counting, and
     * non-empty ones reset the counter before tips or checks run.
     */
    private void processFaceResult(CaptureResult result) {
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            return;
        }
        if (faces.length == 0) {
            if (!handleFocusFaceIsNull()) {
                return;
            }
            // TIP_SINGLE_PERSON is used here as the state after a face is lost, so hideTipText is
            // called once per loss period.
            if (currentTipType != TIP_SINGLE_PERSON) {
                currentTipType = TIP_SINGLE_PERSON;
                tipService.hideTipText();
            }
            setFairLightScene((byte) 0);
            return;
        }
        if (faceLostFrameCount != 0) {
            faceLostFrameCount = 0;
        }
        // Bokeh shapes need no face checks, so any tip shown earlier is cleared.
        if (currentEffect == CURRENT_TYPE_BOKEH_SHAP) {
            if(currentTipType != TIP_DEFAULT) {
                hideTips();
            }
        } else {
            getReceivedMessage(result, faces);
        }
    }

    /**
     * Trace: the counter goes from 0 to 10 over ten calls that each return false; the 11th call
     * sees 10, resets it to 0 and returns true.
     */
    private boolean handleFocusFaceIsNull() {
        if (faceLostFrameCount == MIN_FACE_LOST_FRAME_COUNT) {
            faceLostFrameCount = 0;
            return true;
        } else if (faceLostFrameCount < MIN_FACE_LOST_FRAME_COUNT) {
            faceLostFrameCount++;
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
        return false;
    }

    /**
     * The checks run only with exactly one face and error code 0x01; the face must then pass the
     * area and angle codes and, while the circle is visible, lie inside it. Anything else shows
     * the single-person tip and clears the scene.
     */
    private void getReceivedMessage(CaptureResult result, Face[] faces) {
        int[] receivedValue = result.get(CaptureResultEx.HAUWEI_FAIR_LIGHT_VALID_FACE_CHECK);
        if (receivedValue == null) {
            return;
        }
        int errorCode = receivedValue[RECEIVED_MESSAGE_TEN];
        if (faces.length == 1 && errorCode == 0x01) {
            if (!checkFaceArea(receivedValue[RECEIVED_MESSAGE_FIVE])) {
                setFairLightScene((byte) 0);
                return;
            }
            if (!checkFaceAngle(receivedValue[0])) {
                setFairLightScene((byte) 0);
                return;
            }
            // The tip is hidden on every frame that passes both checks.
            currentTipType = TIP_OK;
            tipService.hideTipText();
            if (portraitFocusView != null && portraitFocusView.getVisibility() == View.VISIBLE) {
                circleCenterPoint = portraitFocusView.getFocusPoint();
                getFaceCenterPoint(faces[0]);
                if (!checkTowPoint(circleCenterPoint, faceCenterPoint)) {
                    setFairLightScene((byte) 0);
                    return;
                }
            }
            setFairLightScene((byte) 1);
        } else {
            if (currentTipType != TIP_UNDETECTED_CHARACTERS) {
                currentTipType = TIP_UNDETECTED_CHARACTERS;
                tipService.showTipText(env.getContext().getString(R.string.fair_light_single_person));
            }
            setFairLightScene((byte) 0);
        }
    }

    /**
     * Area code 2 asks the user to move closer and code 1 to move further away; any other code
     * passes. Each tip is shown only when the tip type changes.
     */
    private boolean checkFaceArea(int errorCodeArea) {
        if (errorCodeArea == TIP_SMALL) {
            if (currentTipType != TIP_SMALL) {
                currentTipType = TIP_SMALL;
                tipService.showTipText(env.getContext().getString(R.string.fair_light_closer));
            }
            return false;
        } else if (errorCodeArea == TIP_BIG) {
            if (currentTipType != TIP_BIG) {
                currentTipType = TIP_BIG;
                tipService.showTipText(env.getContext().getString(R.string.fair_light_further));
            }
            return false;
        } else {
            Log.debug(TAG, "Ignore this case.");
            return true;
        }
    }

    /**
     * Angle code 3 fails and shows its tip once; every other code passes.
     */
    private boolean checkFaceAngle(int errorCodeAngle) {
        if (errorCodeAngle == TIP_ANGLE) {
            if (currentTipType != TIP_ANGLE) {
                currentTipType = TIP_ANGLE;
                tipService.showTipText(env.getContext().getString(R.string.fair_light_right));
            }
            return false;
        }
        return true;
    }

    /**
     * Focuses the circle only for value 1. The key is written only on change, so because
     * sceneValue starts at 0, early zero writes are skipped.
     */
    private void setFairLightScene(byte value) {
        setPortraitFocus(value == 1);
        if (value != sceneValue) {
            sceneValue = value;
            Log.debug(TAG, "setFairLightScene:" + sceneValue);
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_VALID_SCENE,
                    sceneValue);
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_VALID_SCENE,
                    sceneValue);
            LogHelper.applySettings(env, null);
        }
    }

    /**
     * Example: a face whose UI rectangle is centred at (500, 800) with previewMarginTop 120 gives
     * the point (500, 920).
     */
    private void getFaceCenterPoint(Face face) {
        Rect cameraFaceRect = face.getBounds();
        Rect uiFaceRect = coordinateCalculator.driverToUi(cameraFaceRect);
        faceCenterPoint.x = uiFaceRect.centerX();
        faceCenterPoint.y = uiFaceRect.centerY() + previewMarginTop;
    }

    /**
     * Strict Euclidean test against the view's base radius converted from dp to pixels. Example:
     * with a radius of 100 px, points (0,0) and (60,80) are exactly 100 apart, so the face is
     * outside.
     */
    private boolean checkTowPoint(Point pt1, Point pt2) {
        double circleRadius = AppUtil.dpToPixel(portraitFocusView.getBaseRadius());
        double distance = Math.sqrt((pt1.x - pt2.x) * (pt1.x - pt2.x) + (pt1.y - pt2.y) * (pt1.y - pt2.y));
        return circleRadius > distance;
    }

    /**
     * Resets currentTipType so that the next tip is shown even if it matches the one shown before.
     */
    private void hideTips() {
            tipService.hideTipText();
            currentTipType = TIP_DEFAULT;
    }

    /**
     * Tries the combined key first, then the separate bokeh and fair-light keys; if none is
     * stored, "vidoebokeh_circles" is the default on non-fold rear cameras when that shape exists,
     * and "None" otherwise.
     */
    private String getReadValue() {
        String receiveValue = read("persist_on_awhile",
                ProductTypeUtil.isFoldProductWithSecondDisp() ? "fair_light_bokeh_shape_sub_fold"
                : "fair_light_bokeh_shape", true, true, null);
        if (receiveValue != null) {
            return receiveValue;
        }
        receiveValue = read("persist_on_awhile", "video_bokeh_shape",
                true, true, null);
        if (receiveValue != null) {
            return receiveValue;
        }
        receiveValue = read("persist_on_awhile", "fair_light_value",
                true, true, null);
        if (receiveValue != null) {
            return receiveValue;
        }
        if (LightUtil.ALL_BOKEHSHAP_EEFFECTS.containsKey("vidoebokeh_circles")) {
            return isFrontCamera() || ProductTypeUtil.isFoldProductWithSecondDisp()
                    ? "None" : "vidoebokeh_circles";
        }
        return "None";
    }

    private boolean isFrontCamera() {
        return env.isFrontCamera();
    }

    /**
     * Undoes attach: it notifies the detach action, unregisters from the bus, removes both flow
     * hooks, hides tips and the circle, then calls super.detach last.
     */
    @Override
    public void detach(boolean removeUi) {
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE,
                    ACTION_DETACH_VALUE);
        }
        if (env.getBus() != null) {
            env.getBus().unregister(this);
        }
        // initData only appends, so clearing here stops entries from being duplicated on the next
        // attach.
        valueSetSupportedValues.clear();
        env.getMode().getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        if (previewCaptureCallback != null) {
            env.getMode().getPreviewFlow().removeCaptureCallback(previewCaptureCallback);
            previewCaptureCallback = null;
        }
        tipService.hideTipText();
        // Only the cached value is reset here; no scene key is written.
        sceneValue = 0;
        Context context = env.getContext();
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context, () -> {
                if (portraitFocusView != null) {
                    setPortraitFocus(false);
                    portraitFocusView.setVisibility(View.GONE);
                    env.getUiService().removeUiTypeCallback(portraitFocusView);
                }
            });
        }
        super.detach(removeUi);
    }
}
