package com.huawei.camera.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.huawei.camera.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface that draws its content pane (the camera preview) with a GLCanvas. It renders
 * only on request. disable() stops drawing the content; a frozen view requests no new frames
 * until unfreeze(), so it keeps what it shows.
 */
public class GLRootView extends GLSurfaceView implements GLRoot, GLSurfaceView.Renderer {
    private static final String TAG = "GLRootView";

    /**
     * Guards mContentView, mCanvas, mWidth and mHeight, which the UI thread (setContentPane) and
     * the GL thread (the renderer callbacks) both use.
     */
    private final Object mRenderLock = new Object();
    private GLContentView mContentView;
    private GLCanvas mCanvas;
    private int mWidth;
    private int mHeight;
    /**
     * Volatile because enable() and disable() write these on the UI thread while onDrawFrame reads
     * them on the GL thread.
     */
    private volatile boolean mEnabled = true;
    private volatile boolean mFrozen = false;

    /**
     * Creates the view in code.
     */
    public GLRootView(Context context) {
        this(context, null);
    }

    /**
     * Creates the view from a layout.
     */
    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView accepts the client version only before setRenderer, so this order must
        // stay.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // GLSurfaceView needs a renderer before the render mode can be set, so this comes after
        // setRenderer.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setContentPane(GLContentView content) {
        synchronized (mRenderLock) {
            if (mContentView == content) {
                return;
            }
            if (mContentView != null) {
                mContentView.detachFromRoot();
            }
            mContentView = content;
            if (content != null) {
                content.attachToRoot(this);
                // Before the first onSurfaceChanged the size is 0x0; the content then gets its
                // bounds there instead.
                if (mWidth > 0 && mHeight > 0) {
                    content.setBounds(mWidth, mHeight);
                }
            }
        }
        requestRenderForced();
    }

    @Override
    public void requestRenderForced() {
        if (!mFrozen) {
            super.requestRender();
        }
    }

    /**
     * Draws the content again from now on.
     */
    public void enable() {
        mEnabled = true;
    }

    /**
     * Stops drawing the content. With freeze the view keeps showing its current frame until
     * unfreeze(); without it the view is cleared to black.
     */
    public void disable(boolean freeze) {
        Log.d(TAG, "disable freeze=" + freeze);
        mEnabled = false;
        if (freeze) {
            mFrozen = true;
        } else {
            // Requests one frame, which clears the buffer and skips the content because mEnabled
            // is false.
            super.requestRender();
        }
    }

    /**
     * Lets the view render new frames again after disable(true).
     */
    public void unfreeze() {
        mFrozen = false;
        // Requests a frame after clearing mFrozen, so the view redraws at once.
        super.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        synchronized (mRenderLock) {
            // A new surface can come with a new GL context, so the canvas is made again here on
            // the GL thread.
            mCanvas = new GLCanvas();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        synchronized (mRenderLock) {
            mWidth = width;
            mHeight = height;
            mCanvas.setSize(width, height);
            if (mContentView != null) {
                mContentView.setBounds(width, height);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLContentView content;
        GLCanvas canvas;
        // Only the references are taken under the lock, so setContentPane is not blocked while a
        // frame renders.
        synchronized (mRenderLock) {
            content = mContentView;
            canvas = mCanvas;
        }
        // No frame is drawn before onSurfaceCreated has made a canvas.
        if (canvas == null) {
            return;
        }
        // Recycled resources are deleted here because GL calls must run on the GL thread.
        canvas.deleteRecycledResources();
        canvas.clearBuffer();
        if (mEnabled && content != null) {
            content.render(canvas);
        }
    }
}
