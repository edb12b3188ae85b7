package com.huawei.camera.controller.halffoldanimcontroller;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

import java.util.Optional;

/**
 * use for mode notify from one mode to another
 *
 */
public interface IfHalfFoldAnimNotify {

    /**
     *  execute before enter current mode for view layout preprocess.
     *
     * @param srcType from source uiType
     * @param targetType for target uiType
     * @return optional callback, by default the one from withNoAnim.
     */
    default Optional<OnUiTypeChangedCallback> preProcessBeforeEnterAnim(UiType srcType, UiType targetType) {
        // By default the pre-process step reuses the no-animation callback, so overriding
        // withNoAnim changes both paths.
        return withNoAnim(srcType, targetType);
    }

    /**
     *  callback used when no animation is played.
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return optional callback, empty by default.
     */
    default Optional<OnUiTypeChangedCallback> withNoAnim(UiType fromType, UiType toType) {
        // Empty means no callback is run for the UI type change.
        return Optional.empty();
    }

    /**
     * execute just before enter current mode for view animation
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> enterAnimStart(UiType fromType, UiType toType) {
        // Each animation hook returns empty by default, so an implementation overrides only the
        // phases it needs.
        return Optional.empty();
    }

    /**
     * execute after enter current mode for view animation
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> enterAnimEnd(UiType fromType, UiType toType) {
        return Optional.empty();
    }

    /**
     * execute when the enter animation is cancelled
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> enterAnimCancel(UiType fromType, UiType toType) {
        return Optional.empty();
    }

    /**
     * execute just before exit current mode for view animation
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> exitAnimStart(UiType fromType, UiType toType) {
        return Optional.empty();
    }

    /**
     * execute after exit current mode for view animation
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> exitAnimEnd(UiType fromType, UiType toType) {
        return Optional.empty();
    }

    /**
     * execute when the exit animation is cancelled
     *
     * @param fromType from source uiType
     * @param toType for target uiType
     * @return runnable for view animation total operation.
     */
    default Optional<Runnable> exitAnimCancel(UiType fromType, UiType toType) {
        // Cancel hooks are separate from end hooks; a cancelled animation may need its own
        // cleanup.
        return Optional.empty();
    }

}
