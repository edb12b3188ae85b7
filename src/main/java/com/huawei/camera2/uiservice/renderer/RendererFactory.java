/*
 * Maps each render type to one renderer built in the constructor, and picks the renderer for a
 * feature id through that feature's UI config. render first looks up the renderer and checks
 * dialog-choice elements. Then, under the factory's lock, it reuses or creates a RenderResult
 * cached per feature id. The enable state, value and listener are applied later, in a task posted
 * to the main-thread handler. renderMenuGroup and renderToggleGroup call render first, then wrap
 * its result in a second result cached in a separate per-feature map; onDestroy drops any posted
 * task still queued.
 */
package com.huawei.camera2.uiservice.renderer;

import app.resolution.ResolutionDescriptionHelper;
import common.util.helper.log.LogHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.uiservice.RenderType;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.utils.Log;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The responsibility of this factory class is to maintain the correspondence between {@link RenderType} and {@link RendererInterface}.
 *
 */

public class RendererFactory {
    private static final String TAG = LogHelper.buildTag(RendererFactory.class, LogHelper.builderOf("UI_")) ;
    private static final String FAILED_STRING = " failed";
    /**
     * One renderer per render type, filled only in the constructor, so get returns null for any
     * type not put here; every value has the IRenderer form.
     */
    private ArrayMap<RenderType, IRenderer> rendererMap = new ArrayMap<>();

    private final MenuGroupWrapperRenderer menuGroupWrapper;
    // feature result cache
    private ArrayMap<FeatureId, RenderResult> featureIdToSavedResult = new ArrayMap<>();
    /**
     * Results of renderMenuGroup and renderToggleGroup; both methods use this one map, so
     * whichever caches a feature id first supplies the result that later calls of either method
     * return for that id.
     */
    private ArrayMap<FeatureId, RenderResult> featureIdToSavedGroupResult = new ArrayMap<>();
    /**
     * Bound to the main looper, so posted view updates run on the UI thread whichever thread
     * called render.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used by renderMenuGroup to resolve the element's remark string.
     */
    private Context currentContext;

    /**
     * Constructor method, establish the correspondence between {@link RenderType} and {@link RendererInterface}
     * @param currentContext context
     * @param bus  bus
     * @param platformService  platformService
     * @param uiService  uiService
     */
    public RendererFactory(@NonNull Context currentContext, @NonNull Bus bus, @NonNull PlatformService platformService,
                           @NonNull UiServiceImpl uiService) {
        this.currentContext = currentContext;
        this.menuGroupWrapper = new MenuGroupWrapperRenderer(currentContext);
        // One description helper is shared by the popup-button and radio-list renderers.
        ResolutionDescriptionHelper descriptionHelper = new ResolutionDescriptionHelper(currentContext, uiService);
        // Renderers of the RendererInterface form are wrapped in InterfaceRenderer so they fit
        // this map; the others are stored as they are.
        rendererMap.put(RenderType.POPUP_BUTTON, new InterfaceRenderer(
                new PopupButtonRenderer(currentContext, bus, platformService, uiService, descriptionHelper)));
        rendererMap.put(RenderType.IMAGE_BUTTON,
                new ImageButtonRenderer(currentContext, platformService.getService(TipsPlatformService.class)));
        rendererMap.put(RenderType.ANIMATION_BUTTON, new AnimationButtonRender(currentContext, platformService));
        rendererMap.put(RenderType.EFFECT_TOGGLE, new InterfaceRenderer(new EffectToggleRenderer(currentContext, bus)));
        rendererMap.put(RenderType.RANGE_VALUE, new InterfaceRenderer(new RangeValueScrollBarRenderer(currentContext, bus)));
        rendererMap.put(RenderType.RADIO_LIST, new InterfaceRenderer(new RadioListRenderer(currentContext, descriptionHelper)));
        rendererMap.put(RenderType.TOGGLE_ITEM, new ToggleItemRenderer(currentContext, bus, platformService));
        rendererMap.put(RenderType.DIALOG_CHOICE, new InterfaceRenderer(new SingleChoiceDialogRenderer(currentContext)));
        rendererMap.put(RenderType.CUSTOM_VIEW, new CustomViewRenderer());
        rendererMap.put(RenderType.OPTION_VALUE, new OptionValueRenderer(currentContext, bus));
        rendererMap.put(RenderType.ROTATE_OPTION_IMAGE,
                new RotateOptionImageScrollBarRenderer(currentContext, bus));
        rendererMap.put(RenderType.AUTO_BUTTON, new AutoButtonRenderer(currentContext, bus));
        rendererMap.put(RenderType.RULER_SEEK_BAR, new InterfaceRenderer(new RulerSeekBarRenderer(currentContext, bus)));
    }

    /**
     * judge whether the specified ui's view need an updation of video_fps indicator
     * @param featureId  featureId
     * @param result  result
     * @param renderer  renderer
     * @param rendererParams  rendererParams
     */
    private void updateVideoFpsIndicator(@NonNull FeatureId featureId, @NonNull RenderResult result,
                                                @NonNull IRenderer renderer, @NonNull RendererParams rendererParams) {
        if (featureId == FeatureId.VIDEO_FPS || featureId == FeatureId.SLOW_MOTION_SETTING_FPS) {
            // inner returns null for a renderer that is not wrapped, so this check is false for
            // every renderer of the IRenderer form.
            if (result.getView() instanceof SingleLineMenuItem && InterfaceRenderer.inner(renderer) instanceof SingleChoiceDialogRenderer) {
                // The indicator is shown exactly when hasMultipleValues returns true for the
                // element.
                boolean showIndicator = SingleChoiceDialogRenderer.hasMultipleValues(rendererParams.getElement());
                ((SingleLineMenuItem) result.getView()).isShowIndicator(showIndicator);
            }
        }
    }

    /**
     * Returns null when the feature has no UI config or its render type has no renderer in the
     * map.
     */
    public IRenderer get(FeatureId featureId) {
        FeatureUiConfig config = FeatureUiConfig.getConfig(featureId);
        if (config != null) {
            return rendererMap.get(config.getRenderType());
        }
        return null;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * A null token removes every callback and message on the main handler, including value and
     * enable updates that render and renderMenuGroup posted but have not run yet.
     */
    public void onDestroy() {
        Log.debug(TAG, "onDestroy: remove all message.");
        getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Look for the specific matched {@link RendererInterface} and call renderer to render the UI.
     *
     * @param id feature id
     * @param params param
     * @param functionEnvironment function environment
     * @return render result
     */
    public RenderResult render(@NonNull FeatureId id, @NonNull RendererParams params,
                               @NonNull FunctionEnvironmentInterface functionEnvironment) {
        IRenderer renderer = get(id);
        if (renderer == null) {
            Log.error(TAG, "no matched renderer with feature id " + id);
            return null;
        }
        // Dialog-choice elements are checked before anything is rendered or cached; the two fps
        // features skip the check, so VIDEO_FPS goes on even when isValidElement would reject its
        // element.
        if (InterfaceRenderer.inner(renderer) instanceof SingleChoiceDialogRenderer) {
            boolean isVideoFps = id == FeatureId.VIDEO_FPS || id == FeatureId.SLOW_MOTION_SETTING_FPS;
            if (!isVideoFps && !SingleChoiceDialogRenderer.isValidElement(params.getElement())) {
                Log.warn(TAG, "element is not valid with feature id " + id);
                return null;
            }
        }
        // The factory's lock guards both caches; the group methods take the same lock after render
        // has returned.
        synchronized (this) {
            RenderResult result = featureIdToSavedResult.get(id);
            // The id is set before rendering so InterfaceRenderer copies it into the params it
            // builds.
            params.setFeatureId(id);
            // A cached result is reused, so views are built once per feature id and later calls
            // only rebind enabled state, value and listener.
            if (result == null) {
                result = renderer.render(params);
            }

            if (result == null) {
                Log.error(TAG, "render " + id + FAILED_STRING);
            } else {
                result.setFeatureId(id);
                final RenderResult savedResult = result;
                // Runs later on the main thread: the caller gets the result back before its value
                // and listener are set.
                getMainHandler().post(() -> {
                    updateVideoFpsIndicator(id, savedResult, renderer, params);
                    // Views are enabled with the negation of the disabled flag.
                    renderer.setEnabled(savedResult, !params.isDisabled());
                    if (InterfaceRenderer.inner(renderer) instanceof RadioListRenderer) {
                        ((RadioListRenderer) InterfaceRenderer.inner(renderer)).setFunctionEnvironment(functionEnvironment);
                    }
                    // params itself is passed as the listener, so each value change is forwarded
                    // to every listener added to params.
                    if (!renderer.setValueAndListener(savedResult, params.getCurrentValue(), params.getElement(),
                            params)) {
                        Log.error(TAG, "setValueAndListener to " + id + FAILED_STRING);
                    }
                });
            }
            // A null result is stored too; ArrayMap.get then returns null, so the next call tries
            // renderer.render again.
            featureIdToSavedResult.put(id, result);
            return result;
        }
    }

    /**
     * Render menu group
     * @param featureId feature id
     * @param params param
     * @param functionEnvironment function environment
     * @return render result
     */
    public RenderResult renderMenuGroup(FeatureId featureId, RendererParams params,
                                        FunctionEnvironmentInterface functionEnvironment) {
        // The item itself is rendered and cached through render first; if that yields null, the
        // error below is logged and null is returned.
        RenderResult renderResult = render(featureId, params, functionEnvironment);
        if (renderResult != null) {
            synchronized (this) {
                // The wrapper view is built once per feature id by menuGroupWrapper and reused
                // afterwards.
                RenderResult result = featureIdToSavedGroupResult.get(featureId);
                if (result == null) {
                    result = menuGroupWrapper.render(params);
                }
                result.setFeatureId(featureId);
                final RenderResult savedResult = result;
                getMainHandler().post(() -> {
                    savedResult.getView().setEnabled(!params.isDisabled());
                    savedResult.getView().setEnabled(!params.isDisabled());
                    if (savedResult.getView() instanceof SingleLineMenuItem) {
                        // The remark shown on the group item comes from the element, resolved with
                        // the factory's context.
                        String remark = params.getElement().getRemarkString(currentContext);
                        ((SingleLineMenuItem) savedResult.getView()).setRemark(remark);
                    }
                    if (savedResult.getView() instanceof SingleLineMenuItem) {
                        // Keeps the group item's shown value in step with selections, since params
                        // forwards each change to this listener; each call adds one more listener
                        // to the same params.
                        params.addOnValueChangeListener((oldValue, selectedValue) ->
                                ((SingleLineMenuItem) savedResult.getView()).setCurrentValue(selectedValue));
                        // The wrapper is bound to the inner item's title and view, taken from the
                        // result render returned.
                        menuGroupWrapper.setValueAndListener(savedResult, params.getElement(),
                                renderResult.getCurrentTitle(), renderResult.getView());
                    }
                });
                featureIdToSavedGroupResult.put(featureId, result);
                return result;
            }
        }
        Log.error(TAG, "render " + featureId + FAILED_STRING);
        return null;
    }

    /**
     * Render toggle group
     * @param featureId feature id
     * @param params param
     * @param context context
     * @param functionEnvironment function environment
     * @return render result
     */
    public RenderResult renderToggleGroup(FeatureId featureId, RendererParams params, Context context,
                                          FunctionEnvironmentInterface functionEnvironment) {
        RenderResult renderResult = render(featureId, params, functionEnvironment);
        if (renderResult != null) {
            synchronized (this) {
                RenderResult groupResult = featureIdToSavedGroupResult.get(featureId);
                // On the first call the group result takes the rendered item's view as its view
                // and a newly inflated toggle group layout as its child; later calls return the
                // cached one with only the feature id set again.
                if (groupResult == null) {
                    groupResult = new RenderResult();
                    groupResult.setView(renderResult.getView());
                    ToggleGroupLayout toggleGroupLayout = (ToggleGroupLayout) LayoutInflater.from(context).inflate(R.layout.toggle_group_layout, null);
                    groupResult.setChildView(toggleGroupLayout);
                }
                groupResult.setFeatureId(featureId);
                featureIdToSavedGroupResult.put(featureId, groupResult);
                return groupResult;
            }
        }

        Log.error(TAG, "render " + featureId + FAILED_STRING);
        return null;
    }

    /**
     * Does nothing when no renderer matches the feature.
     */
    public void setEnabled(FeatureId featureId, boolean isEnabled, RenderResult result) {
        IRenderer renderer = get(featureId);
        if (renderer != null) {
            renderer.setEnabled(result, isEnabled);
        }
    }
    /**
     * A renderer of the {@link RendererInterface} form seen in the {@link IRenderer} form this
     * factory calls: the parameters and results are converted, and each result keeps the item it
     * was made from, so later enable and value calls reach the same views.
     */
    private static final class InterfaceRenderer implements IRenderer {
        private final RendererInterface renderer;
        /**
         * Keyed by result identity rather than equals, so each result finds the exact item it was
         * made from; every access locks the map.
         */
        private final Map<RenderResult, RendererItemInfo> items = new IdentityHashMap<>();

        InterfaceRenderer(RendererInterface renderer) {
            this.renderer = renderer;
        }

        /**
         * The renderer of the {@link RendererInterface} form behind the given one, or null.
         */
        static RendererInterface inner(IRenderer renderer) {
            // Used to test which concrete renderer of the RendererInterface form is wrapped.
            return renderer instanceof InterfaceRenderer ? ((InterfaceRenderer) renderer).renderer : null;
        }

        @Override
        public RenderResult render(RendererParams param) {
            // Copies each field of the factory's params into the RendererInterface form of params.
            RenderParams params = new RenderParams();
            params.setFeatureId(param.getFeatureId());
            params.setValue(param.getCurrentValue());
            params.setUiElement(param.getElement());
            params.setDisabled(param.isDisabled());
            params.setMode(param.getMode());
            RendererItemInfo item = renderer.render(params);
            // A null item becomes a null result, which the factory logs as a render failure.
            if (item == null) {
                return null;
            }
            RenderResult result = new RenderResult().setView(item.getPrimaryView())
                    .setChildView(item.getSecondaryView()).setChildDialog(item.getDialogBuilder())
                    .setCurrentTitle(item.getLabel()).setFeatureId(item.getFeatureId());
            synchronized (items) {
                items.put(result, item);
            }
            return result;
        }

        @Override
        public boolean setValueAndListener(RenderResult result, @NonNull String value, UiElementInterface function,
                IRenderer.OnValueChangeListener onValueChangedListener) {
            // The listener is adapted by method reference, so a change the inner renderer reports
            // reaches onValueChanged of the given listener.
            return renderer.setValueAndListener(itemOf(result), value, function, onValueChangedListener::onValueChanged);
        }

        @Override
        public void setEnabled(RenderResult renderResult, boolean enabled) {
            renderer.setEnabled(itemOf(renderResult), enabled);
        }

        private RendererItemInfo itemOf(RenderResult result) {
            synchronized (items) {
                RendererItemInfo item = items.get(result);
                if (item != null) {
                    // The id is refreshed from the result because the factory sets the result's
                    // feature id after render returns.
                    item.setFeatureId(result.getFeatureId());
                    return item;
                }
            }
            // A result this renderer did not make is taken over view by view.
            RendererItemInfo item = new RendererItemInfo();
            // The item built here is not stored, so each call for such a result builds a new one.
            item.setPrimaryView(result.getView());
            item.setSecondaryView(result.getChildView());
            item.setDialogBuilder(result.getChildDialog());
            item.setLabel(result.getCurrentTitle());
            item.setFeatureId(result.getFeatureId());
            return item;
        }
    }
}
