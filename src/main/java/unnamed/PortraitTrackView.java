/*
 * Draws corner-mark boxes for portrait tracking. The constructor reads a vendor key from the back
 * camera's characteristics to learn whether enhanced focus is supported; if it is, onDraw draws
 * nothing. Otherwise onDraw walks the rectangles held by TrackViewBase and hands each one to
 * DrawOrLabelConsumer while the presenter is tracking, for a thicker stroke in a resource colour,
 * or to LabelOrDrawConsumer for thin white marks. Both styles share one Paint, so each draw sets
 * the colour and width it needs. A single-pointer ACTION_UP is forwarded to the presenter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.view.MotionEvent;
import android.view.View;

import app.belmetra.CameraLogHelper;

import camerakeys.VendorCharacteristicsKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

public final class PortraitTrackView extends TrackViewBase {
    /**
     * Fixed at construction. It is true only when the back camera reports 1 for the enhanced-focus
     * key, and in that case onDraw skips all drawing.
     */
    private boolean enhancedFocusSupported;

    private static final float cornerRadius;
    private static final int cornerLength;
    private static final int strokeWidth;
    private static final float thickStrokeWidth;
    static {
        strokeWidth = AppUtil.dpToPixel(1.5F);
        cornerLength = AppUtil.dpToPixel(10);
        AppUtil.dpToPixel(20);
        cornerRadius = AppUtil.dpToPixel(5);
        thickStrokeWidth = AppUtil.dpToPixel(2);
    }

    public PortraitTrackView(Context context, MelteZoPresenter presenter) {
        super(context, presenter, MelteZoPresenter.TrackType.POTRAIT_TRACK);
        setVisibility(View.GONE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new CornerPathEffect(cornerRadius));
        CameraCharacteristics.Key<Integer> focusKey = VendorCharacteristicsKeys.ENHANCED_FOCUS_SUPPORTED;
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        boolean isSupported;
        // A missing characteristics object, or any key value other than 1 (including null), counts
        // as unsupported.
        if (Objects.equals(backCameraCharacteristics, null)) {
            Log.warn("a0$m", "Obtains whether enhanced focus is supported,but characteristics is null");
            isSupported = false;
        } else {
            Integer value = backCameraCharacteristics.get(focusKey);
            isSupported = Objects.equals(Integer.valueOf(1), value);
            CameraLogHelper.logDebugWithFlag("is Supported Enhanced Intelligent Focusing:", isSupported, "a0$m");
        }
        enhancedFocusSupported = isSupported;
    }

    /**
     * Resets white and the 1.5 dp stroke on every call, because drawHighlighted leaves its own
     * colour and width on the shared paint.
     */
    public static void drawNormal(PortraitTrackView view, Canvas canvas, Rect rect) {
        view.paint.setColor(Color.WHITE);
        view.paint.setStrokeWidth(strokeWidth);
        view.drawCorners( canvas, rect);
    }

    /**
     * Uses the 2 dp stroke and does not restore the paint afterwards, so any later normal draw has
     * to set colour and width again, as drawNormal does.
     */
    public static void drawHighlighted(PortraitTrackView view, Canvas canvas, Rect rect) {
        // 设置描边宽度
        view.paint.setStrokeWidth(thickStrokeWidth);
        // 设置描边颜色
        view.paint.setColor(view.context.getColor(2131101097));
        view.drawCorners(canvas, rect);
    }

    /**
     * Draws four corner marks with 10 dp arms at the rect's own size; unlike MelteZoView, the rect
     * is never replaced while tracking. The shadow alpha is fixed at 255, and a null canvas draws
     * nothing.
     */
    private void drawCorners(Canvas canvas, Rect rect) {
        paint.setShadowLayer(2.0f, 0.0f, 0.0f, ShadowUtil.evaluateShadowColor(255, -1728053248));
        Path path = new Path();
        path.moveTo(rect.left, rect.top + cornerLength);
        path.lineTo(rect.left, rect.top);
        path.lineTo(rect.left + cornerLength, rect.top);
        path.moveTo(rect.right - cornerLength, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.top + cornerLength);
        path.moveTo(rect.right, rect.bottom - cornerLength);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.right - cornerLength, rect.bottom);
        path.moveTo(rect.left + cornerLength, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.bottom - cornerLength);
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        // When enhanced focus is supported the view returns before even the superclass drawing.
        if (enhancedFocusSupported) {
            return;
        }
        super.onDraw(canvas);
        // 变量记录人像关注的矩形，当该矩形数组大小为0时，无需绘制人像
        if (trackRects != null && trackRects.size() != 0) {
            Log.debug("a0$m", "drawAiTrackView, rectList: " + Arrays.toString(trackRects.toArray()));
            // Alpha is reset to opaque each frame before any rectangle is drawn.
            paint.setAlpha(255);
            Object consumer;
            // The style is chosen once per frame, so all rectangles in one frame share it.
            if (presenter.isTracking()) {
                consumer = new DrawOrLabelConsumer(0, this, canvas);
            } else {
                consumer = new LabelOrDrawConsumer(0, this, canvas);
            }
            trackRects.forEach((Consumer<Rect>) consumer);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event == null) {
            return false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP && event.getPointerCount() <= 1) {
                presenter.handleTouchEvent(event);
            }
            return false;
        }
    }

}
