/*
 * Draws a single fading corner-bracket frame around a detected eye and decides, for each new eye
 * rect, whether to move the existing frame or start a fresh one. updateRect updates or replaces
 * the FadingCornerFrame and posts a redraw, onDraw paints the frame until it reports faded, and
 * hiding the view swaps in an empty frame.
 */
package app.syvetor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.element.ConflictableView;

/**
 * 人眼框view
 * Human eye frame view
 */
public final class EyeFrameView extends ConflictableView {
    int color = Color.WHITE;
    private FadingCornerFrame overlay = new FadingCornerFrame(color, new Rect());

    public EyeFrameView(Context context) {
        super(context);
    }

    // 新框有角点落在当前框内时复用当前框（已渐隐则不更新），否则新建框
    public final void updateRect(@NonNull Rect rect) {
        // Corners are tested inclusively against the current frame. With current (0,0,100,100), a
        // new rect (50,50,150,150) has its top-left corner inside and reuses the frame, while
        // (200,200,300,300) gets a new one.
        boolean overlayed = false;
        boolean overlayChanged = false;
        Rect currRect = overlay.getRect();
        if (currRect != null) {
            boolean isTopLeftIn = currRect.left <= rect.left && rect.left <= currRect.right &&
                    currRect.top <= rect.top && rect.top <= currRect.bottom;
            boolean isTopRightIn = currRect.left <= rect.right && rect.right <= currRect.right &&
                    currRect.top <= rect.top && rect.top <= currRect.bottom;
            boolean isBottomLeftIn = currRect.left <= rect.left && rect.left <= currRect.right &&
                    currRect.top <= rect.bottom && rect.bottom <= currRect.bottom;
            boolean isBottomRightIn = currRect.left <= rect.right && rect.right <= currRect.right &&
                    currRect.top <= rect.bottom && rect.bottom <= currRect.bottom;
            overlayed = isTopLeftIn || isTopRightIn || isBottomLeftIn || isBottomRightIn;
        }
        if (overlayed) {
            // If the matching frame has already faded, nothing is changed and no redraw is posted.
            if (!overlay.isFaded()) {
                overlay.releaseHold();
                overlay.resetFaded();
                overlay.setRect(rect);
                overlayChanged = true;
            }
        } else {
            overlay = new FadingCornerFrame(color, rect);
            overlayChanged = true;
        }

        if (overlayChanged) {
            postInvalidate();
        }
    }

    @Override
    public final int getPriority() {
        return 5;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // faded is only updated inside overlay.draw, so once a draw reaches alpha 0 this check
        // stops further drawing of that frame.
        if (!overlay.isFaded()) {
            overlay.draw(canvas);
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // 重置渲染元素
            overlay = new FadingCornerFrame(color, new Rect());
            overlay.resetFaded();
        }
    }
}
