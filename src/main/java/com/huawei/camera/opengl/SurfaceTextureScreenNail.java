/*
 * Streams frames into an external OES texture through a SurfaceTexture and draws the latest frame,
 * flipped vertically, at a size and offset fitted to the layout. setBounds must supply the layout
 * size before setSize, which scales the frame to the layout width. acquireSurfaceTexture then
 * builds the texture at that size. draw does nothing before acquire or after release, because it
 * checks mHasTexture under the object's lock.
 */
package com.huawei.camera.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.ConstantValue;
import com.huawei.camera.util.Log;

public abstract class SurfaceTextureScreenNail implements
        SurfaceTexture.OnFrameAvailableListener, ScreenNail {

    private SurfaceTexture mSurfaceTexture;
    protected ExtTexture mExtTexture;
    private boolean mHasTexture = false;
    private float[] mTransform = new float[16];
    private int mLeft = 0;
    private int mTop = 0;

    private int mWidth, mHeight;
    protected int mLayoutWidth, mLayoutHeight;
    private GLRoot mRoot;

    public void acquireSurfaceTexture(GLCanvas canvas) {
        mExtTexture = new ExtTexture(canvas, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mExtTexture.setSize(mWidth, mHeight);
        mSurfaceTexture = new SurfaceTexture(mExtTexture.getId());

        setDefaultBufferSize(mSurfaceTexture, mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // The flag is raised only after the texture and listener exist, so draw skips frames until
        // then.
        synchronized (this) {
            mHasTexture = true;
        }
    }

    private static void setDefaultBufferSize(SurfaceTexture st, int width,
            int height) {
        st.setDefaultBufferSize(width, height);
    }

    private static void releaseSurfaceTexture(SurfaceTexture st) {
        st.setOnFrameAvailableListener(null);
        st.release();
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public synchronized boolean hasTexture() {
        return mHasTexture;
    }

    public void releaseSurfaceTexture() {
        // The flag is cleared before recycling, so later draw calls return early instead of
        // touching released objects.
        synchronized (this) {
            mHasTexture = false;
        }
        mExtTexture.recycle();
        mExtTexture = null;
        releaseSurfaceTexture(mSurfaceTexture);
        mSurfaceTexture = null;
    }

    public void setSize(int width, int height) {
        // Keeps the frame's aspect ratio at the layout width, and needs mLayoutWidth from
        // setBounds first. Example: layout width 1080 and a 1080x1440 frame (3:4) give 1080x1440
        // with the top margin constant. A 1080x1080 frame gets mTop 360.
        float scale = mLayoutWidth * 1.0f / width;
        mWidth = mLayoutWidth;
        mHeight = (int) (height * scale);

        if (Math.abs((double) width / height - 1) < 0.05) {// 1:1
            mTop = mWidth / 3;
        } else if (Math.abs((double) width / height - 0.75) < 0.05) {// 3:4
            mTop = ConstantValue.PREVIEW_MARGIN_TOP;
        } else {
            mTop = 0;
        }

        // On wide tablets a frame taller than the layout is fitted to the layout height and
        // centered. Example: layout 1200x1600 and frame 1200x1800 give 1066x1600 with mLeft 67.
        // mLeft changes only in this branch.
        if (AppUtil.isTabletProduct() && AppUtil.isWideScreenTablet()) {
            if (mHeight > mLayoutHeight) {
                mHeight = mLayoutHeight;
                mWidth = mLayoutHeight * width / height;
                mLeft = (mLayoutWidth - mWidth) / 2;
            } else {
                mLeft = 0;
            }
        }

        resizeTexture();
    }

    public void resizeTexture() {
        // Before acquire only the fields change, and acquireSurfaceTexture applies that size
        // later.
        if (mExtTexture == null || mSurfaceTexture == null) {
            return;
        }
        mExtTexture.setSize(mWidth, mHeight);
        setDefaultBufferSize(mSurfaceTexture, mWidth, mHeight);
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void draw(GLCanvas canvas, int x, int y, int width, int height) {
        synchronized (this) {
            if (!mHasTexture) {
                return;
            }

            try {
                // Latches the newest frame. If this throws, the frame is skipped and nothing is
                // drawn.
                mSurfaceTexture.updateTexImage();
            } catch (Exception e) {
                Log.e("SurfaceTextureScreenNail",
                        "mSurfaceTexture.updateTexImage got an exception:"
                                + e.getMessage());
                return;
            }
            mSurfaceTexture.getTransformMatrix(mTransform);

            // The save and restore pair confines the flip about the rectangle's center to this one
            // draw.
            canvas.save(2);
            int cx = x + width / 2;
            int cy = y + height / 2;
            // invert the y direction
            canvas.translate(cx, cy);
            canvas.scale(1, -1, 1);
            canvas.translate(-cx, -cy);
            updateTransformMatrix(mTransform);

            canvas.drawTexture(mExtTexture, mTransform, x, y, width, height);
            canvas.restore();
        }
    }

    /**
     * Hook for subclasses to adjust the texture matrix before drawing; empty here.
     */
    protected void updateTransformMatrix(float[] matrix) {
    }

    @Override
    public void detachFromRoot() {
        // Attach and detach must alternate, which the asserts check.
        AssertUtil.Assert(mRoot != null);
        mRoot = null;

    }

    @Override
    public void attachToRoot(GLRoot root) {
        AssertUtil.Assert(mRoot == null);
        mRoot = root;
    }

    @Override
    public void render(GLCanvas canvas) {
        // Draws at the offset and fitted size computed by setSize.
        draw(canvas, mLeft, mTop, getWidth(), getHeight());
    }

    @Override
    public void setBounds(int width, int height) {
        mLayoutHeight = height;
        mLayoutWidth = width;
    }
}
