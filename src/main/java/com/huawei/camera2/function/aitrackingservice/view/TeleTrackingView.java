/*
 * Draws the tele tracking overlay, but only while the presenter status equals 1. Each rect in
 * rectList is drawn with opaque, shadowed corner brackets and faint, thin lines along the sides
 * between them. The two parts use separate paints set up in the constructor, so their widths and
 * alphas never need restoring between draws.
 */
package com.huawei.camera2.function.aitrackingservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.util.ArrayList;

public class TeleTrackingView extends TrackingView {

    private static final String TAG = TeleTrackingView.class.getSimpleName();

    private static final int TRACKING_RECT_CORNER_LENGTH = AppUtil.dpToPixel(12);

    private static final int TRACKING_RECT_CORNER_WIDTH = AppUtil.dpToPixel(2);

    private static final int TRACKING_RECT_LINE_WIDTH = AppUtil.dpToPixel(1.5f);

    private static final float NORMAL_CORNER_RADIUS = AppUtil.dpToPixel(5);

    /**
     * Alpha of the side lines, 26 out of 255, so the sides stay faint next to the fully opaque
     * corners.
     */
    private static final int ALPHA = 26;

    private Paint linePaint;

    public TeleTrackingView(Context context, MelteZoPresenter presenter) {
        super(context, presenter);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TRACKING_RECT_CORNER_WIDTH);
        paint.setPathEffect(new CornerPathEffect(NORMAL_CORNER_RADIUS));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(TRACKING_RECT_LINE_WIDTH);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAlpha(ALPHA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For any other status, only the parent's drawing happens.
        if (melteZoPresenter.getStatus() == 1) {
            drawTeleTrackingView(canvas);
        }
    }

    public void drawTeleTrackingView(Canvas canvas) {
        if (rectList == null) {
            return;
        }
        // Works on a copy of rectList and draws every rect with the same bracket style, whatever
        // their count.
        ArrayList<Rect> tempRects = new ArrayList<>(rectList);
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug(TAG, "draw " + tempRects);
        }
        paint.setAlpha(255);
        tempRects.forEach(rect -> drawRoundSquare(canvas, rect, 255));
    }

    /**
     * Builds two paths. drawPath holds the four L-shaped corners, each leg cornerLength long.
     * lines holds the four sides, each running between the ends of two brackets so the strokes do
     * not overlap.
     */
    private void drawRoundSquare(Canvas canvas, Rect rect, int alpha) {
        Path drawPath = new Path();
        Path lines = new Path();
        int cornerLength = TRACKING_RECT_CORNER_LENGTH;
        // The shadow is set on the corner paint only, so the side lines have none; the alpha
        // argument affects only this shadow color.
        paint.setShadowLayer(2, 0, 0, ShadowUtil.evaluateShadowColor(alpha, 0x99000000));

        drawPath.moveTo(rect.left, rect.top + cornerLength);
        drawPath.lineTo(rect.left, rect.top);
        drawPath.lineTo(rect.left + cornerLength, rect.top);

        lines.moveTo(rect.left + cornerLength, rect.top);
        lines.lineTo(rect.right - cornerLength, rect.top);

        drawPath.moveTo(rect.right - cornerLength, rect.top);
        drawPath.lineTo(rect.right, rect.top);
        drawPath.lineTo(rect.right, rect.top + cornerLength);

        lines.moveTo(rect.right, rect.top + cornerLength);
        lines.lineTo(rect.right, rect.bottom - cornerLength);

        drawPath.moveTo(rect.right, rect.bottom - cornerLength);
        drawPath.lineTo(rect.right, rect.bottom);
        drawPath.lineTo(rect.right - cornerLength, rect.bottom);

        lines.moveTo(rect.right - cornerLength, rect.bottom);
        lines.lineTo(rect.left + cornerLength, rect.bottom);

        drawPath.moveTo(rect.left + cornerLength, rect.bottom);
        drawPath.lineTo(rect.left, rect.bottom);
        drawPath.lineTo(rect.left, rect.bottom - cornerLength);

        lines.moveTo(rect.left, rect.bottom - cornerLength);
        lines.lineTo(rect.left, rect.top + cornerLength);
        if (canvas != null) {
            canvas.drawPath(drawPath, paint);
            canvas.drawPath(lines, linePaint);
        }
    }
}
