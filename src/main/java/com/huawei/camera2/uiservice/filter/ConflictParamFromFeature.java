/*
 * Stores conflict params in a concurrent map keyed by an ordered pair of source feature and target
 * feature, and answers lookups by either end. getConflictParam(to) folds every param aimed at one
 * feature into a new ConflictParam with and(). The map and set getters scan every key, so each
 * lookup is linear in the number of pairs. Once a pair exists, setConflictParam keeps it and turns
 * a later null into EMPTY_CONFLICT_PARAM, while removeOneTimeParam drops one-time params aimed at
 * given features. The copy constructor copies entries and shares the param objects with the
 * source.
 */
package com.huawei.camera2.uiservice.filter;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Conflict params keyed by the feature they come from and the feature they apply to.
 */
public class ConflictParamFromFeature {

    private static final String TAG = ConflictParamFromFeature.class.getSimpleName();

    /**
     * ConcurrentHashMap rejects null keys and values, which is why setConflictParam never stores
     * null; 30 is only the initial capacity.
     */
    private Map<FeatureIdPair, ConflictParamInterface> mConflictParams = new ConcurrentHashMap<>(30);

    ConflictParamFromFeature() {
    }

    /**
     * Example: entries A->X holding P and B->X holding Q give a new ConflictParam combined with P
     * and then Q. When no entry targets X, a fresh ConflictParam with nothing combined is
     * returned, never null.
     */
    ConflictParamInterface getConflictParam(FeatureId toFeatureId) {
        ConflictParam conflictParam = new ConflictParam();
        for (Map.Entry<FeatureIdPair, ConflictParamInterface> entry : mConflictParams.entrySet()) {
            FeatureId toId = entry.getKey().toId;
            if (toId == toFeatureId) {
                conflictParam.and(entry.getValue());
            }
        }
        return conflictParam;
    }

    /**
     * Returns a new map keyed by target feature; each pair key is unique, so no target appears
     * twice for one source.
     */
    Map<FeatureId, ConflictParamInterface> getConflictParamMap(FeatureId fromFeatureId) {
        Map<FeatureId, ConflictParamInterface> map = new ConcurrentHashMap<>(30);
        for (Map.Entry<FeatureIdPair, ConflictParamInterface> entry : mConflictParams.entrySet()) {
            FeatureId fromId = entry.getKey().fromId;
            if (fromId == fromFeatureId) {
                map.put(entry.getKey().toId, entry.getValue());
            }
        }
        return map;
    }

    Set<FeatureId> getFromFeatureIds() {
        Set<FeatureId> set = new HashSet<>(30);
        for (FeatureIdPair idPair : mConflictParams.keySet()) {
            set.add(idPair.fromId);
        }
        return set;
    }

    Set<FeatureId> getToFeatureIds() {
        Set<FeatureId> set = new HashSet<>(30);
        for (FeatureIdPair idPair : mConflictParams.keySet()) {
            set.add(idPair.toId);
        }
        return set;
    }

    /**
     * Targets are matched by reference on the source id; an unknown source gives an empty set.
     */
    Set<FeatureId> getToFeatureIdsFrom(FeatureId fromId) {
        Set<FeatureId> set = new HashSet<>(30);
        for (FeatureIdPair idPair : mConflictParams.keySet()) {
            if (idPair.fromId == fromId) {
                set.add(idPair.toId);
            }
        }
        return set;
    }

    boolean isEmpty() {
        return mConflictParams.size() == 0;
    }

    /**
     * Only ConflictParam instances marked one-time are removed, whatever their source feature,
     * when their target is one of the given functions' features. Matching keys are collected in
     * one pass and removed in a second.
     */
    void removeOneTimeParam(List<FunctionInterface> functions) {
        List<FeatureId> featureIds = new ArrayList<>(10);
        for (FunctionInterface function : functions) {
            featureIds.add(function.getFeatureId());
        }
        List<FeatureIdPair> removeKeys = new ArrayList<>(10);
        for (Map.Entry<FeatureIdPair, ConflictParamInterface> entry : mConflictParams.entrySet()) {
            if (entry.getValue() instanceof ConflictParam && ((ConflictParam) entry.getValue()).isOneTime()
                    && featureIds.contains(entry.getKey().toId)) {
                removeKeys.add(entry.getKey());
            }
        }
        for (FeatureIdPair key : removeKeys) {
            Log.debug(TAG, "removeOneTimeParam " + key);
            mConflictParams.remove(key);
        }
    }

    /**
     * Example: setting A->X to null when no A->X entry exists stores nothing. Once A->X holds P,
     * setting it to null stores EMPTY_CONFLICT_PARAM, so X still appears in getToFeatureIds, with
     * an empty param.
     */
    void setConflictParam(FeatureId fromFeatureId, FeatureId toFeatureId, ConflictParamInterface conflictParam) {
        FeatureIdPair ids = FeatureIdPair.of(fromFeatureId, toFeatureId);
        ConflictParamInterface oldParam = mConflictParams.get(ids);
        if (oldParam == null) {
            if (conflictParam != null) {
                mConflictParams.put(ids, conflictParam);
            }
        } else {
            if (conflictParam == null) {
                conflictParam = ConflictParamInterface.EMPTY_CONFLICT_PARAM;
            }
            mConflictParams.put(ids, conflictParam);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(16);
        for (Map.Entry<FeatureIdPair, ConflictParamInterface> entry : mConflictParams.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(", ");
        }
        return sb.toString();
    }

    /**
     * The new instance gets its own map filled with the source's keys and param references, so
     * later puts or removals on the source do not affect it.
     */
    ConflictParamFromFeature(ConflictParamFromFeature source) {
        for (Map.Entry<FeatureIdPair, ConflictParamInterface> entry : source.mConflictParams.entrySet()) {
            mConflictParams.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Each entry goes through the single-pair rule, so null values are handled the same way.
     */
    void setConflictParam(FeatureId fromFeatureId, Map<FeatureId, ConflictParamInterface> toConflictParamMap) {
        for (Map.Entry<FeatureId, ConflictParamInterface> entry : toConflictParamMap.entrySet()) {
            setConflictParam(fromFeatureId, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns null when the pair has never been stored.
     */
    ConflictParamInterface getConflictParam(FeatureId fromFeatureId, FeatureId toFeatureId) {
        return mConflictParams.get(FeatureIdPair.of(fromFeatureId, toFeatureId));
    }

    /**
     * Map key for the store: equality compares both ids by reference and the hash combines them in
     * order, so A->B and B->A are distinct keys.
     */
    private static class FeatureIdPair {
        FeatureId fromId;
        FeatureId toId;

        private FeatureIdPair(FeatureId fromId, FeatureId toId) {
            this.fromId = fromId;
            this.toId = toId;
        }

        static ConflictParamFromFeature.FeatureIdPair of(FeatureId fromId, FeatureId toId) {
            return new ConflictParamFromFeature.FeatureIdPair(fromId, toId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ConflictParamFromFeature.FeatureIdPair other = (ConflictParamFromFeature.FeatureIdPair) o;
            return fromId == other.fromId && toId == other.toId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(fromId, toId);
        }

        @Override
        public String toString() {
            // Prints as from->to, the form used in the removal log and in the enclosing toString.
            return fromId + "->" + toId;
        }
    }
}
