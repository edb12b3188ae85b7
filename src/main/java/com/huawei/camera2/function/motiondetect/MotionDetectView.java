/*
 * Draws the motion grid on top of the preview as one stroked box per set cell, sized from the view
 * and the grid. The extension supplies the grid through update, and hiding through setVisible
 * clears it so nothing stale is drawn.
 */
package com.huawei.camera2.function.motiondetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.AppUtil;

public class MotionDetectView extends ConflictableView {

    private static final float OFFSET = 0.5f;
    private static final float MOTION_VIEW_WIDTH = 0.4f;

    private int objectWidth;
    private int objectHeight;
    private byte[] drawableBitArray;
    private final Drawable frameDrawable;

    public MotionDetectView(@NonNull Context context) {
        super(context);
        frameDrawable = context.getDrawable(R.drawable.bg_camera_md_stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for an empty grid or a bit array too short for width × height cells.
        if (objectWidth == 0 || objectHeight == 0) {
            return;
        }
        if (drawableBitArray == null || drawableBitArray.length < objectWidth * objectHeight) {
            return;
        }
        int previewWidth = getWidth();
        int previewHeight = getHeight();
        // Each cell is the view size divided by the grid size, truncated; the box spans 0.4 of the
        // cell on each side of its centre. With a 1080 px width and 12 columns, the cell is 90,
        // the half width 36, and column 0 is centred at 45, giving left 9 and right 81.
        int offsetWidth = previewWidth / objectWidth;
        int offsetHeight = previewHeight / objectHeight;
        int halfBoxWidth = (int) (offsetWidth * MOTION_VIEW_WIDTH);
        int halfBoxHeight = (int) (offsetHeight * MOTION_VIEW_WIDTH);
        for (int h = 0; h < objectHeight; h++) {
            for (int w = 0; w < objectWidth; w++) {
                if (drawableBitArray[h * objectWidth + w] != 0) {
                    int y = (int) ((h + OFFSET) * (float) offsetHeight);
                    int x = (int) ((w + OFFSET) * (float) offsetWidth);
                    int left = x - halfBoxWidth;
                    int right = x + halfBoxWidth;
                    int top = y - halfBoxHeight;
                    int bottom = y + halfBoxHeight;
                    // In this capture state the box is mirrored across the screen width, swapping
                    // left and right so that left stays smaller.
                    if (AppUtil.isBackForFrontCaptureState()) {
                        int tmp = left;
                        int screenWidth = AppUtil.getScreenWidth();
                        left = screenWidth - right;
                        right = screenWidth - tmp;
                    }
                    frameDrawable.setBounds(left, top, right, bottom);
                    frameDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Clearing the grid on hide makes the next onDraw return early until update supplies
            // new data.
            objectWidth = 0;
            objectHeight = 0;
            drawableBitArray = null;
            postInvalidate();
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("EI_EXPOSE_REP2")
    public void update(int w, int h, byte[] array) {
        objectWidth = w;
        objectHeight = h;
        drawableBitArray = array;
        postInvalidate();
    }
}
