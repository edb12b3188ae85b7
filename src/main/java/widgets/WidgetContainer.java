/*
 * A constraint widget that holds child widgets in a public list and passes container housekeeping
 * down to them: reset empties the list before resetting itself, and resetting solver variables
 * also resets each child's with the same cache.
 */
package widgets;

import androidx.constraintlayout.solver.Cache;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public WidgetContainer() {
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    @Override
    public final void resetSolverVariables(Cache cache) {
        super.resetSolverVariables(cache);
        int count = children.size();
        // The size is read once before the loop, so the list must not change while children reset.
        for (int i = 0; i < count; i++) {
            ConstraintWidget widget = children.get(i);
            widget.resetSolverVariables(cache);
        }
    }

    /**
     * Recursively lets child containers resolve their own children.
     */
    public void resolveChildren() {
        if (children == null) {
            return;
        }
        int numChildren = children.size();
        for (int i = 0; i < numChildren; i++) {
            ConstraintWidget widget = children.get(i);
            if (widget instanceof WidgetContainer) {
                ((WidgetContainer) widget).resolveChildren();
            }
        }
    }

}
