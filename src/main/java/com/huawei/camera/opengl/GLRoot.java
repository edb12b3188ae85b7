/*
 * Root that hosts one content view, can force a redraw, and notifies idle listeners.
 */
package com.huawei.camera.opengl;

public interface GLRoot {
    void setContentPane(GLContentView content);
    void requestRenderForced();

    public interface OnGLIdleListener {
        boolean onGLIdle(GLCanvas canvas, boolean renderRequested);
    }
}
