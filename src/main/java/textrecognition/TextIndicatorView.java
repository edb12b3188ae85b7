/*
 * Draws four L-shaped corner marks, rotated to follow text detected in the preview. update takes
 * eight corner coordinates, swaps and flips them into view orientation, and derives an origin,
 * size and rotation. It scales the box by the screen-to-preview ratio, stores a TextIndicatorData
 * and requests a redraw. onDraw translates to the origin, rotates, and strokes the marks; it draws
 * nothing until update has succeeded.
 */
package textrecognition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

public final class TextIndicatorView extends ConflictableView {

    private static final float CORNER_RADIUS = AppUtil.dpToPixel(5);
    private static final String TAG = ("TextRecognition_TAG_" + TextIndicatorView.class.getSimpleName());
    private static final float STROKE_WIDTH = AppUtil.dpToPixel(1.2f);
    private TextIndicatorData data;
    private Point point;
    private Paint paint;
    private Path path;
    private Rect rect;
    private float rotation;
    private final Size previewSize;
    private int length;
    /**
     * Scale from preview pixels to screen pixels; it stays 1.0 when no preview size is given.
     */
    private float ratio = 1.0f;

    public TextIndicatorView(Context context, Size previewSize) {
        super(context);
        this.previewSize = previewSize;
        if (previewSize != null) {
            // Preview height maps to screen width because update swaps axes; with a screen width
            // of 1080 and a 1440x720 preview, the ratio is 1.5.
            this.ratio = ((float) AppUtil.getScreenWidth()) / ((float) previewSize.getHeight());
        }
        Log.debug(TAG, "initResizeRatio ratio = " + this.ratio);
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(STROKE_WIDTH);
        this.paint.setPathEffect(new CornerPathEffect(CORNER_RADIUS));
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Returns -1 when there is no preview size, a sentinel that update checks; otherwise the
     * result is clamped at 0, e.g. height 1080 with y 100 gives 980, and y 1200 gives 0.
     */
    private int flipY(int y) {
        return this.previewSize == null ? -1 : Math.max(this.previewSize.getHeight() - y, 0);
    }

    public final TextIndicatorData getData() {
        return this.data;
    }

    @Override
    public final int getPriority() {
        return 6;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All three are set only by update; length is 0 when the shorter scaled side is under 4
        // px, so tiny boxes are skipped.
        if (this.rect == null || this.length == 0 || this.point == null) {
            Log.error(TAG, "curRect is null,return");
            return;
        }
        this.path.reset();
        canvas.save();
        // point is in preview pixels and is scaled here, while rect was already scaled in update,
        // so the box is drawn in a local frame with its top-left corner at the origin.
        canvas.translate(((float) this.point.x) * this.ratio, ((float) this.point.y) * this.ratio);
        canvas.rotate(this.rotation);
        this.paint.setShadowLayer(2.0f, 0.0f, 0.0f, ShadowUtil.evaluateShadowColor(255, -1728053248));
        Path path = this.path;
        Rect rect = this.rect;
        // Each corner gets an L whose arms are length long, drawn clockwise from the top-left;
        // moveTo between corners keeps the four marks separate, and CornerPathEffect rounds each
        // bend.
        path.moveTo((float) rect.left, (float) (rect.top + this.length));
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.left, (float) rect.top);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) (rect.left + this.length), (float) rect.top);
        path = this.path;
        rect = this.rect;
        path.moveTo((float) (rect.right - this.length), (float) rect.top);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.right, (float) rect.top);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.right, (float) (rect.top + this.length));
        path = this.path;
        rect = this.rect;
        path.moveTo((float) rect.right, (float) (rect.bottom - this.length));
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.right, (float) rect.bottom);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) (rect.right - this.length), (float) rect.bottom);
        path = this.path;
        rect = this.rect;
        path.moveTo((float) (rect.left + this.length), (float) rect.bottom);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.left, (float) rect.bottom);
        path = this.path;
        rect = this.rect;
        path.lineTo((float) rect.left, (float) (rect.bottom - this.length));
        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

    /**
     * corners needs at least eight entries as x,y pairs; entries 6 and 7 are taken as the left-top
     * corner and 0 and 1 as the right-top corner.
     */
    public final void update(int[] corners) {
        // Each point becomes (flipY(y), x): with preview height 1080, the corner (200, 300)
        // becomes (780, 200).
        Point leftTop = new Point(flipY(corners[7]), corners[6]);
        Point rightTop = new Point(flipY(corners[1]), corners[0]);
        Point rightBottom = new Point(flipY(corners[3]), corners[2]);
        Point leftBottom = new Point(flipY(corners[5]), corners[4]);
        int[] flippedCorners = new int[]{leftTop.x, leftTop.y, rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, leftBottom.x, leftBottom.y};
        // The -1 sentinel from flipY means there is no preview size, so the earlier geometry and
        // data stay unchanged.
        if (flippedCorners[0] == -1) {
            return;
        }
        this.point = new Point(flippedCorners[0], flippedCorners[1]);
        Point r2 = new Point(flippedCorners[2], flippedCorners[3]);
        Point r3 = new Point(flippedCorners[4], flippedCorners[5]);
        // Width is the distance from left-top to right-top, and height the distance from right-top
        // to right-bottom: (100,100), (400,100), (400,250) give 300 by 150 and a rotation of
        // atan2(0, 300) = 0 degrees.
        int newWidth = (int) Math.sqrt(Math.pow((double) (r2.x - this.point.x), 2.0d) + Math.pow((double) (r2.y - this.point.y), 2.0d));
        int newHeight = (int) Math.sqrt(Math.pow((double) (r3.x - r2.x), 2.0d) + Math.pow((double) (r3.y - r2.y), 2.0d));
        this.rotation = (float) Math.toDegrees(Math.atan2((double) (r2.y - this.point.y), (double) (r2.x - this.point.x)));
        Rect rect = new Rect(0, 0, (int) (((float) newWidth) * this.ratio), (int) (((float) newHeight) * this.ratio));
        // The stored data keeps the unscaled flipped corners, which TextRecognitionFunction copies
        // into its last result when the button is clicked.
        this.data = new TextIndicatorData(rect, flippedCorners, this.rotation);
        this.rect = rect;
        // The mark arm is a quarter of the shorter side, so 300x150 at ratio 1 gives 37.
        this.length = Math.min(this.rect.width(), this.rect.height()) / 4;
        postInvalidate();
    }
}
