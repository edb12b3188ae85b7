/*
 * Renders a combined frame-rate and resolution view (VideoFpsResShowTextView) whose two halves
 * each cycle to the next available value when tapped. render builds the view and registers a
 * listener with FpsSizeShowService so later fps and size announcements update the text.
 * setValueAndListener uses the current mode name to pick slow-motion or normal feature ids, takes
 * the fps and resolution child RenderParams, collects enabled fps values, binds the current values
 * into the view and wires the click handling. Package-private fields hold the shared state that
 * ResolutionClickListener and the static helpers read and write, and getNextIndex/getNextValue
 * give wrap-around stepping through the option lists.
 */
package com.huawei.camera2.uiservice.renderer;

import app.mode22.UiFunctionUtil;

import logging.DebugLogger;

import app.resolution.ResolutionDescriptionHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FpsSizeShowService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.VideoFpsResShowTextView;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FpsSizeRenderer implements RendererInterface {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Selectable fps values for the fps half. They are cleared and rebuilt on every
     * setValueAndListener call, so they never pile up across calls.
     */
    ArrayList<String> fpsValues = new ArrayList<>(10);
    FunctionalTextView fpsTextView;
    VideoFpsResShowTextView fpsSizeShowView;
    private FpsSizeShowService fpsSizeShowService;
    String currentFpsValue;
    String currentSizeTitle;
    String currentSizeValue;
    private String currentMode;
    /**
     * Keeps the view in step with fps and size announcements from FpsSizeShowService; updates to
     * the value sets are ignored here.
     */
    private FpsSizeShowService.OnFpsShownListener fpsShownListener = new FpsSizeShowService.OnFpsShownListener() {
        @Override
        public final void updateSizeValueSet(List<String> list) {
        }

        @Override
        public final void updateFpsValueSet(List<String> list) {
        }

        @Override
        public final void onShownFps(boolean shown, String fps) {
            // A null fps falls back to the stored VIDEO_FPS feature value.
            if (fps == null) {
                fps = FpsSizeRenderer.this.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null, false);
            }
            if (FpsSizeRenderer.this.fpsSizeShowView == null) {
                Log.error(FpsSizeRenderer.TAG, "the fpsSizeShowView is null");
                return;
            }
            VideoFpsResShowTextView fpsSizeShowView = FpsSizeRenderer.this.fpsSizeShowView;
            FpsSizeRenderer.setFpsText(fpsSizeShowView, fps);
        }

        @Override
        public final void onShownVideoSize(boolean shown, String videoSize) {
            String sizeText;
            String storedSize = videoSize == null ? FpsSizeRenderer.this.uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null, false) : null;
            if (storedSize != null && storedSize.contains("x")) {
                // A null value uses the height from the stored resolution.
                sizeText = storedSize.split("x")[1];
            } else {
                // Any other value without "x" shows "1080".
                sizeText = "1080";
            }
            // A non-null videoSize containing "x" overrides the stored lookup, and a "_recommend"
            // suffix is removed: "1280x720_recommend" shows "720".
            if (videoSize != null && videoSize.contains("x")) {
                sizeText = videoSize.split("x")[1];
                if (sizeText.contains("_recommend")) {
                    sizeText = sizeText.split("_recommend")[0];
                }
            }
            if (FpsSizeRenderer.this.fpsSizeShowView == null) {
                Log.error(FpsSizeRenderer.TAG, "the fpsSizeShowView is null");
                return;
            }
            VideoFpsResShowTextView fpsSizeShowView = FpsSizeRenderer.this.fpsSizeShowView;
            fpsSizeShowView.setSizeTextView(sizeText);
        }
    };
    private ResolutionDescriptionHelper mValueProvider;
    RenderParams fpsParams;
    boolean slowMotionMode;
    RenderParams videoResolutionParams;
    /**
     * Parallel to titles: loadVideoOptions adds to both together, so index i in each describes the
     * same resolution.
     */
    ArrayList<String> selectedValues = new ArrayList<>(10);
    static final String TAG = "f0";
    String slowMotionFpsValue;
    FunctionalTextView sizeTextView;
    ArrayList<String> titles = new ArrayList<>(10);
    final Context context;
    UiServiceImpl uiService;
    TipsPlatformService tipsPlatformService;
    UserActionService userActionService;

    /**
     * If either service argument is null, the constructor logs and returns early, leaving
     * uiService, the platform services and the resolution helper unset.
     */
    FpsSizeRenderer(@NonNull Context context2, @NonNull PlatformService platformService, UiServiceImpl uiServiceImpl, ResolutionDescriptionHelper resolutionDescriptionHelper) {
        this.context = context2;
        if (uiServiceImpl == null) {
            Log.error(TAG, "uiService is null.");
            return;
        }
        if (platformService == null) {
            Log.error(TAG, "platformService is null.");
            return;
        }
        this.uiService = uiServiceImpl;
        this.fpsSizeShowService = platformService.getService(FpsSizeShowService.class);
        this.userActionService = platformService.getService(UserActionService.class);
        this.tipsPlatformService = platformService.getService(TipsPlatformService.class);
        this.mValueProvider = resolutionDescriptionHelper;
    }

    /**
     * Logs only whether each input was null, reported as "empty", never the values themselves.
     */
    private static void logCycleClickError(String currentValue, ArrayList<String> arrayList) {
        Log.error(TAG, "getCycleClickIndex,currentValue is " + (currentValue == null ? "empty" : "not empty") + ",currentValueSet is " + (arrayList != null ? "not empty" : "empty"));
    }

    public static void setFpsText(VideoFpsResShowTextView videoFpsResShowTextView, String fps) {
        if (videoFpsResShowTextView != null) {
            videoFpsResShowTextView.setFpsTextView(fps);
        }
    }

    /**
     * Reads the current fps, slow-motion fps and resolution into fields and shows them. Defaults:
     * a size without "x" becomes "1920x1080", a null fps becomes "30", and in slow motion a null
     * slow fps becomes "120". setupUI is passed straight to getFeatureValue.
     */
    private void bindFpsSizeView(RendererItemInfo rendererItemInfo, boolean setupUI) {
        this.fpsSizeShowView = (VideoFpsResShowTextView) rendererItemInfo.getPrimaryView();
        currentFpsValue = this.uiService.getFeatureValue(FeatureId.VIDEO_FPS, null, setupUI);
        this.slowMotionFpsValue = this.uiService.getFeatureValue(FeatureId.SLOW_MOTION_SETTING_FPS, null, setupUI);
        if (this.slowMotionMode) {
            currentSizeValue = this.uiService.getFeatureValue(FeatureId.SLOW_MOTION_RESOLUTION, null, setupUI);
        } else {
            currentSizeValue = this.uiService.getFeatureValue(FeatureId.VIDEO_RESOLUTION, null, setupUI);
        }
        String value = currentSizeValue;
        if (value == null || !value.contains("x")) {
            currentSizeValue = "1920x1080";
        } else {
            currentSizeValue = value;
        }
        if (currentFpsValue == null) {
            currentFpsValue = "30";
        }
        if (this.slowMotionFpsValue == null && this.slowMotionMode) {
            this.slowMotionFpsValue = "120";
        }
        DebugLogger.appendAndLog(new StringBuilder("currentSizeValue is ").append(currentSizeValue).append(" | currentFpsValue is ").append(currentFpsValue).append("mCurrentSlowMotionFpsValue is "), this.slowMotionFpsValue, TAG);
        this.fpsTextView = this.fpsSizeShowView.getFpsTextView();
        this.sizeTextView = this.fpsSizeShowView.getSizeTextView();
        // In slow motion the fps half shows the slow-motion fps rather than the normal video fps.
        setFpsText(this.fpsSizeShowView, this.slowMotionMode ? this.slowMotionFpsValue : currentFpsValue);
        // Only the height part is shown: "1920x1080_recommend" becomes "1080".
        String[] split = currentSizeValue.split("x");
        String strResolution = split[1];
        if (strResolution.contains("_recommend")) {
            strResolution = strResolution.replace("_recommend", "");
        }
        this.fpsSizeShowView.setSizeTextView(strResolution);
    }

    /**
     * Needs sizeTextView, which is set only by bindFpsSizeView.
     */
    public static void setupAccessibility(FpsSizeRenderer fpsSizeRenderer) {
        fpsSizeRenderer.sizeTextView.setAccessibilityDelegate(new SizeAccessibilityDelegate(fpsSizeRenderer));
    }

    /**
     * Appends the enabled resolution options of an UnfixedUiElementsInterface element to
     * selectedValues and titles, skipping keys already present, and strips square brackets from
     * titles ("[4K]" becomes "4K"). An entry whose "value" is not a String gets a null key, and
     * one without a Boolean "enabled" counts as disabled. Other element types add nothing, but the
     * main-thread task is still posted.
     */
    public static void loadVideoOptions(FpsSizeRenderer fpsSizeRenderer) {
        UiElementInterface uiElement = fpsSizeRenderer.videoResolutionParams.getUiElement();
        String value = fpsSizeRenderer.videoResolutionParams.getValue();
        if (uiElement instanceof UnfixedUiElementsInterface) {
            ArrayList<Map<String, Object>> resolutionItems = fpsSizeRenderer.mValueProvider.getResolutionItems(((UnfixedUiElementsInterface) uiElement).getValues(), value, FeatureId.VIDEO_RESOLUTION);
            for (Map<String, Object> resolutionMap : resolutionItems) {
                String fallbackTitle = null;
                String _key = resolutionMap.get("value") instanceof String ? (String) resolutionMap.get("value") : null;
                boolean _enable = resolutionMap.get("enabled") instanceof Boolean ? ((Boolean) resolutionMap.get("enabled")).booleanValue() : false;
                String _title = resolutionMap.get("title") instanceof String ? ((String) resolutionMap.get("title")).replace("[", "").replace("]", "") : fallbackTitle;
                if (_enable && !fpsSizeRenderer.selectedValues.contains(_key)) {
                    fpsSizeRenderer.selectedValues.add(_key);
                    fpsSizeRenderer.titles.add(_title);
                }
            }
        }
        HandlerThreadUtil.runOnMainThread(new androidx.appcompat.widget.RunnableById(fpsSizeRenderer, 22));
    }

    /**
     * Exactly one option makes the size half unclickable; any other count installs
     * ResolutionClickListener.
     */
    public static void setupSizeClickable(FpsSizeRenderer fpsSizeRenderer) {
        if (fpsSizeRenderer.selectedValues.size() == 1) {
            fpsSizeRenderer.sizeTextView.setClickable(false);
            fpsSizeRenderer.sizeTextView.setFunctionTextViewNotPressed(false);
            fpsSizeRenderer.fpsSizeShowView.isSizeTextClickable(false);
            return;
        }
        fpsSizeRenderer.sizeTextView.setFunctionTextViewNotPressed(true);
        fpsSizeRenderer.sizeTextView.setOnClickListener(new ResolutionClickListener(fpsSizeRenderer));
    }

    /**
     * Returns the entry after the last match of currentValue, wrapping to the start. Example:
     * ["24","30","60"] with "60" gives "24"; with "25", which is absent, the index stays 0 and the
     * result is "30". Null inputs log and return null.
     */
    static String getNextValue(FpsSizeRenderer fpsSizeRenderer, String currentValue, ArrayList<String> arrayList) {
        String result = null;
        int count = 0;
        if (arrayList != null && currentValue != null) {
            int i = 0;
            while (true) {
                if (i >= arrayList.size()) {
                    break;
                }
                // The last matching entry wins
                if (currentValue.equals(arrayList.get(i))) {
                    count = i;
                }
                i++;
            }
            int nextIndex = count + 1;
            int wrappedIndex = nextIndex < arrayList.size() ? nextIndex : 0;
            return arrayList.get(wrappedIndex);
        }
        logCycleClickError(currentValue, arrayList);
        return result;
    }

    /**
     * Same stepping as getNextValue, but returns the index, or -1 for null inputs. For
     * ["24","30","60"] and "30" the result is 2, and for "60" it is 0.
     */
    static int getNextIndex(FpsSizeRenderer fpsSizeRenderer, String currentValue, ArrayList<String> arrayList) {
        if (arrayList != null && currentValue != null) {
            int index = 0;
            int matchIndex = 0;
            while (true) {
                if (index >= arrayList.size()) {
                    break;
                }
                // The last matching entry wins
                if (currentValue.equals(arrayList.get(index))) {
                    matchIndex = index;
                }
                index++;
            }
            int nextIndex = matchIndex + 1;
            if (nextIndex < arrayList.size()) {
                return nextIndex;
            }
            return 0;
        }
        logCycleClickError(currentValue, arrayList);
        return -1;
    }

    @Override
    @NonNull
    public final RendererItemInfo render(@NonNull RenderParams params) {
        RendererItemInfo rendererItemInfo = new RendererItemInfo();
        VideoFpsResShowTextView fpsShowTextView = new VideoFpsResShowTextView(this.context);
        fpsShowTextView.setGravity(4);
        if (params.getUiElement() != null && params.getUiElement().getViewId() != 0) {
            int id = params.getUiElement().getViewId();
            fpsShowTextView.setId(id);
            androidx.activity.result.MessageLog.debugInt("button setId is", id, TAG);
        }
        rendererItemInfo.setPrimaryView(fpsShowTextView);
        if (!TextUtils.isEmpty(params.getUiElement().getTreasureBoxEntryText())) {
            rendererItemInfo.setLabel(params.getUiElement().getTreasureBoxEntryText());
        }
        // The fps/size listener is registered on every render call.
        this.fpsSizeShowService.addOnFpsShownListener(this.fpsShownListener);
        return rendererItemInfo;
    }

    /**
     * Enabled views are clickable at full opacity. Disabled views are unclickable and fade to 0.6
     * alpha over 200 ms. The render_tag records the state.
     */
    @Override
    public final void setEnabled(@NonNull RendererItemInfo itemInfo, boolean enabled) {
        ViewPropertyAnimator viewPropertyAnimator;
        View primaryView = itemInfo.getPrimaryView();
        if (primaryView != null) {
            float alpha = 1.0f;
            if (enabled) {
                primaryView.setClickable(true);
                viewPropertyAnimator = primaryView.animate();
                if (!enabled) {
                    alpha = 0.6f;
                }
            } else {
                primaryView.setClickable(false);
                viewPropertyAnimator = primaryView.animate();
                if (!enabled) {
                    alpha = 0.6f;
                }
            }
            viewPropertyAnimator.alpha(alpha).setDuration(200);
            primaryView.setTag(R.id.render_tag, Boolean.valueOf(enabled));
        }
    }

    @Override
    public final boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull String value, @NonNull UiElementInterface uiElement, @NonNull RendererInterface.OnValueChangeListener listener) {
        FeatureId featureId;
        // Starts each call from empty lists, so options from an earlier mode or value do not
        // linger.
        this.selectedValues.clear();
        this.fpsValues.clear();
        this.titles.clear();
        UiServiceImpl service = this.uiService;
        if (service == null) {
            this.currentMode = "";
        } else {
            this.currentMode = service.getCurrentMode().getMode().getModeName();
        }
        // Either of the two slow-motion mode names sets slowMotionMode. A missing uiService gives
        // an empty mode name and normal video mode.
        boolean equals = "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(this.currentMode);
        boolean isSlowMotion = true;
        if (!equals) {
            if (!"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(this.currentMode)) {
                isSlowMotion = false;
            }
        }
        this.slowMotionMode = isSlowMotion;
        // slowMotionMode has already been updated even when this check fails and false is
        // returned.
        if (!(itemInfo.getPrimaryView() instanceof VideoFpsResShowTextView)) {
            return false;
        }
        // The listener also carries the child RenderParams map. Slow motion uses the
        // SLOW_MOTION_*_BOX entries and normal video the VIDEO_*_BOX entries.
        if (listener instanceof RenderParams) {
            RenderParams _childRendererParams = (RenderParams) listener;
            Map<FeatureId, RenderParams> childMap = _childRendererParams.getChildMap();
            if (childMap == null) {
                Log.error(TAG, "setVideoParams, childRendererParams is null");
            } else {
                if (this.slowMotionMode) {
                    this.videoResolutionParams = childMap.get(FeatureId.SLOW_MOTION_RESOLUTION_BOX);
                    featureId = FeatureId.SLOW_MOTION_FPS_BOX;
                } else {
                    this.videoResolutionParams = childMap.get(FeatureId.VIDEO_RESOLUTION_BOX);
                    featureId = FeatureId.VIDEO_FPS_BOX;
                }
                this.fpsParams = childMap.get(featureId);
            }
            // A refresh request only rebinds the displayed values, with setupUI true, and returns
            // before the option lists and click handling are rebuilt.
            if (_childRendererParams.isNeedsRefresh()) {
                bindFpsSizeView(itemInfo, true);
                return true;
            }
        }
        // When the map is missing or the listener is not a RenderParams, values stored by an
        // earlier call are used; with none stored the call fails.
        if (this.videoResolutionParams == null || this.fpsParams == null) {
            Log.error(TAG, "the videoResolutionParams or videoFpsListenerParams is null");
            return false;
        }
        HandlerThreadUtil.switchFromMainToModeSwitchThread(new com.airbnb.lottie.StepById(this, 28));
        UiElementInterface fpsElement = this.fpsParams.getUiElement();
        String strFpsValue = this.fpsParams.getValue();
        // A fixed element contributes every child value; an unfixed one contributes only the
        // options that buildFpsOptions marks enabled.
        if (fpsElement instanceof FixedUiElementsInterface) {
            for (UiElementInterface uiElementInterface : ((FixedUiElementsInterface) fpsElement).getChildElements()) {
                this.fpsValues.add(uiElementInterface.getValue());
            }
        }
        if (fpsElement instanceof UnfixedUiElementsInterface) {
            List<String> list = ((UnfixedUiElementsInterface) fpsElement).getValues();
            ArrayList<Map<String, Object>> fpsItems = UiFunctionUtil.buildFpsOptions(list, strFpsValue, this.context, this.slowMotionMode ? FeatureId.SLOW_MOTION_FPS_BOX : FeatureId.VIDEO_FPS_BOX);
            for (Map<String, Object> resolutionMap : fpsItems) {
                String _key = resolutionMap.get("value") instanceof String ? (String) resolutionMap.get("value") : null;
                boolean _enable = resolutionMap.get("enabled") instanceof Boolean ? ((Boolean) resolutionMap.get("enabled")).booleanValue() : false;
                if (_enable) {
                    this.fpsValues.add(_key);
                }
            }
        }
        bindFpsSizeView(itemInfo, false);
        this.fpsTextView.setAccessibilityDelegate(new FpsAccessibilityDelegate(this));
        HandlerThreadUtil.switchFromMainToModeSwitchThread(new androidx.activity.JobById(this, 24));
        // A single fps value leaves the fps half unclickable; otherwise taps go to
        // FpsSizeClickListener.
        if (this.fpsValues.size() == 1) {
            this.fpsTextView.setClickable(false);
            this.fpsTextView.setFunctionTextViewNotPressed(false);
            this.fpsSizeShowView.isFpsTextClickable(false);
        } else {
            this.fpsTextView.setFunctionTextViewNotPressed(true);
            this.fpsTextView.setOnClickListener(new FpsSizeClickListener(this));
        }
        return true;
    }
}
