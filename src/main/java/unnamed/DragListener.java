/*
 * Receives drag movement as dx and dy offsets, and a notice when dragging ends.
 */
package unnamed;

public interface DragListener {

    void onDragEnd();

    void onDrag(double dx, double dy);
}
