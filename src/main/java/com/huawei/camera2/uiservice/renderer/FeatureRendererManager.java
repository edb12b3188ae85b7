/*
 * Turns a feature id plus its RenderParams into a RendererItemInfo of views, using one renderer
 * per RenderType. render looks the renderer up through FeatureUiConfig, reuses the item cached for
 * that feature or builds a new one, and hands the item to a RenderCompletion run on the main
 * thread. renderAndPost and renderToggleGroup call render first, then wrap its result in an outer
 * item cached per feature in cachedViews. Both caches are read and written inside
 * synchronized(this) blocks. destroy clears whatever is still queued on the main handler.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.resolution.ResolutionDescriptionHelper;

import com.huawei.camera.controller.ParamDispatchRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.uiservice.RenderType;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

public final class FeatureRendererManager {
    private static final String TAG = "UI_".concat(FeatureRendererManager.class.getSimpleName());
    /**
     * Creates the first-level menu items that renderAndPost wraps around rendered views, and
     * receives popup content in applyMenuItem.
     */
    private final FirstLevelMenuRenderer popupHelper;
    /**
     * Filled once in the constructor; a RenderType with no entry yields null, which render reports
     * as having no matched renderer.
     */
    private ArrayMap<RenderType, RendererInterface> renderers = new ArrayMap();
    /**
     * Items produced by render, keyed by feature and reused on later calls; applyRendererState
     * also reads the PHOTO_RESOLUTION_BOX entry from here.
     */
    private ArrayMap<FeatureId, RendererItemInfo> renderedCache = new ArrayMap();
    /**
     * Outer items built by renderAndPost and renderToggleGroup, kept apart from renderedCache
     * because they wrap the rendered views rather than replace them.
     */
    private ArrayMap<FeatureId, RendererItemInfo> cachedViews = new ArrayMap();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread; destroy removes
     * them all.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * Applies the disabled flag, value and listener to an already rendered item. For VIDEO_FPS and
     * SLOW_MOTION_SETTING_FPS shown as a SingleLineMenuItem with a choice dialog, the indicator is
     * shown only when the element has multiple values. A RadioListRenderer gets the function
     * environment before its value is set. When a wide 3:2 or 16:9 aspect is supported, a
     * PHOTO_RESOLUTION update is also pushed to the cached PHOTO_RESOLUTION_BOX item.
     */
    public static void applyRendererState(FeatureRendererManager featureRendererManager, FeatureId featureId, RendererItemInfo rendererItemInfo, RendererInterface rendererInterface, RenderParams renderParams, FunctionEnvironmentInterface modeEnvironment) {
        if (featureId == FeatureId.VIDEO_FPS || featureId == FeatureId.SLOW_MOTION_SETTING_FPS) {
            if (rendererItemInfo.getPrimaryView() instanceof SingleLineMenuItem && (rendererInterface instanceof SingleChoiceDialogRenderer)) {
                ((SingleLineMenuItem) rendererItemInfo.getPrimaryView()).isShowIndicator(SingleChoiceDialogRenderer.hasMultipleValues(renderParams.getUiElement()));
            }
        }
        // The renderer receives the inverse of the disabled flag, so a disabled feature is
        // rendered not enabled.
        rendererInterface.setEnabled(rendererItemInfo, !renderParams.isDisabled());
        if (rendererInterface instanceof RadioListRenderer) {
            ((RadioListRenderer) rendererInterface).setFunctionEnvironment(modeEnvironment);
        }
        boolean result = rendererInterface.setValueAndListener(rendererItemInfo, renderParams.getValue(), renderParams.getUiElement(), renderParams);
        if (CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) {
            RendererInterface resolutionBoxRenderer;
            RendererItemInfo resolutionBoxInfo = featureRendererManager.renderedCache.get(FeatureId.PHOTO_RESOLUTION_BOX);
            FeatureUiConfig config = FeatureUiConfig.getConfig(FeatureId.PHOTO_RESOLUTION_BOX);
            if (config != null) {
                resolutionBoxRenderer = featureRendererManager.renderers.get(config.getRenderType());
            } else {
                resolutionBoxRenderer = null;
            }
            // The box is updated only if it was rendered earlier and its type has a renderer;
            // otherwise only the resolution item changes.
            if (featureId == FeatureId.PHOTO_RESOLUTION && resolutionBoxInfo != null && resolutionBoxRenderer != null) {
                // renderParams is shared, so its feature id is switched to the box before the
                // second call and stays PHOTO_RESOLUTION_BOX afterwards.
                renderParams.setFeatureId(FeatureId.PHOTO_RESOLUTION_BOX);
                resolutionBoxRenderer.setValueAndListener(resolutionBoxInfo, renderParams.getValue(), renderParams.getUiElement(), renderParams);
            }
        }
        // Only the main renderer's result is checked, and a false result is only logged.
        if (!result) {
            Log.error(TAG, "setValueAndListener to " + featureId + " failed");
        }
    }

    /**
     * Copies the enabled state to the outer item. For a SingleLineMenuItem, it sets the remark
     * text from the UI element, registers a SingleLineValueListener on renderParams so later value
     * changes reach that item, and has popupHelper attach cachedViewInfo's label and primary view
     * as the item's popup content. Each call adds another listener, and RenderParams keeps every
     * one it is given.
     */
    public static void applyMenuItem(FeatureRendererManager featureRendererManager, RendererItemInfo rendererItemInfo, RenderParams renderParams, RendererItemInfo cachedViewInfo) {
        rendererItemInfo.getPrimaryView().setEnabled(!renderParams.isDisabled());
        rendererItemInfo.getPrimaryView().setEnabled(!renderParams.isDisabled());
        if (rendererItemInfo.getPrimaryView() instanceof SingleLineMenuItem) {
            ((SingleLineMenuItem) rendererItemInfo.getPrimaryView()).setRemark(renderParams.getUiElement().getRemarkString(featureRendererManager.context));
        }
        if (rendererItemInfo.getPrimaryView() instanceof SingleLineMenuItem) {
            renderParams.addValueChangeListener(new SingleLineValueListener(rendererItemInfo));
            featureRendererManager.popupHelper.attachContent(rendererItemInfo, renderParams.getUiElement(), cachedViewInfo.getLabel(), cachedViewInfo.getPrimaryView());
        }
    }

    /**
     * Registers one renderer for each of 16 render types. A single ResolutionDescriptionHelper is
     * shared by the popup button, FPS/size and radio list renderers.
     */
    public FeatureRendererManager(@NonNull Context context, @NonNull Bus bus, @NonNull PlatformService platformService, @NonNull UiServiceImpl uiServiceImpl) {
        this.context = context;
        this.popupHelper = new FirstLevelMenuRenderer(context);
        ResolutionDescriptionHelper descriptionHelper = new ResolutionDescriptionHelper(context, uiServiceImpl);
        this.renderers.put(RenderType.POPUP_BUTTON, new PopupButtonRenderer(context, bus, platformService, uiServiceImpl, descriptionHelper));
        this.renderers.put(RenderType.IMAGE_BUTTON, new CycleSwitchRenderer(context, platformService.getService(TipsPlatformService.class)));
        this.renderers.put(RenderType.TEXT_BUTTON, new FpsSizeRenderer(context, platformService, uiServiceImpl, descriptionHelper));
        this.renderers.put(RenderType.ANIMATION_BUTTON, new LottieRenderer(context, platformService));
        this.renderers.put(RenderType.EFFECT_TOGGLE, new EffectToggleRenderer(context, bus));
        this.renderers.put(RenderType.RANGE_VALUE, new RangeValueScrollBarRenderer(context, bus));
        this.renderers.put(RenderType.RADIO_LIST, new RadioListRenderer(context, descriptionHelper));
        this.renderers.put(RenderType.FULL_PAGE, new FullPageRenderer(context));
        this.renderers.put(RenderType.TOGGLE_ITEM, new DoubleToggleItemRenderer(context));
        this.renderers.put(RenderType.DIALOG_CHOICE, new SingleChoiceDialogRenderer(context));
        this.renderers.put(RenderType.CUSTOM_VIEW, new CustomElementRenderer(context, uiServiceImpl));
        this.renderers.put(RenderType.OPTION_VALUE, new OptionValueScrollBarRenderer(context, bus));
        this.renderers.put(RenderType.ROTATE_OPTION_IMAGE, new RotateOptionImageRenderer(context, bus, platformService));
        this.renderers.put(RenderType.AUTO_BUTTON, new CycleTextRenderer(context));
        this.renderers.put(RenderType.RULER_SEEK_BAR, new RulerSeekBarRenderer(context, bus));
        this.renderers.put(RenderType.TABBED_RULER_SEEK_BAR, new ApertureRenderer(context, bus));
    }

    public final Handler getHandler() {
        return this.mainHandler;
    }

    /**
     * Anything posted to mainHandler but not yet run, such as a ParamDispatchRunnable from
     * renderAndPost, is dropped.
     */
    public final void destroy() {
        Log.debug(TAG, "onDestroy: remove all message.");
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns null when the feature has no config or no renderer for its type. It also returns
     * null for a choice dialog whose element is not a FixedUiElementsInterface or has fewer than
     * two children; a child list of size 1 is warned about and rejected. The FPS features are
     * exempt from that check. Otherwise it returns the cached or newly rendered item and schedules
     * state application on the main thread.
     */
    public final RendererItemInfo render(@NonNull FeatureId featureId, @NonNull RenderParams renderParams, @NonNull ModeEnvironment modeEnvironment) {
        RendererInterface rendererInterface;
        FeatureUiConfig renderConfig = FeatureUiConfig.getConfig(featureId);
        if (renderConfig != null) {
            rendererInterface = this.renderers.get(renderConfig.getRenderType());
        } else {
            rendererInterface = null;
        }
        if (rendererInterface == null) {
            Log.error(TAG, "no matched renderer with feature id " + featureId);
            return null;
        }
        if (rendererInterface instanceof SingleChoiceDialogRenderer && featureId != FeatureId.VIDEO_FPS && featureId != FeatureId.SLOW_MOTION_SETTING_FPS) {
            // a choice dialog needs more than one child element to choose from
            UiElementInterface uiElement = renderParams.getUiElement();
            List<UiElementInterface> childElements;
            if (!(uiElement instanceof FixedUiElementsInterface)
                    || (childElements = ((FixedUiElementsInterface) uiElement).getChildElements()) == null
                    || childElements.size() <= 1) {
                Log.warn(TAG, "element is not valid with feature id " + featureId);
                return null;
            }
        }
        RendererItemInfo cachedItemInfo;
        synchronized (this) {
            // With multiple watermarks supported, AUTO_WATERMARK skips the cache and is rendered
            // again on every call.
            if (CameraUtil.isSupportMultipleWaterMark() && featureId == FeatureId.AUTO_WATERMARK) {
                cachedItemInfo = null;
            } else {
                cachedItemInfo = this.renderedCache.get(featureId);
            }
            // Set before rendering because renderers read the feature id from the params;
            // RotateOptionImageRenderer, for instance, names its toggle after it.
            renderParams.setFeatureId(featureId);
            if (cachedItemInfo == null) {
                cachedItemInfo = rendererInterface.render(renderParams);
            }
            if (cachedItemInfo != null) {
                cachedItemInfo.setFeatureId(featureId);
                HandlerThreadUtil.runOnMainThread(!renderParams.isNeedsRefresh(), new RenderCompletion(this, featureId, cachedItemInfo, rendererInterface, renderParams, modeEnvironment));
            } else {
                Log.error(TAG, "render " + featureId + " failed");
            }
            // The entry is written even when rendering failed, so a null result replaces any
            // earlier item for the feature.
            this.renderedCache.put(featureId, cachedItemInfo);
        }
        return cachedItemInfo;
    }

    /**
     * Wraps the rendered item in a menu item from popupHelper, reused per feature through
     * cachedViews, and posts a ParamDispatchRunnable carrying both items and the params to the
     * main handler. Returns the outer item, not the rendered one, or null when render fails.
     */
    public final RendererItemInfo renderAndPost(FeatureId featureId, RenderParams renderParams, ModeEnvironment modeEnvironment) {
        RendererItemInfo itemInfo = render(featureId, renderParams, modeEnvironment);
        if (itemInfo != null) {
            synchronized (this) {
                RendererItemInfo cachedItemInfo = this.cachedViews.get(featureId);
                if (cachedItemInfo == null) {
                    cachedItemInfo = this.popupHelper.createItem(renderParams);
                }
                cachedItemInfo.setFeatureId(featureId);
                this.mainHandler.post(new ParamDispatchRunnable(this, cachedItemInfo, renderParams, itemInfo, 3));
                this.cachedViews.put(featureId, cachedItemInfo);
                return cachedItemInfo;
            }
        }
        Log.error(TAG, "render " + featureId + " failed");
        return null;
    }

    /**
     * On the first call, builds an item that shares the rendered primary view and gets a newly
     * inflated ToggleGroupLayout as its secondary view. Later calls return the cached item
     * unchanged, keeping the primary view it was first given. Inflation uses the passed context
     * rather than the manager's own.
     */
    public final RendererItemInfo renderToggleGroup(FeatureId featureId, RenderParams renderParams, Context context, ModeEnvironment modeEnvironment) {
        RendererItemInfo itemInfo = render(featureId, renderParams, modeEnvironment);
        if (itemInfo != null) {
            synchronized (this) {
                RendererItemInfo cachedItemInfo = this.cachedViews.get(featureId);
                if (cachedItemInfo == null) {
                    cachedItemInfo = new RendererItemInfo();
                    cachedItemInfo.setPrimaryView(itemInfo.getPrimaryView());
                    cachedItemInfo.setSecondaryView((ToggleGroupLayout) LayoutInflater.from(context).inflate(2131558810, null));
                }
                cachedItemInfo.setFeatureId(featureId);
                this.cachedViews.put(featureId, cachedItemInfo);
                return cachedItemInfo;
            }
        }
        Log.error(TAG, "render " + featureId + " failed");
        return null;
    }
}
