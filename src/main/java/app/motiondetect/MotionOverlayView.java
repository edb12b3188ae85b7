/*
 * Draws one copy of a drawable at the centre of each non-zero cell of a motion grid stretched over
 * the whole view. setMotionGrid stores the grid and requests a redraw with postInvalidate, and
 * hiding the view clears the grid.
 */
package app.motiondetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.AppUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public final class MotionOverlayView extends ConflictableView {
    private final Drawable dotDrawable;
    private int gridHeight;
    private int gridWidth;
    private byte[] motionData;

    public MotionOverlayView(@NonNull Context context) {
        super(context);
        // drawable drawn for each cell with motion
        dotDrawable = context.getDrawable(2131230865);
    }

    /**
     * Keeps the array reference itself. If width times height exceeds its length, onDraw draws
     * nothing.
     */
    @SuppressFBWarnings("EI_EXPOSE_REP2")
    public void setMotionGrid(int width, int height, byte[] result) {
        gridWidth = width;
        gridHeight = height;
        motionData = result;
        postInvalidate();
    }

    @Override
    public int getPriority() {
        return 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridWidth == 0 || gridHeight == 0
                || motionData == null || motionData.length < gridWidth * gridHeight) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Cell sizes use integer division. Each dot is centred in its cell with a half-size of 0.4
        // of the cell, so it covers 80% of it. For a 1080-pixel view and 8 cells per row, cells
        // are 135 wide, wBias is 54, and cell 0 spans 13 to 121.
        int wRatio = width / gridWidth;
        int hRatio = height / gridHeight;
        int wBias = (int) (0.4f * wRatio);
        int hBias = (int) (0.4f * hRatio);
        for (int i = 0; i < gridHeight; i++) {
            for (int j = 0; j < gridWidth; j++) {
                if (motionData[i * gridWidth + j] != 0) {
                    int y = (int) ((i + 0.5f) * hRatio);
                    int x = (int) ((j + 0.5f) * wRatio);
                    int left = x - wBias;
                    int right = x + wBias;
                    int top = y - hBias;
                    int bottom = y + hBias;

                    // In this capture state the dot is mirrored horizontally about the screen
                    // width rather than the view width.
                    if (AppUtil.isBackForFrontCaptureState()) {
                        int width0 = AppUtil.getScreenWidth();
                        left = width0 - x - wBias;
                        right = width0 - x + wBias;
                    }
                    dotDrawable.setBounds(left, top, right, bottom);
                    dotDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding clears the grid so an old frame is not drawn when the view is shown again.
        if (!visible) {
            gridWidth = 0;
            gridHeight = 0;
            motionData = null;
            postInvalidate();
        }
    }
}
