package app.ui.container;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

/**
 * The half-fold notify of an IndicatorBarContainer; ShutterUiTypeListener reaches the container's
 * rotate helper through it.
 */
abstract class ShutterOwner implements IfHalfFoldAnimNotify {
    /**
     * Set once here; package-private so ShutterUiTypeListener, in the same package, can read it.
     */
    final IndicatorBarContainer container;

    /**
     * Creates the notify.
     *
     * @param container the indicator bar container
     */
    ShutterOwner(IndicatorBarContainer container) {
        this.container = container;
    }
}
