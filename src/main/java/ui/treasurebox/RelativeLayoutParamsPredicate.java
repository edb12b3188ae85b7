/*
 * Accepts layout params that are RelativeLayout.LayoutParams; null gives false, while an object
 * that is not a LayoutParams throws ClassCastException.
 */
package ui.treasurebox;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.function.Predicate;

public final class RelativeLayoutParamsPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return ((ViewGroup.LayoutParams) obj) instanceof RelativeLayout.LayoutParams;
    }
}
