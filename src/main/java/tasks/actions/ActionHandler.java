package tasks.actions;

import app.util.Unit;
import kotlin.jvm.functions.Function0;

/**
 * An action without arguments that a scheduled task runs; invoking it does the action and gives the Unit value.
 */
public interface ActionHandler extends Function0<Unit> {
}
