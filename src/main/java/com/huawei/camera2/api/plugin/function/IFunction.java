package com.huawei.camera2.api.plugin.function;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Interface to implement feature functionBlock.
 *
 */

public interface IFunction {
    /**
     * Attach with function environment, which will be called when mode is initialized.
     *
     * @param functionEnvironment the environment to attach.
     */
    void attach(IFunctionEnvironment functionEnvironment);

    /**
     * Detach from the function environment.
     */
    void detach();

    /**
     * Get the current value under the given conflict param.
     *
     * @param conflictParam the conflict param.
     * @return the value.
     */
    @Nullable
    String get(@NonNull IConflictParam conflictParam);

    /**
     * Get the feature id.
     *
     * @return the feature id.
     */
    @NonNull
    FeatureId getFeatureId();

    /**
     * Check if the feature id available, if unavailable, the UI will not be created.
     *
     * @param functionEnvironment the function environment.
     * @return true if the feature is available.
     */
    boolean isAvailable(IFunctionEnvironment functionEnvironment);

    /**
     * Get the function user interface, which might contain fixed/unfixed/range
     * ui elements.
     *
     * @param context the context to inflate the view.
     * @return the ui element.
     */
    @Nullable
    IUiElement getUiElements(Context context);

    /**
     * Get supported values ever set, or get value set for a value-based ui element.
     *
     * @return the value set.
     */
    @Nullable
    IValueSet getSupportedValueSet();

    /**
     * Set session values with the specified value, this method is used for session
     * type feature only. Session type feature is those features that configure session
     * immediately.
     *
     * @param value  the specified value.
     * @param commit true to commit the session when set to session.
     * @param force  true to force set the value or false to use the old way(compare and set).
     * @param valid  use for drop data
     * @return true means set new session, false is just set parameters.
     */
    boolean set(String value, boolean commit, boolean force, boolean valid);

    /**
     * Get the conflict params of other features for the given operating mode.
     *
     * @param operatingMode the operating mode
     * @return the conflict params by feature id.
     */
    @Nullable
    Map<FeatureId, IConflictParam> getConflictParams(String operatingMode);

    /**
     * Supplies a feature's supported values and default once init has given it the environment.
     */
    interface ISupport {

        /**
         * Init the ISupport instance.
         *
         * @param functionEnvironment function environment
         */
        void init(@NonNull IFunctionEnvironment functionEnvironment);

        /**
         * Get the support values.
         *
         * @return the value set.
         */
        @NonNull
        List<String> getSupportValues();

        /**
         * Get the default value.
         *
         * @return the default value.
         */
        @NonNull
        String getDefaultValue();
    }

    /**
     * Splits the session-setting step out of IFunction so it can take the environment as a
     * parameter instead of holding it.
     */
    interface IRequest {
        /**
         * Set session values with the specified value, this method is used for session
         * type feature only. Session type feature is those features that configure session
         * immediately.
         *
         * @param functionEnvironment function environment.
         * @param value               the specified value.
         * @param commit              true to commit the session when set to session.
         * @param force               true to force set the value or false to use the old way(compare and set).
         * @param valid               use for drop data
         * @return true means set new session, false is just set parameters.
         */
        boolean set(@NonNull IFunctionEnvironment functionEnvironment, @NonNull String value,
                    boolean commit, boolean force, boolean valid);
    }
}
