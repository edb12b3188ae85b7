/*
 * Describes how a feature is constrained, as FunctionInterface.getConflictParams returns one of
 * these per affected FeatureId for a given value. It carries flags for whether the feature can be
 * changed, is shown, is disabled, is persisted or is reset to default, and value sets it limits or
 * disables, plus a tip and extra info.
 */
package com.huawei.camera2.api.plugin.function;

import android.content.Context;

public interface ConflictParamInterface {
    boolean isModifiable();

    // Whether the status of this feature should be saved/restored
    boolean shouldPersist();

    boolean isVisible();

    String specialInfo();

    boolean isDisabled();

    boolean isRestoreDefault();

    /**
     * Neutral constraint: it leaves a feature modifiable and visible, not disabled, not persisted
     * and not reset, and returns null for the value sets, the tip and the info.
     */
    ConflictParamInterface EMPTY_CONFLICT_PARAM = new ConflictParamInterface() {

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public boolean isRestoreDefault() {
            return false;
        }

        // The argument is ignored, so combining anything into the empty constant leaves it
        // unchanged.
        @Override
        public void and(ConflictParamInterface conflictParam) {

        }

        @Override
        public ValueSetInterface getLimitedValueSet(boolean isMandatory) {
            return null;
        }

        @Override
        public ValueSetInterface getDisabledValueSet(boolean isMandatory) {
            return null;
        }

        @Override
        public boolean shouldPersist() {
            return false;
        }

        @Override
        public String getDisabledTip(Context context) {
            return null;
        }

        @Override
        public boolean isModifiable() {
            return true;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public String specialInfo() {
            return null;
        }

        @Override
        public String toString() {
            return "EMPTY_CONFLICT";
        }
    };

    void and(ConflictParamInterface member);
    /**
     * Callers must allow null here and from getDisabledValueSet, since the empty constant returns
     * null from both.
     */
    ValueSetInterface getLimitedValueSet(boolean includeOn);
    ValueSetInterface getDisabledValueSet(boolean includeOn);
    String getDisabledTip(Context context);
}
