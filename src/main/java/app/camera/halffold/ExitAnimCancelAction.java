/*
 * Per-notify step for a cancelled exit animation: it passes the controller's old and new UiType,
 * read through the holder, to exitAnimCancel and runs the returned Runnable if one is present.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;

import java.util.function.Consumer;

public final class ExitAnimCancelAction implements Consumer<IfHalfFoldAnimNotify> {
    public final HalfFoldAnimController.ExitAnimHolder holder;

    public ExitAnimCancelAction(HalfFoldAnimController.ExitAnimHolder holder) {
        super();
        this.holder = holder;
    }

    public final void accept(IfHalfFoldAnimNotify notify) {
        notify.exitAnimCancel(holder.controller.oldUiType, holder.controller.newUiType)
        .ifPresent(Runnable::run);
    }
}
