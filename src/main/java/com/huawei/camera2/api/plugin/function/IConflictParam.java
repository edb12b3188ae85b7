package com.huawei.camera2.api.plugin.function;

import android.content.Context;

/**
 * Interface to represent conflict parameters.
 *
 */

public interface IConflictParam {
    /**
     * Determine if the feature should be set to visible.
     *
     * @return true to show the feature.
     */
    boolean isVisible();

    /**
     * Determine if the feature should be set to modifiable state.
     *
     * @return true to allow modify.
     */
    boolean isModifiable();

    /**
     * Determine if the feature should be set to restore default
     * after mode change.
     *
     * @return true if the feature will be restored default value.
     */
    boolean isRestoreDefault();

    /**
     * Special information of the conflict param.
     *
     * @return the information.
     */
    String specialInfo();

    /**
     * Disabled tip to be shown.
     *
     * @param context Context instance to get string resource.
     * @return the tip string.
     */
    String getDisabledTip(Context context);

    /**
     * Limited value of a range ui element.
     *
     * @return the value set.
     */
    IValueSet getLimitedValueSet();

    /**
     * Determine if the feature should be set to disable.
     *
     * @return true to disable the feature.
     */
    boolean isDisabled();

    /**
     * Disabled value of a value-based ui element.
     *
     * @return the value set.
     */
    IValueSet getDisabledValueSet();

    /**
     * Determine if the feature related value should be persisted.
     *
     * @return true to persist the value.
     */
    boolean shouldPersist();

    /**
     * Do the "and" operation with another conflict param.
     *
     * @param param the other param.
     */
    void and(IConflictParam param);

    /**
     * Empty conflict param, which is a default implementation.
     */
    IConflictParam EMPTY_CONFLICT_PARAM = new IConflictParam() {
        // Every method here returns the neutral value: visible, modifiable, not disabled, not
        // restored, not persisted.
        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isModifiable() {
            return true;
        }

        @Override
        public boolean isRestoreDefault() {
            return false;
        }

        @Override
        public String specialInfo() {
            // Null special info, tip and value sets mean no restriction, so callers must check for
            // null before use.
            return null;
        }

        @Override
        public String getDisabledTip(Context context) {
            return null;
        }

        @Override
        public IValueSet getLimitedValueSet() {
            return null;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public IValueSet getDisabledValueSet() {
            return null;
        }

        @Override
        public boolean shouldPersist() {
            return false;
        }

        // Merging into the shared empty instance must leave it unchanged, since every user sees
        // the same object.
        @Override
        public void and(IConflictParam param) {
            // Do nothing here.
        }
    };
}
