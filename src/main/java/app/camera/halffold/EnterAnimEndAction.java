/*
 * Per-notify step for the end of the enter animation: it passes the controller's old and new
 * UiType to enterAnimEnd and, if a Runnable comes back, runs it at once.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class EnterAnimEndAction implements Consumer<IfHalfFoldAnimNotify> {
    public final HalfFoldAnimListener listener;

    public EnterAnimEndAction(HalfFoldAnimListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void accept(IfHalfFoldAnimNotify notify) {
        // The UI types are read from the controller each time accept runs, not when the action is
        // built.
        notify.enterAnimEnd(listener.controller.oldUiType, listener.controller.newUiType)
            .ifPresent(Runnable::run);
    }
}
