/*
 * Predicate chosen by type: type 0 passes any non-null IfHalfFoldAnimNotify, and any other type
 * passes a Command whose state is not EXECUTING, so a filter with it keeps commands not currently
 * running.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.controller.startstream.command.Command;

import java.util.Objects;
import java.util.function.Predicate;

public final class CommandPredicate implements Predicate {
    public final int type;

    public CommandPredicate(int type) {
        super();
        this.type = type;
    }

    @Override
    public final boolean test(Object t) {
        switch (this.type) {
            case 0:
                return Objects.nonNull((IfHalfFoldAnimNotify) t);
            default:
                // A null Command here throws NullPointerException from getCommandState.
                Command command = (Command) t;
                return command.getCommandState() != Command.CommandState.EXECUTING;
        }
    }
}
