/*
 * Turns the scene array that the camera reports with each completed preview frame into a floating
 * tip card with scene icons, a normal/master button pair and a magic-sky effect scroll bar, and
 * sets matching capture request keys. `init` looks up the card's views and builds the scroll bar;
 * `attach` registers the pre-capture handler and capture callbacks, turns on scene suggestion and
 * adds the views; `detach` undoes each of these. Each preview result goes through
 * `processCaptureResult`, which updates `masterScene`, `currentSceneValue` and the scene lists,
 * then refreshes the card, changes its icons or asks for an automatic mode switch. The capture
 * callback writes that state, and runnables posted to the main looper read it to change views.
 * Flags in `PreferencesUtil` carry keep-card, change-mode and mode-exit state from one attach to
 * the next.
 */
package com.huawei.camera2.function.smartcapturescene;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReadMockInfo;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * `init` must run before `attach`, because `attach` uses the tip view, the group photo layout and
 * the scroll bar that `init` creates.
 */
public class NorraToScene2Extension extends FunctionBase {
    /**
     * Passed as the duration argument of `UiUtil.ScaleAnimationWrap` when `refreshUi` fades the
     * card in or out; `hide` passes 0 instead.
     */
    public static final int FADE_DURATION = 250;
    /**
     * Posted by `changeModeOrRefreshUi` with the scene value boxed in `obj`, and consumed by
     * `processHandlerMessage`.
     */
    protected static final int MSG_PROCESS_SUSTAINED = 101; // MSG when handle sustain if needed
    private static final String TAG = "SmartCaptureScene2Extension";
    /**
     * `INDEX_2 - 1` selects element 1 of the scene array, the primary scene, and `INDEX_2` selects
     * the master-button label in a resource array.
     */
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;
    private static final int BEGIN_INDEX = 2;
    /**
     * Format for the master-mode report payload; for example, 3 gives "{masterMode:3}".
     */
    private static final String MASTER_MODE = "{masterMode:%d}";
    /**
     * These four values go to every `ScaleAnimationWrap` that fades the tip card, so showing and
     * hiding use the same scale and pivot.
     */
    private static final float SCALE_X_SELF = 0.85f;
    private static final float SCALE_Y_SELF = 0.85f;
    private static final float PIVOT_X_SELF = 0.5f;
    private static final float PIVOT_Y_SELF = 0.7f;
    /**
     * Tolerance for checking whether the double preview ratio equals 2.0 in `layoutGroupPhoto`.
     */
    private static final double MIN = 0.00001;
    /**
     * Delay that `delayMasterSceneProcess` waits before it calls `handleMasterScene`, after
     * `refreshUi` has started the card's fade-in.
     */
    private static final int ANIMATION_DURATION = 350;
    private static final int DURATION_200 = 200;
    /**
     * Cap in dp on the shared minimum width of the two buttons; `setMinWidth` shrinks their text
     * once the wider label reaches it.
     */
    private static final int MAXWIDTH_MASTER_BUTTON = 110;
    /**
     * Left and right padding in pixels that `setMinWidth` gives both buttons when it has to shrink
     * their text.
     */
    private static final int MINPADDING = 3;
    /**
     * Width in dp that the icon row gets while the master button is selected; a normal click
     * restores `WRAP_CONTENT`.
     */
    private static final int LINERALAYOUT_ICON_MIN_WIDTH = 52;
    /**
     * Passed as `scaleStep` to the magic-sky option configuration.
     */
    private static final int STEP = 15;
    /**
     * -1 marks "no scene". It is also the fallback when the magic-sky preference is read, and
     * since -1 is not one of the ids 1..5, callers then use effect 1.
     */
    private static final int DEFAULT = -1;
    private static final int DEFAULT_VALUE = -1;
    /**
     * The master values 0..4 are the low byte of scene array element 0, the keys of
     * `sMasterResourcesMap` and the `masterMode` value added before each capture.
     */
    private static final int MASTER_NONE = 0;
    private static final int MASTER_PORTRAIT_SCENE = 1;
    private static final int MASTER_LANSCAPE_SCENE = 2;
    private static final int MASTER_SKY_SCENE = 3;
    private static final int MASTER_ZALNORIA_SCENE = 4;
    // master scene icon and text
    private static final int[] MASTER_LANDSCAPES = new int[]{R.drawable.ic_ai_camera_wideangle,
        R.string.smart_capture2_ai_photo_button, R.string.smart_capture2_master_landscape_button,
        R.string.smart_capture2_master_landscape_tips};
    /**
     * Each master resource array holds four entries: icon drawable, normal-button text,
     * master-button text and tip text. The handlers skip an entry unless its length is `LENGTH_4`.
     */
    private static final int[] MASTER_PORTRAITS = new int[]{R.drawable.ic_ai_scene_mode_portrait,
        R.string.smart_capture2_ai_photo_button, R.string.smart_capture2_ai_portrait_button,
        R.string.smart_capture2_master_portrait_tips};
    private static final int[] MASTER_SKYS = new int[]{R.drawable.ic_ai_scene_mode_room,
        R.string.smart_capture2_ai_photo_button, R.string.smart_capture2_master_sky_button,
        R.string.smart_capture2_master_portrait_tips};
    private static final int[] MASTER_SUPERNIGHTS = new int[]{R.drawable.ic_ai_scene_mode_night,
        R.string.smart_capture2_ai_photo_button, R.string.eu3_hwcamera_gridlist_shotmode_zalnoria2,
        R.string.ai_smart_capture_night_tip};
    /**
     * `getScenes` drops arrays shorter than this, because element 1 holds the primary scene, and
     * also drops arrays longer than `MAX_ARRAY_SIZE`.
     */
    private static final int MIN_ARRAY_SIZE = 2;   //Note the min arrays size is 2
    private static final int MAX_ARRAY_SIZE = 7;   //Note the max arrays size is 7
    /**
     * Key in the "persist_on_awhile" preference group that stores the chosen magic-sky effect id
     * (1..5) as a decimal string.
     */
    private static final String KEY_MAGIC_SKY_EFFECT_SELECTED = "magic_sky_effect_selected";
    private static final int LENGTH_4 = 4;
    /**
     * Filled once in the static initializer and keyed by master value 1..4. `MASTER_NONE` has no
     * entry, so a lookup for it returns null.
     */
    private static Map<Integer, int[]> sMasterResourcesMap = new HashMap<>();
    /**
     * Runs before every still capture and tags it with the recognized scene and the master mode
     * the user has actually entered, not just the one recommended.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Log.debug(TAG, "current scene is " + currentSceneValue);
            captureParameter.addParameter("sceneRecognition", String.valueOf(currentSceneValue));
            // add master mode value, the value "0" indicates non-master mode and value "1" indicates portrait master
            // ,vlaue 2 indicates landscape, 3 indicates magic sky, 4 indicates night
            captureParameter.addParameter("masterMode", String.valueOf(currentMasterSceneState));
            // The effect id goes with the capture only in magic-sky master mode. If no effect was
            // ever stored, the default is "1", the first effect.
            if (currentMasterSceneState == MASTER_SKY_SCENE) {
                captureParameter.addParameter("magicSkyEffect", PreferencesUtil
                    .readString("persist_on_awhile", KEY_MAGIC_SKY_EFFECT_SELECTED, String.valueOf(1)));
            }
            promise.done();
        }

        @Override
        public int getRank() {
            return 115;
        }
    };
    private final NorraToTipGenerator norraToTipGenerator;
    /**
     * `handleNormalClick` adds status 4 when the user leaves the night master, and `attach` checks
     * for that status after a return from the gallery.
     */
    private final SmartStatusPersister persister;
    /**
     * Set in `init` only when the `SmartAssistantService` object also implements this callback
     * interface; every use checks for null first.
     */
    protected SmartAssistantService.SmartAssistantCallback smartAssistantCallback = null;
    // inflated view
    private NorraToTip2 norraToTip;
    private LinearLayout linearLayoutText;
    private LinearLayout linearLayoutIcon;
    private LinearLayout linearLayoutButton;
    private ImageView masterSceneIcon;
    private RelativeLayout relativeLayoutMsg;
    private TextView masterTips;
    private LinearLayout relativeLayoutMasterTips;
    private TextView buttonNormal;
    private TextView buttonMaster;
    private LinearLayout groupPhotoLayout = null;
    private ImageView groupPhotoIndicator = null;
    private BlackScreenService blackScreenService;
    private UserActionService userActionService;
    private OpticalZoomSwitchService zoomSwitchService;
    /**
     * Main-looper handler for every UI update. `hide` and `refreshUi` clear all of its pending
     * messages and runnables, so a queued `MSG_PROCESS_SUSTAINED` or an earlier refresh is dropped
     * at that point.
     */
    protected Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());
    protected int currentSceneValue = DEFAULT;
    /**
     * Holds the master value, then the primary scene, then the accepted secondary scenes, e.g. [2,
     * 5, 7].
     */
    protected List<Integer> currentAllSceneLists = new ArrayList<Integer>();
    protected int masterScene = MASTER_NONE;
    /**
     * Width divided by height of the preview. It starts at 4:3 and is replaced by each
     * `PreviewSizeChanged` event.
     */
    private double currentPreviewRatio = 1.3333333333333333;
    /**
     * `refreshUi` does nothing while this is false, so results that arrive after `detach` cannot
     * show the card.
     */
    private boolean isAttached = false;
    private List<Integer> currentOtherSceneList = new ArrayList<Integer>();
    /**
     * Master mode the user has entered through the master button, which can differ from the
     * recommended `masterScene`. Every scene change and every exit path sets it back to 0.
     */
    private int currentMasterSceneState = 0;
    /**
     * Zoom saved by `setWideAngle` before a master mode changes the zoom, and put back by
     * `restoreZoomRatio`. Both it and `currentZoomRatio` start at 1.0.
     */
    private float lastTimeZoomRatio = 1.0f;
    private float currentZoomRatio = 1.0f;
    /**
     * True only after `setWideAngle` has changed the zoom, so the zoom is put back only when it
     * was actually changed.
     */
    private boolean isEnterMasterMode = false;
    private OptionImageScrollBar optionImageScrollBar = null;
    private OptionConfiguration uiConfiguration;
    private IntelligenceScrollBarHolder intelligenceScrollBarHolder = null;
    /**
     * Both maps are filled by `getScalePicResourcesName`: effect display name to id 1..5, and id
     * to name. Preference values, scroll bar values and request values are converted through them.
     */
    private HashMap<String, Byte> magicSkyEffectTypeMaps = new HashMap<>();
    private HashMap<Byte, String> magicSkyEffectTypeIdMaps = new HashMap<>();
    /**
     * Separate from `mainHandler`, so clearing `mainHandler` does not cancel a pending
     * `handleMasterScene`; only `delayMasterSceneProcess` clears this one.
     */
    private Handler delayMasterHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so `getScenes` ignores frames until `attach` sets it to false.
     */
    private boolean isMoreMenuShown = true;
    /**
     * Only `ACTION_MORE_MENU_SHOW` is handled. `true` hides the card and `false` lets scene
     * processing resume.
     */
    private final UserActionService.ActionCallback onMoreMenuShownCallback = new UserActionService.ActionCallback() {

        @Override
        public void onAction(UserActionService.UserAction userAction, Object value) {
            if (userAction != UserActionService.UserAction.ACTION_MORE_MENU_SHOW) {
                return;
            }
            if (value instanceof Boolean) {
                if ((boolean) value) {
                    isMoreMenuShown = true;
                    // Setting the scene back to `DEFAULT` makes the next reported scene count as a
                    // change, so the card is built again when the menu closes.
                    currentSceneValue = DEFAULT;
                    masterScene = MASTER_NONE;
                    hide();
                    Log.debug(TAG, "more menu show hide imageScrollBar!: ");
                } else {
                    isMoreMenuShown = false;
                    Log.debug(TAG, "more menu hide!");
                }

            }
        }
    };
    /**
     * The card is hidden when the black screen starts; nothing is restored on exit, because the
     * next scene change refreshes the card.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback = new BlackScreenService
        .BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            hide();
        }

        @Override
        public void onExit() {
        }
    };
    private final HwCaptureCallback captureStartedCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            long timestamp, long frameNumber) {
            Log.debug(TAG, "onCaptureStarted");
        }
    };
    /**
     * Added to the preview flow, so each completed preview frame is passed through
     * `processCaptureResult`.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }
    };

    public NorraToScene2Extension(Context context, FunctionConfiguration configuration,
        SmartStatusPersister smartStatusPersister, NorraToTipGenerator norraToTipGenerator) {
        super(context, configuration);
        this.persister = smartStatusPersister;
        this.norraToTipGenerator = norraToTipGenerator;
    }

    /**
     * Called on every `attach`, and each call replaces the previous listener on the same button.
     */
    private void buttonNormalClick() {
        buttonNormal.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the normal button is already selected or while any card
                // animation is running.
                if (justReturnNormalClick()) {
                    return;
                }
                handleNormalClick();
            }
        });
    }

    private void btnMasterClick() {
        buttonMaster.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (justReturn()) {
                    return;
                }
                handleMasterClick();
            }
        });
    }

    /**
     * Five effect thumbnails. Index i goes with the name at index i from
     * `getScalePicResourcesName`, and so with effect id i + 1.
     */
    private static final int[] getScalePicResourcesId() {
        final int[] id = {R.drawable.magicsky1, R.drawable.magicsky2, R.drawable.magicsky3, R.drawable.magicsky4,
            R.drawable.magicsky5};
        return id;
    }

    /**
     * Also fills both effect maps with ids 1..5 in the same order as the names. It must run before
     * any lookup in those maps, which is why `initUiConfiguration` calls it first.
     */
    private String[] getScalePicResourcesName() {
        final String name1 = context.getResources().getString(R.string.smart_capture2_maste_sky_effect1);
        final String name2 = context.getResources().getString(R.string.smart_capture2_maste_sky_effect2);
        final String name3 = context.getResources().getString(R.string.smart_capture2_maste_sky_effect3);
        final String name4 = context.getResources().getString(R.string.smart_capture2_maste_sky_effect4);
        final String name5 = context.getResources().getString(R.string.smart_capture2_maste_sky_effect5);
        final Byte id1 = 1;
        final Byte id2 = 2;
        final Byte id3 = 3;
        final Byte id4 = 4;
        final Byte id5 = 5;
        String[] magicSkyEffectType = {name1, name2, name3, name4, name5};
        magicSkyEffectTypeMaps.put(name1, id1);
        magicSkyEffectTypeMaps.put(name2, id2);
        magicSkyEffectTypeMaps.put(name3, id3);
        magicSkyEffectTypeMaps.put(name4, id4);
        magicSkyEffectTypeMaps.put(name5, id5);
        magicSkyEffectTypeIdMaps.put(id1, name1);
        magicSkyEffectTypeIdMaps.put(id2, name2);
        magicSkyEffectTypeIdMaps.put(id3, name3);
        magicSkyEffectTypeIdMaps.put(id4, name4);
        magicSkyEffectTypeIdMaps.put(id5, name5);
        return magicSkyEffectType;
    }

    private void addCallbacks() {
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        if (userActionService != null) {
            userActionService.addActionCallback(onMoreMenuShownCallback);
        }
    }

    /**
     * Does nothing if `init` could not inflate the group photo view; otherwise the visibility
     * change is posted to the main thread.
     */
    protected void checkGroupPhotoLayout() {
        if (groupPhotoLayout == null || groupPhotoIndicator == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // scene value 10 shows the group photo indicator
                if (currentSceneValue == 10) {
                    layoutGroupPhoto();
                    groupPhotoLayout.setVisibility(View.VISIBLE);
                } else {
                    groupPhotoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Handles the return from an automatic mode switch. If `switchMode` set the change-mode flag
     * and the card was not kept, the card is shown again; afterwards both flags are reset to
     * "false", so each applies to only one attach.
     */
    protected void checkSmartTipsWhenAttach() {
        // The cast needs the context to be an `Activity`, like every preference call in this
        // class.
        String isChangeMode =
            PreferencesUtil.readSmartAssistantChangeMode((Activity) NorraToScene2Extension.this.context);
        if (NorraToScene2Extension.this.smartAssistantCallback != null) {
            NorraToScene2Extension.this.smartAssistantCallback.onScenePositionConflict(false);
        }

        if ("true".equals(isChangeMode)) {
            if (NorraToScene2Extension.this.context instanceof Activity
                && "false".equals(
                PreferencesUtil.readSmartKeepCardUi((Activity) NorraToScene2Extension.this.context))) {
                refreshUi();
            }
            PreferencesUtil.writeSmartAssistantChangeMode((Activity) NorraToScene2Extension.this.context, "false");
        }
        PreferencesUtil.writeSmartKeepCardUi((Activity) NorraToScene2Extension.this.context, "false");
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void attach(@NonNull final Mode mode) {
        // The steps run in this order: state flags, callbacks, gallery restore, scene reset, tips
        // check, scroll bar value, then scene suggestion, flow registration and views.
        super.attach(mode);
        isAttached = true;
        isMoreMenuShown = false;
        addCallbacks();
        // When returning from the gallery, a stored status 4 (written when the user left the night
        // master) marks mode exit "true" for the current scene, which stops
        // `changeModeOrRefreshUi` from switching modes again.
        if (persister.acquireIsOutOfGalleryAndRestore()) {
            int size = persister.getAllStatus().size();
            for (int i = 0; i < size; i++) {
                if (persister.getAllStatus().get(i).intValue() == 4) {
                    PreferencesUtil.writeSmartAssistantModeExit((Activity) NorraToScene2Extension.this.context,
                        currentSceneValue, "true");
                }
            }
        }
        initCurrentScene();
        // Posted to the main thread because it may call `refreshUi` and reads and writes
        // preferences tied to the `Activity`.
        HandlerThreadUtil.runOnMainThread(() -> checkSmartTipsWhenAttach());
        // Restores the scroll bar to the stored effect. A missing preference reads as -1, which is
        // not one of the ids, so the first effect name is used.
        String currentMagicSkyEffectNameId =
            PreferencesUtil.readString("persist_on_awhile", KEY_MAGIC_SKY_EFFECT_SELECTED, String.valueOf(DEFAULT));
        try {
            String currentMagicSkyNameID;
            if (!magicSkyEffectTypeMaps.containsValue(Byte.parseByte(currentMagicSkyEffectNameId))) {
                currentMagicSkyNameID = context.getResources().getString(R.string.smart_capture2_maste_sky_effect1);
            } else {
                currentMagicSkyNameID = magicSkyEffectTypeIdMaps.get(Byte.parseByte(currentMagicSkyEffectNameId));
            }
            optionImageScrollBar.setValue(currentMagicSkyNameID);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "byte parse exception " + exception);
        }
        // Turns on the scene array in results; `detach` writes 0 to the same key.
        applyRequest(Key.SMART_SUGGEST_ARRAY_ENABLE, (byte) 1);
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        mode.getPreviewFlow().addCaptureCallback(captureCallback);
        mode.getCaptureFlow().addCaptureCallback(captureStartedCallback);
        buttonNormalClick();
        btnMasterClick();
        // Views added here are removed in `detach` using the same locations.
        uiService.addViewIn(groupPhotoLayout, Location.PREVIEW_AREA);
        norraToTip.setTag("view_tag_intelligence_smart_assistant_tips");
        uiService.addViewIn(norraToTip, Location.INTELLIGENCE_AREA);
        optionImageScrollBar.setTag("view_tag_intelligence_smart_assistant_scroll_bar");
        uiService.addViewIn(optionImageScrollBar, Location.INTELLIGENCE_AREA);
    }

    /**
     * Writes the key only to the preview flow and issues a preview capture so it takes effect at
     * once. It does nothing when no mode or preview flow exists. `setParameter` is the variant
     * that also updates the capture flow.
     */
    protected <T> void applyRequest(CaptureRequest.Key<T> key, T value) {
        if (mode != null && mode.getPreviewFlow() != null) {
            Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
            mode.getPreviewFlow().setParameter(key, value);
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
        }
    }

    /**
     * An automatic mode switch is requested only when the night master is recommended,
     * `isNeedChangeModeSceneStatus` accepts the scene and the user has not left that mode for this
     * scene. Otherwise the card and the group photo indicator are refreshed.
     */
    protected void changeModeOrRefreshUi() {
        if (masterScene == MASTER_ZALNORIA_SCENE
            && NorraToSceneUtil.isNeedChangeModeSceneStatus(currentSceneValue)
            && !"true".equals(
            PreferencesUtil.readSmartAssistantModeExit((Activity) context, currentSceneValue))) {
            // A delay of 0 still puts the switch on the main looper after current work. It goes
            // through `processHandlerMessage` and then `switchMode`.
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_PROCESS_SUSTAINED, currentSceneValue), 0);
            Log.debug(TAG, "need ChangeMode");
        } else {
            refreshUi();
            checkGroupPhotoLayout();
        }
    }

    /**
     * Unregisters from the event bus that `init` registered with, then releases the persister and
     * the tip generator.
     */
    @Override
    public void destroy() {
        if (bus != null) {
            bus.unregister(this);
        }
        persister.destroy();
        norraToTipGenerator.destroy();
        super.destroy();
    }

    @Override
    public void detach() {
        Log.debug(TAG, "detach" + currentSceneValue);
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler);
            mode.getPreviewFlow().removeCaptureCallback(captureCallback);
            mode.getCaptureFlow().removeCaptureCallback(captureStartedCallback);
        }
        isAttached = false;
        currentMasterSceneState = 0;
        setMasterParameterOff();
        // The keep-card flag, set to "true" when entering or leaving the night master, leaves the
        // card visible across the mode switch.
        if ("false".equals(PreferencesUtil.readSmartKeepCardUi((Activity) context))) {
            hide();
        }

        detachGroupPhotoLayout();
        applyRequest(Key.SMART_SUGGEST_ARRAY_ENABLE, (byte) 0);
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenStateCallback);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(onMoreMenuShownCallback);
        }
        uiService.removeViewIn(groupPhotoLayout, Location.PREVIEW_AREA);
        uiService.removeViewIn(norraToTip, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(optionImageScrollBar, Location.INTELLIGENCE_AREA);
        super.detach();
    }

    /**
     * Hidden on the main thread because `detach` may be called from elsewhere.
     */
    private void detachGroupPhotoLayout() {
        if (groupPhotoLayout != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    groupPhotoLayout.setVisibility(View.GONE);
                }

            });
        }
    }

    /**
     * Runs `delayMasterSceneProcess` after the current runnable, which then waits a further
     * `ANIMATION_DURATION` before it sets up the master buttons.
     */
    private void doLlTextAnimationDelay() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayMasterSceneProcess();
                Log.info(TAG,"do animator!");
            }
        },0);
    }

    /**
     * Clears everything pending on `mainHandler`, including a queued refresh or mode switch, then
     * hides the scroll bar and card with zero duration and turns the master keys off.
     */
    private void hide() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "hide view");
                AnimationUtil.doValueAnmatorHide(optionImageScrollBar, intelligenceScrollBarHolder);
                if (norraToTip != null) {
                    UiUtil.fadeScaleOut(norraToTip,
                        new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF, SCALE_X_SELF, SCALE_Y_SELF, 0),
                        true);
                }
                setMasterParameterOff();
            }
        });
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        // The bus is registered here and unregistered in `destroy`. Because the subscriptions are
        // sticky, the last preview size and zoom events arrive right away.
        super.init(environment);
        if (bus != null) {
            bus.register(this);
        }
        if (platformService != null) {
            blackScreenService = platformService.getService(BlackScreenService.class);
            userActionService = platformService.getService(UserActionService.class);
            zoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
            final SmartAssistantService service = platformService.getService(SmartAssistantService.class);
            if (service instanceof SmartAssistantService.SmartAssistantCallback) {
                smartAssistantCallback = (SmartAssistantService.SmartAssistantCallback) service;
            }
        }
        norraToTipGenerator.init(context, environment.get(PlatformService.class));
        norraToTip = norraToTipGenerator.getNorraToTip2();
        // Without a tip view it returns early, leaving every view field, the group photo layout
        // and the scroll bar null.
        if (norraToTip == null) {
            return;
        }
        norraToTip.setBackgroundResource(0);
        linearLayoutText = (LinearLayout) norraToTip.findViewById(R.id.ll_text);
        linearLayoutButton = (LinearLayout) norraToTip.findViewById(R.id.ll_button);
        linearLayoutButton.setBackgroundResource(R.drawable.ic_camera_master_ai_manually_left);
        linearLayoutIcon = (LinearLayout) norraToTip.findViewById(R.id.ll_icon);
        masterSceneIcon = (ImageView) norraToTip.findViewById(R.id.master_icon);
        masterSceneIcon.setClickable(false);
        buttonNormal = (TextView) norraToTip.findViewById(R.id.btn_normal);
        buttonMaster = (TextView) norraToTip.findViewById(R.id.btn_master);
        relativeLayoutMsg = (RelativeLayout) norraToTip.findViewById(R.id.rl_msg);
        masterTips = (TextView) norraToTip.findViewById(R.id.master_text_tips);
        relativeLayoutMasterTips = (LinearLayout) norraToTip.findViewById(R.id.rl_master_tips);
        relativeLayoutMasterTips.setVisibility(View.GONE);
        // `getDimensionPixelSize` returns pixels, so the size is applied with `COMPLEX_UNIT_PX`.
        float masterTipsTextSize = context.getResources().getDimensionPixelSize(R
            .dimen.smart_capture_scene_tips_text_size);
        masterTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, masterTipsTextSize);
        // If the inflated root is not a `LinearLayout`, `groupPhotoLayout` stays null and the
        // scroll bar is not built.
        View ret = LayoutInflater.from(context).inflate(R.layout.smart_capture_scene_group_photo, null, false);
        if (ret instanceof LinearLayout) {
            groupPhotoLayout = (LinearLayout) ret;
        }
        if (groupPhotoLayout == null) {
            Log.error(TAG, "init: Error!");
            return;
        }
        groupPhotoIndicator = (ImageView) groupPhotoLayout.findViewById(R.id.group_indicator);
        initUiConfiguration();
        NorraToSceneUtil.getExitModeString(0);
    }

    /**
     * Clears scene state only when both the keep-card and the mode-exit flags read exactly
     * "false". Any other value keeps the previous scene, for example when the card was kept
     * through a mode switch.
     */
    protected void initCurrentScene() {
        if ("false".equals(PreferencesUtil.readSmartKeepCardUi((Activity) context))
            && "false".equals(
            PreferencesUtil.readSmartAssistantModeExit((Activity) context, currentSceneValue))) {
            currentSceneValue = DEFAULT;
            currentMasterSceneState = MASTER_NONE;
            masterScene = MASTER_NONE;
        }
    }

    /**
     * Builds the magic-sky option configuration and its image scroll bar, starts the bar hidden,
     * and puts it in a holder that the UI move manager can move.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initUiConfiguration() {
        Log.debug(TAG, "enter initUiConfiguration ... ");
        int[] magicSkyIcons = getScalePicResourcesId();
        // Must come before the map lookups below, because this call fills both effect maps.
        String[] magicSkyIconsStr = getScalePicResourcesName();
        Drawable[] magicSkyIconsDrawable = new Drawable[magicSkyIcons.length];
        for (int index = 0; index < magicSkyIcons.length; index++) {
            magicSkyIconsDrawable[index] = context.getDrawable(magicSkyIcons[index]);
        }
        String currentMagicSkyNameID = PreferencesUtil
            .readString("persist_on_awhile", KEY_MAGIC_SKY_EFFECT_SELECTED, String.valueOf(DEFAULT));
        Log.debug(TAG, "initUiConfiguration: currentMagicSkyNameID" + currentMagicSkyNameID);
        try {
            String currentMagicSkyName;
            // A stored value of -1 or an unknown id selects the first effect name, so the
            // configuration always starts with a valid option.
            if (!magicSkyEffectTypeMaps.containsValue(Byte.parseByte(currentMagicSkyNameID))) {
                currentMagicSkyName = magicSkyIconsStr[0];
                Log.debug(TAG, "first time: ");
            } else {
                currentMagicSkyName = magicSkyEffectTypeIdMaps.get(Byte.parseByte(currentMagicSkyNameID));
            }
            final OptionConfigurationBuilder builder = getOptionConfigurationBuilder(magicSkyIconsDrawable,
                magicSkyIconsStr, currentMagicSkyName);
            uiConfiguration = builder.scrollBar(OptionConfiguration.Type.OPTION_IMAGE_SCROLL);
            optionImageScrollBar = getOptionImageScrollBar(uiConfiguration);
            optionImageScrollBar.setVisibility(View.GONE);
            intelligenceScrollBarHolder = new IntelligenceScrollBarHolder();
            intelligenceScrollBarHolder.setView(optionImageScrollBar);
            //add the moveview to move manager
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (uiController == null || uiController.getMoveManager() == null) {
                        return;
                    }
                    uiController.getMoveManager().addChildMoveable(intelligenceScrollBarHolder);
                }
            });
        } catch (NumberFormatException exception) {
            Log.error(TAG, "byte parse exception " + exception);
        }
    }

    /**
     * The display names are used as both option values and titles, so a scroll bar value can be
     * turned into an effect id through `magicSkyEffectTypeMaps`.
     */
    private OptionConfigurationBuilder getOptionConfigurationBuilder(Drawable[] magicSkyIconsDrawable,
        String[] magicSkyIconsStr, String currentMagicSkyName) {
        return OptionConfigurationBuilder.builder().persistType("persist_on_awhile")
            .name("magic_sky_menu").menuConfigurationService(menuConfigurationService).scaleStep(STEP)
            .title("MagicSkyMenu").rank(0).defaultValue(currentMagicSkyName)
            .options(magicSkyIconsStr, magicSkyIconsStr, magicSkyIconsDrawable)
            .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                @Override
                public void onValueChanged(String menuKey, boolean update) {
                    // Sends the chosen effect to the camera and stores it, then calls `update` so
                    // the rest of the configuration sees the change.
                    valueChaged(menuKey);
                    if (uiConfiguration != null) {
                        uiConfiguration.update();
                    }
                }
            });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private OptionImageScrollBar getOptionImageScrollBar(final OptionConfiguration item) {
        final OptionImageScrollBar imageScrollBar = new OptionImageScrollBar(context, false);
        imageScrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {

            @Override
            public void onScrollBarHidden(boolean isAnimation) {
                Log.debug(TAG, "onScrollBarHidden:");
            }

            @Override
            public void onScrollBarShown(boolean isAnimation) {
                Log.debug(TAG, "onScrollBarShown:");
            }

            @Override
            public void onScrollBarValueChanged(String value, boolean isUIChanging) {
                item.changeValue(value);
            }
        });
        Log.debug(TAG, ("item.getName() = " + item.getName()));
        Log.debug(TAG, ("item.getValue() = " + item.getValue()));
        Log.debug(TAG, ("item.getDefaultValue() = " + item.getDefaultValue()));
        imageScrollBar.setValue(item.getValue());
        item.addConfigurationChangeListener(new MenuConfiguration.MenuConfigurationChangeListener() {
            @Override
            public void changed(@NonNull MenuConfiguration menuConfiguration) {
                String newName = menuConfiguration.getValue();
                Log.debug(TAG, "OptionImageScrollBarRenderer MenuConfigurationChangeListener value = " + newName);
                imageScrollBar.setValue(newName);
            }
        });
        return imageScrollBar;
    }

    /**
     * Query if the function service is available
     *
     * @return true if available
     */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return CameraUtilHelper.isAi2Available(context, characteristics);
    }

    /**
     * Each camera open marks the current scene as not exited. The stored statuses are cleared
     * unless the camera is reopening after the gallery.
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        PreferencesUtil.writeSmartAssistantModeExit((Activity) context, currentSceneValue, "false");
        if (persister == null) {
            return;
        }
        if (!persister.acquireIsOutOfGallery()) {
            persister.clearAllStatus();
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        Size size = event.getSize();
        if (size == null) {
            return;
        }
        currentPreviewRatio = Double
            .valueOf(size.getWidth()).doubleValue() / Double.valueOf(size.getHeight()).doubleValue();
        // The layout runs on the main thread because `checkGroupPhotoLayout` itself posts the view
        // changes to `mainHandler`.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                checkGroupPhotoLayout();
            }
        });
        Log.debug(TAG, "layoutGroupPhoto, currentPreviewRatio = " + currentPreviewRatio);
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        currentZoomRatio = event.getRatio();
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
    }

    /**
     * Handles only `MSG_PROCESS_SUSTAINED` with a non-null scene. It posts the scene and list to
     * the bus before asking for the mode switch.
     */
    protected void processHandlerMessage(Message msg) {
        if (msg.what != MSG_PROCESS_SUSTAINED) {
            return;
        }
        if (msg.obj == null) {
            return;
        }
        int currentStatus = (Integer) msg.obj;
        bus.post(new GlobalChangeEvent.NorraToSceneEvent(currentSceneValue,
            currentAllSceneLists));
        Log.debug(TAG, "handle MSG_PROCESS_SUSTAINED processStatus:currentStatus = "
            + currentStatus);
        switchMode(currentStatus);
    }

    /**
     * Fits the indicator inside the preview area. For a 1080-pixel-wide screen at 4:3, the preview
     * height is 1440, the side margins are 108 each, the top and bottom margins are (int)122.4 =
     * 122, and the frame is 864x1196. At ratio 2.0 the height is 2160, the margins are 388, and
     * the frame height is 1384.
     */
    private void layoutGroupPhoto() {
        int screenWidth = AppUtil.getScreenWidth();
        int previewSizeHeight = (int) (screenWidth * currentPreviewRatio);

        ViewGroup.LayoutParams params = groupPhotoIndicator.getLayoutParams();
        LinearLayout.LayoutParams lp = null;
        if (params instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) params;
        }
        // The margins can only be set when the parent is a `LinearLayout`; otherwise the layout is
        // left as it is.
        if (lp == null) {
            return;
        }

        lp.leftMargin = lp.rightMargin = (int) (screenWidth * 0.10f);
        if (Math.abs(currentPreviewRatio - 2.0) < MIN) {
            lp.topMargin = lp.bottomMargin = (int) (previewSizeHeight * 0.18f);
        } else {
            lp.topMargin = lp.bottomMargin = (int) (previewSizeHeight * 0.085f);
        }
        lp.width = screenWidth - lp.leftMargin - lp.rightMargin;
        lp.height = previewSizeHeight - lp.topMargin - lp.bottomMargin;
        Log.debug(TAG, "layoutGroupPhoto, lp.width = " + lp.width);
        Log.debug(TAG, "layoutGroupPhoto, lp.height = " + lp.height);
        groupPhotoIndicator.setLayoutParams(lp);
    }

    private List<Integer> handleArraysSize(int[] tempArrays, ArrayList<Integer> tempListAllScenes,
        ArrayList<Integer> tempListOtherScenes) {
        // Elements from index 2 on are the secondary scenes; only values accepted by
        // isNorraToSceneStatus are kept, and each goes into both lists so the all-scenes list
        // stays a superset of the other-scenes list.
        for (int index = 2; index < tempArrays.length; index++) {
            if (NorraToSceneUtil.isNorraToSceneStatus(tempArrays[index])) {
                tempListAllScenes.add(tempArrays[index]);
                tempListOtherScenes.add(tempArrays[index]);
            }
        }
        // Returns the same list object it was given, now with the secondary scenes appended.
        return tempListAllScenes;
    }

    /**
     * Element 0 is masked to its low byte to give the master value; element 1 is the primary scene
     * and is not filtered. For [0x102, 5, 7], the master is 2, the scene is 5, and 7 is kept only
     * if `isNorraToSceneStatus` accepts it.
     */
    private void processCaptureResult(@NonNull CaptureResult captureResult) {
        int[] sceneArrays = getScenes(captureResult);
        if (sceneArrays == null) {
            return;
        }
        int scene = sceneArrays[INDEX_2 - 1];
        ArrayList<Integer> tempListAllScenes = new ArrayList<>();
        tempListAllScenes.add(sceneArrays[0] & 0xff);
        tempListAllScenes.add(sceneArrays[1]);
        ArrayList<Integer> tempListOtherScenes = new ArrayList<>();
        tempListAllScenes = (ArrayList<Integer>) handleArraysSize(sceneArrays, tempListAllScenes, tempListOtherScenes);
        int sceneMasterValue = tempListAllScenes
            .get(0);
        Log.debug(TAG, "tempListAllScenes: == " + tempListAllScenes.toString());
        Log.debug(TAG, "tempListOtherScenes: == " + tempListOtherScenes.toString());
        // The master value is checked here, before any mock data replaces it, so the button row
        // follows the device's master value.
        sceneChange(scene, sceneMasterValue);
        // When test mocks are on and the file holds data, comma-separated values from "array.txt"
        // replace the scene lists. The text "mock_read_null" means no mock value.
        if (CustomConfigurationUtil.testMockEnable()) {
            ReadMockInfo readMockInfo = new ReadMockInfo("array.txt", "HUAWEI_SMART_SUGGEST_HINT");
            String sceneString = readMockInfo.getMockedValue();
            if (!"mock_read_null".equals(sceneString)) {
                try {
                    tempListAllScenes.clear();
                    String[] tempStringArray = sceneString.split(",");
                    for (int i = 0; i < tempStringArray.length; i++) {
                        int dateValue = Integer.parseInt(tempStringArray[i]);
                        if (NorraToSceneUtil.isNorraToSceneStatus(dateValue)) {
                            tempListAllScenes.add(dateValue);
                        }
                    }
                    // `MASTER_NONE` and `MASTER_PORTRAIT_SCENE` serve here only as indices 0 and
                    // 1, for the master value and the primary scene.
                    sceneMasterValue = tempListAllScenes.get(MASTER_NONE);
                    tempListOtherScenes.clear();
                    for (int index = 2; index < tempStringArray.length; index++) {
                        if (NorraToSceneUtil.isNorraToSceneStatus(sceneArrays[index])) {
                            tempListOtherScenes.add(Integer.parseInt(tempStringArray[index]));
                        }
                    }
                    scene = tempListAllScenes.get(MASTER_PORTRAIT_SCENE);
                } catch (java.lang.NumberFormatException exception) {
                    Log.error(TAG, "NumberFormatException when read the mock file");
                }
            }
        }
        handleSceneChange(scene, sceneMasterValue, tempListAllScenes, tempListOtherScenes);
    }

    /**
     * A new primary scene replaces all state, resets the entered master mode, reports the array
     * and refreshes or switches. The same primary scene only updates the secondary icons.
     */
    private void handleSceneChange(int scene, int sceneMasterValue, ArrayList<Integer> tempListAllScenes,
        ArrayList<Integer> tempListOtherScenes) {
        if (scene != currentSceneValue) // scene has changed;
        {
            Log.debug(TAG, "scene has changed, new scene is: " + scene + " old scene is: " + currentSceneValue);
            Log.debug(TAG, "scene has changed, currentAlllist is" + currentAllSceneLists.toString());
            masterScene = sceneMasterValue;
            currentMasterSceneState = 0;
            currentSceneValue = scene;
            currentAllSceneLists = tempListAllScenes;
            currentOtherSceneList = tempListOtherScenes;
            // Scene 0 is stored but not reported.
            if (scene != 0) {
                reportSceneArray();
            }
            changeModeOrRefreshUi();
        } else {
            handleOtherListChangeCase(scene, tempListAllScenes, tempListOtherScenes);
        }
    }

    /**
     * Used when no master is recommended. It leaves any master mode, restores the zoom if a master
     * mode changed it, hides the button row and shows the scene icons again.
     */
    private void handleDefault() {
        setMasterParameterOff();
        currentMasterSceneState = 0;
        linearLayoutButton.setBackgroundResource(R.drawable.ic_camera_master_ai_manually_left);
        linearLayoutButton.setVisibility(View.GONE);
        if (isEnterMasterMode) {
            isEnterMasterMode = false;
            restoreZoomRatio();
        }
        masterSceneIcon.setVisibility(View.GONE);
        buttonNormal.setSelected(true);
        buttonMaster.setSelected(false);
        linearLayoutIcon.setAlpha(1.0f);
        linearLayoutIcon.setVisibility(View.VISIBLE);
        setMasterParameterOff();
        AnimationUtil.doValueAnmatorHide(optionImageScrollBar, intelligenceScrollBarHolder);
        setLinearLayoutIconWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Entering the night master marks the card as kept and the mode as not exited, and clears
     * stored statuses. `changeModeOrRefreshUi` can then post the automatic switch, because
     * `masterScene` is 4.
     */
    private void handleZalnoRia() {
        currentMasterSceneState = MASTER_ZALNORIA_SCENE;
        int[] resources = sMasterResourcesMap.get(MASTER_ZALNORIA_SCENE);
        if (resources != null && resources.length == LENGTH_4) {
            AnimationUtil.doAlphaShowAnimation(masterSceneIcon, 0, false, 0);
            masterSceneIcon.setImageResource(resources[0]);
            masterSceneIcon.setContentDescription(context.getResources().getString(resources[resources.length - 1]));
            masterTips.setText(resources[LENGTH_4 - 1]);
            ReporterWrap.reportSmartAssistant(1242,
                String.format(Locale.ENGLISH, MASTER_MODE, MASTER_ZALNORIA_SCENE));
            PreferencesUtil.writeSmartKeepCardUi((Activity) context, "true");
            PreferencesUtil.writeSmartAssistantModeExit((Activity) context, currentSceneValue, "false");
            if (persister != null) {
                persister.clearAllStatus();
            }
            changeModeOrRefreshUi();
        }
    }

    /**
     * Reads the shared alpha-hide animation from `AnimationUtil`; the click guards use it to
     * ignore taps during a fade.
     */
    private boolean isAlphaHideAnimationRunning() {
        boolean ret = false;
        if (AnimationUtil.getAlphaHideAnimation() != null && AnimationUtil.getAlphaHideAnimation().isRunning()) {
            ret = true;
        }
        return ret;
    }

    private boolean isAlphaShowAnimRunning() {
        boolean ret = false;
        if (AnimationUtil.getAlphaShowAnimation() != null && AnimationUtil.getAlphaShowAnimation().isRunning()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reports a running animation only when both the show and hide animators exist and at least
     * one of them is running.
     */
    private boolean isAnimationRunning(AnimationController animationController) {
        boolean ret = false;
        if (animationController == null) {
            return false;
        }
        if (animationController.getVauleAnimatorHide() != null && animationController.getValueAnimatorShow() != null) {
            if (animationController.getValueAnimatorShow().isRunning()
                || animationController.getVauleAnimatorHide().isRunning()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when the text row is `GONE` or `INVISIBLE`. The master handlers fade the button row in
     * only in that case.
     */
    private boolean isLinearLayoutTextCannotSeen() {
        boolean ret = false;
        if (linearLayoutText.getVisibility() == View.GONE || linearLayoutText.getVisibility() == View.INVISIBLE) {
            ret = true;
        }
        return ret;
    }

    /**
     * Blocks a master click that would repeat the current selection or interrupt a card animation.
     */
    private boolean justReturn() {
        if (buttonMaster.isSelected()) {
            return true;
        }

        if (isAnimationRunning(AnimationUtil.getAnimationController())) {
            Log.debug(TAG, "2return because of animation is running!");
            return true;
        }

        if (isAlphaHideAnimationRunning()) {
            return true;
        }
        if (isAlphaShowAnimRunning()) {
            return true;
        }
        return false;
    }

    private boolean justReturnNormalClick() {
        if (buttonNormal.isSelected()) {
            return true;
        }

        if (isAnimationRunning(AnimationUtil.getAnimationController())) {
            Log.debug(TAG, "1return because of animation is running!");
            return true;
        }

        if (isAlphaHideAnimationRunning()) {
            return true;
        }
        if (isAlphaShowAnimRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Reports only when a master is recommended, using the same payload format as the master-mode
     * constant.
     */
    private void reportMasterSceneRecommend() {
        if (masterScene != MASTER_NONE) {
            String output = String.format(Locale.ENGLISH, MASTER_MODE, masterScene);
            ReporterWrap.reportSmartAssistant(1241, output);
        }
    }

    /**
     * The count excludes the master value at index 0, and the primary mode is index 1. For [2, 5,
     * 7], count is 2 and primarymode is 5. This requires at least two entries, as
     * `processCaptureResult` adds.
     */
    private void reportSceneArray() {
        String output = String.format(Locale.ENGLISH, "{mode:%s,count:%d,primarymode:%d}",
            AppUtil.getListString(currentAllSceneLists), currentAllSceneLists.size() - 1,
            currentAllSceneLists.get(1));
        ReporterWrap.reportSmartAssistant(1244, output);
    }

    /**
     * Puts the card back in its first state: normal selected, master icon and tips hidden, message
     * aligned to the start, and the button row, scroll bar and text row hidden. If the text row's
     * layout params are not `RelativeLayout` params, it stops before any step after the message
     * alignment.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void resetCaptureCard() {
        Log.debug(TAG, "resetCaptureCard: ");
        AnimationUtil.cancelAnim();
        buttonNormal.setSelected(true);
        buttonMaster.setSelected(false);
        masterSceneIcon.setVisibility(View.GONE);
        relativeLayoutMasterTips.setVisibility(View.GONE);
        setRelativeLayoutMsgLoc(Gravity.START);
        ViewGroup.LayoutParams params = linearLayoutText.getLayoutParams();
        RelativeLayout.LayoutParams lp = null;
        if (params instanceof RelativeLayout.LayoutParams) {
            lp = (RelativeLayout.LayoutParams) params;
        }
        if (lp == null) {
            return;
        }
        lp.bottomMargin = 0;
        linearLayoutText.setLayoutParams(lp);
        linearLayoutText.requestLayout();
        linearLayoutText.setAlpha(1.0f);
        linearLayoutText.setVisibility(View.VISIBLE);
        linearLayoutButton.setAlpha(1.0f);
        linearLayoutButton.setClickable(true);
        setLinearLayoutIconWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutButton.setVisibility(View.GONE);
        linearLayoutButton.setBackgroundResource(R.drawable.ic_camera_master_ai_manually_left);
        AnimationUtil.doValueAnmatorHide(optionImageScrollBar, intelligenceScrollBarHolder);
        linearLayoutText.setVisibility(View.GONE);
        norraToTip.setBackgroundResource(0);
        linearLayoutIcon.setAlpha(1.0f);
        linearLayoutIcon.setClickable(false);
    }

    /**
     * Runs on every result. When the master value changes, it is stored, and if the card is
     * visible, the text row is hidden and the scene is nonzero, the button row is shown and
     * relabelled for the new master.
     */
    private void sceneChange(int scene, int sceneMasterValue) {
        if (sceneMasterValue != masterScene) // scene has changed;
        {
            masterScene = sceneMasterValue;
            Log.debug(TAG, "processCaptureResult: " + masterScene);
            if (norraToTip.getVisibility() == View.VISIBLE && isLinearLayoutTextCannotSeen()
                && scene != 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.debug(TAG, "refresh Master layout: " + masterScene);
                        linearLayoutButton.setVisibility(View.VISIBLE);
                        updatellbutton();
                        reportMasterSceneRecommend();
                    }
                });
            }
        }
    }

    /**
     * Restores the saved zoom if it is positive; otherwise it uses the main lens zoom. Without the
     * zoom service it does nothing.
     */
    private void restoreZoomRatio() {
        if (zoomSwitchService != null) {
            if (lastTimeZoomRatio > 0) {
                Log.debug(TAG, "restore zoom ratio: " + lastTimeZoomRatio);
                zoomSwitchService.setZoomValue(lastTimeZoomRatio);
            } else {
                zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom());
            }
        }
    }

    private void updatellbutton() {
        Log.debug(TAG, "updatellButton: ");
        handleMasterScene();
    }

    /**
     * Send signal to show NorraToTip2 to interact with user.
     *
     */
    protected void refreshUi() {
        // While detached, results can still update scene state but cannot show the card.
        if (!isAttached) {
            return;
        }
        // Dropping pending work first means that only the newest scene state is drawn, and that a
        // queued hide cannot run after this show.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "refreshUi enter: " + currentSceneValue);
                if (NorraToSceneUtil.isNorraToSceneStatus(currentSceneValue)) {
                    // Master keys are turned off on both paths, because any new primary scene ends
                    // a master mode the user entered.
                    setMasterParameterOff();
                    resetCaptureCard();
                    UiUtil.fadeScaleIn(norraToTip,
                        new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF, SCALE_X_SELF, SCALE_Y_SELF,
                            FADE_DURATION), true);
                    norraToTip.setActionName(currentAllSceneLists, linearLayoutIcon);
                    // Posted again so that the move manager refreshes after this runnable has
                    // finished updating the card and its icons.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (uiController == null || uiController.getMoveManager() == null) {
                                return;
                            }
                            uiController.getMoveManager().refresh();
                        }
                    });
                    doLlTextAnimationDelay();
                    reportMasterSceneRecommend();
                    Log.debug(TAG, "show scene icon when refresh UI, current scene is: " + currentSceneValue);
                } else {
                    // An unrecognized scene fades the card out and puts back any zoom that a
                    // master mode changed.
                    setMasterParameterOff();
                    if (isEnterMasterMode) {
                        isEnterMasterMode = false;
                        restoreZoomRatio();
                    }
                    UiUtil.fadeScaleOut(norraToTip,
                        new UiUtil.ScaleAnimationWrap(PIVOT_X_SELF, PIVOT_Y_SELF, SCALE_X_SELF, SCALE_Y_SELF,
                            FADE_DURATION), true);
                    Log.debug(TAG, "hide norraToTip when refresh UI");
                    AnimationUtil.doValueAnmatorHide(optionImageScrollBar, intelligenceScrollBarHolder);
                }
            }
        });
    }

    /**
     * Gives both buttons the same minimum width, the wider of their one-line text widths. If that
     * reaches 110 dp, both get the smaller text size and padding and are measured again, and the
     * result is capped. For example, with a 330-pixel cap, a 360-pixel width shrinks and a second
     * measure of 340 becomes 330.
     */
    private void setMinWidth() {
        int width1 = (int) UiUtil.measureSingleLineTextWidth(buttonNormal);
        int width2 = (int) UiUtil.measureSingleLineTextWidth(buttonMaster);
        int width = width1 >= width2 ? width1 : width2;
        Log.debug(TAG, "setMinWidth: " + width);
        if (width >= AppUtil.dpToPixel(MAXWIDTH_MASTER_BUTTON)) {
            float master_button_min_text_size = context.getResources()
                .getDimensionPixelSize(R.dimen.smart_capture_master_button_min_text_size);
            buttonNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, master_button_min_text_size);
            buttonMaster.setTextSize(TypedValue.COMPLEX_UNIT_PX, master_button_min_text_size);
            int paddingBottom = buttonMaster.getPaddingBottom();
            int paddingTop = buttonMaster.getPaddingTop();
            buttonMaster.setPadding(MINPADDING, paddingTop, MINPADDING, paddingBottom);
            buttonNormal.setPadding(MINPADDING, paddingTop, MINPADDING, paddingBottom);
            width1 = (int) UiUtil.measureSingleLineTextWidth(buttonNormal);
            width2 = (int) UiUtil.measureSingleLineTextWidth(buttonMaster);
            width = width1 >= width2 ? width1 : width2;
            width = width >= AppUtil.dpToPixel(MAXWIDTH_MASTER_BUTTON) ? AppUtil.dpToPixel(MAXWIDTH_MASTER_BUTTON)
                : width;
            Log.debug(TAG, "setMinWidth: max larger than maxwidth");
        }

        buttonNormal.setMinWidth(width);
        buttonMaster.setMinWidth(width);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setRelativeLayoutMsgLoc(int param) {
        Log.debug(TAG, "setRelativeLayoutMsgLoc: " + param);
        ViewGroup.LayoutParams params = relativeLayoutMsg.getLayoutParams();
        LinearLayout.LayoutParams lp;
        if (params instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) params;
        } else {
            lp = null;
        }
        if (lp == null) {
            Log.error(TAG, "setRelativeLayoutMsgLoc: Error!");
            return;
        }
        lp.gravity = param;
        relativeLayoutMsg.setLayoutParams(lp);
    }

    /**
     * Only possible when the smart assistant callback exists. The change-mode flag is written
     * before the switch so that `checkSmartTipsWhenAttach` can restore the card on the next
     * attach. The callback gets `currentSceneValue`, not `status`.
     */
    protected void switchMode(int status) {
        if (smartAssistantCallback != null) {
            Log.debug(TAG, "switchMode and actionName = " + status);
            ReporterWrap.reportSmartAssistant(1211,
                String.format(Locale.ENGLISH, "{mode:%d}", status));
            mainHandler.post(new Runnable() {
                public void run() {
                    if (smartAssistantCallback == null) {
                        return;
                    }
                    PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "true");
                    smartAssistantCallback.onAutoSwitchEnter(currentSceneValue);
                }
            });
        }
    }

    /**
     * Turns the chosen effect name into its id, sends it on both flows, stores it for the
     * pre-capture handler and `attach`, and reports it.
     */
    private void valueChaged(String menuKey) {
        Log.debug(TAG, "uiChanged: " + menuKey);
        setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_MAGIC_SKY_EFFECT, (magicSkyEffectTypeMaps.get(menuKey)));
        PreferencesUtil.writeString(preferences, "persist_on_awhile", KEY_MAGIC_SKY_EFFECT_SELECTED,
            String.valueOf(magicSkyEffectTypeMaps.get(menuKey)));
        ReporterWrap.reportSmartAssistant(1243,
            String.format(Locale.ENGLISH, "{effect:%s}", String.valueOf(magicSkyEffectTypeMaps.get(menuKey))));
    }

    /**
     * Only `RelativeLayout` params are changed; any other parent type leaves the width as it is.
     */
    private void setLinearLayoutIconWidth(int param) {
        ViewGroup.LayoutParams params = linearLayoutIcon.getLayoutParams();
        RelativeLayout.LayoutParams lp;
        if (params instanceof RelativeLayout.LayoutParams) {
            lp = (RelativeLayout.LayoutParams) params;
        } else {
            lp = null;
        }
        if (lp == null) {
            return;
        }
        lp.width = param;
        linearLayoutIcon.setLayoutParams(lp);
    }

    /**
     * Clearing first means several refreshes close together run `handleMasterScene` only once,
     * `ANIMATION_DURATION` after the last one.
     */
    private void delayMasterSceneProcess() {
        delayMasterHandler.removeCallbacksAndMessages(null);
        delayMasterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleMasterScene();
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Handles results with the same primary scene: scene 0 and a set of secondary scenes equal
     * when order is ignored are skipped. An equal size replaces the icons outright, a larger list
     * animates new icons in, and a smaller one animates the missing ones out. For example, [7, 9]
     * becoming [7, 11] is redrawn through `setActionName`.
     */
    private void handleOtherListChangeCase(int scene, List<Integer> tempListAllScenes,
        List<Integer> tempListOtherScenes) {
        if (scene == 0) {
            return;
        }
        if (AppUtil.isListEqualIgnoreOrder(currentOtherSceneList, tempListOtherScenes)) {
            return;
        }
        if (tempListOtherScenes.size() == currentOtherSceneList.size()) {
            currentAllSceneLists = tempListAllScenes;
            currentOtherSceneList = tempListOtherScenes;
            reportSceneArray();
            mainHandler.post(new Runnable() {
                public void run() {
                    norraToTip.setActionName(currentAllSceneLists, linearLayoutIcon);
                }

            });
        } else if (tempListOtherScenes.size() > currentOtherSceneList.size()) {
            handleSceneMore(tempListAllScenes, tempListOtherScenes);
        } else {
            Log.debug(TAG, "removeIcon: ");
            // `getDiff` takes the old list first here and the new list first in `handleSceneMore`;
            // the state is replaced before the posted animation reads it.
            final List<Integer> diff = NorraToIconUtil.getDiff(currentOtherSceneList, tempListOtherScenes);
            currentOtherSceneList = tempListOtherScenes;
            currentAllSceneLists = tempListAllScenes;
            reportSceneArray();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (diff == null) {
                        return;
                    }
                    for (int i = 0; i < diff.size(); i++) {
                        View view = NorraToIconUtil.getView(linearLayoutIcon, diff.get(i));
                        AnimationUtil.removeIconAnimation(view, currentAllSceneLists, linearLayoutIcon);
                    }
                }

            });
        }
    }

    /**
     * Rebuilds the icon row from the full new list, then animates each icon found by `getDiff`.
     */
    private void handleSceneMore(List<Integer> tempListAllScenes, List<Integer> tempListOtherScenes) {
        Log.debug(TAG, "addIcon: ");
        final List<Integer> diff = NorraToIconUtil.getDiff(tempListOtherScenes, currentOtherSceneList);
        currentOtherSceneList = tempListOtherScenes;
        currentAllSceneLists = tempListAllScenes;
        reportSceneArray();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NorraToIconUtil.addIcon(currentAllSceneLists, linearLayoutIcon);
                if (diff == null) {
                    return;
                }
                for (int i = 0; i < diff.size(); i++) {
                    AnimationUtil.addIconAnimation(NorraToIconUtil.getView(linearLayoutIcon, diff.get(i)));
                }
            }

        });
    }

    /**
     * Returns null while the more menu is open, when the key is missing, or when the array has
     * fewer than 2 or more than 7 elements.
     */
    private int[] getScenes(CaptureResult captureResult) {
        if (isMoreMenuShown) {
            Log.debug(TAG, "processCaptureResult: more menu is Showing!");
            return null;
        }
        int[] sceneArrays = captureResult.get(CaptureResultEx.HUAWEI_SMART_SUGGEST_SCENE_ARRAY);
        if (sceneArrays == null || sceneArrays.length == 0 || sceneArrays.length < MIN_ARRAY_SIZE
            || sceneArrays.length > MAX_ARRAY_SIZE) {
            Log.warn(TAG, "sceneArrays is illegal");
            return null;
        }
        return sceneArrays;
    }

    /**
     * Leaves the entered master mode and restores zoom and icons. For sky it also hides the effect
     * bar. For the night master it marks this scene as exited, keeps the card, stores status 4 and
     * calls `onManualSwitchExit` on the main thread.
     */
    private void handleNormalClick() {
        setLinearLayoutIconWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        currentMasterSceneState = 0;
        masterSceneIcon.setVisibility(View.GONE);
        buttonNormal.setSelected(true);
        buttonMaster.setSelected(false);
        AnimationUtil.doAlphaShowAnimation(linearLayoutIcon, 0, false, 0);
        setMasterParameterOff();
        linearLayoutButton.setBackgroundResource(R.drawable.ic_camera_master_ai_manually_left);
        if (isEnterMasterMode) {
            isEnterMasterMode = false;
            restoreZoomRatio();
        }
        switch (masterScene) {
            case MASTER_SKY_SCENE:
                AnimationUtil.doValueAnmatorHide(optionImageScrollBar, intelligenceScrollBarHolder);
                break;
            case MASTER_ZALNORIA_SCENE:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (smartAssistantCallback != null) {
                            PreferencesUtil
                                .writeSmartAssistantModeExit((Activity) context, currentSceneValue, "true");
                            PreferencesUtil.writeSmartKeepCardUi((Activity) context, "true");
                            persister.addStatusToList(4);
                            smartAssistantCallback.onManualSwitchExit(2);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Hides the scene icons by alpha, flips the button background and narrows the icon row, then
     * turns on the recommended master. Each case sets its entered state and capture key and
     * reports it.
     */
    private void handleMasterClick() {
        buttonNormal.setSelected(false);
        buttonMaster.setSelected(true);
        linearLayoutIcon.setAlpha(0.0f);
        linearLayoutIcon.setClickable(false);
        linearLayoutButton.setBackgroundResource(R.drawable.ic_camera_master_ai_manually_right);
        setLinearLayoutIconWidth(AppUtil.dpToPixel(LINERALAYOUT_ICON_MIN_WIDTH));
        switch (masterScene) {
            case MASTER_PORTRAIT_SCENE:
                handlePortrait();
                break;
            case MASTER_LANSCAPE_SCENE:
                currentMasterSceneState = MASTER_LANSCAPE_SCENE;
                int[] resources = sMasterResourcesMap.get(MASTER_LANSCAPE_SCENE);
                if (resources == null || resources.length != LENGTH_4) {
                    return;
                }
                AnimationUtil.doAlphaShowAnimation(masterSceneIcon, 0, false, 0);
                masterSceneIcon.setImageResource(resources[0]);
                masterSceneIcon.setContentDescription(context.getResources()
                    .getString(resources[resources.length - 1]));
                masterTips.setText(resources[resources.length - 1]);
                // Passes the constant's value, 0, as the zoom value; the portrait case passes 2.
                setWideAngle(MASTER_NONE);
                setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_LANDSCAPE_ENABLE, (byte) 1);
                ReporterWrap.reportSmartAssistant(1242,
                    String.format(Locale.ENGLISH, MASTER_MODE, MASTER_LANSCAPE_SCENE));
                break;
            case MASTER_SKY_SCENE:
                currentMasterSceneState = MASTER_SKY_SCENE;
                // The stored effect is sent before magic sky is enabled, so the first frame with
                // magic sky on already has an effect id.
                setMagicSkyEffect();
                AnimationUtil.doValueAnmatorShow(optionImageScrollBar, intelligenceScrollBarHolder);
                setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_MAGIC_SKY_ENABLE, (byte) 1);
                ReporterWrap.reportSmartAssistant(1242,
                    String.format(Locale.ENGLISH, MASTER_MODE, MASTER_SKY_SCENE));
                break;
            case MASTER_ZALNORIA_SCENE:
                handleZalnoRia();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the portrait icon and tip, changes the zoom, enables portrait capture and reports mode
     * 1.
     */
    private void handlePortrait() {
        currentMasterSceneState = MASTER_PORTRAIT_SCENE;
        int[] resources = sMasterResourcesMap.get(1);
        if (resources == null || resources.length != LENGTH_4) {
            return;
        }
        AnimationUtil.doAlphaShowAnimation(masterSceneIcon, 0, false, 0);
        masterSceneIcon.setImageResource(resources[0]);
        masterSceneIcon.setContentDescription(context.getResources().getString(resources[LENGTH_4 - 1]));
        masterTips.setText(resources[resources.length - 1]);
        setWideAngle(MASTER_LANSCAPE_SCENE);
        setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_PORTRAIT_ENABLE, (byte) 1);
        ReporterWrap.reportSmartAssistant(1242,
            String.format(Locale.ENGLISH, MASTER_MODE, MASTER_PORTRAIT_SCENE));
    }

    /**
     * Sets up the sky master buttons the same way as portrait and landscape in
     * `handleMasterScene`: centred message, labels from the resource array, shared minimum width
     * and a fade-in of the button row.
     */
    private void handleSky() {
        linearLayoutText.setVisibility(View.GONE);
        setRelativeLayoutMsgLoc(Gravity.CENTER_HORIZONTAL);
        int[] resources = sMasterResourcesMap.get(MASTER_SKY_SCENE);
        if (resources == null || resources.length != LENGTH_4) {
            return;
        }
        buttonNormal.setText(resources[1]);
        buttonMaster.setText(resources[INDEX_2]);
        setMinWidth();
        if (isLinearLayoutTextCannotSeen()) {
            AnimationUtil.doAlphaShowAnimation(linearLayoutButton, DURATION_200, false, 0);
        }
    }

    /**
     * A stored -1 or an unknown id falls back to effect 1; a non-numeric value sends nothing.
     */
    private void setMagicSkyEffect() {
        String currentMagicSkyEffectNameId =
            PreferencesUtil.readString("persist_on_awhile", KEY_MAGIC_SKY_EFFECT_SELECTED, String.valueOf(DEFAULT));
        try {
            Byte currentMagicSkyEffectId = Byte.parseByte(currentMagicSkyEffectNameId);
            if (!magicSkyEffectTypeMaps.containsValue(currentMagicSkyEffectId)) {
                currentMagicSkyEffectId = 1;
            }
            setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_MAGIC_SKY_EFFECT, currentMagicSkyEffectId);
        } catch (NumberFormatException exception) {
            Log.error(TAG, "NumberFormatException parse exception " + exception);
        }
    }

    /**
     * Saves the current zoom and applies the given value. Without the zoom service,
     * `isEnterMasterMode` stays false, so nothing is restored later.
     */
    private void setWideAngle(int timerCount) {
        if (zoomSwitchService != null) {
            lastTimeZoomRatio = currentZoomRatio;
            Log.info(TAG, "set lastTimeZoomRatio = " + lastTimeZoomRatio);
            zoomSwitchService.setZoomValue(timerCount);
            isEnterMasterMode = true;
        }
    }

    /**
     * Relabels the card for the recommended master. The default case covers 0 and any unknown
     * value, and leaves master mode.
     */
    private void handleMasterScene() {
        switch (masterScene) {
            case MASTER_PORTRAIT_SCENE:
                linearLayoutText.setVisibility(View.GONE);
                setRelativeLayoutMsgLoc(Gravity.CENTER_HORIZONTAL);
                int[] resources = sMasterResourcesMap.get(MASTER_PORTRAIT_SCENE);
                if (resources == null || resources.length != LENGTH_4) {
                    return;
                }
                buttonNormal.setText(resources[1]);
                buttonMaster.setText(resources[INDEX_2]);
                setMinWidth();
                if (isLinearLayoutTextCannotSeen()) {
                    AnimationUtil.doAlphaShowAnimation(linearLayoutButton, DURATION_200, false, 0);
                }
                break;
            case MASTER_LANSCAPE_SCENE:
                linearLayoutText.setVisibility(View.GONE);
                setRelativeLayoutMsgLoc(Gravity.CENTER_HORIZONTAL);
                int[] masterLandscapeResources = sMasterResourcesMap.get(MASTER_LANSCAPE_SCENE);
                if (masterLandscapeResources == null || masterLandscapeResources.length != LENGTH_4) {
                    return;
                }
                buttonNormal.setText(masterLandscapeResources[1]);
                buttonMaster.setText(masterLandscapeResources[INDEX_2]);
                setMinWidth();
                if (isLinearLayoutTextCannotSeen()) {
                    AnimationUtil.doAlphaShowAnimation(linearLayoutButton, DURATION_200, false, 0);
                }
                break;
            case MASTER_SKY_SCENE:
                handleSky();
                break;
            case MASTER_ZALNORIA_SCENE:
                hanldeZalnoRia();
                break;
            default:
                handleDefault();
                break;
        }
    }

    /**
     * When mode exit reads "false", the switch has already happened, so the master button is shown
     * selected instead of the normal one.
     */
    private void hanldeZalnoRia() {
        linearLayoutText.setVisibility(View.GONE);
        setRelativeLayoutMsgLoc(Gravity.CENTER_HORIZONTAL);
        int[] superResources = sMasterResourcesMap.get(MASTER_ZALNORIA_SCENE);
        if (superResources == null || superResources.length != LENGTH_4) {
            return;
        }
        buttonNormal.setText(superResources[1]);
        buttonMaster.setText(superResources[INDEX_2]);
        if ("false".equals(
            PreferencesUtil.readSmartAssistantModeExit((Activity) context, currentSceneValue))) {
            buttonNormal.setSelected(false);
            buttonMaster.setSelected(true);
        }
        setMinWidth();
        if (isLinearLayoutTextCannotSeen()) {
            AnimationUtil.doAlphaShowAnimation(linearLayoutButton, DURATION_200, false, 0);
        }
    }

    /**
     * Writes the key to both the capture and the preview flow, so stills match the preview, then
     * issues a preview capture. It does nothing without a mode.
     */
    private void setParameter(final CaptureRequest.Key<Byte> key, final byte value) {
        if (mode == null) {
            return;
        }
        mode.getCaptureFlow().setParameter(key, value);
        mode.getPreviewFlow().setParameter(key, value);
        mode.getPreviewFlow().capture(null);
    }

    /**
     * Clears the three master enable keys. The magic-sky effect id is left set, and each call
     * issues three preview captures.
     */
    private void setMasterParameterOff() {
        setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_LANDSCAPE_ENABLE, (byte) 0);
        setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_PORTRAIT_ENABLE, (byte) 0);
        setParameter(CaptureRequestEx.HUAWEI_SMART_CAPTURE_MAGIC_SKY_ENABLE, (byte) 0);
    }

    /**
     * Only messages reach `processHandlerMessage`; posted runnables run directly on the main
     * looper.
     */
    private class MainThreadHandler extends Handler {

        MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processHandlerMessage(msg);
        }
    }

    static {
        // Runs once at class load; master values 1..4 map to their resource arrays.
        sMasterResourcesMap.put(MASTER_LANSCAPE_SCENE, MASTER_LANDSCAPES);
        sMasterResourcesMap.put(MASTER_PORTRAIT_SCENE, MASTER_PORTRAITS);
        sMasterResourcesMap.put(MASTER_SKY_SCENE, MASTER_SKYS);
        sMasterResourcesMap.put(MASTER_ZALNORIA_SCENE, MASTER_SUPERNIGHTS);
    }
}
