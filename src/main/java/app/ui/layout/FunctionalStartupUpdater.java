/*
 * Prepares and applies the tab bar's startup UI in two steps. After the service, environment, mode
 * and function list have been set, computeFunctionalStartupRenderParams filters the available
 * functions, resolves their conflicts and stores render params for the visible tab-bar functions.
 * updateFunctionalStartupUi then renders those params, posts the results to the layout manager on
 * the main thread and notifies the filter-effect toggle. The functionalStartupUpdated flag, read
 * by needUpdateFunctionalStartupUi and set by recordFunctionalStartupUiUpdated or the update
 * itself, keeps the startup UI from being applied twice.
 */
package app.ui.layout;

import app.conflict.FeatureConflictFilter;
import app.conflict.ConflictParamManager;
import app.mode2.ModeEnvironment;
import app.mode3.ModePluginWrap;
import app.camera.plugins.ModeFunctionUtil;
import app.belmetra.CameraLogHelper;
import app.mode22.UiFunctionUtil;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.function.effect.EffectSlideFunction;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.FeatureRendererManager;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.renderer.RenderParams;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Computes the render params of the functional startupUi and applies them to the renderers.
 */
public final class FunctionalStartupUpdater {
    /**
     * Locations related current functional startupUi.
     */
    private static final List<Location> tabBarLocations = Arrays.asList(Location.TAB_BAR);

    /**
     * The environment of current parent mode.
     */
    private ModeEnvironment functionEnv;

    /**
     * The environment of current parent mode.
     */
    private ModePluginWrap modeEnv;

    /**
     * Used to obtain panel renderer of functions.
     */
    private FeatureRendererManager renderFactory;

    /**
     * Functions provided by the ui service.
     */
    private List<FunctionInterface> uiServiceFunctions;

    /**
     * Implementation of all ui service.
     */
    private UiServiceImpl uiService;

    /**
     * functions' param result after computing conflicts for functional startupUi.
     */
    private FeatureConflictFilter.ValueSnapshot startupConflictResult;

    /**
     * record whether the functional startupUi has been updated.
     */
    private boolean functionalStartupUpdated = false;

    /**
     * record params to render functional startupUi are ready to be used.
     */
    private boolean renderParamsReady = false;

    /**
     * record startup in user guide.
     */
    private boolean inUserGuide = false;

    /**
     * Render params and functions of the functional startupUi, keyed by feature id.
     */
    private final HashMap renderedParams = new HashMap<>(30);
    /**
     * Holds the FunctionInterface for each feature that received render params, filled together
     * with renderedParams; updateFunctionalStartupUi reads it to find the filter-effect toggle.
     */
    private final HashMap startupFunctions = new HashMap<>(30);

    /**
     * Renders one function with the given params and stores the result in the map.
     */
    public static void renderStartupFunction(FunctionalStartupUpdater updater, Map map, FeatureId featureId,
            RenderParams params) {
        // A null params value adds no entry, so the map never holds a null RendererItemInfo
        // produced from missing params; the render call is wrapped in a timing log.
        if (params != null) {
            Log renderLog = Log.begin("c", "factory.render: " + featureId);
            RendererItemInfo itemInfo = updater.renderFactory.render(featureId, params, updater.functionEnv);
            renderLog.end();
            map.put(featureId, itemInfo);
        }
    }

    /**
     * Computes the render params of the tab bar functions for the functional startupUi.
     */
    public final void computeFunctionalStartupRenderParams() {
        // Each early return leaves renderParamsReady at its previous value, so callers polling
        // isRenderParamsReady keep waiting.
        if (uiServiceFunctions == null || uiServiceFunctions.isEmpty()) {
            Log.warn("c", "computeFunctionalStartupRenderParams, uiServiceFunctions is null or empty");
            return;
        }

        if (uiService == null || modeEnv == null || functionEnv == null || functionEnv.getCharacteristics() == null) {
            Log.warn("c", "computeFunctionalStartupRenderParams, env param invalid");
            return;
        }

        Log computingLog = Log.begin("c", "compute mode's availableFunctions");
        List<FunctionInterface> availableFunctions = ModeFunctionUtil
                .getAvailableFunctions(functionEnv, uiServiceFunctions, modeEnv);
        computingLog.end();
        if (availableFunctions.isEmpty()) {
            Log.debug("c", "computeFunctionalStartupRenderParams, no available functions");
            return;
        }

        // Make general elements get ready.
        for (FunctionInterface function : availableFunctions) {
            if (function == null) {
                continue;
            }

            function.initEnv(functionEnv);
        }

        // Stipulate functional functions for TabBar.
        ArrayList<FunctionInterface> functionals = new ArrayList<>(30);
        // tabBarLocations holds only TAB_BAR, so functionals is the tab-bar subset; conflicts are
        // still computed over all available functions, but only this subset gets render params.
        for (Location location : tabBarLocations) {
            functionals.addAll(UiFunctionUtil.getFunctionsByLocation(availableFunctions, location));
        }

        computingLog = Log.begin("c", "computeStartupConflict");
        List<FunctionInterface> startupFunctions = uiServiceFunctions;
        // The conflict base is the feature manager's one-time conflicts when it is a
        // FeatureConflictFilter, otherwise an empty manager; modeFeatureConflicts is built from it
        // and receives every later addition.
        ConflictParamManager originConflicts = uiService.getFeatureManager() instanceof FeatureConflictFilter
                ? uiService.getFeatureManager().getOneTimeConflicts()
                : new ConflictParamManager();

        ConflictParamManager modeFeatureConflicts = new ConflictParamManager(originConflicts);
        Log modeFeauturlog = Log.begin("c", "compute mode's feature conflicts");
        Map featureVisibilities = modeEnv.getFeatureConflicts(functionEnv);
        List<FunctionInterface> effectiveFunctions = ModeFunctionUtil.getExtraFunctions(modeEnv, availableFunctions,
                startupFunctions, functionEnv);

        Map<FeatureId, ConflictParamInterface> getModeFeatureConflicts = ModePluginWrap
                .buildConflictParams(effectiveFunctions, featureVisibilities);
        Log.debug("c", "getModeFeatureConflicts, featureConflicts: " + ((getModeFeatureConflicts != null) ?
                getModeFeatureConflicts : "null"));
        // Mode-level conflicts are registered under FeatureId.MODE only when buildConflictParams
        // returns a map.
        if (getModeFeatureConflicts != null) {
            modeFeatureConflicts.setSameConflictParams(FeatureId.MODE, getModeFeatureConflicts, availableFunctions);
        }

        modeFeauturlog.end();
        FeatureConflictFilter conflictFilter = new FeatureConflictFilter();
        Log computeFunction = Log.begin("c", "compute function conflicts");

        HashMap<FeatureId, String> originValues = new HashMap<>(30);
        HashMap<FeatureId, ValueSetInterface> valueSets = new HashMap<>(30);
        for (FunctionInterface function : availableFunctions) {
            if (function == null) {
                continue;
            }

            // Each function is read under the empty conflict param, giving its value before any
            // conflict applies; the value set built with false goes into the snapshot, the one
            // built with true only serves to resolve the preview value.
            ConflictParamInterface paramInterface = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
            String encodeValue = function.get(paramInterface);
            FeatureId featureId = function.getFeatureId();

            ValueSetInterface originValueSet = FeatureConflictFilter.buildValueSet(function, paramInterface, false);
            valueSets.put(featureId, originValueSet);

            ValueSetInterface currentValueSet = FeatureConflictFilter.buildValueSet(function, paramInterface, true);
            String previewValue = UiFunctionUtil.resolveValue(currentValueSet, encodeValue, function);
            // A function whose value cannot be resolved keeps its value set in the snapshot but
            // gets no value entry and adds no conflict params.
            if (previewValue == null) {
                continue;
            }

            originValues.put(featureId, previewValue);

            Map<FeatureId, ConflictParamInterface> conflictParams = function.getConflictParams(previewValue);
            if (conflictParams != null && conflictParams.size() > 0) {
                modeFeatureConflicts.setConflictParams(featureId, conflictParams);
            }
        }
        // The render loop below reads its values from this snapshot after resolveConflicts has run
        // on it, as the second log line shows.
        startupConflictResult = new FeatureConflictFilter.ValueSnapshot(originValues, valueSets);

        computeFunction.end();
        Log.info("c", "computeStartupConflict, originConflicts = " + modeFeatureConflicts + " update originValues = "
                + startupConflictResult.getValues());

        ConflictParamManager resolvedConflicts = new ConflictParamManager();
        Log resolveLog = Log.begin("c", "resolveStartupConflict");
        conflictFilter.resolveConflicts(availableFunctions, functionEnv, startupConflictResult,
                modeFeatureConflicts, resolvedConflicts);

        Log.info("c", "computeStartupConflict, resolvedConflicts = " + resolvedConflicts + " update resolvedValues = "
                + startupConflictResult.getValues());
        resolveLog.end();
        computingLog.end();

        computingLog = Log.begin("c", "computeStartupRenderParams");
        for (FunctionInterface function : functionals) {
            if (function == null) {
                continue;
            }

            FeatureId featureId = function.getFeatureId();
            // A feature whose merged conflict param is not visible gets no render params and no
            // startupFunctions entry, so it is left out of the startup UI.
            if (!resolvedConflicts.getMergedConflictParam(featureId).isVisible()) {
                Log.debug("c", "function:" + featureId + " need hide");
                continue;
            }

            ValueSetInterface valueSets2 = startupConflictResult.getValueSets().get(featureId);
            String encodeValue = startupConflictResult.getValues().get(featureId);
            String currentValue = UiFunctionUtil.resolveValue(valueSets2, encodeValue, function);

            ValueSetInterface limitedValueSet = resolvedConflicts.getMergedConflictParam(featureId)
                    .getLimitedValueSet(true);
            // If the limited values are, for example, ["off", "on"] and the current value is
            // "auto", the current value becomes "off", the first entry; a null or empty list
            // leaves it unchanged.
            if (limitedValueSet != null) {
                List values = limitedValueSet.getValues();
                if (values != null && values.size() != 0 && !values.contains(currentValue)) {
                    Log.debug("c", "function:" + featureId + ", limitedValue is "
                            + Arrays.toString(values.toArray()) + ", but currentValue is " + currentValue);
                    currentValue = (String) values.get(0);
                }
            }

            Log subprocess = Log.begin("c", "getStartupRendererParams: " + featureId);
            UiElementInterface featureElement = uiService.getUiElement(function);

            RenderParams params = null;
            FeatureId featureId1 = function.getFeatureId();
            ConflictParamInterface mergedConflictParam = resolvedConflicts.getMergedConflictParam(featureId1);
            // When the function has no plain UI element, the element matching its merged conflict
            // param is tried instead; if both are missing only an error is logged.
            if (featureElement == null) {
                featureElement = uiService.getConflictUiElement(function, mergedConflictParam);
            }

            if (featureElement == null) {
                Log.error("c", "getStartupRendererParams->getUiElement fail for feature: " + featureId1);
            } else {
                // The element is narrowed to the single current value, and the control is disabled
                // when the conflict marks it disabled or not modifiable.
                UiElementInterface valueSetElement = UiFunctionUtil.filterUiElement(featureElement,
                        new ValueSet().setValues(Arrays.asList(currentValue)));
                if (valueSetElement == null) {
                    Log.error("c", "getStartupRendererParams->filterUiElements fail for feature: " + featureId1);
                } else {
                    params = new RenderParams();
                    params.setDisabled(mergedConflictParam.isDisabled() || !mergedConflictParam.isModifiable());
                    params.setMode(functionEnv.getMode());
                    params.setUiElement(valueSetElement);
                    params.setValue(currentValue);
                    params.markNeedsRefresh();
                }
            }

            subprocess.end();
            // Only features whose params were fully built are recorded, keeping renderedParams and
            // startupFunctions keyed by the same feature ids.
            if (null != params) {
                renderedParams.put(featureId, params);
                this.startupFunctions.put(featureId, function);
            }
        }

        computingLog.end();
        Log.debug("c", "env for updating functional startupUi is ready");
        // Set even when no tab-bar function produced params, in which case
        // updateFunctionalStartupUi posts an empty map.
        renderParamsReady = true;
    }

    /**
     * get start feature value after compute
     *
     * @param featureId the feature id
     * @return feature value
     */
    public final String getStartupFeatureValue(FeatureId featureId) {
        // Returns "" before any computation; once computed, a feature missing from the value map
        // yields the map's null rather than "".
        if (startupConflictResult == null) {
            Log.error("c", "getStartupFeatureValue, featureEntryMap is null");
            return "";
        }
        final Map<FeatureId, String> featureValueMap = startupConflictResult.getValues();
        return featureValueMap == null ? "" : featureValueMap.get(featureId);
    }

    /**
     * The update needs a mode environment whose context is an Activity and for which
     * PermissionUtil.hasPermission passes; any other case returns false.
     */
    public final boolean isAbleToUpdateFunctionalStartupUi() {
        if (functionEnv == null) {
            Log.warn("c", "isAbleToUpdateFunctionalStartupUi, functionEnv is null");
            return false;
        }

        Context context = functionEnv.getContext();
        if (!(context instanceof Activity)) {
            Log.warn("c", "isAbleToUpdateFunctionalStartupUi, context invalid");
            return false;
        }

        Activity activity = (Activity) context;
        boolean isAbleToUpdate = PermissionUtil.hasPermission(activity);
        CameraLogHelper.logDebugWithFlag("isAbleToUpdateFunctionalStartupUi:", isAbleToUpdate, "c");
        return isAbleToUpdate;
    }

    public final boolean isRenderParamsReady() {
        return renderParamsReady;
    }

    public final boolean isFunctionalStartupUpdated() {
        return functionalStartupUpdated;
    }

    public final boolean isInUserGuide() {
        return inUserGuide;
    }

    /**
     * Check whether the functional startupUi needs to be updated, it is only updated one time.
     *
     * @return {@code true} if startupUi is supported for the ui type, not in user guide and not updated yet,
     * {@code false} otherwise.
     */
    public final boolean needUpdateFunctionalStartupUi() {
        // With no ui service the ui-type check is skipped and only the user-guide and
        // already-updated checks decide.
        if (uiService != null && !UiUtil.isStartupUiSupported(uiService.getUiType())) {
            Log.info("c", "no need update functional startupUi for uiType:{}", uiService.getUiType());
            return false;
        }

        if (inUserGuide) {
            Log.info("c", "not update functional startupUi when startup in user guide");
            return false;
        }

        if (functionalStartupUpdated) {
            Log.debug("c", "functional startupUi has been updated, no need update again");
            return false;
        }

        return true;
    }

    /**
     * Record functional startupUi been updated.
     *
     * @param renderLocations renderers to be updated In {@code Location}.
     */
    public final void recordFunctionalStartupUiUpdated(Set<Location> renderLocations) {
        // The flag is set only when the rendered locations contain every tab-bar location, i.e.
        // TAB_BAR; other location sets leave it false.
        if ((renderLocations == null) || renderLocations.isEmpty()) {
            Log.warn("c", "recordFunctionalStartupUiUpdated, renderLocations is null or empty");
            return;
        }

        if (functionalStartupUpdated) {
            return;
        }

        if (renderLocations.containsAll(tabBarLocations)) {
            Log.info("c", "record functional startupUi been updated");
            functionalStartupUpdated = true;
        }
    }

    /**
     * Update ui service functions.
     *
     * @param functions ui service functions.
     */
    public final void setUiServiceFunctions(CopyOnWriteArrayList functions) {
        uiServiceFunctions = functions;
    }

    /**
     * @param modeEnvironment The environment of current parent mode.
     */
    public final void setModeEnv(final ModePluginWrap modeEnvironment) {
        // applyModeName runs on the new mode before it is stored, so a null argument throws
        // NullPointerException.
        modeEnvironment.applyModeName();
        modeEnv = modeEnvironment;
    }

    /**
     * @param environment The environment of current parent mode.
     */
    public final void setFunctionEnv(final ModeEnvironment environment) {
        functionEnv = environment;
    }

    public final void setInUserGuide(boolean inUserGuide) {
        this.inUserGuide = inUserGuide;
    }

    /**
     * A null service is ignored, keeping the previous service and its renderer; renderFactory
     * always comes from the stored service's element renderer.
     */
    public final void setUiService(UiServiceImpl uiService) {
        if (uiService != null) {
            this.uiService = uiService;
            this.renderFactory = uiService.getElementRenderer();
        }
    }

    /**
     * Update all functions of functional startupUi to renderers.
     */
    public final void updateFunctionalStartupUi() {
        if (uiService == null) {
            Log.warn("c", "updateFunctionalStartupUi fail, param invalid");
            return;
        }

        // Marked updated before rendering, so even the fallback path that posts an empty map
        // counts as the one-time update and needUpdateFunctionalStartupUi returns false
        // afterwards.
        functionalStartupUpdated = true;
        Log renderLog = Log.begin("c", "renderStartupFunctions");
        HashMap<FeatureId, RendererItemInfo> renderHashMapList = null;
        // Rendering needs a renderer, an environment and computed params; otherwise an empty map
        // is still posted so the layout manager receives an update.
        if (renderFactory != null && functionEnv != null && !renderedParams.isEmpty()) {
            renderHashMapList = new HashMap<>(renderedParams.size());

            renderedParams.forEach(new RendererConsumer(this, renderHashMapList));
        } else {
            Log.warn("c", "renderStartupFunctions fail, param invalid");
            renderHashMapList = new HashMap<>(0);
        }

        renderLog.end();
        renderLog = Log.begin("c", "updateFunctionalStartupUi");
        uiService.getUiLayoutManager().postUiUpdateOnMainThread(renderHashMapList);
        renderLog.end();

        renderLog = Log.begin("c", "processSpecificFunctions");

        Log subJob = Log.begin("c", "processEffectSlideFunction");
        // Only the filter-effect toggle gets a follow-up call, and only if it received startup
        // params and is an EffectSlideFunction.
        if (startupFunctions.containsKey(FeatureId.FILTER_EFFECT_TOGGLE)) {
            FunctionInterface functionInterface = (FunctionInterface) startupFunctions.get(FeatureId.FILTER_EFFECT_TOGGLE);
            if (functionInterface instanceof EffectSlideFunction) {
                ((EffectSlideFunction) functionInterface).onStartupUiUpdated();
            } else {
                Log.warn("c", "function of key:FILTER_EFFECT_TOGGLE does not match with EffectSlideFunction");
            }
        }
        subJob.end();

        renderLog.end();
    }
}
