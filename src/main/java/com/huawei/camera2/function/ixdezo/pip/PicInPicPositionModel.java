/*
 * Keeps the small window's position in normalized coordinates, where x runs from -1 at the left to
 * +1 at the right and the top edge is the bottom edge plus the window height. The constructor
 * places the window below the tab bar and in from the left edge, mirrored for right-to-left
 * layouts. On a press the touch listener calls isDownInSmallImage, which records the grab offset.
 * On each drag it calls setSmallImagePosition, which clamps the window inside [-1, 1] and rebuilds
 * its four corner vertices. The getters return a copy of those vertices or a pixel rectangle.
 */
package com.huawei.camera2.function.ixdezo.pip;

import android.content.Context;
import android.graphics.RectF;
import android.util.Size;

import com.huawei.camera2.function.ixdezo.utils.NormCoorUtil;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import java.util.Arrays;

/**
 * locate the position of small image
 */
public class PicInPicPositionModel {
    private static final String TAG = "PicInPicPositionModel";
    // small picture window size
    private static final Size SMALL_WINDOW_SIZE = new Size(AppUtil.dpToPixel(114), AppUtil.dpToPixel(152));
    private static final int TOP_TO_TAB_BAR = AppUtil.dpToPixel(16);
    private static final int LEFT_SCREEN_OFFSET = AppUtil.dpToPixel(24);
    private static final int BOTTOM_INV_INDEX = 2;

    /**
     * Window width and height as normalized lengths, added to the left and bottom edges to get the
     * right and top edges.
     */
    private float smallImgNormX;
    private float smallImgNormY;
    /**
     * Offsets from the left-bottom corner in the same order as curSmallImgPos: right-top,
     * left-top, right-bottom, left-bottom.
     */
    private float[] smallImgOffset;
    /**
     * Eight floats: x then y for each of those four corners.
     */
    private float[] curSmallImgPos;
    /**
     * Left and bottom edges; the hit test and the vertex builder both work from this corner.
     */
    private float curLeft = 0.0f;
    private float curDown = 0.0f;
    /**
     * Finger offset from the left-bottom corner, set by a press inside the window and subtracted
     * on every drag so the grabbed point stays under the finger.
     */
    private float curMarginX = 0.0f;
    private float curMarginY = 0.0f;
    private Size screenSize;

    public PicInPicPositionModel(Context context, Size screenSize) {
        this.screenSize = screenSize;
        smallImgNormX = (float) NormCoorUtil.normalizeRatio(screenSize.getWidth(), SMALL_WINDOW_SIZE.getWidth());
        smallImgNormY = (float) NormCoorUtil.normalizeRatio(this.screenSize.getHeight(), SMALL_WINDOW_SIZE.getHeight());
        smallImgOffset = new float[]{
            smallImgNormX, smallImgNormY,
            0, smallImgNormY,
            smallImgNormX, 0,
            0, 0
        };
        // The window's top sits 16 dp below the tab bar's bottom and its bottom one window height
        // lower; horizontally it starts 24 dp from the screen's left edge.
        int tabBarBottom = BaseUiModel.from(context).getTabBarRect().get().bottom;
        float top = (float) NormCoorUtil.normalizeAxisY(this.screenSize.getHeight(), tabBarBottom + TOP_TO_TAB_BAR);
        float bottom = (float) NormCoorUtil.normalizeAxisY(this.screenSize.getHeight(),
                tabBarBottom + TOP_TO_TAB_BAR + SMALL_WINDOW_SIZE.getHeight());
        float front = (float) NormCoorUtil.normalizeAxisX(this.screenSize.getWidth(), LEFT_SCREEN_OFFSET);
        float back = (float) NormCoorUtil.normalizeAxisX(this.screenSize.getWidth(),
                LEFT_SCREEN_OFFSET + SMALL_WINDOW_SIZE.getWidth());
        // In right-to-left layouts the edges are mirrored about x = 0 and swapped so front stays
        // the smaller value; e.g. front -0.9 and back -0.6 become 0.6 and 0.9.
        if (AppUtil.isLayoutDirectionRtl()) {
            float tmp = front;
            front = -back;
            back = -tmp;
        }
        curSmallImgPos = new float[]{
            back, top,
            front, top,
            back, bottom,
            front, bottom
        };
        // use front bottom to locate
        curLeft = front;
        curDown = bottom;
    }

    /**
     * Even slots get x and odd slots y; e.g. xLeft -0.8 and yDown 0.5 with a size of 0.3 by 0.2
     * give [-0.5, 0.7, -0.8, 0.7, -0.5, 0.5, -0.8, 0.5].
     */
    private float[] constructVertexArea(float xLeft, float yDown) {
        float[] smallImgVertexPos = new float[8];
        for (int i = 0; i < smallImgVertexPos.length; i++) {
            if (MathUtil.isEven(i)) {
                smallImgVertexPos[i] += xLeft + smallImgOffset[i];
            } else {
                smallImgVertexPos[i] += yDown + smallImgOffset[i];
            }
        }
        return smallImgVertexPos;
    }

    /**
     * Called only when the bottom edge is out of range: below -1 it snaps to -1; otherwise the top
     * passed +1, and the bottom is set so the top lands on +1.
     */
    private float setResetDown(float yDownRatio) {
        if (yDownRatio < -1.0f) {
            // bottom of small image is beyond the bottom of surface view.
            return -1.0f;
        } else {
            // top of small image is beyond the tab view.
            return 1.0f - smallImgNormY;
        }
    }

    /**
     * Same clamp for the left edge; e.g. with a width of 0.3, a left of 0.9 puts the right edge at
     * 1.2, so the left becomes 0.7.
     */
    private float setResetLeft(float xLeftRatio) {
        if (xLeftRatio < -1.0f) {
            // left of small image is beyond the left of surface view.
            return -1.0f;
        } else {
            // right of small image is beyond the right of surface view.
            return 1.0f - smallImgNormX;
        }
    }

    /**
     * Returns a copy so callers cannot alter the stored vertices.
     */
    public float[] getCurSmallImagePosition() {
        return Arrays.copyOf(curSmallImgPos, curSmallImgPos.length);
    }

    /**
     * Vertex 0 is the right-top corner and the last vertex the left-bottom one, so the locals
     * named left and right hold the right and left edges, and RectF receives the left edge first.
     */
    public RectF getSmallImgPositionInPixel() {
        float left = (float) NormCoorUtil.invNormAxisX(screenSize.getWidth(), curSmallImgPos[0]);
        float top = (float) NormCoorUtil.invNormAxisY(screenSize.getHeight(), curSmallImgPos[1]);
        float right = (float) NormCoorUtil.invNormAxisX(screenSize.getWidth(), curSmallImgPos[curSmallImgPos.length - 2]);
        float bottom = (float) NormCoorUtil.invNormAxisY(screenSize.getHeight(), curSmallImgPos[curSmallImgPos.length - 1]);
        return new RectF(right, top, left, bottom);
    }

    /**
     * Bounds are inclusive, and a miss leaves the stored grab offset unchanged; e.g. with the
     * corner at (-0.8, 0.5), a press at (-0.7, 0.6) hits and stores margins of 0.1 and 0.1.
     */
    public boolean isDownInSmallImage(float xRatio, float yRatio) {
        Log.info(TAG, "downRatio(x,y) = (" + xRatio + "," + yRatio + ")");
        float right = curLeft + smallImgNormX;
        float top = curDown + smallImgNormY;
        if (xRatio < curLeft || xRatio > right || yRatio < curDown || yRatio > top) {
            return false;
        }
        curMarginX = xRatio - curLeft;
        curMarginY = yRatio - curDown;
        return true;
    }

    public void setSmallImagePosition(float xRatio, float yRatio) {
        // xRatio = -1.0f  means  left of small image is coincident to the left of SurfaceView
        // xRatio = +1.0f  means  right of small image is coincident to the right of SurfaceView
        Log.info(TAG, "moveRatio(x,y) = (" + xRatio + "," + yRatio + ")");
        // Turns the finger point into the window's left-bottom corner; continuing the example, a
        // drag to (0, 0) puts the corner at (-0.1, -0.1).
        xRatio -= curMarginX;
        yRatio -= curMarginY;
        boolean exceedX = (xRatio < -1.0f || (xRatio + smallImgNormX) > 1.0f);
        boolean exceedY = (yRatio < -1.0f || (yRatio + smallImgNormY) > 1.0f);
        // The branches clamp each axis on its own, and an axis already in range is left as it is.
        if (exceedX && exceedY) {
            xRatio = setResetLeft(xRatio);
            yRatio = setResetDown(yRatio);
        } else if (exceedX) {
            xRatio = setResetLeft(xRatio);
        } else if (exceedY) {
            yRatio = setResetDown(yRatio);
        } else {
            Log.pass();
        }
        curSmallImgPos = constructVertexArea(xRatio, yRatio);
        Log.info(TAG, "curSmallImgPos=".concat(Arrays.toString(curSmallImgPos)));
        // The clamped corner is stored, so the next hit test matches the vertices just built.
        curLeft = xRatio;
        curDown = yRatio;
    }
}
