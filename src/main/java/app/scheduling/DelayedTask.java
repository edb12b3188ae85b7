/*
 * A task whose timeout query runs the stored callback each time it is asked, then reports -1
 * rather than a real timeout.
 */
package app.scheduling;

import kotlin.jvm.functions.Function0;
import tasks.actions.ActionHandler;
import app.util.Unit;

public final class DelayedTask extends TaskBase {
    final Function0<Unit> callback;

    public DelayedTask(String id, ActionHandler function0) {
        super(id, true);
        this.callback = function0;
    }

    @Override
    public final long getTimeout() {
        this.callback.invoke();
        return -1;
    }
}
