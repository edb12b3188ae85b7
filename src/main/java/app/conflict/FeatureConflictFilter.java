/*
 * Keeps the current value, allowed value set and merged conflict params of each feature function,
 * and recomputes them when a value or an external conflict changes. A change flows through
 * propagateChange, which stores the value (and that of linked features) and gathers the conflicts
 * that the feature and any listening ConflictProvider now impose. resolveConflicts then walks each
 * source-to-target pair, merges it into the origin manager, rebuilds the target's value set, picks
 * a value inside it and propagates that in turn, recursing until a pass raises nothing new. Public
 * mutators work on copies of the values and valueSets maps, swap the copies in at the end and
 * report the difference through diffResult. update must run with the mode's functions before
 * setConflictParam resolves anything, and resetBeforeModeActive clears that state again.
 */
package app.conflict;

import app.mode22.UiFunctionUtil;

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
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.FunctionConflictFilterInterface;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import surfaceinfo.FeatureSwitch;

/**
 * The values and valueSets maps are replaced as a whole by each mutator rather than edited in
 * place, so getValue and getValueSet read either the old or the new map; the conflicts manager is
 * the exception, since resolveConflicts merges into it directly.
 */
public final class FeatureConflictFilter implements FunctionConflictFilterInterface {
    private static final String TAG = "b";
    /**
     * Maps a feature to the features it outranks: when both directions of such a pair appear in
     * one resolve pass, the lower feature's conflict on the key feature is dropped.
     */
    private static final HashMap linkedFeatures = new HashMap<>();
    /**
     * Resolution feature ids whose limit lists adjustResolution rewrites; built on first use under
     * the class lock.
     */
    private static ArrayList resolutionFeatures;
    /**
     * Guards the provider list while collectProviderConflicts walks it and while providers are
     * added or removed.
     */
    private final Object lock = new Object();
    /**
     * Functions of the active mode, set by update; while this list is empty, setConflictParam only
     * records the param and returns null.
     */
    private List<FunctionInterface> functions = new ArrayList<>(10);
    /**
     * Current value per feature; a feature with no value has no key, because a null value is
     * stored as a removal.
     */
    private ConcurrentHashMap<FeatureId, String> values = new ConcurrentHashMap(30);
    /**
     * Allowed value set per feature, built from the function's supported values narrowed by the
     * merged conflict param on it.
     */
    private ConcurrentHashMap<FeatureId, ValueSetInterface> valueSets = new ConcurrentHashMap(30);
    /**
     * Conflicts in force after the last resolve; passed as the origin manager to resolveConflicts,
     * which merges each pair's current param into it.
     */
    private ConflictParamManager conflicts = new ConflictParamManager();
    /**
     * Conflicts set through setConflictParam; update starts from a copy of them, and
     * resetBeforeModeActive keeps only the entries from two sources.
     */
    private ConflictParamManager oneTimeConflicts = new ConflictParamManager();
    /**
     * One conflict-change listener per target feature, notified by resolveConflicts whenever a
     * pair aimed at that feature is processed.
     */
    private ConcurrentHashMap listeners = new ConcurrentHashMap(30);
    /**
     * When false, setConflictParam records the param but does not resolve it, so it only takes
     * effect at the next update.
     */
    private boolean resolveOnce = true;
    /**
     * Registered providers that add conflicts depending on the values of the features they listen
     * to.
     */
    private CopyOnWriteArrayList<ConflictProvider> providers = new CopyOnWriteArrayList();

    static {
        // Each of the five keys filled here outranks VIDEO_RESOLUTION and nothing else; see the
        // priority step in resolveConflicts.
        linkedFeatures.put(FeatureId.FILTER_EFFECT_TOGGLE, Collections.singleton(FeatureId.VIDEO_RESOLUTION));
        linkedFeatures.put(FeatureId.FILTER_EFFECT_BOX, Collections.singleton(FeatureId.VIDEO_RESOLUTION));
        linkedFeatures.put(FeatureId.FILTER_EFFECT_XMAGE_BOX, Collections.singleton(FeatureId.VIDEO_RESOLUTION));
        linkedFeatures.put(FeatureId.BEAUTY_LEVEL, Collections.singleton(FeatureId.VIDEO_RESOLUTION));
        linkedFeatures.put(FeatureId.BEAUTY_PORTRAIT, Collections.singleton(FeatureId.VIDEO_RESOLUTION));
    }

    /**
     * Pairs a values map with a valueSets map by reference; resolveConflicts writes rebuilt value
     * sets straight into the snapshot's map, so the snapshot handed to it must wrap the working
     * copies, not the live fields.
     */
    public static final class ValueSnapshot {
        Map<FeatureId, String> values;
        Map<FeatureId, ValueSetInterface> valueSets;

        public ValueSnapshot(Map<FeatureId, String> values, Map<FeatureId, ValueSetInterface> valueSets) {
            this.values = values;
            this.valueSets = valueSets;
        }

        public final Map<FeatureId, String> getValues() {
            return this.values;
        }

        public final Map<FeatureId, ValueSetInterface> getValueSets() {
            return this.valueSets;
        }
    }

    /**
     * A proposed value for one feature together with the conflict manager whose entries from that
     * feature propagateChange compares against and updates in place.
     */
    private static final class PendingChange {
        FeatureId feature;
        ConflictParamManager conflictSet;
        String value;

        PendingChange(FeatureId feature, String value, ConflictParamManager conflictSet) {
            this.feature = feature;
            this.value = value;
            this.conflictSet = conflictSet;
        }
    }

    /**
     * Asks each provider that listens to fromFeature for its conflict params under the given
     * values and files any non-empty result under the provider's own feature id as source. Returns
     * an empty manager when no provider listens or all return null or empty maps; holding the lock
     * keeps add and remove from running during the walk.
     */
    @NonNull
    private ConflictParamManager collectProviderConflicts(FeatureId fromFeature, Map<FeatureId, String> values) {
        ConflictParamManager conflictSet = new ConflictParamManager();
        synchronized (this.lock) {
            Iterator it = this.providers.iterator();
            while (it.hasNext()) {
                ConflictProvider provider = (ConflictProvider) it.next();
                if (provider.getListenedFeatureIds().contains(fromFeature)) {
                    Map<FeatureId, ConflictParamInterface> conflictParams = provider.getConflictParams(values);
                    if (conflictParams != null && conflictParams.size() > 0) {
                        conflictSet.setConflictParams(provider.getProviderFeatureId(), conflictParams);
                    }
                }
            }
        }
        return conflictSet;
    }

    /**
     * Narrows the function's supported values by a conflict param: a null param counts as the
     * empty one, the supported set is intersected with the limited set and then the disabled
     * values are removed. Before each step adjustResolution may rewrite resolution names in the
     * limit or disable list to the supported recommend form so they still match. Example:
     * supported {A, B, C}, limited {A, B}, disabled {B} gives {A}.
     */
    public static ValueSet buildValueSet(FunctionInterface function, ConflictParamInterface conflictParam, boolean filterShieldAttribute) {
        ConflictParamInterface param = conflictParam != null ? conflictParam : ConflictParamInterface.EMPTY_CONFLICT_PARAM;
        FeatureId featureId = function.getFeatureId();
        ValueSetInterface enabledValues = function.getSupportedValueSet();
        ValueSetInterface limitValues = param.getLimitedValueSet(filterShieldAttribute);
        ValueSet newValueSet = new ValueSet(enabledValues);
        adjustResolution(newValueSet.getValues(), limitValues, featureId);
        newValueSet.and(limitValues);
        ValueSetInterface disableValues = param.getDisabledValueSet(filterShieldAttribute);
        adjustResolution(newValueSet.getValues(), disableValues, featureId);
        // A null disabled set leaves the intersected set as it is.
        if (disableValues != null) {
            newValueSet.remove(disableValues);
        }
        return newValueSet;
    }

    /**
     * Copies entries into a fresh map so changes made while resolving stay off the live values map
     * until the caller swaps the copy in.
     */
    private static ConcurrentHashMap<FeatureId, String> copyValues(ConcurrentHashMap<FeatureId, String> values) {
        ConcurrentHashMap<FeatureId, String> newValues = new ConcurrentHashMap<>(30);
        for (Map.Entry<FeatureId, String> entry : values.entrySet()) {
            newValues.put(entry.getKey(), entry.getValue());
        }
        return newValues;
    }

    /**
     * Copies each value set into a new ValueSet with its own list of values and the same min and
     * max, so resolving can replace or edit sets without touching the live map; only values, min
     * and max are carried over.
     */
    private static ConcurrentHashMap<FeatureId, ValueSetInterface> copyValueSets(ConcurrentHashMap<FeatureId, ValueSetInterface> valueSets) {
        ConcurrentHashMap<FeatureId, ValueSetInterface> newValueSets = new ConcurrentHashMap<>(30);
        for (Map.Entry<FeatureId, ValueSetInterface> entry : valueSets.entrySet()) {
            if (entry.getValue() != null) {
                ValueSet newValueSet = new ValueSet();
                ArrayList<String> newValues = new ArrayList<>(10);
                List<String> values = entry.getValue().getValues();
                if (values != null) {
                    int mapSize = values.size();
                    for (int i = 0; i < mapSize; i++) {
                        newValues.add(values.get(i));
                    }
                }
                newValueSet.setValues(newValues);
                newValueSet.setMinValue(entry.getValue().getMinValue());
                newValueSet.setMaxValue(entry.getValue().getMaxValue());
                newValueSets.put(entry.getKey(), newValueSet);
            }
        }
        return newValueSets;
    }

    /**
     * Sorts the affected features into three lists: valueChanged holds features whose value
     * differs (a removed value counts), valueOrConflictChanged adds features whose value set or
     * merged conflict param differs, and disableChanged holds targets whose isDisabled flag
     * flipped. Value and value-set checks only walk the old maps' keys, so a feature that first
     * appears in the new maps is caught only through the conflict check.
     */
    @NonNull
    private static ChangedFeatures diffResult(ValueSnapshot oldSnapshot, ConflictParamManager oldConflictParam, ConcurrentHashMap newValues, ConcurrentHashMap newValueSets, ConflictParamManager newConflictParam) {
        Map<FeatureId, String> oldValues = oldSnapshot.getValues();
        Map<FeatureId, ValueSetInterface> oldValueSets = oldSnapshot.getValueSets();
        ArrayList<FeatureId> valueOrConflictChangedFeatures = new ArrayList<>(10);
        ArrayList<FeatureId> valueChangedFeatures = new ArrayList<>(10);
        ArrayList<FeatureId> disableChangedFeatures = new ArrayList<>(10);
        if (oldValues != null) {
            for (Map.Entry<FeatureId, String> entry : oldValues.entrySet()) {
                FeatureId featureId = entry.getKey();
                // Example: old MODE=a and new MODE=b puts MODE in both valueChanged and
                // valueOrConflictChanged; a missing new value compares as null.
                if (!Objects.equals(entry.getValue(), newValues.get(featureId))) {
                    valueChangedFeatures.add(featureId);
                    valueOrConflictChangedFeatures.add(featureId);
                }
            }
        }
        if (oldValueSets != null) {
            for (Map.Entry<FeatureId, ValueSetInterface> entry2 : oldValueSets.entrySet()) {
                FeatureId featureId2 = entry2.getKey();
                // Features already listed are skipped so each appears once; value sets compare
                // through the equals of their types.
                if (!valueOrConflictChangedFeatures.contains(featureId2) && !Objects.equals(entry2.getValue(), newValueSets.get(featureId2))) {
                    valueOrConflictChangedFeatures.add(featureId2);
                }
            }
        }
        // Targets of the old and new managers are united so a conflict that was lifted, leaving
        // the target absent from the new manager, is still checked.
        if (newConflictParam != null) {
            HashSet<FeatureId> toFeatureIds1 = oldConflictParam.getToFeatureIds();
            HashSet<FeatureId> toFeatureIds2 = newConflictParam.getToFeatureIds();
            toFeatureIds2.addAll(toFeatureIds1);
            Iterator<FeatureId> iterator = toFeatureIds2.iterator();
            while (iterator.hasNext()) {
                FeatureId featureId3 = iterator.next();
                ConflictParam oldConflictParam2 = oldConflictParam.getMergedConflictParam(featureId3);
                ConflictParamInterface newConflict = newConflictParam.getMergedConflictParam(featureId3);
                boolean oldDisabled = oldConflictParam2.isDisabled();
                boolean newDisabled = newConflict.isDisabled();
                // Example: a target disabled before and enabled after lands in disableChanged
                // whether or not anything else about its param changed.
                if (oldDisabled != newDisabled) {
                    disableChangedFeatures.add(featureId3);
                }
                if (!valueOrConflictChangedFeatures.contains(featureId3)) {
                    if (!oldConflictParam2.equals(newConflict)) {
                        valueOrConflictChangedFeatures.add(featureId3);
                    }
                }
            }
        }
        return new ChangedFeatures(valueOrConflictChangedFeatures, valueChangedFeatures, disableChangedFeatures);
    }

    /**
     * Linear search by identity of the feature id; returns the first function with that id, or
     * null when the list has none.
     */
    private static FunctionInterface findFunction(List<FunctionInterface> functions, FeatureId featureId) {
        Iterator<FunctionInterface> iterator = functions.iterator();
        while (iterator.hasNext()) {
            FunctionInterface function = iterator.next();
            if (function.getFeatureId() == featureId) {
                return function;
            }
        }
        return null;
    }

    /**
     * Copies each target's param onto the target's linked features, in place in the given map: a
     * filter-effect target fans out to every linked feature that has a function in the list, any
     * other target to its single linked feature, if any. New entries are gathered first and
     * written after the walk so the map is not changed while its entries are iterated; a linked
     * key already present is overwritten.
     */
    private static void expandConflictParams(List<FunctionInterface> functions, Map<FeatureId, ConflictParamInterface> conflictParams) {
        Map<FeatureId, ConflictParamInterface> sameParams = new HashMap<>();
        Iterator<Map.Entry<FeatureId, ConflictParamInterface>> iterator = conflictParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FeatureId, ConflictParamInterface> entry = iterator.next();
            FeatureId featureId = entry.getKey();
            ConflictParamInterface conflictParam = entry.getValue();
            if (FeatureUiConfig.isFilterEffectFeature(featureId)) {
                List<FeatureId> linkedIds = FeatureUiConfig.getLinkedFeatures(featureId);
                Iterator<FeatureId> linkedIterator = linkedIds.iterator();
                while (linkedIterator.hasNext()) {
                    FeatureId linkedId = linkedIterator.next();
                    if (findFunction(functions, linkedId) != null) {
                        sameParams.put(linkedId, conflictParam);
                    }
                }
            } else {
                FeatureId sameFeature = FeatureUiConfig.getLinkedFeature(featureId);
                if (sameFeature != null) {
                    sameParams.put(sameFeature, conflictParam);
                }
            }
        }
        for (Map.Entry<FeatureId, ConflictParamInterface> same : sameParams.entrySet()) {
            conflictParams.put(same.getKey(), same.getValue() == null ? null : same.getValue());
        }
    }

    /**
     * Gives a target's linked features the same value set, with the filter-effect fan-out limited
     * to features that have a function; callers store the target's own entry themselves.
     */
    private static void putValueSet(Map<FeatureId, ValueSetInterface> valueSets, FeatureId featureId, ValueSet value, List<FunctionInterface> functions) {
        if (FeatureUiConfig.isFilterEffectFeature(featureId)) {
            List<FeatureId> linkedIds = FeatureUiConfig.getLinkedFeatures(featureId);
            Iterator<FeatureId> iterator = linkedIds.iterator();
            while (iterator.hasNext()) {
                FeatureId linkedId = iterator.next();
                if (findFunction(functions, linkedId) != null) {
                    valueSets.put(linkedId, value);
                }
            }
            return;
        }
        FeatureId sameFeature = FeatureUiConfig.getLinkedFeature(featureId);
        if (sameFeature != null) {
            valueSets.put(sameFeature, value);
        }
    }

    /**
     * For resolution features only, finds the first supported value containing recommend and, in
     * the list returned by limitValues.getValues(), replaces every occurrence of that value's
     * plain form (as SizeUtil strips it) with the recommend value itself, so intersection and
     * removal keep it. Nothing happens when the limit set is null, when either list is empty, or
     * when no supported value contains recommend.
     */
    private static void adjustResolution(List<String> enableValues, ValueSetInterface limitValues, FeatureId featureId) {
        String value;
        if (limitValues == null) {
            return;
        }
        List<String> l = limitValues.getValues();
        if (CollectionUtil.isEmptyCollection(enableValues) || CollectionUtil.isEmptyCollection(l)) {
            return;
        }
        // Fills the shared list once; the class lock stops two threads from both building it.
        synchronized (FeatureConflictFilter.class) {
            if (resolutionFeatures == null) {
                resolutionFeatures = new ArrayList<>(10);
                resolutionFeatures.add(FeatureId.AR_RESOLUTION);
                resolutionFeatures.add(FeatureId.PHOTO_RESOLUTION);
                resolutionFeatures.add(FeatureId.SLOW_MOTION_RESOLUTION);
                resolutionFeatures.add(FeatureId.TWINS_VIDEO_RESOLUTION);
                resolutionFeatures.add(FeatureId.AI_TRACKING_RESOLUTION);
                resolutionFeatures.add(FeatureId.VIDEO_RESOLUTION);
                resolutionFeatures.add(FeatureId.VIDEO_RESOLUTION_BOX);
            }
        }
        if (!resolutionFeatures.contains(featureId)) {
            return;
        }
        // Only the first recommend value is used; any further ones leave their plain forms
        // untouched.
        Iterator<String> iterator = enableValues.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                value = null;
                break;
            }
            String e = iterator.next();
            if (e.contains("recommend")) {
                value = e;
                break;
            }
        }
        // Limit values name the plain resolution; map it to the supported "recommend" variant
        if (value != null) {
            Collections.replaceAll(l, SizeUtil.getResolutionWithoutRecommend(value), value);
        }
    }

    /**
     * Propagates a value with forced application, then resolves whatever conflicts it raised
     * against the pending change's manager, writing into the given working maps; when the change
     * raises no conflicts the resolve step is skipped.
     */
    private void applyValueChange(List<FunctionInterface> functions, FunctionEnvironmentInterface functionEnv, ConcurrentHashMap<FeatureId, String> values, ConcurrentHashMap<FeatureId, ValueSetInterface> valueSets, PendingChange pendingChange) {
        ConflictParamManager resolveConflicts = new ConflictParamManager();
        propagateChange(functions, values, resolveConflicts, pendingChange, true);
        if (!resolveConflicts.isEmpty()) {
            resolveConflicts(functions, functionEnv, new ValueSnapshot(values, valueSets), resolveConflicts, pendingChange.conflictSet);
        }
    }

    /**
     * Applies one value change to the values map and records in toRefreshSet the conflicts that
     * need resolving. The value is written or, if null, removed, for the feature and its linked
     * features; then, if the feature has a function, its conflict params for the new value and
     * those of providers listening to it are gathered, and every target the feature previously
     * constrained in topChange.conflictSet is compared with the new param and updated when it
     * differs.
     */
    private void propagateChange(List<FunctionInterface> functions, Map<FeatureId, String> values, ConflictParamManager toRefreshSet, PendingChange topChange, boolean nullAllow) {
        FeatureId mFeature = topChange.feature;
        String mValue = topChange.value;
        String oldValue = values.get(mFeature);
        // With nullAllow false an unchanged value stops here and records nothing, which lets the
        // recursion in resolveConflicts stop once values settle; with true the change is processed
        // even if the value is the same.
        if (nullAllow || !Objects.equals(mValue, oldValue)) {
            StringBuilder sb = new StringBuilder("value changed(");
            sb.append(mFeature).append(") ").append(oldValue).append("=>");
            sb.append(mValue);
            Log.debug(TAG, sb.toString());
            if (mValue != null) {
                values.put(mFeature, mValue);
            } else {
                values.remove(mFeature);
            }
            List<FeatureId> sameFeatures = new ArrayList<>();
            if (FeatureUiConfig.isFilterEffectFeature(mFeature)) {
                List<FeatureId> linkedIds = FeatureUiConfig.getLinkedFeatures(mFeature);
                Iterator<FeatureId> linkedIterator = linkedIds.iterator();
                while (linkedIterator.hasNext()) {
                    FeatureId linkedId = linkedIterator.next();
                    if (findFunction(functions, linkedId) != null) {
                        sameFeatures.add(linkedId);
                    }
                }
            } else {
                FeatureId sameFeature = FeatureUiConfig.getLinkedFeature(mFeature);
                if (sameFeature != null) {
                    sameFeatures.add(sameFeature);
                }
            }
            Iterator sameIterator = sameFeatures.iterator();
            while (sameIterator.hasNext()) {
                FeatureId sameFeature2 = (FeatureId) sameIterator.next();
                if (mValue != null) {
                    values.put(sameFeature2, mValue);
                } else {
                    values.remove(sameFeature2);
                }
            }
            FunctionInterface function = findFunction(functions, mFeature);
            if (function != null) {
                Map<FeatureId, ConflictParamInterface> conflictParams = new HashMap<>();
                // Conflict params this feature imposes under its new value, keyed by target;
                // expanded to linked targets before being recorded under this feature in
                // toRefreshSet.
                Map<FeatureId, ConflictParamInterface> newConflictParams = function.getConflictParams(mValue);
                FeatureId mFeatureId = function.getFeatureId();
                if (newConflictParams != null && newConflictParams.size() > 0) {
                    expandConflictParams(functions, newConflictParams);
                    conflictParams.putAll(newConflictParams);
                    toRefreshSet.setConflictParams(mFeatureId, newConflictParams);
                }
                // Providers see the values map that already holds the new value; each provider's
                // conflicts go to toRefreshSet under its own feature id, while only those filed
                // under this feature join the comparison map.
                ConflictParamManager providerConflictSet = collectProviderConflicts(mFeatureId, values);
                conflictParams.putAll(providerConflictSet.getConflictParamsFrom(mFeatureId));
                Iterator fromIterator = providerConflictSet.getFromFeatureIds().iterator();
                while (fromIterator.hasNext()) {
                    FeatureId fromFeatureId = (FeatureId) fromIterator.next();
                    toRefreshSet.setConflictParams(fromFeatureId, providerConflictSet.getConflictParamsFrom(fromFeatureId));
                }
                // Copied into a new set because the loop below writes into the same manager it was
                // read from.
                HashSet<FeatureId> pendingToFeatures = new HashSet<>(topChange.conflictSet.getToFeatureIdsFrom(mFeatureId));
                Iterator toIterator = pendingToFeatures.iterator();
                while (toIterator.hasNext()) {
                    FeatureId toFeature = (FeatureId) toIterator.next();
                    ConflictParamInterface pendingParam = topChange.conflictSet.getConflictParam(mFeatureId, toFeature);
                    ConflictParamInterface newParam = conflictParams.get(toFeature);
                    // A target whose param is unchanged is left alone; one whose param changed or
                    // vanished gets the new param, possibly null, in the pending manager, while
                    // toRefreshSet gets EMPTY_CONFLICT_PARAM instead of null so the resolve pass
                    // still has a param for that pair.
                    if (!Objects.equals(pendingParam, newParam)) {
                        StringBuilder sb2 = new StringBuilder("conflict changed(");
                        sb2.append(mFeature).append("->").append(toFeature).append(") ").append(pendingParam).append("=>");
                        sb2.append(newParam).append(" under value ").append(mValue);
                        Log.debug(TAG, sb2.toString());
                        topChange.conflictSet.putConflictParam(mFeatureId, newParam, toFeature);
                        toRefreshSet.putConflictParam(mFeatureId, newParam != null ? newParam : ConflictParamInterface.EMPTY_CONFLICT_PARAM, toFeature);
                        // The linked features of this feature get the same param on the target in
                        // the pending manager, with filter effects fanning out to each linked
                        // feature that has a function.
                        if (FeatureUiConfig.isFilterEffectFeature(mFeatureId)) {
                            List<FeatureId> linkedIds2 = FeatureUiConfig.getLinkedFeatures(mFeatureId);
                            Iterator<FeatureId> linkedIterator2 = linkedIds2.iterator();
                            while (linkedIterator2.hasNext()) {
                                FeatureId linkedId2 = linkedIterator2.next();
                                if (findFunction(functions, linkedId2) != null) {
                                    topChange.conflictSet.putConflictParam(linkedId2, newParam, toFeature);
                                }
                            }
                        } else {
                            FeatureId sameFeature3 = FeatureUiConfig.getLinkedFeature(mFeatureId);
                            if (sameFeature3 != null) {
                                topChange.conflictSet.putConflictParam(sameFeature3, newParam, toFeature);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a provider once; a provider already in the list, by equals, is not added again.
     */
    @Override
    public final void addConflictProvider(ConflictProvider provider) {
        synchronized (this.lock) {
            if (!this.providers.contains(provider)) {
                this.providers.add(provider);
            }
        }
    }

    /**
     * Drops all listeners; resolveConflicts then notifies no one until new listeners are set.
     */
    @Override
    public final void clearConflictChangeListeners() {
        this.listeners.clear();
    }

    /**
     * Only sets the flag; it is read on each setConflictParam call.
     */
    @Override
    public final void enableResolveOnceSetConflictParam(boolean enable) {
        this.resolveOnce = enable;
    }

    /**
     * Returns the live manager, so changes made through it reach the next resolve and the next
     * update.
     */
    public final ConflictParamManager getOneTimeConflicts() {
        return this.oneTimeConflicts;
    }

    /**
     * Merged param of every source constraining this target, as held after the last resolve.
     */
    @Override
    public final ConflictParamInterface getConflictParam(FeatureId toFeatureId) {
        return this.conflicts.getMergedConflictParam(toFeatureId);
    }

    @Override
    public final String getValue(FeatureId featureId) {
        return this.values.get(featureId);
    }

    @Override
    public final ValueSetInterface getValueSet(FeatureId featureId) {
        return this.valueSets.get(featureId);
    }

    /**
     * Resolves every source-to-target pair in toRefreshSet against originConflicts, which it
     * updates in place. Each pair's param is merged in, the target's listener is told, the
     * target's value set is rebuilt into the snapshot and a value is chosen in it, and any
     * resulting value change is propagated into a fresh manager; when that manager is not empty
     * the method calls itself with it. Any null argument or an empty toRefreshSet is logged and
     * the call does nothing.
     */
    public final void resolveConflicts(List<FunctionInterface> functions, FunctionEnvironmentInterface functionEnv, ValueSnapshot snapshot, ConflictParamManager toRefreshSet, ConflictParamManager originConflicts) {
        boolean valid = false;
        if (functions == null) {
            Log.error(TAG, "resolveConflict, functions is null");
        } else if (functionEnv == null) {
            Log.error(TAG, "resolveConflict, functionEnv is null");
        } else if (originConflicts == null) {
            Log.error(TAG, "resolveConflict, totalConflictSet is null");
        } else if (toRefreshSet == null) {
            Log.error(TAG, "resolveConflict, currentConflictSet is null");
        } else if (toRefreshSet.isEmpty()) {
            Log.warn(TAG, "resolveConflict, currentConflictSet is empty");
        } else {
            valid = true;
        }
        if (valid) {
            // When VIDEO_RESOLUTION's conflict on BEAUTY_PORTRAIT asks to restore defaults, the
            // BEAUTY_PORTRAIT conflicts on VIDEO_RESOLUTION and VIDEO_RESOLUTION_BOX are lifted
            // from the origin manager before the pass.
            ConflictParamInterface conflictParam = toRefreshSet.getConflictParam(FeatureId.VIDEO_RESOLUTION, FeatureId.BEAUTY_PORTRAIT);
            if (conflictParam != null && conflictParam.isRestoreDefault() && originConflicts != null) {
                originConflicts.putConflictParam(FeatureId.BEAUTY_PORTRAIT, null, FeatureId.VIDEO_RESOLUTION);
                originConflicts.putConflictParam(FeatureId.BEAUTY_PORTRAIT, null, FeatureId.VIDEO_RESOLUTION_BOX);
            }
            // When two linked features conflict with each other, the higher one wins
            Set<Map.Entry<FeatureId, Set<FeatureId>>> linkedFeatureEntrySet = linkedFeatures.entrySet();
            // Example: with FILTER_EFFECT_TOGGLE to VIDEO_RESOLUTION and VIDEO_RESOLUTION to
            // FILTER_EFFECT_TOGGLE both in toRefreshSet, the second is set to null, as is the same
            // conflict from VIDEO_RESOLUTION's linked feature if present; a pair present in one
            // direction only is kept.
            for (Map.Entry<FeatureId, Set<FeatureId>> linkedEntry : linkedFeatureEntrySet) {
                FeatureId highFeature = linkedEntry.getKey();
                Iterator<FeatureId> lowerIterator = linkedEntry.getValue().iterator();
                while (lowerIterator.hasNext()) {
                    FeatureId lowerFeature = lowerIterator.next();
                    ConflictParamInterface highConflict = toRefreshSet.getConflictParam(highFeature, lowerFeature);
                    ConflictParamInterface lowConflict = toRefreshSet.getConflictParam(lowerFeature, highFeature);
                    if (!(highConflict == null || lowConflict == null)) {
                        toRefreshSet.putConflictParam(lowerFeature, null, highFeature);
                        if (lowerFeature == null || highFeature == null) {
                            Log.debug(TAG, "low or high FeatureId is null");
                        } else {
                            FeatureId sameLowFeatureId = FeatureUiConfig.getLinkedFeature(lowerFeature);
                            if (sameLowFeatureId != null) {
                                if (toRefreshSet.getConflictParam(sameLowFeatureId, highFeature) != null) {
                                    toRefreshSet.putConflictParam(sameLowFeatureId, null, highFeature);
                                }
                            } else {
                                Log.debug(TAG, "sameLowFeatureId is null");
                            }
                        }
                    }
                }
            }
            Map<FeatureId, String> currenValues = snapshot.getValues();
            Map<FeatureId, ValueSetInterface> currentValueSets = snapshot.getValueSets();
            // The trace spans the whole pass, recursive calls included, and is closed at the end.
            Log beginTrace = Log.beginTrace(TAG, "resolveConflict toFeatureIds=" + Integer.toHexString(toRefreshSet.getToFeatureIds().hashCode()) + Arrays.toString(toRefreshSet.getToFeatureIds().toArray()));
            ConflictParamManager changeConflicts = new ConflictParamManager();
            // Features that are only persisted; the loop below compares each pair's two features
            // against this list.
            List<FeatureId> persistFeatures = functionEnv.getOnlyPersistFeatures();
            List<FeatureId> fromFeatures = new ArrayList<>(10);
            fromFeatures.addAll(toRefreshSet.getFromFeatureIds());
            // Mode conflicts are resolved last
            if (fromFeatures.contains(FeatureId.MODE)) {
                fromFeatures.remove(FeatureId.MODE);
                fromFeatures.add(FeatureId.MODE);
            }
            // When BEAUTY_LEVEL constrains VIDEO_RESOLUTION and VIDEO_RESOLUTION constrains
            // FILTER_EFFECT_TOGGLE, both video resolution sources are moved just ahead of
            // BEAUTY_LEVEL. Example: [VIDEO_RESOLUTION, BEAUTY_LEVEL, MODE] becomes [BEAUTY_LEVEL,
            // MODE], then [VIDEO_RESOLUTION, BEAUTY_LEVEL, MODE], then [VIDEO_RESOLUTION,
            // VIDEO_RESOLUTION_BOX, BEAUTY_LEVEL, MODE]; the box entry is inserted even if it was
            // not a source.
            if (!(toRefreshSet.getConflictParam(FeatureId.BEAUTY_LEVEL, FeatureId.VIDEO_RESOLUTION) == null || toRefreshSet.getConflictParam(FeatureId.VIDEO_RESOLUTION, FeatureId.FILTER_EFFECT_TOGGLE) == null)) {
                fromFeatures.remove(FeatureId.VIDEO_RESOLUTION);
                fromFeatures.remove(FeatureId.VIDEO_RESOLUTION_BOX);
                fromFeatures.add(fromFeatures.indexOf(FeatureId.BEAUTY_LEVEL), FeatureId.VIDEO_RESOLUTION);
                fromFeatures.add(fromFeatures.indexOf(FeatureId.BEAUTY_LEVEL), FeatureId.VIDEO_RESOLUTION_BOX);
            }
            Iterator fromIterator = fromFeatures.iterator();
            while (fromIterator.hasNext()) {
                FeatureId fromFeature = (FeatureId) fromIterator.next();
                HashSet<FeatureId> toFeatures = toRefreshSet.getToFeatureIdsFrom(fromFeature);
                Iterator toIterator = toFeatures.iterator();
                while (toIterator.hasNext()) {
                    FeatureId toFeature = (FeatureId) toIterator.next();
                    // Unless switched off, conflicts between persist-only and other features are skipped
                    if (!FeatureSwitch.isCarDevice()) {
                        boolean isFromFeaturePersist = persistFeatures.contains(fromFeature);
                        boolean isToFeaturePersist = persistFeatures.contains(toFeature);
                        if (isToFeaturePersist != isFromFeaturePersist) {
                            continue;
                        }
                    }
                    // A changed param is stored in the origin manager for the source and for its
                    // linked feature, so later merges see it; an equal one is left as is.
                    ConflictParamInterface currentConflictParam = toRefreshSet.getConflictParam(fromFeature, toFeature);
                    ConflictParamInterface originConflictParam = originConflicts.getConflictParam(fromFeature, toFeature);
                    if (!Objects.equals(originConflictParam, currentConflictParam)) {
                        originConflicts.putConflictParam(fromFeature, currentConflictParam, toFeature);
                        FeatureId low = FeatureUiConfig.getLinkedFeature(fromFeature);
                        if (low != null) {
                            originConflicts.putConflictParam(low, currentConflictParam, toFeature);
                        }
                    }
                    // The listener gets the current pair's param combined with the target's merged
                    // origin param, which already includes the pair just stored.
                    UiServiceInterface.OnConflictParamChangedListener listener = (UiServiceInterface.OnConflictParamChangedListener) this.listeners.get(toFeature);
                    if (listener != null) {
                        ConflictParam newConflictParam = new ConflictParam(currentConflictParam);
                        newConflictParam.and(originConflicts.getMergedConflictParam(toFeature));
                        StringBuilder sb = new StringBuilder("notifyConflictParamChanged ");
                        sb.append(listener).append(", newParam=").append(newConflictParam);
                        Log.info(TAG, sb.toString());
                        listener.onConflictChanged(newConflictParam);
                    }
                    // Targets without a function only update conflicts and listeners; no value set
                    // or value is computed for them.
                    FunctionInterface sameFunction = findFunction(functions, toFeature);
                    Optional<PendingChange> changeOptional = Optional.empty();
                    if (sameFunction != null) {
                        ConflictParam newConflictParam2 = new ConflictParam(currentConflictParam);
                        // The target's merged origin param is combined with the current pair's
                        // param before both value sets are built from it.
                        ConflictParamInterface originParam = originConflicts.getMergedConflictParam(toFeature);
                        originParam.and(newConflictParam2);
                        // The set built with filterShieldAttribute false is stored for the target
                        // and its linked features; the set built with true is the one the new
                        // value is chosen from.
                        ValueSet newValueSet = buildValueSet(sameFunction, originParam, false);
                        Map<FeatureId, ValueSetInterface> snapshotValueSets = snapshot.getValueSets();
                        snapshotValueSets.put(toFeature, newValueSet);
                        putValueSet(snapshotValueSets, toFeature, newValueSet, functions);
                        ValueSet filterLimitSet = buildValueSet(sameFunction, originParam, true);
                        FeatureId sameFeatureId2 = FeatureUiConfig.getLinkedFeature(toFeature);
                        // For a treasure-box target with a linked feature, the value is chosen
                        // through the linked feature's function using the box's shielded set;
                        // COMPOSITION_RAW_RESOLUTION_BOX also runs resolveValue with the box
                        // function first.
                        if (FeatureUiConfig.isTreasureBoxFeature(toFeature) && sameFeatureId2 != null) {
                            if (FeatureId.COMPOSITION_RAW_RESOLUTION_BOX.equals(toFeature)) {
                                UiFunctionUtil.resolveValue(filterLimitSet, sameFunction.get(originParam), sameFunction);
                            }
                            sameFunction = UiFunctionUtil.findFunctionById(functions, sameFeatureId2);
                        }
                        if (sameFunction != null) {
                            // The function's current value under the merged param is moved into
                            // the shielded set by resolveValue; the pending change is filed under
                            // the target id even when the linked function supplied the value.
                            String oldValue = sameFunction.get(originParam);
                            String newValue = UiFunctionUtil.resolveValue(filterLimitSet, oldValue, sameFunction);
                            StringBuilder sb2 = new StringBuilder();
                            // Log text only: the old param is shown when it differs from the new
                            // one, and the old value when it differs from the chosen one.
                            if (!Objects.equals(originConflictParam, newConflictParam2)) {
                                sb2.append("resolve(").append(fromFeature).append("->").append(toFeature);
                                sb2.append(") param=").append(originConflictParam).append("=>");
                            } else {
                                sb2.append("resolve(").append(fromFeature).append("->").append(toFeature);
                                sb2.append(") param=");
                            }
                            sb2.append(newConflictParam2);
                            sb2.append(", merged=").append(originParam);
                            sb2.append(", ").append(toFeature);
                            Object temp = snapshot.getValues().get(toFeature);
                            if (!Objects.equals(temp, newValue)) {
                                sb2.append("=").append(temp).append("=>");
                            } else {
                                sb2.append("=");
                            }
                            sb2.append(newValue);
                            Log.info(TAG, sb2.toString());
                            // The pending change carries the origin manager, so propagateChange
                            // compares the target's own outgoing conflicts against it.
                            changeOptional = Optional.of(new PendingChange(toFeature, newValue, originConflicts));
                        } else {
                            Log.error(TAG, "same function is null");
                        }
                    }
                    PendingChange pendingChange = changeOptional.orElse(null);
                    if (pendingChange != null) {
                        // nullAllow false, so a target whose value did not change adds nothing to
                        // changeConflicts.
                        propagateChange(functions, currenValues, changeConflicts, pendingChange, false);
                    }
                }
            }
            // Conflicts raised by values changed in this pass get their own pass with the same
            // origin manager and working maps; recursion ends once a pass raises none.
            if (!changeConflicts.isEmpty()) {
                Log.info(TAG, "resolve changed");
                resolveConflicts(functions, functionEnv, new ValueSnapshot(currenValues, currentValueSets), changeConflicts, originConflicts);
            }
            beginTrace.end();
        }
    }

    /**
     * True when the merged param on this feature, from the last resolve, asks for persistence.
     */
    @Override
    public final boolean needPersist(FeatureId featureId) {
        return this.conflicts.getMergedConflictParam(featureId).shouldPersist();
    }

    /**
     * Removes a provider under the lock, so no provider walk is running while the list changes.
     */
    @Override
    public final void removeConflictProvider(ConflictProvider provider) {
        synchronized (this.lock) {
            this.providers.remove(provider);
        }
    }

    /**
     * Removes the one-time params tied to the given functions from both managers; which params
     * count is decided inside ConflictParamManager.
     */
    @Override
    public final void removeOneTimeParam(List<FunctionInterface> functions) {
        this.oneTimeConflicts.removeOneTimeParams(functions);
        this.conflicts.removeOneTimeParams(functions);
    }

    /**
     * Clears functions, values, value sets and conflicts before a mode starts, and rebuilds the
     * one-time manager keeping only the params from EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH and
     * CAPTURE_PROCESS. Listeners, providers and resolveOnce are kept; until update runs,
     * setConflictParam resolves nothing.
     */
    @Override
    public final void resetBeforeModeActive() {
        this.functions = new ArrayList(10);
        this.conflicts = new ConflictParamManager();
        this.values = new ConcurrentHashMap(30);
        this.valueSets = new ConcurrentHashMap(30);
        // Both kept maps are read before the manager is replaced; empty ones are not put back.
        ConcurrentHashMap map = this.oneTimeConflicts.getConflictParamsFrom(FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        ConcurrentHashMap capturemap = this.oneTimeConflicts.getConflictParamsFrom(FeatureId.CAPTURE_PROCESS);
        this.oneTimeConflicts = new ConflictParamManager();
        if (map.size() > 0) {
            this.oneTimeConflicts.setConflictParams(FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, map);
        }
        if (capturemap.size() > 0) {
            this.oneTimeConflicts.setConflictParams(FeatureId.CAPTURE_PROCESS, capturemap);
        }
    }

    /**
     * A null listener removes the feature's entry, since a ConcurrentHashMap holds no null values;
     * otherwise the new listener replaces any previous one.
     */
    @Override
    public final void setConflictChangeListener(FeatureId featureId, UiServiceInterface.OnConflictParamChangedListener listener) {
        if (listener == null) {
            this.listeners.remove(featureId);
        } else {
            this.listeners.put(featureId, listener);
        }
    }

    /**
     * Records a one-time conflict and, when asked to apply it, resolves all one-time conflicts
     * against the current ones on copies of the state. Returns null when toApply is false,
     * resolveOnce is off or no functions are set, else the changes found by diffResult.
     */
    @Override
    @Nullable
    public final ChangedFeatures setConflictParam(FeatureId fromFeature, FunctionEnvironmentInterface functionEnvironment, ConflictParamInterface conflictParam, FeatureId toFeature, boolean toApply) {
        this.oneTimeConflicts.putConflictParam(toFeature, conflictParam, fromFeature);
        List<FunctionInterface> functions = this.functions;
        // The linked features of fromFeature get the same param; only FILTER_EFFECT_TOGGLE fans
        // out to each linked feature that has a function, every other source uses its single
        // linked feature.
        if (FeatureId.FILTER_EFFECT_TOGGLE.equals(fromFeature)) {
            List<FeatureId> linkedIds = FeatureUiConfig.getLinkedFeatures(fromFeature);
            Iterator<FeatureId> iterator = linkedIds.iterator();
            while (iterator.hasNext()) {
                FeatureId feature = iterator.next();
                if (findFunction(functions, feature) != null) {
                    this.oneTimeConflicts.putConflictParam(toFeature, conflictParam, feature);
                }
            }
        } else {
            FeatureId sameFeature = FeatureUiConfig.getLinkedFeature(fromFeature);
            if (sameFeature != null) {
                this.oneTimeConflicts.putConflictParam(toFeature, conflictParam, sameFeature);
            }
        }
        if (!toApply || !this.resolveOnce || this.functions == null || this.functions.size() == 0) {
            return null;
        }
        // The current conflicts are copied first because resolveConflicts merges into
        // this.conflicts in place and the diff needs the state before.
        ConflictParamManager oldConflicts = new ConflictParamManager(this.conflicts);
        ConcurrentHashMap<FeatureId, String> newValues = copyValues(this.values);
        ConcurrentHashMap<FeatureId, ValueSetInterface> newValueSets = copyValueSets(this.valueSets);
        ValueSnapshot old = new ValueSnapshot(newValues, newValueSets);
        // The one-time manager serves as the refresh set, so every one-time pair is re-resolved,
        // and the priority step may null some of its entries.
        resolveConflicts(this.functions, functionEnvironment, old, this.oneTimeConflicts, this.conflicts);
        // The live maps become the old snapshot and the resolved copies are swapped in before the
        // diff.
        ValueSnapshot oldSnapshot = new ValueSnapshot(this.values, this.valueSets);
        this.values = newValues;
        this.valueSets = newValueSets;
        return diffResult(oldSnapshot, oldConflicts, newValues, newValueSets, this.conflicts);
    }

    /**
     * Sets one feature's value and resolves what follows from it on copies of the state, then
     * swaps them in and returns the differences. The value is applied even if equal to the current
     * one, a null value removes the feature's entry, and this.conflicts serves as the pending
     * manager, updated in place.
     */
    @Override
    @NonNull
    public final ChangedFeatures setFeatureValue(FeatureId featureId, FunctionEnvironmentInterface functionEnv, String value) {
        ConcurrentHashMap<FeatureId, String> newValues = copyValues(this.values);
        ConcurrentHashMap<FeatureId, ValueSetInterface> newValueSets = copyValueSets(this.valueSets);
        ConflictParamManager oldConflicts = new ConflictParamManager(this.conflicts);
        applyValueChange(this.functions, functionEnv, newValues, newValueSets, new PendingChange(featureId, value, this.conflicts));
        ValueSnapshot oldSnapshot = new ValueSnapshot(this.values, this.valueSets);
        this.values = newValues;
        this.valueSets = newValueSets;
        return diffResult(oldSnapshot, oldConflicts, newValues, newValueSets, this.conflicts);
    }

    /**
     * Rebuilds all state for a new list of functions, starting from the one-time conflicts plus
     * modeSameParams filed under MODE; does nothing when functions or functionEnv is null.
     */
    @Override
    public final void update(Map<FeatureId, ConflictParamInterface> modeSameParams, List<FunctionInterface> functions, FunctionEnvironmentInterface functionEnv) {
        if (functions != null && functionEnv != null) {
            ConcurrentHashMap<FeatureId, String> newValues = new ConcurrentHashMap(30);
            ConcurrentHashMap<FeatureId, ValueSetInterface> newValueSets = new ConcurrentHashMap(30);
            ConflictParamManager allConflicts = new ConflictParamManager(this.oneTimeConflicts);
            if (modeSameParams != null) {
                allConflicts.setSameConflictParams(FeatureId.MODE, modeSameParams, functions);
            }
            // Each function's value set is first built with no conflict; its current value is
            // moved into that set, and when the result is not null it is stored and the function's
            // and providers' conflicts for it are collected.
            for (FunctionInterface function : functions) {
                ConflictParamInterface originParam = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
                String value = function.get(originParam);
                FeatureId featureId = function.getFeatureId();
                newValueSets.put(featureId, buildValueSet(function, originParam, false));
                ValueSet resolutionSet = buildValueSet(function, originParam, true);
                String newValue = UiFunctionUtil.resolveValue(resolutionSet, value, function);
                if (newValue != null) {
                    newValues.put(featureId, newValue);
                    Map<FeatureId, ConflictParamInterface> newConflictParams = function.getConflictParams(newValue);
                    if (newConflictParams != null && newConflictParams.size() > 0) {
                        expandConflictParams(functions, newConflictParams);
                        allConflicts.setConflictParams(featureId, newConflictParams);
                    }
                    // Providers see only the values of functions handled so far, so list order
                    // decides which values a provider's conflicts are based on.
                    ConflictParamManager set = collectProviderConflicts(featureId, newValues);
                    Iterator iterator = set.getFromFeatureIds().iterator();
                    while (iterator.hasNext()) {
                        FeatureId fromFeatureId = (FeatureId) iterator.next();
                        allConflicts.setConflictParams(fromFeatureId, set.getConflictParamsFrom(fromFeatureId));
                    }
                }
            }
            Log.debug(TAG, "update originConflicts = " + allConflicts + " update originValues = " + newValues);
            // Resolves into a fresh origin manager; the fields are only replaced afterwards, and
            // no change report is produced.
            ConflictParamManager totalConflicts = new ConflictParamManager();
            resolveConflicts(functions, functionEnv, new ValueSnapshot(newValues, newValueSets), allConflicts, totalConflicts);
            this.functions = functions;
            this.conflicts = totalConflicts;
            this.values = newValues;
            this.valueSets = newValueSets;
        }
    }

    /**
     * Re-evaluates one feature under its current merged conflict param and propagates the outcome
     * on copies of the state; returns null when no function has that id.
     */
    @Override
    public final ChangedFeatures updateFeature(FeatureId featureId, FunctionEnvironmentInterface functionEnv) {
        ConflictParamInterface newConflictParam = this.conflicts.getMergedConflictParam(featureId);
        FunctionInterface function = UiFunctionUtil.findFunctionById(this.functions, featureId);
        if (function == null) {
            return null;
        }
        // The value is chosen from the set built with filterShieldAttribute true, while the set
        // stored for the feature and its linked features uses false.
        ValueSet newValueSet = buildValueSet(function, newConflictParam, true);
        String newValue = UiFunctionUtil.resolveValue(newValueSet, function.get(newConflictParam), function);
        Log.info(TAG, "updateFeature(" + featureId + ") newValue: " + newValue + " valueSet " + newValueSet + " (" + newConflictParam + ")");
        ConcurrentHashMap<FeatureId, String> newValues = copyValues(this.values);
        ConcurrentHashMap<FeatureId, ValueSetInterface> newValueSets = copyValueSets(this.valueSets);
        ConflictParamManager oldConflicts = new ConflictParamManager(this.conflicts);
        ValueSet newValueSet2 = buildValueSet(function, newConflictParam, false);
        newValueSets.put(featureId, newValueSet2);
        putValueSet(newValueSets, function.getFeatureId(), newValueSet2, this.functions);
        // Applied with nullAllow true, so the feature's conflicts are recomputed even when its
        // value stays the same.
        applyValueChange(this.functions, functionEnv, newValues, newValueSets, new PendingChange(featureId, newValue, this.conflicts));
        ValueSnapshot oldSnapshot = new ValueSnapshot(this.values, this.valueSets);
        this.values = newValues;
        this.valueSets = newValueSets;
        return diffResult(oldSnapshot, oldConflicts, newValues, newValueSets, this.conflicts);
    }
}
