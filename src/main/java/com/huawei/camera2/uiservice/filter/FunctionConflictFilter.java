/*
 * Keeps, for each feature function of the current mode, a current value, the value set it may take
 * and a record of conflict parameters keyed by source and target feature, and recomputes them when
 * the functions, one feature's value or an external conflict parameter change. update() rebuilds
 * everything: each function's default value is clamped into its allowed set, its outgoing
 * conflicts and those of listening conflict providers are gathered, and resolveConflict() applies
 * them to the target features. resolveConflict() recurses while resolved values raise new
 * conflicts. setFeatureValue(), updateFeature() and setConflictParam() resolve against copies of
 * the value maps, swap the copies in and report the difference through getChangedFeatures().
 * Externally set parameters stay in mCalleRioParams and feed every later update().
 */
package com.huawei.camera2.uiservice.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.ConflictProvider;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.uiservice.util.UiServiceUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The value and value-set maps are never edited in place once published: update() builds new maps,
 * and the single-change methods edit copies that then replace the fields, so the old map objects
 * can still serve as the "before" side when changes are computed.
 */
public class FunctionConflictFilter implements FunctionConflictFilterInterface {
    private static final String TAG = "FunctionConflictFilter";

    private static final int INDEX_FROM = 0;
    private static final int INDEX_TO = 1;
    /**
     * Separators used only in log text: "=>" joins an old and a new value or param, ")" closes a
     * "(from" group, and "->" joins a source and a target feature.
     */
    private static final String STRING_TWO = "=>";
    private static final String STRING_ONE = ")";
    private static final String STRING_THREE = "->";

    /**
     * Guards conflictProviders so that the contains-then-add in addConflictProvider is atomic and
     * a provider lookup sees a stable list while it asks each provider.
     */
    private final Object conflictProviderAccessLock = new Object();
    /**
     * Functions passed to the last update(); resetBeforeModeActive() empties it, and while it is
     * empty setConflictParam() only records its parameter.
     */
    private List<FunctionInterface> mFunctions;
    /**
     * Current value per feature; a feature whose value could not be placed in its value set has no
     * entry.
     */
    private ConcurrentHashMap<FeatureId, String> mValueMap;
    /**
     * Value set per feature after conflict limits and disabled values are applied, built without
     * the minimum-value variant of the limits.
     */
    private ConcurrentHashMap<FeatureId, ValueSetInterface> mValueSetMap;
    /**
     * Resolved conflict record (source to target to param) produced by the last resolution;
     * getConflictParam(), needPersist() and updateFeature() read the merged param of a target from
     * it.
     */
    private ConflictParamFromFeature mTotalConflictParams;

    /**
     * conflict parameters set from outside the functions; the ones from
     * EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH and CAPTURE_PROCESS are kept when resetBeforeModeActive() is called
     */
    private ConflictParamFromFeature mCalleRioParams;
    /**
     * Listeners keyed by target feature; getFeatureEntry() calls the target's listener every time
     * a conflict aimed at that target is resolved.
     */
    private Map<FeatureId, UiServiceInterface.OnConflictParamChangedListener> mOnConflictParamChangedListeners;
    /**
     * When false, setConflictParam() still records the parameter but skips the immediate
     * resolution.
     */
    private boolean isResolveOnceSetConflictParamEnabled = true;
    private List<ConflictProvider> conflictProviders;
    /**
     * Built lazily by getResolutionFeatureIdList(); only features in it get the "recommend"
     * reconciliation of value lists.
     */
    private static List<FeatureId> resolutionFeatureList;

    /**
     * Holds a feature's new value and the conflict record it is resolved against.
     */
    private static class FeatureUpdate {
        /**
         * Feature whose value is being written; its outgoing conflicts are compared with those in
         * conflicts.
         */
        FeatureId featureId;
        /**
         * New value; null makes updateFeatureValueAndGetConflict() remove the feature's entry from
         * the value map.
         */
        String value;
        /**
         * Record that is updated in place when the feature's outgoing conflict params change, so
         * it is usually the live resolved record.
         */
        ConflictParamFromFeature conflicts;

        FeatureUpdate(FeatureId featureId, String value, ConflictParamFromFeature conflicts) {
            this.featureId = featureId;
            this.value = value;
            this.conflicts = conflicts;
        }
    }

    /**
     * Holds the current value snapshot, such as valueSet and value
     */
    private static class ValueSnapshot {
        /**
         * Holds references, not copies: resolveConflict() and getFeatureEntry() write into these
         * maps directly.
         */
        Map<FeatureId, String> valueMap;
        Map<FeatureId, ValueSetInterface> valueSetMap;

        ValueSnapshot(Map<FeatureId, String> valueMap, Map<FeatureId, ValueSetInterface> valueSetMap) {
            this.valueMap = valueMap;
            this.valueSetMap = valueSetMap;
        }
    }

    /*
     * The features in each value set have a lower priority than the key feature:
     * when both directions conflict, the conflict from the low priority feature is dropped.
     */
    private static final Map<FeatureId, Set<FeatureId>> PRIORITY_MAP = new HashMap<>();

    static {
        // Example: if both FILTER_EFFECT_TOGGLE to VIDEO_RESOLUTION and VIDEO_RESOLUTION to
        // FILTER_EFFECT_TOGGLE params exist, removeLowPriorityConflicts() clears the second one
        // and keeps the first.
        PRIORITY_MAP.put(
                FeatureId.FILTER_EFFECT_TOGGLE,
                Collections.singleton(FeatureId.VIDEO_RESOLUTION)
        );
        PRIORITY_MAP.put(
                FeatureId.BEAUTY_LEVEL,
                Collections.singleton(FeatureId.VIDEO_RESOLUTION)
        );

        PRIORITY_MAP.put(
                FeatureId.BEAUTY_PORTRAIT,
                Collections.singleton(FeatureId.VIDEO_RESOLUTION)
        );
    }

    /**
     * The numbers are initial capacities only; the maps and lists grow as needed.
     */
    public FunctionConflictFilter() {
        mFunctions = new ArrayList<>(10);
        mValueMap = new ConcurrentHashMap<>(30);
        mValueSetMap = new ConcurrentHashMap<>(30);
        mTotalConflictParams = new ConflictParamFromFeature();
        mCalleRioParams = new ConflictParamFromFeature();
        mOnConflictParamChangedListeners = new ConcurrentHashMap<>(30);
        conflictProviders = new CopyOnWriteArrayList<>();

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void addConflictProvider(ConflictProvider provider) {
        // Adding a provider already in the list does nothing, so each provider is asked at most
        // once per lookup.
        synchronized (conflictProviderAccessLock) {
            if (!conflictProviders.contains(provider)) {
                conflictProviders.add(provider);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void clearConflictChangeListeners() {
        mOnConflictParamChangedListeners.clear();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void enableResolveOnceSetConflictParam(boolean isResolveOnceSetConflictParamEnabled) {
        Log.info(TAG, "enableResolveOnceSetConflictParam " + isResolveOnceSetConflictParamEnabled);
        // Only setConflictParam() reads this flag.
        this.isResolveOnceSetConflictParamEnabled = isResolveOnceSetConflictParamEnabled;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ConflictParamInterface getConflictParam(FeatureId id) {
        // Reflects the last resolution; a parameter recorded by setConflictParam() without
        // resolving shows here only after the next update().
        return this.mTotalConflictParams.getConflictParam(id);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getValue(FeatureId featureId) {
        // Null when the feature had no value that fit its value set, or when update() has not run
        // since the last reset.
        return mValueMap.get(featureId);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ValueSetInterface getValueSet(FeatureId featureId) {
        return mValueSetMap.get(featureId);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean needPersist(FeatureId featureId) {
        // Decided by the merged conflict param aimed at the feature in the last resolved record.
        ConflictParamInterface param = mTotalConflictParams.getConflictParam(featureId);
        return param.shouldPersist();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeConflictProvider(ConflictProvider provider) {
        synchronized (conflictProviderAccessLock) {
            // Taken under the same lock as lookups, so a provider is not removed halfway through
            // collectConflictsFromProvider().
            conflictProviders.remove(provider);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeOneTimeParam(List<FunctionInterface> functions) {
        // One-time params are dropped from both the external record and the resolved record;
        // values and value sets are not recomputed here.
        mCalleRioParams.removeOneTimeParam(functions);
        mTotalConflictParams.removeOneTimeParam(functions);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void resetBeforeModeActive() {
        Log.info(TAG, "resetBeforeModeActive");

        // Drops all per-mode state; the next update() must run before single-feature changes can
        // resolve anything.
        mFunctions = new ArrayList<>(10);
        mTotalConflictParams = new ConflictParamFromFeature();
        mValueMap = new ConcurrentHashMap<>(30);
        mValueSetMap = new ConcurrentHashMap<>(30);
        // The two kept groups are read from the old external record before it is replaced.
        Map<FeatureId, ConflictParamInterface> calleRio = mCalleRioParams
                .getConflictParamMap(FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        Map<FeatureId, ConflictParamInterface> captureConflict = mCalleRioParams
                .getConflictParamMap(FeatureId.CAPTURE_PROCESS);
        mCalleRioParams = new ConflictParamFromFeature();
        // Each kept group is written back only when it holds at least one target, so an empty
        // group leaves no source entry in the new record.
        if (calleRio.size() > 0) {
            mCalleRioParams.setConflictParam(FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH,
                    calleRio);
        }
        if (captureConflict.size() > 0) {
            mCalleRioParams.setConflictParam(FeatureId.CAPTURE_PROCESS,
                    captureConflict);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setConflictChangeListener(FeatureId id, UiServiceInterface.OnConflictParamChangedListener listener) {
        // A null listener unregisters the feature instead of storing null, which the
        // ConcurrentHashMap would reject.
        if (listener == null) {
            mOnConflictParamChangedListeners.remove(id);
        } else {
            mOnConflictParamChangedListeners.put(id, listener);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @Nullable
    public ChangedFeatures setConflictParam(FeatureId transferCode, FunctionEnvironmentInterface functionEnvironment,
                                            ConflictParamInterface conflictParam, FeatureId toId,
                                            boolean needResolve) {
        // The parameter is always recorded, even when no resolution follows, so the next update()
        // picks it up through mCalleRioParams.
        mCalleRioParams.setConflictParam(toId, transferCode, conflictParam);
        // Returns null without resolving when the caller asked not to, resolution is switched off,
        // or no functions are loaded.
        if (!needResolve || !isResolveOnceSetConflictParamEnabled
                || mFunctions == null || mFunctions.size() == 0) {
            return null;
        }

        // Snapshot of the resolved record before this change, used as the "before" side of the
        // comparison.
        ConflictParamFromFeature copyParams = new ConflictParamFromFeature(mTotalConflictParams);
        ConcurrentHashMap<FeatureId, String> valueMapCopy = FunctionConflictFilter.copy(mValueMap);
        ConcurrentHashMap<FeatureId, ValueSetInterface> valueSetCopy = copyValueSetInterfaceMap(mValueSetMap);

        ValueSnapshot beforeSnapshot = new ValueSnapshot(valueMapCopy, valueSetCopy);
        // Re-resolves the whole external record, not only the new parameter, writing values into
        // the copies and params into the live resolved record.
        resolveConflict(mFunctions, functionEnvironment, beforeSnapshot, mCalleRioParams,
                mTotalConflictParams);

        // Holds the maps from before resolution; it is passed as the origin side, and the resolved
        // copies then become the current maps.
        ValueSnapshot afterSnapshot = new ValueSnapshot(mValueMap, mValueSetMap);
        mValueMap = valueMapCopy;
        mValueSetMap = valueSetCopy;
        return getChangedFeatures(afterSnapshot, copyParams, valueMapCopy, valueSetCopy, mTotalConflictParams);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    @NonNull
    public ChangedFeatures setFeatureValue(FeatureId featureId,
                                           FunctionEnvironmentInterface functionEnvironment, String value) {
        // Resolution works on copies so the current maps stay intact as the origin of the change
        // report.
        ConcurrentHashMap<FeatureId, String> valueMapCopy = FunctionConflictFilter.copy(mValueMap);
        ConcurrentHashMap<FeatureId, ValueSetInterface> valueSetCopy = copyValueSetInterfaceMap(mValueSetMap);
        ConflictParamFromFeature copyParams = new ConflictParamFromFeature(mTotalConflictParams);
        // Passing the live record means changes to this feature's outgoing conflicts are written
        // straight into mTotalConflictParams.
        FeatureUpdate update = new FeatureUpdate(
                featureId,
                value,
                mTotalConflictParams
        );
        // Runs with force on, so the feature's conflicts are re-emitted and resolved even when the
        // value is the same as before.
        updateFeatureValue(mFunctions,
                functionEnvironment, valueMapCopy, valueSetCopy, update);
        ValueSnapshot beforeSnapshot = new ValueSnapshot(mValueMap, mValueSetMap);
        mValueMap = valueMapCopy;
        mValueSetMap = valueSetCopy;
        return getChangedFeatures(beforeSnapshot, copyParams, valueMapCopy, valueSetCopy, mTotalConflictParams);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void update(Map<FeatureId, ConflictParamInterface> featureOrderStrategies, List<FunctionInterface> functions,
                       FunctionEnvironmentInterface functionEnvironment) {
        // With either argument null the previous state is kept unchanged.
        if (functions == null || functionEnvironment == null) {
            return;
        }

        ConcurrentHashMap<FeatureId, String> values = new ConcurrentHashMap<>(30);
        ConcurrentHashMap<FeatureId, ValueSetInterface> valueSets = new ConcurrentHashMap<>(30);
        Util.closeNormalFlashForExternalFlash(functionEnvironment);
        // Starts from a copy so that mode strategies and function conflicts added below never
        // enter the external record.
        ConflictParamFromFeature conflicts = new ConflictParamFromFeature(mCalleRioParams);

        // Mode strategies are stored as conflicts coming from MODE, which resolveConflict()
        // applies after every other source.
        if (featureOrderStrategies != null) {
            conflicts.setConflictParam(FeatureId.MODE, featureOrderStrategies);
        }
        for (FunctionInterface function : functions) {
            // The default is read under an empty param, that is, without any conflict applied yet.
            String defaultValue = function.get(ConflictParamInterface.EMPTY_CONFLICT_PARAM);
            FeatureId id = function.getFeatureId();
            // The unrestricted set is stored for display, while the minimum-limited set below is
            // the one the value is clamped into.
            ValueSetInterface commonValue = commonGetValueSet(function,
                    ConflictParamInterface.EMPTY_CONFLICT_PARAM, false);
            valueSets.put(id, commonValue);
            ValueSetInterface valueSetLimitMin = commonGetValueSet(function,
                    ConflictParamInterface.EMPTY_CONFLICT_PARAM, true);
            String value = UiServiceUtil.getValueInValueSet(valueSetLimitMin, defaultValue, function);
            // When no value fits, the feature keeps its value set but adds no value and no
            // conflicts of its own.
            if (value == null) {
                continue;
            }
            values.put(id, value);

            Map<FeatureId, ConflictParamInterface> conflictParms = function.getConflictParams(value);
            if (conflictParms != null && conflictParms.size() > 0) {
                conflicts.setConflictParam(id, conflictParms);
            }

            // Providers listening to this feature see only the values of functions earlier in the
            // list, since later ones are not in the map yet.
            ConflictParamFromFeature providerConflicts = collectConflictsFromProvider(id, values);
            Set<FeatureId> fromFeatureIds = providerConflicts.getFromFeatureIds();
            for (FeatureId fromFeatureId : fromFeatureIds) {
                conflicts.setConflictParam(fromFeatureId, providerConflicts.getConflictParamMap(fromFeatureId));
            }
        }
        ValueSnapshot beforeSnapshot = new ValueSnapshot(values, valueSets);
        Log.info(TAG, "update originConflicts = " + conflicts + " update originValues = " + values);
        // Starts empty and collects every param actually applied, becoming the new resolved
        // record.
        ConflictParamFromFeature conflictsCopy = new ConflictParamFromFeature();
        // Resolution edits values and valueSets in place, since beforeSnapshot wraps the same
        // maps.
        resolveConflict(functions, functionEnvironment, beforeSnapshot, conflicts, conflictsCopy);
        Log.info(TAG, "update resolvedConflicts = " + conflictsCopy + " update resolvedValues = " + values);
        // Fields are assigned only after resolution, so readers never see a half-built state from
        // this call.
        mFunctions = functions;
        mTotalConflictParams = conflictsCopy;
        mValueMap = values;
        mValueSetMap = valueSets;
    }

    @NonNull
    private ConflictParamFromFeature collectConflictsFromProvider(FeatureId featureId,
                                                                  Map<FeatureId, String> values) {
        ConflictParamFromFeature conflicts = new ConflictParamFromFeature();
        synchronized (conflictProviderAccessLock) {
            for (ConflictProvider conflictProvider : conflictProviders) {
                List<FeatureId> listenedIds = conflictProvider.getListenedFeatureIds();
                if (listenedIds.contains(featureId)) {
                    Map<FeatureId, ConflictParamInterface> conflictParamMap =
                            conflictProvider.getConflictParams(values);
                    if (conflictParamMap != null && conflictParamMap.size() > 0) {
                        conflicts.setConflictParam(conflictProvider.getProviderFeatureId(), conflictParamMap);
                    }
                }
            }
        }
        return conflicts;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public ChangedFeatures updateFeature(FeatureId featureId, FunctionEnvironmentInterface functionEnvironment) {
        // Recomputes one feature's value under the merged param already aimed at it; returns null
        // if the feature has no function in the current list.
        ConflictParamInterface param = mTotalConflictParams.getConflictParam(featureId);
        FunctionInterface function = UiServiceUtil.getFunction(mFunctions, featureId);
        if (function == null) {
            return null;
        }
        // The minimum-limited set decides the value; the unrestricted set built below is the one
        // stored.
        ValueSetInterface originValueSet = commonGetValueSet(function, param, true);
        String value = function.get(param);
        value = UiServiceUtil.getValueInValueSet(originValueSet, value, function);
        Log.info(TAG, "updateFeature(" + featureId + ") newValue: " + value + " valueSet " +
                originValueSet + " (" + param + ")");
        ConcurrentHashMap<FeatureId, String> valueMapCopy = FunctionConflictFilter.copy(mValueMap);
        ConcurrentHashMap<FeatureId, ValueSetInterface> valueSetCopy = copyValueSetInterfaceMap(mValueSetMap);
        ConflictParamFromFeature copyParams = new ConflictParamFromFeature(mTotalConflictParams);

        ValueSetInterface valueSet = commonGetValueSet(function,
                param, false);
        valueSetCopy.put(featureId, valueSet);

        FeatureUpdate update = new FeatureUpdate(
                featureId,
                value,
                mTotalConflictParams
        );
        // Force mode makes the feature's outgoing conflicts be resolved again even when its value
        // is unchanged.
        updateFeatureValue(mFunctions, functionEnvironment, valueMapCopy, valueSetCopy, update);
        ValueSnapshot beforeSnapshot = new ValueSnapshot(mValueMap, mValueSetMap);
        mValueMap = valueMapCopy;
        mValueSetMap = valueSetCopy;
        return getChangedFeatures(beforeSnapshot, copyParams, valueMapCopy, valueSetCopy, mTotalConflictParams);
    }

    /**
     * Starts from a copy of the supported set, keeps only values in the param's limited set and
     * then removes its disabled set; before each step resolution features get their "recommend"
     * labels matched so both lists name the same values.
     */
    private ValueSetInterface commonGetValueSet(FunctionInterface function, ConflictParamInterface newParam,
                                                boolean isLimitMinValue) {
        // A null param is treated as no conflict, so the result is the supported set.
        if (newParam == null) {
            newParam = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
        }
        ValueSetInterface valueSetSupport = function.getSupportedValueSet();
        ValueSetInterface limit = newParam.getLimitedValueSet(isLimitMinValue);
        ValueSet valueSet = new ValueSet(valueSetSupport);
        updateConflictValuesIfNeed(valueSet.getValues(), limit, function.getFeatureId());
        valueSet.and(limit);
        ValueSetInterface disable = newParam.getDisabledValueSet(isLimitMinValue);
        updateConflictValuesIfNeed(valueSet.getValues(), disable, function.getFeatureId());

        if (disable != null) {
            valueSet.remove(disable);
        }
        return valueSet;
    }

    /**
     * Shallow copy is enough because the values are immutable strings.
     */
    private static ConcurrentHashMap<FeatureId, String> copy(ConcurrentHashMap<FeatureId, String> src) {
        ConcurrentHashMap<FeatureId, String> dest = new ConcurrentHashMap<>(30);
        for (Map.Entry<FeatureId, String> entry : src.entrySet()) {
            dest.put(entry.getKey(), entry.getValue());
        }
        return dest;
    }

    /**
     * Each value set is rebuilt with its own value list and the same min and max, so edits to the
     * copy's lists cannot reach the current value sets.
     */
    private static ConcurrentHashMap<FeatureId, ValueSetInterface> copyValueSetInterfaceMap(
            ConcurrentHashMap<FeatureId, ValueSetInterface> src) {
        ConcurrentHashMap<FeatureId, ValueSetInterface> dest = new ConcurrentHashMap<>(30);
        for (Map.Entry<FeatureId, ValueSetInterface> entry : src.entrySet()) {
            if (entry.getValue() != null) {
                ValueSet destValueSet = new ValueSet();
                ArrayList<String> values = new ArrayList<>(10);
                List<String> srcValues = entry.getValue().getValues();
                if (srcValues != null) {
                    int valuesSize = srcValues.size();
                    for (int i = 0; i < valuesSize; i++) {
                        values.add(srcValues.get(i));
                    }
                }
                destValueSet.setValues(values);
                destValueSet.setMinValue(entry.getValue().getMinValue());
                destValueSet.setMaxValue(entry.getValue().getMaxValue());
                dest.put(entry.getKey(), destValueSet);
            }
        }
        return dest;
    }

    @NonNull
    private static ChangedFeatures getChangedFeatures(ValueSnapshot originSnapshot,
                                                      ConflictParamFromFeature originParams,
                                                      Map<FeatureId, String> lastValues,
                                                      Map<FeatureId, ValueSetInterface> lastValueSets,
                                                      ConflictParamFromFeature lastParams) {
        Map<FeatureId, String> originValues = originSnapshot.valueMap;
        Map<FeatureId, ValueSetInterface> originValueSets = originSnapshot.valueSetMap;
        List<FeatureId> valueChanges = new ArrayList<>(10);
        List<FeatureId> dropdownListChanges = new ArrayList<>(10);
        List<FeatureId> conflictStateChanges = new ArrayList<>(10);
        // Only features present in the origin map are checked, so one that appears only in the new
        // values is not reported by this loop.
        if (originValues != null) {
            for (Map.Entry<FeatureId, String> entry : originValues.entrySet()) {
                FeatureId id = entry.getKey();
                String lastValue = lastValues.get(id);
                if (!Objects.equals(entry.getValue(), lastValue)) {
                    valueChanges.add(id);
                    dropdownListChanges.add(id);
                }
            }
        }

        if (originValueSets != null) {
            for (Map.Entry<FeatureId, ValueSetInterface> entry : originValueSets.entrySet()) {
                FeatureId id = entry.getKey();
                // Already listed because its value changed; the set check would add it twice.
                if (valueChanges.contains(id)) {
                    continue;
                }
                ValueSetInterface lastValueSet = lastValueSets.get(id);
                if (!Objects.equals(entry.getValue(), lastValueSet)) {
                    valueChanges.add(id);
                }
            }
        }

        if (originParams != null && lastParams != null) {
            Set<FeatureId> originTo = originParams.getToFeatureIds();
            Set<FeatureId> lastTo = lastParams.getToFeatureIds();
            // Targets of both records are checked, so a conflict that vanished counts too.
            lastTo.addAll(originTo);
            for (FeatureId id : lastTo) {
                ConflictParamInterface originConflictParam = originParams.getConflictParam(id);
                ConflictParamInterface lastConflictParam = lastParams.getConflictParam(id);
                // Example: a target disabled before and enabled after goes into
                // conflictStateChanges, and into valueChanges as well, since its params differ.
                if (originConflictParam.isDisabled() != lastConflictParam.isDisabled()) {
                    conflictStateChanges.add(id);
                }
                if (valueChanges.contains(id)) {
                    continue;
                }
                if (!Objects.equals(originConflictParam, lastConflictParam)) {
                    valueChanges.add(id);
                }
            }
        }

        return new ChangedFeatures(valueChanges, dropdownListChanges, conflictStateChanges);
    }

    /**
     * Check the conflict is valid under current features which allowed to persist value.
     *
     * @param editableFeatures the persist features
     * @param nowFromId        the from feature in conflict
     * @param nowToId          the to feature in conflict
     * @return true if the conflict is valid.
     */
    private boolean isConflictValid(List<FeatureId> editableFeatures, FeatureId nowFromId, FeatureId nowToId) {
        // Valid when both features or neither are in the editable list; with list [A], A to B and
        // B to A are skipped while C to D and A to A are kept.
        if (editableFeatures.contains(nowToId) && !editableFeatures.contains(nowFromId)) {
            return false;
        }
        if (editableFeatures.contains(nowFromId) && !editableFeatures.contains(nowToId)) {
            return false;
        }
        return true;
    }

    private void notifyConflictParamChanged(ConflictParamFromFeature conflictParamFromFeature, FeatureId id,
                                            ConflictParamInterface conflictParam) {
        // The listener gets a new param built from the resolved one and merged with the target's
        // total param, so the param stored in the records is not changed by the merge.
        UiServiceInterface.OnConflictParamChangedListener listener = mOnConflictParamChangedListeners.get(id);
        if (listener != null) {
            ConflictParam newParam = new ConflictParam(conflictParam);
            newParam.and(conflictParamFromFeature.getConflictParam(id));
            Log.info(TAG, "notifyConflictParamChanged " + listener + ", newParam=" + newParam);
            listener.onConflictChanged(newParam);
        }
    }

    private void removeCustomViewConflicts(ConflictParamFromFeature conflictParamFromFeature,
                                           ConflictParamFromFeature toFeatures) {
        // When the VIDEO_RESOLUTION to BEAUTY_PORTRAIT param asks to restore the default, the
        // reverse BEAUTY_PORTRAIT to VIDEO_RESOLUTION entry is cleared from the output record
        // before resolution starts.
        ConflictParamInterface restoreDefaultParam = conflictParamFromFeature.getConflictParam(
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.BEAUTY_PORTRAIT);
        if (restoreDefaultParam != null && restoreDefaultParam.isRestoreDefault() && toFeatures != null) {
            toFeatures.setConflictParam(FeatureId.BEAUTY_PORTRAIT, FeatureId.VIDEO_RESOLUTION, null);
        }
    }

    /**
     * Edits the given record in place; a low-priority conflict is cleared only when the opposite
     * high-priority one is present, and a one-way conflict is kept.
     */
    private void removeLowPriorityConflicts(ConflictParamFromFeature conflictParams) {
        for (Map.Entry<FeatureId, Set<FeatureId>> priority : PRIORITY_MAP.entrySet()) {
            FeatureId highPriorityFeature = priority.getKey();
            for (FeatureId lowPriorityFeature : priority.getValue()) {
                ConflictParamInterface upper = conflictParams.getConflictParam(highPriorityFeature,
                        lowPriorityFeature);
                ConflictParamInterface lower = conflictParams.getConflictParam(lowPriorityFeature,
                        highPriorityFeature);
                if (upper != null && lower != null) {
                    Log.debug(TAG, "priority remove low " + lowPriorityFeature + STRING_TWO + highPriorityFeature
                            + " " + lower);
                    Log.debug(TAG, "priority keep high " + highPriorityFeature + STRING_TWO + lowPriorityFeature
                            + " " + upper);
                    conflictParams.setConflictParam(lowPriorityFeature, highPriorityFeature, null);
                }

            }
        }
    }

    /**
     * Entry of resolving conflicts.
     *
     * @param functions          functions
     * @param functionEnv        FunctionEnvironmentInterface instance used by function update
     * @param valueSnapshot      Holds the values and value sets, which are updated in place
     * @param conflictParams     The initial conflict parameter can be generated from UI interaction, including value
     *                           change events
     * @param conflictParamsCopy Used to record toFeatures conflictParam. The output conflictParams is used to
     *                           update values of features
     */
    private void resolveConflict(List<FunctionInterface> functions,
                                 FunctionEnvironmentInterface functionEnv, ValueSnapshot valueSnapshot,
                                 ConflictParamFromFeature conflictParams,
                                 ConflictParamFromFeature conflictParamsCopy) {
        // Null or empty input ends the recursion.
        if (conflictParams == null || conflictParams.isEmpty()) {
            return;
        }
        // Both pruning steps run before any param is applied, so the dropped conflicts never reach
        // a target.
        removeCustomViewConflicts(conflictParams, conflictParamsCopy);
        removeLowPriorityConflicts(conflictParams);

        final Map<FeatureId, String> values = valueSnapshot.valueMap;
        final Map<FeatureId, ValueSetInterface> valueSets = valueSnapshot.valueSetMap;
        String log = "resolveConflict toFeatureIds=" + Integer.toHexString(conflictParams.getToFeatureIds()
                .hashCode()) + Arrays.toString(conflictParams.getToFeatureIds().toArray());
        Log builder = Log.begin(TAG, log);
        // Collects conflicts caused by values changed in this pass; they are resolved by the
        // recursive call below with the same output record.
        ConflictParamFromFeature tempParams = new ConflictParamFromFeature();
        List<FeatureId> editableFeatures = functionEnv.getOnlyPersistFeatures();
        // conflicts from MODE are resolved last, see getOrderedFromFeatureIds()
        List<FeatureId> fromFeatureIds = getOrderedFromFeatureIds(conflictParams);
        for (FeatureId fromId : fromFeatureIds) {
            Set<FeatureId> featureIds = conflictParams.getToFeatureIdsFrom(fromId);
            for (FeatureId toId : featureIds) {
                FeatureId[] ids = {fromId, toId};
                if (!isConflictValid(editableFeatures, fromId, toId)) {
                    continue;
                }
                // Applies the param to the target, and yields the target's new value together with
                // the output record, which then receives any change in the target's own outgoing
                // conflicts.
                FeatureUpdate update = getFeatureEntry(conflictParams, conflictParamsCopy, ids,
                        functions, valueSnapshot).orElse(null);
                if (update != null) {
                    // Force off: only a value that actually changes produces further conflicts,
                    // which is what lets the recursion stop.
                    updateFeatureValueAndGetConflict(functions, values, tempParams, update, false);
                } else {
                    continue;
                }
            }
        }
        // The recursion ends once a pass leaves every value unchanged, or changes values without
        // changing any outgoing conflict.
        if (!tempParams.isEmpty()) {
            // handle the resolve result
            Log.info(TAG, "resolve changed conflicts");
            resolveConflict(functions, functionEnv, new ValueSnapshot(values, valueSets), tempParams,
                    conflictParamsCopy);
        }
        // Closes the timing log opened above; it spans the nested passes as well.
        builder.end(); // including the recursive branch
    }

    private Optional<FeatureUpdate> getFeatureEntry(ConflictParamFromFeature conflictParams,
                                                    ConflictParamFromFeature conflictParamsCopy, FeatureId[] ids,
                                                    List<FunctionInterface> functions,
                                                    ValueSnapshot valueSnapshot) {
        // Callers pass a two-element source and target pair; anything shorter yields no update.
        if (ids.length <= 1) {
            return Optional.empty();
        }
        FeatureId fromId = ids[0];
        FeatureId toId = ids[1];
        ConflictParamInterface oldParam = conflictParamsCopy.getConflictParam(fromId, toId);
        ConflictParamInterface newParam = conflictParams.getConflictParam(fromId, toId);
        // The output record is written only when the param differs, but the listener is notified
        // either way.
        if (!Objects.equals(oldParam, newParam)) {
            conflictParamsCopy.setConflictParam(fromId, toId, newParam);
        }
        notifyConflictParamChanged(conflictParamsCopy, toId, newParam);
        FunctionInterface toFunction = getFunction(functions, toId);
        // Without a function for the target, the param is still recorded and notified but no value
        // is computed.
        if (toFunction == null) {
            return Optional.empty();
        }
        newParam = new ConflictParam(newParam);
        // Merges the new param into the total param of every source aimed at the target.
        ConflictParamInterface toParam = conflictParamsCopy.getConflictParam(toId);
        toParam.and(newParam);
        // The unrestricted set is stored for display, while the minimum-limited set below decides
        // the value.
        ValueSetInterface valueSet1 = commonGetValueSet(toFunction,
                toParam, false);
        valueSnapshot.valueSetMap.put(toId, valueSet1);
        ValueSetInterface valueSet = commonGetValueSet(toFunction,
                toParam, true);
        String content = "resolve(" + fromId + STRING_THREE + toId + STRING_ONE;
        String value = toFunction.get(toParam);
        // The function's value under the merged param is clamped into the minimum-limited set.
        value = UiServiceUtil.getValueInValueSet(valueSet, value, toFunction);
        if (!Objects.equals(oldParam, newParam)) {
            content += " param=" + oldParam + STRING_TWO + newParam;
        } else {
            content += " param=" + newParam;
        }
        String prev = valueSnapshot.valueMap.get(toId);
        if (!Objects.equals(prev, value)) {
            Log.info(TAG, content + ", merged=" + toParam + ", " + toId + "="
                    + prev + STRING_TWO + value);
        } else {
            Log.info(TAG, content + ", merged=" + toParam + ", " + toId + "=" + value);
        }

        // Carries the output record so that changes to the target's outgoing conflicts are
        // recorded there by the caller.
        return Optional.of(new FeatureUpdate(
                toId,
                value,
                conflictParamsCopy
        ));
    }

    /**
     * Returns source features in the record's iteration order, except that MODE is moved to the
     * end and, in one case, VIDEO_RESOLUTION is moved.
     */
    private List<FeatureId> getOrderedFromFeatureIds(ConflictParamFromFeature newConflict) {
        List<FeatureId> fromFeatureIds = new ArrayList<>(10);
        fromFeatureIds.addAll(newConflict.getFromFeatureIds());
        if (fromFeatureIds.contains(FeatureId.MODE)) {
            fromFeatureIds.remove(FeatureId.MODE);
            fromFeatureIds.add(FeatureId.MODE);
        }
        // When BEAUTY_LEVEL limits VIDEO_RESOLUTION and VIDEO_RESOLUTION limits
        // FILTER_EFFECT_TOGGLE, VIDEO_RESOLUTION goes just before BEAUTY_LEVEL: [BEAUTY_LEVEL, X,
        // VIDEO_RESOLUTION] becomes [VIDEO_RESOLUTION, BEAUTY_LEVEL, X]; both are sources here, so
        // indexOf finds BEAUTY_LEVEL.
        if (newConflict.getConflictParam(FeatureId.BEAUTY_LEVEL, FeatureId.VIDEO_RESOLUTION) != null
                && newConflict.getConflictParam(FeatureId.VIDEO_RESOLUTION, FeatureId.FILTER_EFFECT_TOGGLE) != null) {
            fromFeatureIds.remove(FeatureId.VIDEO_RESOLUTION);
            fromFeatureIds.add(fromFeatureIds.indexOf(FeatureId.BEAUTY_LEVEL), FeatureId.VIDEO_RESOLUTION);
        }
        return fromFeatureIds;
    }

    /**
     * Returns the first function with that feature id, or null when none matches.
     */
    private FunctionInterface getFunction(List<FunctionInterface> functions, FeatureId id) {
        for (FunctionInterface function : functions) {
            if (function.getFeatureId() == id) {
                return function;
            }
        }
        return null;
    }

    /**
     * Update a function value in the value map and record the toFeatures conflicts.
     *
     * @param functions   functions
     * @param values      the map of current feature value
     * @param conflicts   the output which represents the conflicts that toFeatures should resolve
     * @param fromFeature Holds entry of the function value update behavior
     * @param force       if true, do updating function value regardless of if the value has changed
     */
    private void updateFeatureValueAndGetConflict(List<FunctionInterface> functions,
                                                  Map<FeatureId, String> values, ConflictParamFromFeature conflicts,
                                                  FeatureUpdate fromFeature, boolean force) {
        // Writes the value, then records the feature's new outgoing conflicts from the function
        // and listening providers in the output, and compares them with the targets already in
        // fromFeature.conflicts.
        FeatureId fromFeatureId = fromFeature.featureId;
        String newValue = fromFeature.value;
        String oldValue = values.get(fromFeatureId);
        // Without force an unchanged value does nothing at all, so no conflicts are re-emitted.
        if (force || !Objects.equals(newValue, oldValue)) {
            Log.info(TAG, "value changed(" + fromFeatureId + STRING_ONE + " " + oldValue + STRING_TWO + newValue);
            if (newValue != null) {
                values.put(fromFeatureId, newValue);
            } else {
                values.remove(fromFeatureId);
            }
            FunctionInterface function = getFunction(functions, fromFeatureId);
            // The value is still written even when no function or output record is available.
            if (function == null || conflicts == null) {
                return;
            }

            Map<FeatureId, ConflictParamInterface> conflictParmsMap = new HashMap<>();
            Map<FeatureId, ConflictParamInterface> newConflictParms = function.getConflictParams(newValue);
            FeatureId fromId = function.getFeatureId();
            if (newConflictParms != null && newConflictParms.size() > 0) {
                conflictParmsMap.putAll(newConflictParms);
                conflicts.setConflictParam(fromId, newConflictParms);
            }

            ConflictParamFromFeature providerConflicts = collectConflictsFromProvider(fromId, values);
            // Only provider params whose provider feature is this same feature take part in the
            // comparison below; all provider params are emitted.
            conflictParmsMap.putAll(providerConflicts.getConflictParamMap(fromId));
            Set<FeatureId> set = providerConflicts.getFromFeatureIds();
            for (FeatureId fromFeatureId2 : set) {
                conflicts.setConflictParam(fromFeatureId2, providerConflicts.getConflictParamMap(fromFeatureId2));
            }
            // update toConflictParms
            ConflictParamFromFeature toRecords = fromFeature.conflicts;
            // A copy of the target set is iterated because the loop writes into the same record.
            Set<FeatureId> toSet = new HashSet<>(toRecords.getToFeatureIdsFrom(fromId));
            for (FeatureId toId : toSet) {
                ConflictParamInterface oldConflictParam = toRecords.getConflictParam(fromId, toId);
                ConflictParamInterface newParam = conflictParmsMap.get(toId);
                if (!Objects.equals(oldConflictParam, newParam)) {
                    Log.info(TAG, "conflict changed(" + fromFeatureId + STRING_THREE + toId + ") " +
                            oldConflictParam
                            + STRING_TWO + newParam + " under value " + newValue);
                    toRecords.setConflictParam(fromId, toId, newParam);
                    // A removed conflict is emitted as the empty param so the target is resolved
                    // again without this source's restriction; the record itself keeps null.
                    if (newParam == null) {
                        newParam = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
                    }
                    conflicts.setConflictParam(fromId, toId, newParam);
                }
            }
        }
    }

    /**
     * Synchronized on the class so that the list is built at most once, holding six resolution
     * features.
     */
    private static synchronized List<FeatureId> getResolutionFeatureIdList() {
        if (resolutionFeatureList == null) {
            resolutionFeatureList = new ArrayList<>(10);

            resolutionFeatureList.add(FeatureId.AR_RESOLUTION);
            resolutionFeatureList.add(FeatureId.PHOTO_RESOLUTION);
            resolutionFeatureList.add(FeatureId.SLOW_MOTION_RESOLUTION);
            resolutionFeatureList.add(FeatureId.TWINS_VIDEO_RESOLUTION);
            resolutionFeatureList.add(FeatureId.AI_TRACKING_RESOLUTION);
            resolutionFeatureList.add(FeatureId.VIDEO_RESOLUTION);

        }
        return resolutionFeatureList;
    }

    /**
     * For resolution features only: takes the first value of paramValue that contains "recommend"
     * and replaces its plain form in the values of param with it, so that both sets match.
     */
    private void updateConflictValuesIfNeed(List<String> paramValue, ValueSetInterface param, FeatureId id) {
        // No change when either list is empty or the feature is not a resolution feature.
        if (param == null) {
            return;
        }
        List<String> paramBigValue = param.getValues();
        if (CollectionUtil.isEmptyCollection(paramValue)
                || CollectionUtil.isEmptyCollection(paramBigValue)
                || !(getResolutionFeatureIdList().contains(id))) {
            return;
        }
        String pramPV = null;
        // Only the first value carrying "recommend" is used, even if more have it.
        for (String value : paramValue) {
            if (value.contains("recommend")) {
                pramPV = value;
                break;
            }
        }
        if (null == pramPV) {
            return;
        }
        // Every entry of the param's list equal to the plain form of that value is replaced in
        // place by the "recommend" form, so later set operations match it.
        String pramVR = SizeUtil.getResolutionWithoutRecommend(pramPV);
        Collections.replaceAll(paramBigValue, pramVR, pramPV);
    }

    private void updateFeatureValue(List<FunctionInterface> functions,
                                    FunctionEnvironmentInterface functionEnv, Map<FeatureId, String> values,
                                    Map<FeatureId, ValueSetInterface> valueSets, FeatureUpdate fromFeature) {
        // This record is both the baseline for the feature's outgoing conflicts and the output
        // record of the resolution.
        ConflictParamFromFeature initialConflicts = fromFeature.conflicts;
        ConflictParamFromFeature resultConflicts = new ConflictParamFromFeature();

        // 1. This step will cause conflicts output to be updated.
        updateFeatureValueAndGetConflict(functions, values, resultConflicts, fromFeature, true);

        // 2. The collected conflicts are resolved; resolveConflict() recurses into the conflicts
        // caused by the resolved values
        if (!resultConflicts.isEmpty()) {
            // Skipped when the feature emitted no conflicts, which leaves only its own value
            // changed.
            resolveConflict(functions, functionEnv, new ValueSnapshot(values, valueSets),
                    resultConflicts, initialConflicts);
        }
    }

}
