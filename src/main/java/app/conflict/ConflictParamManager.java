/*
 * Records conflict parameters between pairs of features, each entry keyed by a source feature and
 * a target feature, in one concurrent map. Callers write entries through setConflictParams or
 * setSameConflictParams, which both go through putConflictParam. setSameConflictParams also copies
 * a parameter onto features linked to the target. Readers query the map by source, by target, or
 * by the exact pair, and getMergedConflictParam combines every parameter aimed at one target.
 * removeOneTimeParams drops one-time entries once their target functions have been handled, and
 * the copy constructor gives a second manager an independent map holding the same parameter
 * objects.
 */
package app.conflict;

import app.mode22.UiFunctionUtil;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ConflictParamManager {
    /**
     * Each (from, to) pair maps to at most one param, because a second put for the same key
     * replaces the first. The initial capacity is 30.
     */
    private ConcurrentHashMap<ConflictKey, ConflictParamInterface> conflictParams;

    /**
     * Map key pairing a source feature with a target feature, so that A->B and B->A are separate
     * entries.
     */
    private static final class ConflictKey {
        FeatureId fromFeature;
        FeatureId toFeature;

        private ConflictKey(FeatureId from, FeatureId to) {
            this.fromFeature = from;
            this.toFeature = to;
        }

        static ConflictKey of(FeatureId from, FeatureId to) {
            return new ConflictKey(from, to);
        }

        @Override
        public final boolean equals(Object other) {
            if (this != other) {
                if (other == null || getClass() != other.getClass()) {
                    return false;
                }
                ConflictKey that = (ConflictKey) other;
                // Both features are compared with ==, by reference identity, and the order of the
                // pair matters.
                return this.fromFeature == that.fromFeature && this.toFeature == that.toFeature;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Combines both fields so that keys with the same pair hash alike and land in the same
            // map bucket.
            return Objects.hash(this.fromFeature, this.toFeature);
        }

        @Override
        public final String toString() {
            return this.fromFeature + "->" + this.toFeature;
        }
    }

    public ConflictParamManager() {
        this.conflictParams = new ConcurrentHashMap(30);
    }

    /**
     * Starts from a fresh ConflictParam and calls and() with each stored param whose target is
     * featureId, whatever its source. When nothing targets featureId, the fresh param is returned
     * as it was built.
     */
    public final ConflictParam getMergedConflictParam(FeatureId featureId) {
        ConflictParam conflictParam = new ConflictParam();
        // ConcurrentHashMap iteration order is unspecified, so the params are combined in no fixed
        // order.
        Iterator it = this.conflictParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ConflictKey, ConflictParamInterface> entry = (Map.Entry) it.next();
            if (entry.getKey().toFeature == featureId) {
                conflictParam.and(entry.getValue());
            }
        }
        return conflictParam;
    }

    /**
     * Copies the entries into this manager's own map, so later puts or removals on either manager
     * do not affect the other. The param objects themselves are shared by reference. A null source
     * leaves this manager empty.
     */
    public ConflictParamManager(ConflictParamManager other) {
        this();
        if (other == null) {
            Log.error("a", "ConflictParamFromFeature, from is null");
            return;
        }
        for (Map.Entry<ConflictKey, ConflictParamInterface> entry : other.conflictParams.entrySet()) {
            this.conflictParams.put(entry.getKey(), entry.getValue());
        }
    }

    final ConflictParamInterface getConflictParam(FeatureId fromFeature, FeatureId toFeature) {
        return this.conflictParams.get(ConflictKey.of(fromFeature, toFeature));
    }

    /**
     * Returns a new map keyed by target feature alone, holding only the entries whose source is
     * fromFeature. For example, with A->B and A->C stored, passing A yields {B, C}.
     */
    final ConcurrentHashMap getConflictParamsFrom(FeatureId fromFeature) {
        ConcurrentHashMap conflictParamsFrom = new ConcurrentHashMap(30);
        for (Map.Entry<ConflictKey, ConflictParamInterface> item : this.conflictParams.entrySet()) {
            if (item.getKey().fromFeature == fromFeature) {
                conflictParamsFrom.put(item.getKey().toFeature, item.getValue());
            }
        }
        return conflictParamsFrom;
    }

    /**
     * Each source feature appears once, however many targets it has.
     */
    final HashSet getFromFeatureIds() {
        HashSet<FeatureId> fromIds = new HashSet(30);
        for (ConflictKey key : this.conflictParams.keySet()) {
            fromIds.add(key.fromFeature);
        }
        return fromIds;
    }

    final HashSet getToFeatureIdsFrom(FeatureId fromFeature) {
        HashSet<FeatureId> toIds = new HashSet(30);
        for (ConflictKey key : this.conflictParams.keySet()) {
            if (key.fromFeature == fromFeature) {
                toIds.add(key.toFeature);
            }
        }
        return toIds;
    }

    final HashSet getToFeatureIds() {
        HashSet<FeatureId> toIds = new HashSet(30);
        for (ConflictKey key : this.conflictParams.keySet()) {
            toIds.add(key.toFeature);
        }
        return toIds;
    }

    final boolean isEmpty() {
        return this.conflictParams.size() == 0;
    }

    /**
     * Removes only entries whose value is a ConflictParam marked one-time and whose target is the
     * feature of one of the given functions. Entries from every source to such a target are
     * removed.
     */
    final void removeOneTimeParams(List<FunctionInterface> items) {
        ArrayList<FeatureId> featureIds = new ArrayList(10);
        for (FunctionInterface item : items) {
            featureIds.add(item.getFeatureId());
        }
        ArrayList<ConflictKey> list = new ArrayList(10);
        // Matching keys are collected first and then removed one by one in the loop below, so each
        // removal is logged.
        for (Map.Entry entry : this.conflictParams.entrySet()) {
            if ((entry.getValue() instanceof ConflictParam) && ((ConflictParam) entry.getValue()).isOneTime() && featureIds.contains(((ConflictKey) entry.getKey()).toFeature)) {
                list.add((ConflictKey) entry.getKey());
            }
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ConflictKey key = (ConflictKey) it.next();
            Log.debug("a", "removeOneTimeParam " + key);
            this.conflictParams.remove(key);
        }
    }

    /**
     * The parameter order is (from, param, to). A null param on a pair with no entry stores
     * nothing, so null never reaches the map.
     */
    final void putConflictParam(FeatureId fromFeature, ConflictParamInterface conflictParam, FeatureId toFeature) {
        ConflictKey key = ConflictKey.of(fromFeature, toFeature);
        if (getConflictParam(fromFeature, toFeature) == null) {
            if (conflictParam == null) {
                return;
            }
            this.conflictParams.put(key, conflictParam);
            return;
        }
        ConcurrentHashMap concurrentHashMap = this.conflictParams;
        // An existing entry is reset to the empty param instead of being removed.
        if (conflictParam == null) {
            conflictParam = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
        }
        concurrentHashMap.put(key, conflictParam);
    }

    /**
     * For every target in the map, linked features get the same param first, and the target itself
     * is written last. If either argument is null, the call logs and changes nothing.
     */
    public final void setSameConflictParams(FeatureId fromFeature, Map<FeatureId, ConflictParamInterface> conflictParams, List<FunctionInterface> functions) {
        if (conflictParams == null) {
            Log.error("a", "setSameConflictParam, conflictParams is null");
        } else if (functions == null) {
            Log.error("a", "setSameConflictParam, functions is null");
        } else {
            for (Map.Entry<FeatureId, ConflictParamInterface> entry : conflictParams.entrySet()) {
                FeatureId toFeature = entry.getKey();
                ConflictParamInterface param = entry.getValue();
                FeatureId linkedFeature;
                // The same param also applies to the features linked to the target feature.
                if (FeatureUiConfig.isFilterEffectFeature(toFeature)) {
                    // Each linked feature is written only when the functions list holds a function
                    // with that id, so features absent from the current function set get no entry.
                    ArrayList<FeatureId> list = FeatureUiConfig.getLinkedFeatures(toFeature);
                    for (FeatureId featureId : list) {
                        if (UiFunctionUtil.findFunctionById(functions, featureId) != null) {
                            putConflictParam(fromFeature,param,featureId);
                        }
                    }
                } else {
                    // For any other target, at most one linked feature is written, and only when
                    // getLinkedFeature returns one.
                    linkedFeature = FeatureUiConfig.getLinkedFeature(toFeature);
                    if (linkedFeature != null) {
                        putConflictParam(fromFeature,param,linkedFeature);
                    }
                }
                putConflictParam(fromFeature,entry.getValue(),toFeature);
            }
        }
    }

    /**
     * Writes every entry through putConflictParam, so a null value either clears an existing pair
     * to the empty param or is ignored for a new pair.
     */
    public final void setConflictParams(FeatureId fromFeature, Map<FeatureId, ConflictParamInterface> conflictParams) {
        if (fromFeature == null) {
            Log.error("a", "setConflictParam, fromFeature is null");
            return;
        }
        for (Map.Entry<FeatureId, ConflictParamInterface> item : conflictParams.entrySet()) {
            FeatureId toFeature = item.getKey();
            putConflictParam(fromFeature,item.getValue(),toFeature);
        }
    }

    @Override
    public final String toString() {
        // Produces "from->to=param, " for each entry, including a trailing separator after the
        // last one.
        StringBuilder builder = new StringBuilder(16);
        for (Map.Entry<ConflictKey, ConflictParamInterface> item : this.conflictParams.entrySet()) {
            builder.append(item.getKey()).append("=").append(item.getValue()).append(", ");
        }
        return builder.toString();
    }
}
