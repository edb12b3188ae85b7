/*
 * Draws the tele-tracking overlay, where each track rectangle becomes opaque rounded corner marks
 * joined by faint straight edges. The inherited paint draws the corners and innerPaint, at alpha
 * 26, draws the edges. onDraw only draws when the presenter's last type is 1 and TrackViewBase
 * holds rectangles. The rectangles reach the view through the TrackRectAnimator owned by
 * TrackViewBase.
 */
package unnamed;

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
import java.util.function.Consumer;

public final class TeleTrackView extends TrackViewBase {
    private static final float cornerRadius;
    private static final int cornerLength;

    private static final int strokeWidth;
    private static final int thinStrokeWidth;
    /**
     * Thin stroke for the edges between corners. Alpha 26 out of 255 makes it about 10 percent
     * opaque, and it has no path effect and no shadow.
     */
    private Paint innerPaint;

    static {
        cornerLength = AppUtil.dpToPixel(12);
        strokeWidth = AppUtil.dpToPixel(2);
        thinStrokeWidth = AppUtil.dpToPixel(1.5F);
        cornerRadius = AppUtil.dpToPixel(5);
    }

    public TeleTrackView(Context context, MelteZoPresenter presenter) {
        super(context, presenter, MelteZoPresenter.TrackType.TELE_TRACK);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(Color.WHITE);
        innerPaint.setStrokeWidth(thinStrokeWidth);
        innerPaint.setStyle(Paint.Style.STROKE);
        // The alpha is set after the colour because setColor also replaces the alpha.
        innerPaint.setAlpha(26);
    }

    /**
     * Builds two paths in step: cornerPath holds the four L-shaped corners with 12 dp arms, and
     * edgePath holds the four straight segments between them. Together they trace the whole
     * outline without overlapping. Each edge starts where one corner arm ends and stops where the
     * next begins; for example, the top edge runs from left + 12 dp to right - 12 dp. Only the
     * corner paint gets the shadow.
     */
    public static void drawBox(TeleTrackView view, Canvas canvas, Rect rect) {
        view.paint.setShadowLayer(2.0F, 0.0F, 0.0F, ShadowUtil.evaluateShadowColor(255, -1728053248));
        Path cornerPath = new Path();
        Path edgePath = new Path();
        cornerPath.moveTo(rect.left, rect.top + cornerLength);
        cornerPath.lineTo(rect.left, rect.top);
        cornerPath.lineTo(rect.left + cornerLength, rect.top);
        edgePath.moveTo(rect.left + cornerLength, rect.top);
        edgePath.lineTo(rect.right - cornerLength, rect.top);
        cornerPath.moveTo(rect.right - cornerLength, rect.top);
        cornerPath.lineTo(rect.right, rect.top);
        cornerPath.lineTo(rect.right, rect.top + cornerLength);
        edgePath.moveTo(rect.right, rect.top + cornerLength);
        edgePath.lineTo(rect.right, rect.bottom - cornerLength);
        cornerPath.moveTo(rect.right, rect.bottom - cornerLength);
        cornerPath.lineTo(rect.right, rect.bottom);
        cornerPath.lineTo(rect.right - cornerLength, rect.bottom);
        edgePath.moveTo(rect.right - cornerLength, rect.bottom);
        edgePath.lineTo(rect.left + cornerLength, rect.bottom);
        cornerPath.moveTo(rect.left + cornerLength, rect.bottom);
        cornerPath.lineTo(rect.left, rect.bottom);
        cornerPath.lineTo(rect.left, rect.bottom - cornerLength);
        edgePath.moveTo(rect.left, rect.bottom - cornerLength);
        edgePath.lineTo(rect.left, rect.top + cornerLength);
        // With a null canvas both paths are built but nothing is drawn. Corners are drawn before
        // edges.
        if (canvas != null) {
            canvas.drawPath(cornerPath, view.paint);
            canvas.drawPath(edgePath, view.innerPaint);
        }
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any last type other than 1, or a missing rectangle list, leaves only the superclass
        // drawing.
        if (presenter.getLastType() != 1 || trackRects == null) {
            return;
        }
        ArrayList<Rect> list = new ArrayList<>(trackRects);
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug("a0$o", "draw " + list);
        }

        // The main paint goes back to opaque once per frame, while innerPaint keeps its own alpha
        // of 26.
        paint.setAlpha(255);
        list.forEach((Consumer<Rect>) rect -> drawBox(this, canvas, rect));
    }
}
