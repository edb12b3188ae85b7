package unnamed;

import android.view.View;

/**
 * The rotation angle that a rotate gesture gives a view; refresh applies the angle to the view.
 */
public class RotationState {
    /**
     * The angle in degrees, set by the rotate listener before it calls {@link #refresh()}.
     */
    public float angle;

    private final View view;

    /**
     * Creates the state of a view.
     *
     * @param view the view to rotate
     */
    public RotationState(View view) {
        this.view = view;
    }

    /**
     * Applies the current angle to the view.
     */
    public void refresh() {
        // A state made without a view keeps its angle, but refresh then changes nothing.
        if (view != null) {
            view.setRotation(angle);
        }
    }
}
