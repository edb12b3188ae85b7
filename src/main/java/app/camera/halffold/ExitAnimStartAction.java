/*
 * Per-notify step for the start of the exit animation: it calls exitAnimStart with the
 * controller's old and new UiType and hands any present Runnable to CommandTimestampConsumer kind
 * 0, which runs it.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class ExitAnimStartAction implements Consumer<IfHalfFoldAnimNotify> {

    public final HalfFoldAnimController.ExitAnimHolder holder;

    public ExitAnimStartAction(HalfFoldAnimController.ExitAnimHolder holder) {
        super();
        this.holder = holder;
    }

    public final void accept(IfHalfFoldAnimNotify notify) {
        notify.exitAnimStart(this.holder.controller.oldUiType, this.holder.controller.newUiType)
                .ifPresent(new CommandTimestampConsumer(0));
    }
}
