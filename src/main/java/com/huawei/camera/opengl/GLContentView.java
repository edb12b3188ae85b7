package com.huawei.camera.opengl;

/**
 * Content a GLRoot draws; attach and detach are expected in pairs.
 */
public interface GLContentView {
    // Renders content onto the canvas.
    void render(GLCanvas canvas);

    // Sets the size of the layout the content is placed in.
    void setBounds(int width, int height);

    /**
     * Implementations may assert that they are not already attached.
     */
    void attachToRoot(GLRoot root);

    void detachFromRoot();
}
