/*
 * Per-notify step for the start of the enter animation: it asks each notify for its enterAnimStart
 * result using the controller's old and new UiType, and hands any present value to a
 * ConsumerDispatcher built with argument 1.
 */
package app.camera.halffold;

import com.huawei.camera.controller.ConsumerDispatcher;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class EnterAnimStartAction implements Consumer<IfHalfFoldAnimNotify> {
    public final HalfFoldAnimListener listener;

    public EnterAnimStartAction(HalfFoldAnimListener listener) {
        super();
        this.listener = listener;
    }

    public final void accept(IfHalfFoldAnimNotify notify) {
        notify.enterAnimStart(listener.controller.oldUiType, listener.controller.newUiType)
                .ifPresent(new ConsumerDispatcher(1));
    }
}
