/*
 * Reacts to a cancelled enter animation. For each notify it receives, it calls enterAnimCancel
 * with the controller's stored old and new UI types and hands any value returned to
 * ViewActionConsumer(0).
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class EnterCancelConsumer implements Consumer {
    public final HalfFoldAnimListener listener;

    public EnterCancelConsumer(HalfFoldAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        IfHalfFoldAnimNotify notify = (IfHalfFoldAnimNotify) obj;
        HalfFoldAnimController controller = this.listener.controller;
        notify.enterAnimCancel(controller.oldUiType, controller.newUiType).ifPresent(new ViewActionConsumer(0));
    }
}
