package com.huawei.camera2.api.platform.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;

/**
 * Mode related services.
 */
public interface ModeSwitchService {
    /**
     * Add the mode listener.
     *
     * @param listener The mode callback {@link ModeSwitchCallback}.
     */
    void addModeSwitchCallback(ModeSwitchCallback listener);

    /**
     * Remove the mode listener.
     *
     * @param listener The mode callback {@link ModeSwitchCallback}.
     */
    void removeModeSwitchCallback(ModeSwitchCallback listener);

    /**
     * Add the mode listener in oder to support dynamic mode group.
     *
     * @param listener The mode callback {@link ModeSwitchCallback2}.
     */
    void addModeSwitchCallback2(ModeSwitchCallback2 listener);

    /**
     * Remove the mode listener which was added by addModeSwitchCallback2.
     *
     * @param listener The mode callback {@link ModeSwitchCallback2}.
     */
    void removeModeSwitchCallback2(ModeSwitchCallback2 listener);

    /**
     * Get the current mode name.
     *
     * @return The current mode name.
     */
    String getCurrentModeName();

    /**
     * Get the latest dynamic mode group info.
     *
     * @return The latest dynamic mode group info.
     */
    DynamicModeGroup getDynamicModeGroup();

    /**
     * Get the actual persisted mode previous app was killed.
     *
     * @return The actual persisted mode.
     */
    String getActualPersistedMode();

    /**
     * Set the current mode name, it contains reset parameter to default.
     *
     * @param modeName The mode name.
     */
    void setCurrentMode(String modeName);

    /**
     *Set the current mode group which would use for camera2.0.
     * @param modeGroupName mode group name which is contained several modes.
     * @param isNeedChangeMode if true, it would reset next mode according to current mode group and mode.
     */
    void setCurrentModeGroup(String modeGroupName, boolean isNeedChangeMode);

    /**
     * Describes one side of a mode switch. The name is always set, while either group field may be
     * null, so a mode can be given with a static group name, a dynamic group, both or neither.
     */
    class ModeParam {
        public final String name;
        @Nullable
        public final String staticGroupName;
        @Nullable
        public final DynamicModeGroup dynamicGroup;

        /**
         * Stores the arguments as given, without checking them. Passing null for either group is
         * how a caller says the mode has no group of that kind.
         */
        public ModeParam(String name, String staticGroupName, DynamicModeGroup dynamicGroup) {
            this.name = name;
            this.staticGroupName = staticGroupName;
            this.dynamicGroup = dynamicGroup;
        }
    }

    /**
     * Use this callback instead of ModeSwitchCallback when the dynamic group of either side is
     * needed. Only onSwitchModeBegin has to be overridden, since onSwitchModeEnd does nothing by
     * default.
     */
    abstract class ModeSwitchCallback2 {

        /**
         * Both sides are passed as ModeParam objects and neither may be null. Their group fields
         * may still be null.
         */
        public abstract void onSwitchModeBegin(@NonNull ModeParam from, @NonNull ModeParam to);

        public void onSwitchModeEnd() {
        }
    }

    /**
     * The mode callback.
     */
    abstract class ModeSwitchCallback {
        /**
         * On switch mode begin.
         *
         * @param fromMode The mode name before switch.
         * @param toMode The mode name after switch.
         */
        public abstract void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromModeGroup,
                                               @NonNull String toMode, @Nullable String toModeGroup);

        /**
         * On switch mode end.
         */
        public abstract void onSwitchModeEnd();
    }
}
