/*
 * Turns on the camera's smart-suggest scene recognition while attached to a mode, reads the
 * recognized scene from each preview result and shows a matching icon, a one-time guide tip and a
 * tip that appears when the icon is tapped. init registers the touch and black-screen listeners,
 * prepareFunctionUi builds both views, and attach enables the request key, registers the callbacks
 * and adds the views; detach turns the key off and removes them. Each preview result goes to
 * processCaptureResult, which updates currentScene and posts refreshUi to the main handler, while
 * the pre-capture handler copies currentScene into every capture's parameters. refreshUi, hide and
 * the icon click each clear the main handler's pending posts before posting, so only the latest UI
 * change runs and any pending tip fade-out is cancelled.
 */
package com.huawei.camera2.function.intelligencescene;

import outlined.log.message.helper.LogHelper;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Intelligence scene extension.
 *
 */
public class IntelligenceSceneExtension extends FunctionBase {

    /** MODE_MASK keeps the scene bits (bits 8 to 15) of the hint. **/
    private static final int MODE_MASK = 0x0000ff00;

    /** The constant MODE_PORTRAIT. **/
    private static final int MODE_PORTRAIT = 0x0100;

    /** The constant MODE_SAND. **/
    private static final int MODE_SAND = 0x0200;

    /** The constant MODE_SKY. **/
    private static final int MODE_SKY = 0x0300;

    /** The constant MODE_SUNSET. **/
    private static final int MODE_SUNSET = 0x0400;

    /** The constant MODE_FOOD. **/
    private static final int MODE_FOOD = 0x0500;

    /** The constant MODE_FLOWER. **/
    private static final int MODE_FLOWER = 0x0600;

    /** The constant MODE_PLANT. **/
    private static final int MODE_PLANT = 0x0700;

    /** The constant MODE_SNOW. **/
    private static final int MODE_SNOW = 0x0800;

    /** The constant MODE_NIGHT. **/
    private static final int MODE_NIGHT = 0x0900;

    /** The constant MODE_TEXT. **/
    private static final int MODE_TEXT = 0x0a00;

    /** The constant MODE_STAGE. **/
    private static final int MODE_STAGE = 0x0b00;

    /** The constant MODE_CAT. **/
    private static final int MODE_CAT = 0x0c00;

    /** The constant MODE_DOG. **/
    private static final int MODE_DOG = 0x0d00;

    /** The constant MODE_MOVING. **/
    private static final int MODE_MOVING = 0x0e00;

    /** The constant MODE_PET. **/
    private static final int MODE_PET = 0x0f00;

    /** static which means no scene has been recognized yet**/
    private static final int DEFAULT = -1;

    /**
     * used to show intelligence scene tips three seconds.
     **/
    private static final int FADE_OUT_DELAY = 3000;

    /**
     * Hint the string is illegal.
     */
    private static final String ILLEGAL_STRING = "illegal_string";

    /**Tag.*/
    private static final String TAG = "IntelligenceSceneExtension";

    /**
     * scene constant - scene icon map.
     */
    private static Map<Integer, Integer> sModeResourceMap = new HashMap<>(30);

    /**
     * scene constant - scene string reference id map.
     */
    private static Map<Integer, Integer> sSceneStringMap = new HashMap<>(30);

    static {
        // Keys are the masked scene values from the capture hint; any scene missing from this map
        // makes refreshUi hide the icon instead of showing it.
        sModeResourceMap.put(MODE_PORTRAIT, R.drawable.scene_mode_portrait);
        sModeResourceMap.put(MODE_SAND, R.drawable.scene_mode_sand);
        sModeResourceMap.put(MODE_SKY, R.drawable.scene_mode_sky);
        sModeResourceMap.put(MODE_SUNSET, R.drawable.scene_mode_sunset);
        sModeResourceMap.put(MODE_FOOD, R.drawable.scene_mode_food);
        sModeResourceMap.put(MODE_FLOWER, R.drawable.scene_mode_flower);
        sModeResourceMap.put(MODE_PLANT, R.drawable.scene_mode_plant);
        sModeResourceMap.put(MODE_SNOW, R.drawable.scene_mode_snow);
        sModeResourceMap.put(MODE_NIGHT, R.drawable.scene_mode_night);
        sModeResourceMap.put(MODE_TEXT, R.drawable.scene_mode_text);
        sModeResourceMap.put(MODE_STAGE, R.drawable.scene_mode_stage);
        // bit 2 of the taboo icons config hides the cat scene, bit 1 hides the dog scene
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 2) != 2) {
            // Cat is left out when the taboo config has value 2 set, so a cat hint is then treated
            // like an unrecognized scene.
            sModeResourceMap.put(MODE_CAT, R.drawable.scene_mode_cat);
        }
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 1) != 1) {
            sModeResourceMap.put(MODE_DOG, R.drawable.scene_mode_dog);
        }
        sModeResourceMap.put(MODE_MOVING, R.drawable.scene_mode_moving);
        sModeResourceMap.put(MODE_PET, R.drawable.scene_mode_pet);
        // Keyed the same way as the icon map; getTipsString returns ILLEGAL_STRING for any scene
        // missing here, and showSceneTips then shows nothing.
        sSceneStringMap.put(MODE_PORTRAIT, R.string.scene_tips_portrait);
        sSceneStringMap.put(MODE_SAND, R.string.scene_tips_beach);
        sSceneStringMap.put(MODE_SKY, R.string.scene_tips_sky);
        sSceneStringMap.put(MODE_SUNSET, R.string.scene_tips_sun);
        sSceneStringMap.put(MODE_FOOD, R.string.scene_tips_food);
        sSceneStringMap.put(MODE_FLOWER, R.string.scene_tips_flower);
        sSceneStringMap.put(MODE_PLANT, R.string.scene_tips_plant);
        sSceneStringMap.put(MODE_SNOW, R.string.scene_tips_snow);
        sSceneStringMap.put(MODE_NIGHT, R.string.scene_tips_night);
        sSceneStringMap.put(MODE_TEXT, R.string.scene_tips_text);
        sSceneStringMap.put(MODE_STAGE, R.string.scene_tips_stage);
        // Repeats the icon map's taboo tests so the dog and cat entries are present or absent in
        // both maps together; for example a config of 3 drops both, and 2 drops only cat.
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 1) != 1) {
            sSceneStringMap.put(MODE_DOG, R.string.scene_tips_dog);
        }
        if ((CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & 2) != 2) {
            sSceneStringMap.put(MODE_CAT, R.string.scene_tips_cat);
        }
        sSceneStringMap.put(MODE_MOVING, R.string.scene_tips_moving);
        sSceneStringMap.put(MODE_PET, R.string.scene_tips_pet);
    }

    /**
     * capture callback used to process the capture result.
     **/
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // Registered on the preview flow in attach, so every completed preview frame is
            // checked for a changed scene hint.
            processCaptureResult(result);
        }
    };

    /**
     * The pre-capture handler.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // Records the scene known when the capture starts as a decimal string, which is "-1"
            // if no hint has arrived since attach; promise.done marks this handler as finished so
            // the capture flow can go on.
            LogHelper.appendAndLog(LogHelper.startMessage("current scene = "), currentScene, TAG);
            parameter.addParameter("sceneRecognition", String.valueOf(currentScene));

            promise.done();
        }

        @Override
        public int getRank() {
            // The rank orders this handler among the other pre-capture handlers of the capture
            // flow.
            return 115;
        }
    };

    /**
     * Touch Event Listener.
     */
    private TouchEventService.TouchListener touchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            // Only a touch-down counts, and both views must be visible: getTipsLocation returns
            // null for a hidden view, which makes isTouchDownOutsideView return false and keeps
            // the guide tips open.
            if (isFirstGuideTipsShowing
                    && isTouchDownOutsideView(sceneTips, event)
                    && isTouchDownOutsideView(sceneIcon, event)) {
                Log.debug(TAG, "touch down event outside tips");
                // The guide tips are closed through the main handler, like every other visibility
                // change in this class.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideFirstGuideTips();
                    }
                });
            }
        }
    };
    /**
     * the service used to receive touch event.
     **/
    private TouchEventService touchEventService;
    /**
     * The intelligence scene icon view.
     **/
    private IntelligenceSceneIcon sceneIcon;
    /**
     * The intelligence scene tips view.
     **/
    private IntelligenceSceneTips sceneTips;
    private BlackScreenService blackScreenService;

    /**
     * Entering the black screen hides the icon and tips; exiting does nothing, so the icon comes
     * back only when a later scene change calls refreshUi.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    hide();
                }

                @Override
                public void onExit() {
                }};

    /**
     * is attached to mode.
     **/
    private boolean isAttached = false;
    /**
     * The current scene.
     **/
    private int currentScene = DEFAULT;
    /**
     * whether the scene icon has already been shown.
     **/
    private boolean isShowTips = false;

    /**
     * whether the first guide tips are showing.
     */
    private boolean isFirstGuideTipsShowing = false;

    /**
     * Handler on the main looper.
     **/
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructor of IntelligenceSceneExtension.
     *
     * @param context context
     * @param configuration function configuration
     */
    public IntelligenceSceneExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // refreshUi drops its work unless isAttached is set. currentScene is reset because a
        // masked hint lies between 0 and 0xff00 and can never equal -1, so the first hint after
        // attaching always triggers a refresh.
        isAttached = true;
        currentScene = DEFAULT;
        // Sets the smart-suggest enable key on both flows and sends a preview capture so
        // recognition starts producing hints.
        applyModeOn();
        mode.getPreviewFlow().addCaptureCallback(captureCallback);
        // Starting a real capture closes the guide tips, so they don't stay on screen over the
        // shot.
        mode.getCaptureFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                         long timestamp, long frameNumber) {
                Log.debug(TAG, "onCaptureStarted");
                if (isFirstGuideTipsShowing) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideFirstGuideTips();
                        }
                    });
                }
            }
        });
        // sceneIcon and sceneTips are created in prepareFunctionUi; adding them here relies on
        // that having run first.
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        uiService.addViewIn(sceneIcon, Location.INTELLIGENCE_AREA);
        uiService.addViewIn(sceneTips, Location.INTELLIGENCE_AREA);
    }

    @Override
    public void detach() {
        Log.debug(TAG, "detach");
        if (mode != null) {
            // mode is checked because detach can run without a mode set; applyModeOff makes the
            // same check itself.
            mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
        }
        // Clearing isAttached first makes any refreshUi triggered by a late preview result return
        // early; hide then cancels posts that are already queued.
        isAttached = false;
        applyModeOff();
        hide();
        uiService.removeViewIn(sceneIcon, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(sceneTips, Location.INTELLIGENCE_AREA);
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Either service may be missing, in which case its listener is simply not registered and
        // that behaviour is lost.
        touchEventService = platformService.getService(TouchEventService.class);
        if (touchEventService != null) {
            touchEventService.addListener(touchListener);
        }
        blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Checks in order: a camera that supports the smart assistant, then one with the norrato
        // feature enabled and supported, each rule this function out before the support key is
        // read.
        if (SmartAssistantUtil.isSupportedSmartAssistant(characteristics)) {
            Log.debug(TAG, "isAvailable, not Supported when master AI");
            return false;
        }
        if (CustomConfigurationUtil.isNorraToEnabled()
                && CameraUtil.isNorraToSupported(characteristics)) {
            Log.debug(TAG, "isAvailable, not Supported when norrato");
            return false;
        }
        Byte supported = characteristics.get(CameraCharacteristicsEx.HAUWEI_SMART_SUGGEST_SUPPORT);
        LogHelper.logValue("isAvailable IntelligenceScene = ", supported, TAG);
        // Only bit 0 of the support byte decides; for example 0x03 gives true, 0x02 gives false,
        // and a missing key gives false.
        return (supported != null) && ((supported & 1) != 0);
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        initSceneIconLayout();
        initSceneTipsLayout();
    }

    private void applyModeOn() {
        if (mode == null) {
            return;
        }
        // The value 1 is set on both the preview and capture flows so preview frames and still
        // captures both carry it; capture(null) issues a preview request with the new value.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_SMART_SUGGEST_ENABLE, (byte) 0x01);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_SMART_SUGGEST_ENABLE, (byte) 0x01);
        mode.getPreviewFlow().capture(null);
    }

    private void applyModeOff() {
        if (mode == null) {
            return;
        }
        // Mirrors applyModeOn with 0 so recognition stops once this function leaves the mode.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HAUWEI_SMART_SUGGEST_ENABLE, (byte) 0x00);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HAUWEI_SMART_SUGGEST_ENABLE, (byte) 0x00);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * get the tips string according to the current scene.
     *
     * @return tips string.
     */
    private String getTipsString() {
        // Catches DEFAULT, scene 0 and the cat or dog scene when the taboo config removed it, so
        // only scenes with a tip string are formatted.
        if (!sSceneStringMap.containsKey(currentScene)) {
            Log.debug(TAG, "get illegal string, not show tips");
            return ILLEGAL_STRING;
        }
        Integer stringResourceId = sSceneStringMap.get(currentScene);
        if (stringResourceId == null) {
            Log.error(TAG, "string resource system error.");
            return ILLEGAL_STRING;
        }
        // The whole tip is built by putting the scene-specific string into the scene_tips_whole
        // template; Locale.ENGLISH fixes the formatting locale so it doesn't depend on the device
        // setting.
        String stringTemplate = context.getResources().getString(R.string.scene_tips_whole);
        String detail = context.getResources().getString(stringResourceId);
        return String.format(Locale.ENGLISH, stringTemplate, detail);
    }

    /**
     * whether the touch down event is outside the view.
     *
     * @param view The view.
     * @param event The event.
     * @return outside the view or not
     */
    private boolean isTouchDownOutsideView(IntelligenceSceneView view, MotionEvent event) {
        // Non-down events and a null view always return false, so only a fresh touch-down can
        // dismiss the guide tips.
        if (event.getAction() != MotionEvent.ACTION_DOWN || view == null) {
            return false;
        }
        // getTipsLocation gives screen coordinates taken from getLocationOnScreen, which is why
        // the event's raw coordinates are compared rather than view-relative ones.
        RectF tipsRect = view.getTipsLocation();
        float x = event.getRawX();
        float y = event.getRawY();
        return (tipsRect != null) && (!tipsRect.contains(x, y));
    }

    /**
     * Hide scene icon and scene tips.
     */
    private void hide() {
        // Removing every pending post cancels a queued refresh, icon click or tip fade-out, so
        // none of them can show a view again after this hide.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "hide scene icon");
                if (sceneIcon != null) {
                    sceneIcon.setVisibility(View.GONE);
                }
                if (sceneTips != null) {
                    sceneTips.setVisibility(View.GONE);
                    if (isFirstGuideTipsShowing) {
                        // Clearing the flag stops the touch listener and the capture-start
                        // callback from trying to close guide tips that are already hidden.
                        isFirstGuideTipsShowing = false;
                    }
                }
            }
        });
    }

    /**
     * Hide first guide tips.
     */
    private void hideFirstGuideTips() {
        if (sceneTips != null) {
            isFirstGuideTipsShowing = false;
            sceneTips.setVisibility(View.GONE);
        }
    }

    /**
     * Init intelligence scene icon layout.
     */
    private void initSceneIconLayout() {
        // Built only once; later calls to prepareFunctionUi keep the existing view and its
        // listener.
        if (sceneIcon == null) {
            sceneIcon = new IntelligenceSceneIcon(context);
            sceneIcon.setTag("view_tag_intelligence_scene_icon");
            sceneIcon.setVisibility(View.GONE);
            sceneIcon.setClickable(true);
            sceneIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the queue first cancels the fade-out of an earlier tap, so a second
                    // tap restarts the full 3000 ms tip display.
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // While the guide tips are on screen a tap does nothing, so the guide
                            // text is never replaced by the scene tip; otherwise the tap is
                            // reported with code 1214 and the current scene.
                            if (!isFirstGuideTipsShowing) {
                                showSceneTips();
                                ReporterWrap.reportSmartAssistant(1214, String.valueOf(currentScene));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Init intelligence scene tips layout.
     */
    private void initSceneTipsLayout() {
        if (sceneTips == null) {
            sceneTips = new IntelligenceSceneTips(context);
            sceneTips.setTag("view_tag_intelligence_scene_tips");
            Drawable d = context.getDrawable(R.drawable.scene_tips_pop);
            // Auto-mirroring flips the pop-up background in right-to-left layouts.
            d.setAutoMirrored(true);
            sceneTips.setBackground(d);
            sceneTips.setClickable(true);
            int maxTextWidth = context.getResources().getDimensionPixelSize(R.dimen.scene_tips_max_width);
            int textPaddingStart = context.getResources().getDimensionPixelSize(R.dimen.scene_tips_text_padding_start);
            int textPaddingUp = context.getResources().getDimensionPixelSize(R.dimen.scene_tips_text_padding_up);
            int textPaddingDown = context.getResources().getDimensionPixelSize(R.dimen.scene_tips_text_padding_down);
            // The size is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid a second
            // conversion.
            float textSize = context.getResources().getDimensionPixelSize(R.dimen.scene_tips_text_size);
            sceneTips.setMaxWidth(maxTextWidth);
            // The start padding is used for both horizontal sides, giving the text even left and
            // right margins.
            sceneTips.setPadding(textPaddingStart, textPaddingUp, textPaddingStart, textPaddingDown);
            sceneTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            sceneTips.setVisibility(View.GONE);
        }
    }

    /**
     * process the capture result.
     *
     * @param result capture result
     */
    private void processCaptureResult(CaptureResult result) {
        // Frames without the hint key are skipped and leave the current scene unchanged.
        Integer hint = result.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
        if (hint == null) {
            return;
        }
        // The mask keeps bits 8 to 15: a hint of 0x0312 gives 0x0300, the sky scene, while a hint
        // with no scene bits gives 0, which is in neither map.
        int scene = hint & MODE_MASK;
        // Only a change of scene posts a refresh, so steady frames don't keep resetting the UI or
        // cancelling a tip fade-out.
        if (currentScene != scene) {
            LogHelper.appendAndLog(LogHelper.startMessageWithValue("scene has changed, new scene is: ", scene,
                    " old scene is: "), currentScene, TAG);
            currentScene = scene;
            refreshUi();
        }
    }

    /**
     * use scene to refresh ui.
     */
    private void refreshUi() {
        if (!isAttached) {
            return;
        }
        // Only the newest refresh survives; this also cancels any pending tip fade-out before the
        // views are updated.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The views exist only after prepareFunctionUi, so an early result is ignored.
                if (sceneIcon == null || sceneTips == null) {
                    Log.debug(TAG, "scene icon or tips view is null, not refresh UI");
                    return;
                }
                // The guide tips need two things: no icon shown yet by this instance, and the
                // persisted flag still "false". Writing "true" afterwards means the guide appears
                // once across restarts.
                if (sModeResourceMap.containsKey(currentScene)) {
                    // show the first guide tips once, if they have never been shown before
                    if (!isShowTips && "false".equals(
                                    PreferencesUtil.readString("persist_never_restore",
                                            "intelligence_scene_recommended", "false"))) {
                        // show guide text diff with usual display
                        sceneTips.setText(R.string.first_scene_tips);
                        sceneTips.setVisibility(View.VISIBLE);
                        // remember that the guide tips have been shown
                        PreferencesUtil.writeString("persist_never_restore", "intelligence_scene_recommended",
                                "true");
                        // still in the guide tips state
                        isFirstGuideTipsShowing = true;
                    }
                    // The spoken description follows what is on screen: the guide text while it
                    // shows, otherwise the whole scene tip.
                    sceneIcon.setImageResource(sModeResourceMap.get(currentScene));
                    sceneIcon.setContentDescription(isFirstGuideTipsShowing ? context.getResources().getString
                            (R.string.first_scene_tips) : getTipsString());
                    sceneIcon.setVisibility(View.VISIBLE);
                    Log.info(TAG, "scene icon is visible...");
                    // On later scene changes, tips still on screen from a tap or the guide are
                    // hidden. On the refresh that shows the guide, isShowTips is still false, so
                    // the guide stays up.
                    if ((sceneTips != null) && (sceneTips.getVisibility() == View.VISIBLE) && isShowTips) {
                        Log.info(TAG, "sceneTips will gone...");
                        sceneTips.setVisibility(View.GONE);
                        isFirstGuideTipsShowing = false;
                    }
                    // Set after the check above so the next refresh within this instance counts as
                    // a later change; attach doesn't reset it.
                    isShowTips = true;
                    LogHelper.appendAndLog(LogHelper.startMessage("show scene icon when refresh UI, current scene is: "),
                            currentScene, TAG);
                } else {
                    // An unrecognized scene, including 0 or a taboo cat or dog, hides both views
                    // and ends any guide state.
                    if (isFirstGuideTipsShowing) {
                        isFirstGuideTipsShowing = false;
                    }
                    sceneIcon.setVisibility(View.GONE);
                    sceneTips.setVisibility(View.GONE);
                    Log.debug(TAG, "hide scene icon when refresh UI");
                }
            }
        });
    }

    /**
     * Show scene tips.
     */
    private void showSceneTips() {
        // Does nothing before the views exist or when the scene has no tip string. The tip is
        // shown for FADE_OUT_DELAY, 3000 ms, unless a later handler clear cancels the fade-out.
        if (sceneTips == null) {
            return;
        }
        String tipsString = getTipsString();
        if (ILLEGAL_STRING.equals(tipsString)) {
            return;
        }
        sceneTips.setText(tipsString);
        sceneTips.setVisibility(View.VISIBLE);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sceneTips.setVisibility(View.GONE);
            }
        }, FADE_OUT_DELAY);
    }
}
