/*
 * Callback that receives a rotation angle as a single float value.
 */
package unnamed;

public interface RotateListener {

    void onRotate(float angle);
}
