/*
 * A helper widget that keeps an array of referenced widgets, grown by doubling, with widgetCount
 * marking how many leading slots are in use.
 */
package widgets;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Helper;

import java.util.Arrays;

public class WidgetHelper extends ConstraintWidget implements Helper {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetCount = 0;

    /**
     * @inheritDoc
     */
    @Override
    public final void add(ConstraintWidget widget) {
        // Adding the helper to itself, or adding null, is ignored; duplicates are not checked.
        if (widget == this) {
            return;
        }
        if (widget == null) {
            return;
        }

        // Starting from 4 slots, the fifth add doubles the array to 8 and copies the existing
        // references.
        if (widgetCount + 1 > widgets.length) {
            widgets = Arrays.copyOf(widgets, widgets.length * 2);
        }
        widgets[widgetCount] = widget;
        widgetCount = widgetCount + 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public final void removeAllIds() {
        // Clearing also nulls every slot, so removed widgets are no longer held by the array,
        // while the grown capacity is kept.
        widgetCount = 0;
        Arrays.fill(widgets, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
    }
}
