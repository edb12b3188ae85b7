/*
 * Draws white rounded corner brackets over the camera preview around detected code regions.
 * Regions arrive either as a flat int array through updateSensorRects, which mirrors and scales
 * them into screen rectangles, or as HiRectangle objects through setHiRects, which are only
 * scaled. Both paths use the screen-width to preview-height ratio computed once in the
 * constructor. onDraw paints one of the two lists, chosen by comparing their sizes. Copy-on-write
 * lists let updates from other threads replace the rectangles while a draw iterates a snapshot.
 */
package app.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Size;

import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.hiai.vision.visionkit.hicode.HiRectangle;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QrCodeIndicatorView extends ConflictableView {
    /**
     * Fallback scale used when no preview size is given.
     */
    private static final float RESIZE = 1.0f;

    private final CopyOnWriteArrayList<Rect> hiRectList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Rect> sensorRectList = new CopyOnWriteArrayList<>();
    private final Size previewSize;
    private float resizeRatio = RESIZE;

    private Path cornerPath;
    private Paint cornerPaint;

    public QrCodeIndicatorView(Context context, Size previewSize) {
        super(context);
        this.previewSize = previewSize;
        initResizeRatio();
        initPaint();
    }

    private void initResizeRatio() {
        if (previewSize != null) {
            // ratio of screen width to preview frame height
            resizeRatio = AppUtil.getScreenWidth() / (float) previewSize.getHeight();
        }
        Log.debug("QRCode_TAG_IndicatorView", "initResizeRatio ratio = " + resizeRatio);
    }

    private void initPaint() {
        cornerPath = new Path();
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setStyle(Paint.Style.STROKE);
        // strokeWidth and cornerRadius are static and converted from dp when the class is loaded,
        // so they are ready before this constructor-time call.
        cornerPaint.setStrokeWidth(strokeWidth);
        cornerPaint.setPathEffect(new CornerPathEffect(cornerRadius));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * sensor rect data (posY, posX, height, width) to screen (left, top, right, bottom)
     * @param result sensor rect int array
    */
    private Rect toScreenRect(int[] result) {
        // Reads top, posY, height and posX from indices 0 to 3, so the array needs at least four
        // entries.
        final int posX = result[IntConstants.ZERO + 3];
        final int height = result[IntConstants.ZERO + 2];
        final int posY = result[IntConstants.ZERO + 1];
        // Mirrors the X axis against the preview height (the screen width without a preview size,
        // where the ratio stays 1.0) and shifts 15 px left, clamped at zero before the shift, so
        // left can go negative.
        final int previewHeight = previewSize != null ? previewSize.getHeight() : AppUtil.getScreenWidth();
        final int left = Math.max((previewHeight - posY), IntConstants.ZERO) - 15;
        final int top = result[IntConstants.ZERO + 0];
        final int right = left - posX;
        final int bottom = top + height;
        // right is left minus the width, so it goes in the Rect's left slot. Example with preview
        // height 1440, ratio 0.75 and input {100, 200, 50, 80}: left = 1240 - 15 = 1225, right =
        // 1145, bottom = 150, giving Rect(858, 75, 918, 112).
        return new Rect((int) (right * resizeRatio), (int) (top * resizeRatio),
                (int) (left * resizeRatio), (int) (bottom * resizeRatio));
    }

    public void clearHiRectList() {
        hiRectList.clear();
    }

    /**
     * results holds up to three blocks of five ints at offsets 0, 5 and 10: a marker, then the
     * four values toScreenRect reads. A marker of -1 means there is no code in that slot. The
     * array needs at least 11 entries; values missing up to index 14 come back as zero from
     * copyOfRange.
     */
    public void updateSensorRects(int[] results) {
        // Cleared first, so a call whose markers are all -1 leaves no sensor rectangles.
        sensorRectList.clear();
        final int barcode_num1Index = 0;
        final int barcode_num2Index = 5;
        final int barcode_num3Index = 10;

        final int barcode1TopIndex = barcode_num1Index + 1;
        int[] barcode1 = Arrays.copyOfRange(results, barcode1TopIndex, barcode_num2Index);

        final int barcode2TopIndex = barcode_num2Index + 1;
        int[] barcode2 = Arrays.copyOfRange(results, barcode2TopIndex, barcode_num3Index);

        final int barcode3TopIndex = barcode_num3Index + 1;
        final int barcode3DownIndex = 15;
        int[] barcode3 = Arrays.copyOfRange(results, barcode3TopIndex, barcode3DownIndex);

        if (results[barcode_num1Index] != -1) {
            QrCodeIndicatorView.this.sensorRectList.add(toScreenRect(barcode1));
        }
        if (results[barcode_num2Index] != -1) {
            QrCodeIndicatorView.this.sensorRectList.add(toScreenRect(barcode2));
        }
        if (results[barcode_num3Index] != -1) {
            QrCodeIndicatorView.this.sensorRectList.add(toScreenRect(barcode3));
        }
        // postInvalidate schedules a redraw and can be called off the UI thread.
        this.postInvalidate();
    }

    public void setHiRects(CopyOnWriteArrayList<HiRectangle> rects) {
        // Replaces the previous list; no redraw is requested here, so the new rectangles appear on
        // the next draw.
        clearHiRectList();
        for (HiRectangle rect : rects) {
            final float rectLeft = rect.x;
            final int rectRight = (int) (rect.y * resizeRatio);
            final int rectTop = (int) ((rect.x + rect.getWidth()) * resizeRatio);
            final int rectBottom = (int) ((rect.y + rect.getHeight()) * resizeRatio);
            // Despite the local names, the Rect gets x, y, x + width and y + height, each scaled,
            // with no mirroring. For x 10, y 20, width 100 and height 40 at ratio 0.75 it is (7,
            // 15, 82, 45).
            hiRectList.add(new Rect((int) (rectLeft * resizeRatio), rectRight, rectTop, rectBottom));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int sensorRectSize = sensorRectList.size();
        final int hiRectSize = hiRectList.size();
        Log.debug("QRCode_TAG_IndicatorView", "sensorRectList.size = " + sensorRectSize + " hiRectList.size = "
                + hiRectSize);
        // corner length is a quarter of the shorter side
        final int indexer = 4;
        // Equal sizes draw the sensor list and unequal sizes the HiRectangle list. With one sensor
        // rectangle and no HiRectangles nothing is drawn, because the empty list is the one
        // chosen.
        for (Rect rect : hiRectSize != sensorRectSize ? hiRectList : sensorRectList) {
            // For example, a 60 by 40 rectangle gets 10 px corner arms.
            int len = Math.min(rect.width(), rect.height()) / indexer;
            // The path is reset for each rectangle and each corner starts with moveTo, so the four
            // corners stay separate strokes instead of joining into a frame.
            cornerPath.reset();
            // Each bracket gets a shadow of radius 2 with no offset.
            cornerPaint.setShadowLayer(2, 0, 0,
                    ShadowUtil.evaluateShadowColor(255, 0x99000000));
            // left top
            cornerPath.moveTo(rect.left, rect.top + len);
            cornerPath.lineTo(rect.left, rect.top);
            cornerPath.lineTo(rect.left + len, rect.top);
            // right top
            cornerPath.moveTo(rect.right - len, rect.top);
            cornerPath.lineTo(rect.right, rect.top);
            cornerPath.lineTo(rect.right, rect.top + len);
            // right bottom
            cornerPath.moveTo(rect.right, rect.bottom - len);
            cornerPath.lineTo(rect.right, rect.bottom);
            cornerPath.lineTo(rect.right - len, rect.bottom);
            // left bottom
            cornerPath.moveTo(rect.left + len, rect.bottom);
            cornerPath.lineTo(rect.left, rect.bottom);
            cornerPath.lineTo(rect.left, rect.bottom - len);

            canvas.drawPath(cornerPath, cornerPaint);
        }
    }

    @Override
    public int getPriority() {
        return 6;
    }
    private static final float strokeWidth = AppUtil.dpToPixel(1.5f);
    private static final float cornerRadius = AppUtil.dpToPixel(5);
}
