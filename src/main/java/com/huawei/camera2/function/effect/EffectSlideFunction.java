/*
 * Provides the camera's filter and color-effect toggle: a Lottie toggle icon with a slide-out
 * option scroll bar. The effect can come from three sources: Leica color modes, AI-movie effects
 * and plain color filters. isAvailable computes the capability flags that every later step reads,
 * so it must run before attach, getUiElements and set. Choosing an option in the scroll bar goes
 * through scrollBarValueChanged, and the framework's set does the same work from the persisted
 * value. Both update the view group, the icon and the capture parameters. The persister turns each
 * effect value into preference keys chosen by mode and product. The conflict maps returned for
 * each filter type tell the framework which other features to restrict.
 */
package com.huawei.camera2.function.effect;

import outlined.shared.common.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.newfilter.HwEffectFilter;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VideoResolutionConflict;
import com.huawei.camera2.utils.VideoResolutionConflictToastHelper;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.util.BalProductUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

/**
 * Two value domains exist side by side. The framework sees one of the four filter-type strings in
 * FILTER_TYPE_SUPPORTEDS. Internally, the effect value is the decimal string of a byte index,
 * which EffectUtil.getFilterIndex converts back and getFilterType classifies into a type.
 */
public class EffectSlideFunction extends FunctionBase {
    private static final String TAG = EffectSlideFunction.class.getSimpleName();
    /**
     * handleUseCount stops incrementing once the count reaches this value, so the stored use count
     * saturates at 3.
     */
    private static final int USE_COUNT_MAX_TO_TOAST = 3;
    private static final String EFFECT_USE_COUNT = "effect_use_count";
    private static final int INVALID_FILTER_INDEX = -1;
    /**
     * Only these three values from the color-modes characteristic are accepted by
     * getSupportEffectList. Any other value is logged and dropped.
     */
    private static final Byte VALUE_NORMAL = 0;
    private static final Byte VALUE_BRIGHT = 1;
    private static final Byte VALUE_SOFT = 2;
    /**
     * Migration flag values: readOldVersionColor runs its legacy copy until the flag reads "1",
     * then writes "1" so the copy happens only once.
     */
    private static final String OLD_VERSION_EXIST = "1";
    private static final String OLD_VERSION_NONE = "0";
    /**
     * Used only as the initial capacity of the support lists, not as a limit.
     */
    private static final int EFFECT_ITEM_MAX = 32;
    /**
     * Marks filterUseCount as not yet loaded, so handleUseCount reads the stored count before the
     * first increment.
     */
    private static final int USE_COUNT_INIT_VALUE = -1;
    /**
     * Persisted form of "no filter". persister.read swaps it for a category begin index, and
     * readUseCount also uses it as the default count text.
     */
    private static final String FILTER_NULL_VALUE = "0";
    /**
     * The feature values the framework may set. getFilterType produces only these, and
     * getConflictParams switches on them.
     */
    private static final List<String> FILTER_TYPE_SUPPORTEDS = Arrays.asList(
            "filter_null", "filter_color_mode",
            "filter_ai_color", "filter_normal_effcet");
    /**
     * AI-movie mode names, where the position is the offset from EffectUtil.getAiBeginIndex(). For
     * example, "AI Color" at position 2 becomes effect index getAiBeginIndex()+2, and
     * setAiMovieMode subtracts the begin index to get the name back.
     */
    private static final List<String> TOTAL_SUPPORTED_VALUES = Arrays.asList(
            "None", "Background blur", "AI Color",
            "Vintage", "Suspense", "Fresh");
    /**
     * Created on the first attach and kept across detach, but re-initialised with the current mode
     * on every attach.
     */
    private EffectViewSlideGroup effectViewGroup;
    /**
     * Platform services are looked up only on the first attach. Later attaches reuse the cached
     * references.
     */
    private boolean isHasInit = false;
    /**Leica system color mode. */
    private boolean isColorModeEnable = false;
    /**
     * Set in isAvailable from the environment and characteristics. It changes which persist key
     * read uses and what no-filter means.
     */
    private boolean isAiMovieEnable = false;
    /**use count*/
    private int filterUseCount = -1;
    /**
     * Last effect value applied by set or by the scroll bar. detach nulls it, so the next set
     * always sees a change.
     */
    private String currentEffect = null;
    /**view which adopt for toggle selecting*/
    private LottieShadowView toggleView;
    /** view which adopt for sub menu view*/
    private EffectRotateOptionImageScrollBar scrollBar;
    /**
     * Chooses between the "auto"+"30" and "30"-only VIDEO_FPS limits in the conflict maps.
     */
    private boolean isVideoDynamicFpsSupport = false;
    /**
     * True between an unfold and a fold of the scroll bar, so a fold is reported only after an
     * unfold.
     */
    private boolean isScrollBarShowing = false;
    /**
     * Updated from the sticky anti-color event and passed to every icon animation; reset on
     * detach.
     */
    private boolean isAntiColorBlackBg = false;
    private boolean isDualStreamVideoSupport;

    private TipsPlatformService tipService = null;
    /**
     * Display entries for the supported effects. It may be null when nothing is supported, which
     * updateSupportOptions tolerates.
     */
    private List<EffectSupport> effectValues = new ArrayList<EffectSupport>();
    /**
     * Rebuilt from effectValues each time the scroll bar is shown.
     */
    private List<OptionData> optionDataList = new ArrayList<OptionData>(10);

    /**
     * Modes that allow plain filters when the old filter table is in use.
     */
    private static final List<String> EFFECT_FILTER_SUPPORTED_MODES_DMS = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.velsalia.VelsaLiaMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
            "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode");

    /**
     * Modes that allow plain filters when the device supports the new filter table.
     */
    private static final List<String> HW_NEW_FILTER_SUPPORTED_MODES = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.velsalia.VelsaLiaMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
            "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
            "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode");

    private FilterLottieHelper filterAnimation = new FilterLottieHelper();
    private BlackScreenService blackScreenService;
    private RecordSwitchFaceController rsfController;
    private ModeSwitchService modeSwitchService;
    /**
     * Set in isAvailable. It selects the HwEffectFilter table or EffectUtil.ALL_COLOR_EFFECTS in
     * every lookup, and the matching mode whitelist.
     */
    private boolean isNewEffectSupported;

    /**
     * Registers for face switching while recording, but only when the platform supports it. Either
     * service may be absent, and each is null-checked separately.
     */
    private void addCallbackForRecordSwitchFace() {
        if (!CameraUtil.isRecordSwitchFaceSupport()) {
            return;
        }
        if (rsfController != null) {
            rsfController.addListener(rsfListener);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
    }

    /**
     * Takes the raw filter values for the current mode and facing from HwEffectFilter and shifts
     * each by the normal begin index to get its effect index.
     */
    private void addNewFilterSupportByDevice(List<Byte> supProperty) {
        if (env == null) {
            return;
        }
        List<Byte> supportValues = HwEffectFilter.getCurrentModeSupportedFilterMap(env.getModeName(),
                env.isFrontCamera());
        for (int i = 0; i < supportValues.size(); i++) {
            // A raw 0 maps to the normal begin index, which setIconDrawable treats as filter off.
            // It is dropped when color mode or AI movie is on, and kept otherwise. For example,
            // raw values [0, 3] give only normalBegin+3 when color mode is enabled.
            if (!(isColorModeEnable || isAiMovieEnable) || supportValues.get(i) != 0) {
                byte filterValue = supportValues.get(i);
                supProperty.add(EffectUtil
                        .getFilterIndex(String.valueOf(EffectUtil.getNormalBeginIndex() + filterValue)));
            }
        }
    }

    /**
     * Same shift-and-skip rule as the new path, but the raw values come from the device's
     * color-effect characteristic.
     */
    private void addOldFilterSupportByDevice(List<Byte> supProperty) {
        List<Byte> supportValues = getSupportFilterByDevice();
        for (int i = 0; i < supportValues.size(); i++) {
            if (!(isColorModeEnable || isAiMovieEnable) || supportValues.get(i) != 0) {
                byte filterValue = supportValues.get(i);
                supProperty.add(
                        EffectUtil.getFilterIndex(String.valueOf(EffectUtil.getNormalBeginIndex() + filterValue)));
            }
        }
    }

    /**
     * Registered with FocusService only while the "AI Color" AI-movie mode is selected (see
     * setAiMovieMode). It is removed on other modes and on detach.
     */
    private FocusService.FocusStateCallback setAiMovieTouchRegions = new FocusStateCallbackImpl() {
        @Override
        public void onStart(Point point, boolean isAfTriggeredByKey) {
            // The tap point becomes a region at scale 1.0. Its rect is written, followed by the
            // two fixed trailing values, to both the capture and the preview flows.
            RectRegion region = RegionCalculator.calculateTapRegion(point, 1.0f);
            env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                    new int[]{region.getRect().left, region.getRect().top, region.getRect().right,
                            region.getRect().bottom, 1000, 0});
            env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                    new int[]{region.getRect().left, region.getRect().top, region.getRect().right,
                            region.getRect().bottom, 1000, 0});
            LogHelper.capturePreview(env, null);
        }
    };

    /**
     * Entering the black screen closes the effect view and the scroll bar. Leaving it only logs.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    Log.debug(TAG, "blackScreenStateCallback");
                    exitEffectView(env);
                }
                @Override
                public void onExit() {
                    Log.debug(TAG, "blackScreenStateCallback : exit");
                }
            };

    /**
     * Builds the scroll-bar listener. The captured context is later used to refresh the toggle's
     * content description after a value change.
     */
    private OnScrollBarChangedListener consOnScrollBarChangedListener(final Context context) {
        return new OnScrollBarChangedListener() {
            @Override
            public void onScrollBarShown(boolean isAnimationRunning) {
                Log.info(TAG, "onScrollBarShown");
                // The options are rebuilt on every show, so a support list changed by a later
                // attach is reflected. A copy-on-write copy is handed over, so the next clear of
                // optionDataList does not empty the scroll bar's list.
                updateSupportOptions();
                if (scrollBar != null) {
                    scrollBar.initOptions(new java.util.concurrent.CopyOnWriteArrayList<>(optionDataList));
                }
                Object service = env.getPlatformService().getService(UserActionService.class);
                if (service instanceof UserActionService.ActionCallback) {
                    ((UserActionService.ActionCallback)service)
                            .onAction(UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR,
                                    "effect_extension");
                }
                // Recorded before scrolling to the selected item, so the hidden callback can pair
                // its fold report with this unfold.
                isScrollBarShowing = true;
                if (scrollBar != null) {
                    scrollBar.scrollToSelected();
                }
            }

            @Override
            public void onScrollBarHidden(boolean isAnimationRunning) {
                Log.info(TAG, "onScrollBarHidden");
                // A fold is reported only if an unfold came first and the user-action service
                // exists. The flag is cleared either way.
                if (env.getPlatformService().getService(UserActionService.class) != null
                        && isScrollBarShowing) {
                    Object service = env.getPlatformService().getService(UserActionService.class);
                    if (service instanceof UserActionService.ActionCallback) {
                        ((UserActionService.ActionCallback)service)
                                .onAction(UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR,
                                        "effect_extension");
                    }
                }
                isScrollBarShowing = false;
            }

            @Override
            public void onScrollBarValueChanged(@NonNull String currentEffect, boolean isAnimationRunning) {
                scrollBarValueChanged(currentEffect, isAnimationRunning, context);
            }
        };
    }

    /**
     * The view group is hidden on the calling thread. Hiding the scroll bar and the bottom tip is
     * posted to the UI thread, and both are skipped when the context is not an Activity.
     */
    private void exitEffectView(FunctionEnvironmentInterface environment) {
        if (effectViewGroup != null) {
            Log.debug(TAG, "exitEffectView");
            effectViewGroup.onMenuFadeOut(environment);
            effectViewGroup.onHide();
        }

        Context context = environment.getContext();
        if (!(context instanceof Activity)) {
            Log.error(TAG, "exitEffectView: error");
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "Scrollbar hide.");
                if (scrollBar != null) {
                    scrollBar.hide();
                }
                if (tipService != null) {
                    tipService.hideBottomTextTip();
                }
            }
        });
    }

    /**
     * Key for AI-movie state. It is split by video versus other modes and by fold products with a
     * second display, so each combination keeps its own value.
     */
    private String getMivoViaResolutionPersistName() {
        if (isCurrentVideoMode()) {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "video_mivovia_resolution_extension_v2_fold" : "video_mivovia_resolution_extension_v2";
        } else {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "photo_mivovia_resolution_extension_v2_fold" : "photo_mivovia_resolution_extension_v2";
        }
    }

    /**
     * Key for the forever-persisted Leica color mode, split the same four ways as the other keys.
     */
    private String getColorModePersistName() {
        if (isCurrentVideoMode()) {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "video_colormode_extension_v2_fold" : "video_colormode_extension_v2";
        } else {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "photo_colormode_extension_v2_fold" : "photo_colormode_extension_v2";
        }
    }

    /**
     * Looks the current effect index up in whichever effect table is active. Its title and name
     * feed the content description and reporting.
     */
    private EffectSupport getCurrentEffect() {
        return (isNewEffectSupported ? HwEffectFilter.getAllNewColorEffects() : EffectUtil.ALL_COLOR_EFFECTS).
                get(EffectUtil.getFilterIndex(getCurrentEffectValue()));
    }

    /**
     * The scroll bar's live value wins when there is one. Otherwise, or when the scroll bar has no
     * value yet, the persisted value is used.
     */
    private String getCurrentEffectValue() {
        if (scrollBar == null) {
            return persister.read();
        }
        String currentEffect = scrollBar.getCurrentValue();
        if (currentEffect == null) {
            return persister.read();
        }
        return currentEffect;
    }

    /**
     * Effect key with a third group for the beauty modes. For example, VideoMode on a fold product
     * with a second display gives "video_effect_extension_v2_fold". A mode switch can therefore
     * change which stored value is read.
     */
    private String getEffectPersistName() {
        if (isCurrentVideoMode()) {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "video_effect_extension_v2_fold" : "video_effect_extension_v2";
        } else if (isBeautyMode()) {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "beauty_effect_extension_v2_fold" : "beauty_effect_extension_v2";
        } else {
            return ProductTypeUtil.isFoldProductWithSecondDisp() ?
                "photo_effect_extension_v2_fold" : "photo_effect_extension_v2";
        }
    }

    /**
     * get effect value.
     * @param environment environment
     * @return get effect value
     */
    private String getEffectValue(FunctionEnvironmentInterface environment) {
        // When conflicts disable this feature, "0" is returned instead of the selection, so the
        // icon shows the no-filter state without losing the stored choice.
        ConflictParamInterface conflictParams = environment.getUiService().getConflictParams(getFeatureId(), null);
        if ((conflictParams != null) && conflictParams.isDisabled()) {
            return FILTER_NULL_VALUE;
        }
        return getCurrentEffectValue();
    }

    /**
     * Restrictions applied while an AI-movie effect is active. Beauty portrait is always restored
     * and persisted. The other entries apply only in video capture.
     */
    private Map<FeatureId, ConflictParamInterface> getFilterAiColorConflict() {
        Log.debug(TAG, "getFilterAiColorConflict");
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<FeatureId, ConflictParamInterface>(30);

        conflictMap.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().restoreDefault().persist());
        if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            Log.debug(TAG, "getFilterAiColorConflict is video");
            conflictMap.put(FeatureId.VIDEO_STABILIZER, new ConflictParam().restoreDefault());
            LogHelper.putDisabledConflict(conflictMap, FeatureId.SMART_ZOOM);
            // Beauty level is restored only on the rear camera.
            if (!env.isFrontCamera()) {
                conflictMap.put(FeatureId.BEAUTY_LEVEL, new ConflictParam().restoreDefault().persist());
            }
            // This uses the same key as the restore-default stabilizer entry above, so on the
            // front camera it replaces that entry with a disabled one.
            if (env.isFrontCamera()) {
                LogHelper.putDisabledConflict(conflictMap, FeatureId.VIDEO_STABILIZER);
            }
            if (isVideoDynamicFpsSupport) {
                conflictMap.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault()
                        .setLimitedValueSet(new ValueSet().setValues(Arrays.asList(
                                "auto", "30"))));
            } else {
                conflictMap.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault()
                        .setLimitedValueSet(new ValueSet()
                        .setValues(Arrays.asList("30"))));
            }
            // The resolution restriction is added only when the helper returns one for this filter
            // type; the helper is called a second time to fetch it.
            if (VideoResolutionConflict.getFromEffectSlide(env, "filter_ai_color") != null) {
                conflictMap.put(FeatureId.VIDEO_RESOLUTION, VideoResolutionConflict
                        .getFromEffectSlide(env, "filter_ai_color"));
            }
        }
        return conflictMap;
    }

    /**
     * Color mode restores the stabilizer only in video. Beauty portrait is persisted in every mode
     * type.
     */
    private Map<FeatureId, ConflictParamInterface> getFilterColorModeConflict() {
        Log.debug(TAG, "getFilterColorModeConflict");
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<FeatureId, ConflictParamInterface>(30);

        if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            conflictMap.put(FeatureId.VIDEO_STABILIZER, new ConflictParam().restoreDefault());
        }
        conflictMap.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().persist());
        return conflictMap;
    }

    /**
     * Restrictions applied while a plain filter is active.
     */
    private Map<FeatureId, ConflictParamInterface> getFilterNormalEffectConflict() {
        Log.debug(TAG, "getFilterNormalEffectConflict");
        Map<FeatureId, ConflictParamInterface> conflictMap =
            new HashMap<FeatureId, ConflictParamInterface>(30);
        if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            // deal with video mode
            if (!"com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(env.getModeConfiguration().getName())) {
                LogHelper.putDisabledConflict(conflictMap, FeatureId.VIDEO_STABILIZER);
            }
            LogHelper.putDisabledConflict(conflictMap, FeatureId.SMART_ZOOM);
            LogHelper.putDisabledConflict(conflictMap, FeatureId.AUTO_WATERMARK);
            if (isVideoDynamicFpsSupport) {
                conflictMap.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault()
                .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("auto",
                        "30"))));
            } else {
                conflictMap.put(FeatureId.VIDEO_FPS, new ConflictParam().restoreDefault()
                        .setLimitedValueSet(new ValueSet().setValues(Arrays.asList("30"))));
            }
        }
        // Unlike the AI-color map, the resolution restriction here is checked outside video
        // capture as well.
        if (VideoResolutionConflict.getFromEffectSlide(env, "filter_normal_effcet") != null) {
            conflictMap.put(FeatureId.VIDEO_RESOLUTION,
                    VideoResolutionConflict.getFromEffectSlide(env, "filter_normal_effcet"));
        }
        return conflictMap;
    }

    /**
     * With no filter, only video capture gets entries: a restored stabilizer and a persisted
     * beauty portrait. Photo modes get an empty map.
     */
    private Map<FeatureId, ConflictParamInterface> getFilterNullConflict() {
        Log.debug(TAG, "getFilterNullConflict");
        Map<FeatureId, ConflictParamInterface> conflictMap = new HashMap<FeatureId, ConflictParamInterface>(30);

        if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            // deal with video mode
            conflictMap.put(FeatureId.VIDEO_STABILIZER, new ConflictParam().restoreDefault());
            conflictMap.put(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().persist());
        }
        return conflictMap;
    }

    /**
     * The no-filter check runs first, then an invalid index, then the index range. Anything that
     * matches no category also falls back to "filter_null".
     */
    private String getFilterType(String currentEffect) {
        if (EffectUtil.isFilterNull(currentEffect, isColorModeEnable, isAiMovieEnable)) {
            return "filter_null";
        }
        byte effectIndex = EffectUtil.getFilterIndex(currentEffect);
        if (effectIndex == INVALID_FILTER_INDEX) {
            return "filter_null";
        }
        if (EffectUtil.isLeicaColor(effectIndex)) {
            return "filter_color_mode";
        } else if (EffectUtil.isNormalColor(effectIndex)) {
            return "filter_normal_effcet";
        } else if (EffectUtil.isAiMovieEffect(effectIndex)) {
            return "filter_ai_color";
        }
        return "filter_null";
    }

    /**
     * Collects supported effect indices in the order color modes, AI-movie modes, then plain
     * filters. The displayed order comes from the effect table's iteration in
     * getSupportedShowValues, not from this list.
     */
    private List<Byte> getSupportEffectList() {
        List<Byte> supProperty = new ArrayList<Byte>(EFFECT_ITEM_MAX);
        // Read even when color mode is off, but used only when it is on. A missing array adds
        // nothing.
        byte[] colorSupportModes = env.getCharacteristics().get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_COLOR_MODES);
        if (isColorModeEnable) {
            if (colorSupportModes != null) {
                for (byte value : colorSupportModes) {
                    if (value != VALUE_NORMAL && value != VALUE_BRIGHT && value != VALUE_SOFT) {
                        LogHelper.logErrorNumber("Effect view index error: ", value, TAG);
                        continue;
                    }
                    supProperty.add(value);
                }
            }
        }

        if (isAiMovieEnable) {
            List<String> aiMovieList = EffectUtil.getSupportAiMovieModeList(env);
            for (String aiMode : aiMovieList) {
                // Names not in TOTAL_SUPPORTED_VALUES are skipped.
                int index = TOTAL_SUPPORTED_VALUES.indexOf(aiMode);
                if (index < 0) {
                    continue;
                }
                // "Vintage" is always left out. "None" is left out only when color mode is on.
                if ((isColorModeEnable && "None".equals(aiMode))
                        || "Vintage".equals(aiMode)) {
                    continue;
                }
                // For example, "Fresh" at position 5 becomes the effect index for
                // getAiBeginIndex()+5.
                supProperty.add(EffectUtil.getFilterIndex(String.valueOf(EffectUtil.getAiBeginIndex() + index)));
            }
        }

        // Plain filters are appended only when the product, algorithm architecture, camera and
        // mode all allow them.
        if (isEffectFilterSupported(env)) {
            if (isNewEffectSupported) {
                addNewFilterSupportByDevice(supProperty);
            } else {
                addOldFilterSupportByDevice(supProperty);
            }
        }

        return supProperty;
    }

    /**
     * Get color filter list supported by the device.
     */
    private List<Byte> getSupportFilterByDevice() {
        List<Byte> supportedFilterListByDevice = new ArrayList<Byte>(EFFECT_ITEM_MAX);
        byte[] filterArray = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < filterArray.length; i++) {
            filter.append(filterArray[i] + "  ");
            supportedFilterListByDevice.add(filterArray[i]);
        }
        Log.info(TAG, "supportedFilterListByDevice = " + filter);
        return supportedFilterListByDevice;
    }

    /**
     * Returns null for a null or empty input and when nothing in the table matches. Duplicate
     * input values yield one entry, because the loop walks the table's keys rather than the input.
     */
    private List<EffectSupport> getSupportedShowValues(List<Byte> supportedEffectValues) {
        if (supportedEffectValues == null || supportedEffectValues.size() == 0) {
            return null;
        }
        List<EffectSupport> effectSupports = new ArrayList<EffectSupport>(10);
        for (Map.Entry<Byte, EffectSupport> entry
            : (isNewEffectSupported ? HwEffectFilter.getAllNewColorEffects() : EffectUtil.ALL_COLOR_EFFECTS)
                .entrySet()) {
            if (supportedEffectValues.contains(entry.getKey())) {
                EffectSupport property = entry.getValue();
                effectSupports.add(
                        new EffectSupport(property.getTitle(), property.getIcon(), entry.getKey(), property.getName()));
            }
        }
        if (effectSupports.size() <= 0) {
            Log.error(TAG, "no supported color effects");
            return null;
        }
        return effectSupports;
    }

    /**
     * The effect index is read on the calling thread, and the conflict change is posted to the
     * main thread.
     */
    private void handleEffectIconDuringRecording(boolean begin) {
        Byte filterIndex = EffectUtil.getFilterIndex(getCurrentEffectValue());
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // begin false (capture finished, failed or canceled) clears the restriction.
                if (!begin) {
                    env.getUiService().setConflictParam(FeatureId.FILTER_EFFECT_TOGGLE,
                            null, FeatureId.UI_LAYOUT_PROCESSOR);
                } else if (EffectUtil.isLeicaColorNormal(filterIndex)
                        || filterIndex == EffectUtil.getNormalBeginIndex()
                        || filterIndex == EffectUtil.getAiBeginIndex()) {
                    // With the filter off (Leica normal or either begin index), the toggle is
                    // hidden while recording. With an active filter it stays visible but is given
                    // disableModifiable(0).
                    env.getUiService().setConflictParam(
                            FeatureId.FILTER_EFFECT_TOGGLE,
                            LogHelper.newHiddenConflictParam(),
                            FeatureId.UI_LAYOUT_PROCESSOR);
                } else {
                    env.getUiService().setConflictParam(
                            FeatureId.FILTER_EFFECT_TOGGLE,
                            new ConflictParam().disableModifiable(0),
                            FeatureId.UI_LAYOUT_PROCESSOR);
                }
            }
        });
    }

    /**
     * Example: a stored count of 2 is loaded, raised to 3 and written. Later calls see 3 and write
     * nothing.
     */
    private void handleUseCount() {
        if (filterUseCount == USE_COUNT_INIT_VALUE) {
            filterUseCount = readUseCount();
        }

        if (filterUseCount < USE_COUNT_MAX_TO_TOAST) {
            filterUseCount++;
            writeUseCount(filterUseCount);
        }
    }

    /**
     * effectValues becomes null when nothing is supported.
     */
    private void initEffectValues() {
        List<Byte> filterValues = getSupportEffectList();
        effectValues = getSupportedShowValues(filterValues);
    }

    /**
     * The toggle view is built once and keeps its id, asset folder and aging behaviour. The scroll
     * bar is reused unless detach or a fold product cleared it.
     */
    private void initUi(Context context) {
        if (toggleView == null) {
            toggleView = new LottieShadowView(context);
            toggleView.setId(R.id.feature_effect_bar);
            toggleView.setImageAssetsFolder("images/");
            SuitableAgingUtil.showLargeAtLongPressLottieView(context, toggleView, null, false);
            if (BalProductUtil.isAntiColorUnableForLeak()) {
                toggleView.setAntiColorEnabled(false);
            }
            // The initial icon uses getEffectValue, so a disabled feature starts with the
            // no-filter icon.
            setIconDrawable(EffectUtil.getFilterIndex(getEffectValue(env)));
            setEffectContentDesc(context);
        }
        if (scrollBar == null) {
            // On reuse, only the view group link is refreshed, on the UI thread.
            scrollBar = EffectRotateOptionImageScrollBar.getInstance(context, env, persister, true);
            scrollBar.setEffectViewGroup(effectViewGroup);
            scrollBar.updateValue(persister.read(), false);
            Log.debug(TAG, "scrollBar init");
        } else {
            Context envContext = env.getContext();
            if (envContext instanceof Activity) {
                ActivityUtil.runOnUiThread((Activity) envContext, new Runnable() {
                    @Override
                    public void run() {
                        if (scrollBar != null) {
                            scrollBar.updateEffectViewGroup();
                        }
                    }
                });
            }
        }
        // A new listener is attached on every call, so it captures the latest context.
        final OnScrollBarChangedListener listener = consOnScrollBarChangedListener(context);
        scrollBar.setOnScrollBarChangeListener(listener);
        // Posted to the view's queue, so the icon is refreshed again after the scroll bar exists
        // and can supply the live value.
        toggleView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollBar != null) {
                    setIconDrawable(EffectUtil.getFilterIndex(getEffectValue(env)));
                }
            }
        });
    }

    /**
     * Three beauty modes share the beauty key. isAvailable's own beauty check excludes
     * FrontSubPortraitBokehMode.
     */
    private boolean isBeautyMode() {
        if (env == null) {
            Log.error(TAG, "env null.");
            return false;
        }
        return "com.huawei.camera2.mode.beauty.BeautyMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(env.getModeName())
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(env.getModeName());
    }

    /**
     * A missing mode configuration counts as not video, so the photo keys are used.
     */
    private boolean isCurrentVideoMode() {
        if (env.getModeConfiguration() == null) {
            Log.error(TAG, "getModeConfiguration error.");
            return false;
        } else if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Three gates in order. First, the product must support filters, and on algorithm architecture
     * 1 only PhotoMode passes. Second, the camera must support filters. Third, the mode must be in
     * the whitelist for the active filter table.
     */
    private boolean isEffectFilterSupported(FunctionEnvironmentInterface environment) {
        if (!CustomConfigurationUtilHelper.isFilterEffectSupported()
                || (!"com.huawei.camera2.mode.photo.PhotoMode".equals(environment.getModeName())
                && Util.isAlgoArch1())) {
            Log.info(TAG, "Filter is not supported.");
            return false;
        }
        if (!EffectUtil.isCameraFilterSupported(environment.getCharacteristics())) {
            Log.error(TAG, "isEffectFilterSupported support color effect = false");
            return false;
        }
        if (isNewEffectSupported) {
            return HW_NEW_FILTER_SUPPORTED_MODES.contains(environment.getModeName());
        } else {
            return EFFECT_FILTER_SUPPORTED_MODES_DMS.contains(environment.getModeName());
        }
    }

    /**
     * When face switching ends mid-recording, the recording-time toggle restriction is applied
     * again.
     */
    private RecordSwitchFaceController.RecordSwitchFaceListener rsfListener =
            new RecordSwitchFaceController.RecordSwitchFaceListener() {
        @Override
        public void onSwitchFacingEnd() {
            handleEffectIconDuringRecording(true);
        }
    };

    /**
     * A mode switch that starts during record-switch-face keeps the recording-time restriction in
     * place.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentSubMode,
                                      @NonNull String targetMode, @Nullable String targetSubMode) {
            if (AppUtil.isRecordSwitchFaceState()) {
                handleEffectIconDuringRecording(true);
            }
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * Added only when the capture flow is a Recorder. Prepare applies the restriction, and
     * completion, failure and cancel clear it.
     */
    private Mode.CaptureFlow.CaptureProcessCallback hideToggleDuringRecording = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            handleEffectIconDuringRecording(false);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            handleEffectIconDuringRecording(false);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            handleEffectIconDuringRecording(false);
        }

        @Override
        public void onCaptureProcessPrepare() {
            handleEffectIconDuringRecording(true);
        }
    };

    /**
     * The AI-movie effect always goes to the mivovia key. The plain effect key is reset only when
     * the value is "no filter", so a normal filter chosen elsewhere survives selecting an AI
     * effect.
     */
    private void persistAiMovieEffectMode(String value, String persistValue) {
        persist("persist_on_awhile", getMivoViaResolutionPersistName(),
                true, false, persistValue);
        if (EffectUtil.isFilterNull(value, isColorModeEnable, isAiMovieEnable)) {
            persist("persist_on_awhile", getEffectPersistName(),
                    true, false, persistValue);
        }
    }

    /**
     * Leica values go to the forever color-mode key and to both time-limited keys, so read finds
     * them whichever branch it takes.
     */
    private void persistLeicaColorMode(String value) {
        persist("persist_forever", getColorModePersistName(),
                false, false, value);
        persist("persist_on_awhile", getEffectPersistName(), true, false, value);
        persist("persist_on_awhile", getMivoViaResolutionPersistName(), true, false, value);
    }

    /**
     * Plain filters are written to both time-limited keys, which replaces any AI-movie value
     * stored under the mivovia key.
     */
    private void persistNormalColorMode(String value) {
        persist("persist_on_awhile", getEffectPersistName(), true, false, value);
        persist("persist_on_awhile", getMivoViaResolutionPersistName(), true, false, value);
    }

    /**
     * persist turns any no-filter value into "0" and ignores invalid indices. Each category is
     * then routed to its persist helper.
     */
    private EffectRotateOptionImageScrollBar.Persister persister = new EffectRotateOptionImageScrollBar.Persister() {
        @Override
        public void persist(String value) {
            String persistValue;
            if (EffectUtil.isFilterNull(value, isColorModeEnable, isAiMovieEnable)) {
                persistValue = FILTER_NULL_VALUE;
            } else {
                persistValue = value;
            }
            byte filterIndex = EffectUtil.getFilterIndex(value);
            // The invalid-index check uses the raw value, not the normalized one.
            if (filterIndex == INVALID_FILTER_INDEX) {
                return;
            }
            if (EffectUtil.isLeicaColor(filterIndex)) {
                Log.debug(TAG, "Unit_value, Effect write1={}", persistValue);
                persistLeicaColorMode(persistValue);
            } else if (EffectUtil.isNormalColor(filterIndex)) {
                Log.debug(TAG, "Unit_value, Effect write2={}", persistValue);
                persistNormalColorMode(persistValue);
            } else if (EffectUtil.isAiMovieEffect(filterIndex)) {
                Log.debug(TAG, "Unit_value, Effect write3={}", persistValue);
                // The raw value is passed as well, so the helper can decide whether the no-filter
                // case also resets the effect key.
                persistAiMovieEffectMode(value, persistValue);
            } else {
                LogHelper.logErrorText("Effect index error:", persistValue, TAG);
            }
        }

        @Override
        public String read() {
            // Migration runs before every read, but its flag makes it a one-time copy.
            readOldVersionColor();
            String currentEffect = null;
            // AI movie state is kept under the mivovia key, filter effects under the effect key,
            // and Leica color mode alone under the forever color-mode key. The persist methods
            // write the matching keys.
            if (isAiMovieEnable) {
                currentEffect = EffectSlideFunction.this.read("persist_on_awhile",
                        getMivoViaResolutionPersistName(), true, false, FILTER_NULL_VALUE);
            } else {
                if (isEffectFilterSupported(env)) {
                    currentEffect = EffectSlideFunction.this.read("persist_on_awhile",
                            getEffectPersistName(), true, false, FILTER_NULL_VALUE);
                } else {
                    currentEffect = EffectSlideFunction.this.read("persist_forever",
                            getColorModePersistName(), false, false, FILTER_NULL_VALUE);
                }
            }
            // A stored "0" becomes a concrete index: the color-mode key's value when color mode is
            // on, otherwise the AI or normal begin index. For example, with AI movie on, color
            // mode off and nothing stored, read returns String.valueOf(getAiBeginIndex()).
            if (FILTER_NULL_VALUE.equals(currentEffect)) {
                if (isColorModeEnable) {
                    currentEffect = EffectSlideFunction.this.read("persist_forever",
                            getColorModePersistName(), false, false, FILTER_NULL_VALUE);
                } else if (isAiMovieEnable) {
                    currentEffect = String.valueOf(EffectUtil.getAiBeginIndex());
                } else {
                    currentEffect = String.valueOf(EffectUtil.getNormalBeginIndex());
                }
            }
            return currentEffect;
        }
    };

    /**
     * Copies a Leica value from the legacy "colormode_extension" key into the new keys. The flag
     * is set even when nothing was copied, so the legacy key is checked only once.
     */
    private void readOldVersionColor() {
        // means in this mode ,read and use the old data
        String oldVersion = read("persist_forever",
                "effect_low_version_flag",
                false, false, OLD_VERSION_NONE);
        Log.debug(TAG, "Unit_value, LeicaColor oldVersion={}", oldVersion);
        if (!OLD_VERSION_EXIST.equals(oldVersion)) {
            String oldLeicaColorValue = read("persist_forever",
                    "colormode_extension", false, false, OLD_VERSION_NONE);
            // A legacy value that makes the index parse throw is logged and skipped.
            try {
                if (EffectUtil.isLeicaColor(EffectUtil.getFilterIndex(oldLeicaColorValue))) {
                    persistLeicaColorMode(oldLeicaColorValue);
                }
            } catch (NumberFormatException e) {
                LogHelper.logErrorText("Unit_value, LeicaColor error: ", oldLeicaColorValue, TAG);
            }
            persist("persist_forever",
                    "effect_low_version_flag",
                    false, false, OLD_VERSION_EXIST);
        }
    }

    /**
     * Missing count defaults to "0". Unparsable text yields 0 as well.
     */
    private int readUseCount() {
        int count = 0;
        try {
            count = Integer.parseInt(read("persist_forever",
                    EFFECT_USE_COUNT, false, false, FILTER_NULL_VALUE));
        } catch (NumberFormatException e) {
            Log.error(TAG, "Read use count error: " + e.getMessage());
        }
        return count;
    }

    /**
     * While the record-switch-face state is active, the listeners stay registered so a switch
     * still in progress keeps its restriction.
     */
    private void removeCallbackForRecordSwitchFace() {
        if (AppUtil.isRecordSwitchFaceState()) {
            return;
        }
        if (rsfController != null) {
            rsfController.removeListener(rsfListener);
        }
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
    }

    /**
     * For a new value, repeating preview requests are blocked under one tag until all parameters
     * are set. The currentEffect parameter shadows the field.
     */
    private void scrollBarValueChanged(@NonNull String currentEffect, boolean isAnimationRunning, Context context) {
        LogHelper.logDebugText("onValueChanged : ", currentEffect, TAG);
        // A repeated value only refreshes the view group and icon; feature value, conflicts and
        // dual-stream state stay unchanged.
        if (!currentEffect.equals(this.currentEffect)) {
            env.getMode().getPreviewFlow().blockSetRepeatingRequest("DUAL_ZOOM_EFFECT_FROM_USER");
            setViewGroupEffectValue(currentEffect);
            setIconDrawable(EffectUtil.getFilterIndex(currentEffect));
            final VideoResolutionConflictToastHelper helper = new VideoResolutionConflictToastHelper(env);
            // The resolution-conflict helper brackets the feature-value change, so it sees the
            // state both before and after.
            helper.preUpdateConflict();
            // The old value is kept for the dual-stream transition check below.
            String oldEffect = this.currentEffect;
            this.currentEffect = currentEffect;
            env.getUiService().setFeatureValue(FeatureId.FILTER_EFFECT_TOGGLE, getFilterType(currentEffect));
            updateVideoDualStreamSceneMode(oldEffect, this.currentEffect);
            helper.postUpdateConflict(getFeatureId());
            env.getMode().getPreviewFlow().unblockSetRepeatingRequest("DUAL_ZOOM_EFFECT_FROM_USER");
            LogHelper.capturePreview(env, null);
        } else {
            setViewGroupEffectValue(currentEffect);
            setIconDrawable(EffectUtil.getFilterIndex(currentEffect));
        }
        // Reporting and scrolling to the item happen only when isAnimationRunning is true.
        if (isAnimationRunning) {
            ReporterWrap.atFunctionSettingChanged(env, FeatureId.FILTER_EFFECT_TOGGLE, getCurrentEffect().getName());
        }
        // The use count rises on every callback, including repeats of the same value.
        handleUseCount();
        setEffectContentDesc(context);
        if (scrollBar != null && isAnimationRunning) {
            scrollBar.ensureCurrentItemVisible();
        }
    }

    /**
     * Derives the AI-movie mode from the offset above getAiBeginIndex(). For example, begin+2
     * gives "AI Color" and registers the touch-region callback. Indices below the begin index
     * return early.
     */
    private void setAiMovieMode(String value) {
        int modeValue = EffectUtil.getFilterIndex(value) - EffectUtil.getAiBeginIndex();
        LogHelper.logDebugNumber("set ai movie mode, mode index=", modeValue, TAG);
        if (modeValue < 0) {
            return;
        }
        final String aiMovieValue = TOTAL_SUPPORTED_VALUES.get(modeValue);
        Log.info(TAG, "set ai movie mode : " + aiMovieValue);
        if ("AI Color".equals(aiMovieValue)) {
            env.getPlatformService().getService(FocusService.class).addStateCallback(setAiMovieTouchRegions);
        } else {
            env.getPlatformService().getService(FocusService.class).removeStateCallback(setAiMovieTouchRegions);
        }

        Object service = env.getPlatformService().getService(UserActionService.class);
        if (service instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) service)
                    .onAction(UserActionService.UserAction.ACTION_AI_VIDEO_MODE_VALUE, aiMovieValue);
        }
        // The view group is given the offset, while the mivovia_resolution_extension key stores
        // the mode name.
        effectViewGroup.setAiMovieModeColor(modeValue);
        persist("persist_on_awhile", "mivovia_resolution_extension", false, true, aiMovieValue);
    }

    /**
     * Does nothing until the toggle view exists or when no context is given.
     */
    private void setEffectContentDesc(Context context) {
        if (toggleView == null) {
            return;
        }
        if (context == null) {
            return;
        }
        String contentDesc = context.getString(R.string.camera_coloreffect_desc);
        String colorEffectName = context.getString(getCurrentEffect().getTitle());
        // The "original" entry is described with the AI cinema "none" string instead. The format
        // uses the English locale.
        if (context.getString(R.string.pref_camera_coloreffect_entry_original).equals(colorEffectName)) {
            colorEffectName = context.getString(R.string.ai_cinema_effect_none);
        }
        toggleView.setContentDescription(String.format(Locale.ENGLISH, contentDesc, colorEffectName));
    }

    /**
     * The color-effect level is 16 only for plain filters. Otherwise null is sent to both flows.
     */
    private void setEffectLevel() {
        if (env == null) {
            return;
        }
        Integer level = null;
        if ("filter_normal_effcet".equals(getFilterType(currentEffect))) {
            level = 16;
        }
        env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
        env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL, level);
        LogHelper.capturePreview(env, null);
    }

    /**
     * Runs on the UI thread and does nothing when there is no Activity or toggle view yet.
     */
    private void setIconDrawable(final byte filterIndex) {
        Context context = env.getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (toggleView == null) {
                    return;
                }
                // Leica icons are used only when color mode is on. A Leica index outside the three
                // known values just logs.
                if (isColorModeEnable && EffectUtil.isLeicaColor(filterIndex)) {
                    if (EffectUtil.isLeicaColorNormal(filterIndex)) {
                        filterAnimation.setAnimation(toggleView, FilterLottieHelper.FilterType.LEICA_STANDARD,
                                isAntiColorBlackBg);
                    } else if (EffectUtil.isLeicaColorBright(filterIndex)) {
                        filterAnimation.setAnimation(toggleView, FilterLottieHelper.FilterType.LEICA_VIVID,
                                isAntiColorBlackBg);
                    } else if (EffectUtil.isLeicaColorSoft(filterIndex)) {
                        filterAnimation.setAnimation(toggleView, FilterLottieHelper.FilterType.LEICA_SMOOTH,
                                isAntiColorBlackBg);
                    } else {
                        Log.error(TAG, "isLeicaColor index error");
                    }
                } else {
                    // Both begin indices mean no filter and show the off animation. Every other
                    // index shows the on animation.
                    if (filterIndex == EffectUtil.getNormalBeginIndex()
                            || filterIndex == EffectUtil.getAiBeginIndex()) {
                        filterAnimation.setAnimation(toggleView, FilterLottieHelper.FilterType.FILTER_OFF,
                                isAntiColorBlackBg);
                    } else {
                        filterAnimation.setAnimation(toggleView, FilterLottieHelper.FilterType.FILTER_ON,
                                isAntiColorBlackBg);
                    }
                }
            }
        });
    }

    /**
     * Called once the startup ui has been rendered: applies the current conflict state to the
     * toggle view.
     */
    public void onStartupUiUpdated() {
        setToggleViewAlpha();
    }

    /**
     * The conflict params are read on the calling thread, and the view is updated on the UI
     * thread.
     */
    private void setToggleViewAlpha() {
        Context context = env.getContext();
        if (!(context instanceof Activity)) {
            Log.error(TAG, "set: error");
            return;
        }
        final ConflictParamInterface conflictParams
                = env.getUiService().getConflictParams(getFeatureId(), null);
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            if (toggleView == null || conflictParams == null) {
                return;
            }
            // The toggle is hidden only when it is both marked invisible and in
            // record-switch-face. The hidden branch leaves the enabled state unchanged.
            boolean isHidden = (!conflictParams.isVisible() && AppUtil.isRecordSwitchFaceState());
            if (isHidden) {
                Log.debug(TAG, "hide effect toggle when recording");
                toggleView.setImageAlpha(0);
            } else {
                toggleView.setImageAlpha(255);
                // Otherwise the toggle is fully visible and enabled only when it is neither
                // disabled nor unmodifiable.
                toggleView.setEnabled(!conflictParams.isDisabled() && conflictParams.isModifiable());
            }
        });
    }

    /**
     * Set current effect value to effectViewGroup;
     * @param value current effect
     */
    private void setViewGroupEffectValue(String value) {
        // The view group's previous effect decides whether a restart tag is needed.
        Byte oldEffect = effectViewGroup.getOldEffect();
        Byte newEffect = EffectUtil.getFilterIndex(value);
        Log.debug(TAG, "Old effect: " + oldEffect + ", new effect: " + newEffect);
        boolean isAiColorToNormal = EffectUtil.isAiMovieEffect(oldEffect)
                && EffectUtil.isNormalColor(newEffect);
        boolean isLeicaColorToNormal = EffectUtil.isLeicaColorNormal(oldEffect)
                && EffectUtil.isNormalColor(newEffect);
        // On algorithm architecture 2, moving from an AI-movie effect or Leica normal to a plain
        // filter sets the restart tag on the preview flow.
        if (Util.isAlgoArch2() && (isAiColorToNormal || isLeicaColorToNormal)) {
            CameraMtkUtil.setMtkRestartTag(env.getMode().getPreviewFlow(), env.getModeName());
        }
        effectViewGroup.setSelect(newEffect);
        // Only AI-movie indices update the AI mode, the focus callback and the
        // mivovia_resolution_extension key.
        if (EffectUtil.isAiMovieEffect(newEffect)) {
            setAiMovieMode(value);
        }
        effectViewGroup.setPreviewOldColorEffect();
    }

    private void showEffectsView() {
        effectViewGroup.onShow();
    }

    private void updateSupportOptions() {
        optionDataList.clear();
        // A copy is iterated so effectValues can be reassigned during the loop. An empty or null
        // effectValues gives an empty list.
        List<EffectSupport> tmpEffectValues = effectValues == null
                ? new ArrayList<EffectSupport>() : new ArrayList<EffectSupport>(effectValues);
        for (EffectSupport effectInfo : tmpEffectValues) {
            // The option value is the byte index as a decimal string, the same format the
            // persister and getFilterIndex use.
            optionDataList.add(new OptionData(env.getContext().getDrawable(effectInfo.getIcon()),
                    env.getContext().getString(effectInfo.getTitle()),
                            Byte.toString(effectInfo.getValue()), null));
        }
    }

    /**
     * Does nothing without dual-stream support. Outside VideoMode the portrait blur status is
     * always stored as off.
     */
    private void updateVideoDualStreamSceneMode(String oldEffect, String newEffect) {
        if (!isDualStreamVideoSupport) {
            return;
        }
        if (!"com.huawei.camera2.mode.video.VideoMode".equals(env.getModeConfiguration().getName())) {
            PreferencesUtil.persistPortraitBlurStatus(CameraUtil.isFrontCamera(env.getCharacteristics()),
                    env.getContext(), "off");
            Log.debug(TAG, "not normal video, set PortraitBlurStatus off");
            return;
        }

        // Entering the portrait index sets the dual-stream scene-mode tag on both flows, then
        // notifies and stores "on". Leaving it restores the mode name and stores "off". Moving
        // between two other effects changes nothing.
        if (EffectUtil.getFilterIndex(newEffect) == EffectUtil.getAiMoviePortraitFictitiousEffectIndex()
                && EffectUtil.getFilterIndex(oldEffect) != EffectUtil.getAiMoviePortraitFictitiousEffectIndex()) {
            env.getMode().getPreviewFlow()
                    .setParameter(CaptureRequestEx.HAUWEI_CAMERA_SCENE_MODE,
                            CameraSceneModeUtil.getDualStreamPortraitBlurTag());
            env.getMode().getCaptureFlow()
                    .setParameter(CaptureRequestEx.HAUWEI_CAMERA_SCENE_MODE,
                            CameraSceneModeUtil.getDualStreamPortraitBlurTag());
            notifyConfigurationChanged(false, true,
                    "portrait_blur_scene_mode", "on");
            PreferencesUtil.persistPortraitBlurStatus(CameraUtil.isFrontCamera(env.getCharacteristics()),
                    env.getContext(), "on");

        } else if (EffectUtil.getFilterIndex(oldEffect) == EffectUtil.getAiMoviePortraitFictitiousEffectIndex()
                && EffectUtil.getFilterIndex(newEffect) != EffectUtil.getAiMoviePortraitFictitiousEffectIndex()) {
            CameraSceneModeUtil.writeModeName(env.getMode(), env.getMode().getModeName());
            notifyConfigurationChanged(false, true,
                    "portrait_blur_scene_mode", "off");
            PreferencesUtil.persistPortraitBlurStatus(CameraUtil.isFrontCamera(env.getCharacteristics()),
                    env.getContext(), "off");
        } else {
            Log.pass();
        }
    }

    private void writeUseCount(int count) {
        persist("persist_forever",
                EFFECT_USE_COUNT, false,
                false, String.valueOf(count));
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Registering on the bus delivers the sticky anti-color and service-available events
        // straight away; detach unregisters.
        environment.getBus().register(this);
        if (!isHasInit) {
            PlatformService service = environment.getPlatformService();
            tipService = service.getService(TipsPlatformService.class);
            blackScreenService = service.getService(BlackScreenService.class);
            rsfController = service.getService(RecordSwitchFaceController.class);
            modeSwitchService = service.getService(ModeSwitchService.class);
            isHasInit = true;
            HwEffectFilter.initCustomProductFilterConfig();
        }
        // Added on every attach and removed on every detach.
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        addCallbackForRecordSwitchFace();
        // Only a Recorder capture flow gets the recording-time toggle callbacks.
        if (environment.getMode().getCaptureFlow() instanceof Recorder) {
            environment.getMode().getCaptureFlow().addCaptureProcessCallback(hideToggleDuringRecording);
        }
        if (effectViewGroup == null) {
            effectViewGroup = new EffectViewSlideGroup();
        }
        // Re-initialised for the new mode and characteristics even when the group is reused.
        effectViewGroup.init(environment.getMode(), environment.getCharacteristics());
        // Depends on the flags set in isAvailable, so a mode change refreshes the supported list.
        initEffectValues();
        // On fold products the scroll bar reference is dropped without release, so initUi gets a
        // new instance.
        if (ProductTypeUtil.isFoldDispProduct()) {
            scrollBar = null;
        }
        // Reloaded on every attach, so the counter is already loaded by the first scroll.
        filterUseCount = readUseCount();
        AppUtil.runOnUiThread(() -> setEffectContentDesc(environment.getContext()));
        isDualStreamVideoSupport = CameraUtilHelper.isDualStreamVideoSupport(environment.getCharacteristics());
    }

    @Override
    public void detach(boolean isAppResume) {
        // The view is hidden before the scroll bar is released and nulled. The hide itself is
        // posted and null-checks scrollBar when it runs.
        isAntiColorBlackBg = false;
        exitEffectView(env);
        if (scrollBar != null) {
            scrollBar.release();
        }
        scrollBar = null;
        // The black screen service may be absent, in which case no callback was added on attach.
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenStateCallback);
        }
        FocusService focusService = env.getPlatformService().getService(FocusService.class);
        if (focusService != null) {
            focusService.removeStateCallback(setAiMovieTouchRegions);
        }
        // Record-switch-face callbacks survive detach while that state is active.
        removeCallbackForRecordSwitchFace();
        env.getBus().unregister(this);
        // Cleared so the next set treats its value as a change and reapplies everything.
        currentEffect = null;
        filterAnimation.reset();
        super.detach(isAppResume);
    }

    /**
     * Maps the persisted effect to a filter type, with overrides. AI color under
     * "SpecialInfoDisableAiColor", a disabled param or a null value gives "filter_null".
     */
    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        String specialInfo = conflictParam.specialInfo();
        String curEffect = persister.read();
        String filterType = getFilterType(curEffect);

        if ("filter_ai_color".equals(filterType)
                && "SpecialInfoDisableAiColor".equals(specialInfo)) {
            Log.debug(TAG, "Ai color is disabled with special info, return null.");
            return "filter_null";
        }
        if (conflictParam.isDisabled()) {
            Log.debug(TAG, "Disabled, return null.");
            return "filter_null";
        }
        if (curEffect == null) {
            Log.debug(TAG, "Persist value is null.");
            return "filter_null";
        }
        // Restoring the default keeps only a color mode. For example, a stored plain filter
        // reports "filter_null", while a stored Leica value stays "filter_color_mode".
        if (conflictParam.isRestoreDefault()) {
            if (!"filter_color_mode".equals(filterType)) {
                filterType = "filter_null";
            }
        }
        return filterType;
    }

    @Nullable
    @Override
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        Log.debug(TAG, "getConflictParams={}", value);
        // An empty or unknown value gets the no-filter restrictions.
        if (StringUtil.isEmptyString(value)) {
            return getFilterNullConflict();
        }
        switch (value) {
            case "filter_null":
                return getFilterNullConflict();
            case "filter_color_mode":
                return getFilterColorModeConflict();
            case "filter_normal_effcet":
                return getFilterNormalEffectConflict();
            case "filter_ai_color":
                return getFilterAiColorConflict();
            default:
                return getFilterNullConflict();
        }
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.FILTER_EFFECT_TOGGLE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(FILTER_TYPE_SUPPORTEDS);
    }

    /**
     * initUi must come first, because the scroll bar is used right after it.
     */
    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        Log.debug(TAG, "getUiElements");
        initUi(context);
        showEffectsView();
        scrollBar.setId(R.id.feature_effect_slide_bar);
        String currentEffect = getCurrentEffectValue();
        String filterType = getFilterType(currentEffect);
        if (toggleView != null) {
            // Anti-color is turned off whenever a filter is active or the product disallows it,
            // and on otherwise.
            if (BalProductUtil.isAntiColorUnableForLeak() || !"filter_null".equals(filterType)) {
                toggleView.setAntiColorEnabled(false);
            } else {
                toggleView.setAntiColorEnabled(true);
            }
        }
        return new CustomUiElement()
                .setView(toggleView)
                .setChildView(scrollBar)
                .setValue(filterType);
    }

    /**
     * Sets the capability flags that later calls rely on. Non-main entry returns false before any
     * flag is updated.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        Log.debug(TAG, "isAvailable");
        if (environment == null) {
            return false;
        }
        if (!environment.isEntryMain()) {
            return false;
        }
        isNewEffectSupported = HwEffectFilter.isNewCameraFilterSupported(environment.getCharacteristics());
        // The beauty check here lists two modes. In them Leica color mode is never enabled.
        boolean isBeautyMode = "com.huawei.camera2.mode.beauty.BeautyMode".equals(environment.getModeName())
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(environment.getModeName());
        isColorModeEnable = EffectUtil.isCameraDmFilterSupported(environment.getCharacteristics())
                && CustomConfigurationUtil.isDmSupported() && !isBeautyMode;
        Log.debug(TAG, "isAvailable = true;DmColor support={}", isColorModeEnable);

        isAiMovieEnable = EffectUtil.isAiMovieSupported(environment, environment.getCharacteristics());
        Log.debug(TAG, "isAiMovieEnable={}", isAiMovieEnable);

        isVideoDynamicFpsSupport = CameraUtil.isVideoDynamicFpsSupported(environment.getCharacteristics());
        Log.debug(TAG, "isVideoDynamicFpsSupport={}", isVideoDynamicFpsSupport);

        // Available if any of the three effect sources is supported.
        return isColorModeEnable || isAiMovieEnable || isEffectFilterSupported(environment);
    }

    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Sticky, so the icon gets the current background as soon as the function registers.
        isAntiColorBlackBg = event.isAntiBackground();
        setIconDrawable(EffectUtil.getFilterIndex(getEffectValue(env)));
    }

    @Subscribe(sticky = true)
    public void onCameraServiceAvailable(@NonNull CameraEvent.CameraServiceAvailable event) {
        if (effectViewGroup == null) {
            return;
        }
        effectViewGroup.onCameraServiceAvailable(event);
    }

    /**
     * prior is a filter type from the framework. "filter_null" selects EffectUtil's no-filter
     * value, and any other type reloads the persisted effect.
     */
    @Override
    public boolean set(@NonNull String prior, boolean isSettingUI, boolean persist, boolean isFromConflict) {
        setToggleViewAlpha();
        String oldEffect = currentEffect;
        if ("filter_null".equals(prior)) {
            currentEffect = String.valueOf(EffectUtil.getFilterNull(isColorModeEnable, isAiMovieEnable));
        } else {
            currentEffect = persister.read();
        }
        if (!Objects.equals(oldEffect, currentEffect)) {
            env.getMode().getPreviewFlow().blockSetRepeatingRequest("DUAL_ZOOM_EFFECT_FROM_SET");
            updateVideoDualStreamSceneMode(oldEffect, this.currentEffect);
            // When there is a scroll bar it takes the value. Without one, the value is persisted
            // directly only for settings-UI calls.
            if (scrollBar != null) {
                scrollBar.updateValue(currentEffect, isSettingUI);
            } else if (isSettingUI) {
                persister.persist(currentEffect);
            } else {
                Log.pass();
            }
            // The view group is updated on both paths.
            setViewGroupEffectValue(currentEffect);
            env.getMode().getPreviewFlow().unblockSetRepeatingRequest("DUAL_ZOOM_EFFECT_FROM_SET");
        } else {
            setViewGroupEffectValue(currentEffect);
        }
        LogHelper.capturePreview(env, null);
        // The icon and effect level are applied on every call, changed or not, and set always
        // reports success.
        setIconDrawable(EffectUtil.getFilterIndex(currentEffect));
        setEffectLevel();
        return true;
    }
}
