/*
 * Per-notify step for the end of the exit animation: it calls exitAnimEnd with the controller's
 * old and new UiType and hands any present Runnable to MoveRefreshConsumer kind 0, which runs it.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class ExitAnimEndAction implements Consumer<IfHalfFoldAnimNotify> {
    public final HalfFoldAnimController.ExitAnimHolder holder;

    public ExitAnimEndAction(HalfFoldAnimController.ExitAnimHolder holder) {
        super();
        this.holder = holder;
    }

    public final void accept(IfHalfFoldAnimNotify notify) {
        notify.exitAnimEnd(holder.controller.oldUiType, holder.controller.newUiType)
                .ifPresent(new MoveRefreshConsumer(0));
    }
}
