/*
 * Draws a bitmap thumbnail, then a thin white border and a coloured sketch rectangle on top of it.
 * The setters only store zoom, field-of-view, macro and position values, which take effect at the
 * next draw. The one exception is setPipColorMode, which also requests a redraw. The rectangle is
 * either placed from a two-entry position or centred and scaled by a macro ratio. Releasing a
 * touch reports a click to the status callback.
 */
package com.huawei.camera2.function.pictureinpicture;

import app.camera.halffold.LogUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.PipService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

public class PipImageView extends ImageView {
    private static final String TAG = "PipImageView";

    /**
     * An int, so halving it in onDraw truncates.
     */
    private static final int STROKE_WIDTH = AppUtil.dpToPixel(0.5f);
    private static final float SKETCH_STROKE_WIDTH = AppUtil.dpToPixel(1.5f);

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sketchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float zoomRatio = 1.0f;
    private float fovRatio = 1.0f;
    private float wideMacroRatio = 0.0f;
    private float teleMacroRatio = 0.0f;
    private float fullMacroRatio = 1.0f;

    /**
     * -1 as an ARGB int is opaque white. colorMode starts at -1, so the first call with any
     * handled mode takes effect.
     */
    private int sketchColor = -1;
    private int colorMode = -1;

    private double[] positionRatio;

    private PipService.PipStatusChangedCallback statusCallback;

    public PipImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * No redraw is requested; the new ratio shows at the next draw.
     */
    public void setFovRatio(float fovRatio) {
        if (Float.compare(this.fovRatio, fovRatio) != 0) {
            LogUtil.debugFloat("setFovRatio: ", fovRatio, TAG);
            this.fovRatio = fovRatio;
        }
    }

    public void setPipColorMode(int colorMode) {
        // A repeated mode is ignored and causes no redraw.
        if (this.colorMode == colorMode) {
            return;
        }
        // Other modes keep the current sketch color
        if (colorMode == 0) {
            sketchColor = Color.WHITE;
        } else if (colorMode == 1) {
            sketchColor = 0xFFA5D61D;
        } else if (colorMode == 2) {
            sketchColor = 0xFFF7CE00;
        } else if (colorMode == 3 || colorMode == 4) {
            sketchColor = Color.WHITE;
        }
        this.colorMode = colorMode;
        // invalidate belongs on the UI thread, so the call is posted through the main-thread
        // helper.
        HandlerThreadUtil.runOnMainThread(() -> {
            invalidate();
        });
    }

    public void setStatusCallback(PipService.PipStatusChangedCallback callback) {
        statusCallback = callback;
    }

    public void setPositionRatio(double[] positionRatio) {
        if (positionRatio != null) {
            // The array is copied, so later changes to the caller's array do not move the sketch.
            this.positionRatio = positionRatio.clone();
        } else {
            this.positionRatio = null;
        }
    }

    public void setMacroSketchRatios(float wideRatio, float teleRatio) {
        Log.debug(TAG, "setWideMacroSketchRectRatio: " + wideRatio + " setTeleMacroSketchRectRatio: " + teleRatio);
        wideMacroRatio = wideRatio;
        teleMacroRatio = teleRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        if (Float.compare(this.zoomRatio, zoomRatio) != 0) {
            LogUtil.debugFloat("updateZoomRatio: ", zoomRatio, TAG);
            this.zoomRatio = zoomRatio;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable bitmapDrawable = getDrawable();
        // Nothing, not even the image, is drawn unless the drawable is a bitmap that is present
        // and not recycled.
        if (!(bitmapDrawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Log.debug(TAG, "onDraw: bitMap is invalid");
            return;
        }

        // The image is drawn first so the border and sketch lie on top.
        super.onDraw(canvas);

        Rect bounds = canvas.getClipBounds();
        Rect rectBorder = new Rect(bounds);
        // A stroke is centred on its path, so insetting by half its width keeps the border inside
        // the clip.
        rectBorder.bottom = rectBorder.bottom - STROKE_WIDTH / 2;
        rectBorder.right = rectBorder.right - STROKE_WIDTH / 2;
        rectBorder.left = rectBorder.left + STROKE_WIDTH / 2;
        rectBorder.top = rectBorder.top + STROKE_WIDTH / 2;
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectBorder, borderPaint);

        sketchPaint.setColor(sketchColor);
        sketchPaint.setStyle(Paint.Style.STROKE);
        sketchPaint.setStrokeWidth(SKETCH_STROKE_WIDTH);
        sketchPaint.setShadowLayer(2.0f, 0.0f, 0.0f, AppUtil.getColor(2131099686));
        float startX;
        float startY;
        float endX;
        float endY;
        // With a two-entry position, the box is the view size divided by zoom and multiplied by
        // fov, truncated: 300x400 at zoom 2 and fov 1 gives 150x200.
        if (positionRatio != null && positionRatio.length == 2) {
            int portraitWidth = (int) (bounds.width() / zoomRatio * fovRatio);
            int portraitHeight = (int) (bounds.height() / zoomRatio * fovRatio);
            if (LandscapeUtil.isMainViewRotate90Acw()) {
                // Rotated case: the first entry sets the left edge at (1 - p0) of the width and
                // the second sets the bottom edge at (1 - p1) of the height, and the box grows
                // right and up.
                startX = (float) ((1 - positionRatio[0]) * (float) bounds.width()) + bounds.left;
                endY = bounds.top + (float) (1 - positionRatio[1]) * bounds.height();
                endX = startX + portraitWidth;
                startY = endY - portraitHeight;
            } else {
                // Otherwise the second entry sets the right edge and the first sets the top edge,
                // and the box grows left and down. For example, p = {0.25, 0.5} in bounds
                // 0,0,300,400 at zoom 2 spans 0,100 to 150,300.
                endX = (float) (1 - positionRatio[1]) * bounds.width() + bounds.left;
                startY = (float) (positionRatio[0] * (float) bounds.height()) + bounds.top;
                startX = endX - portraitWidth;
                endY = startY + portraitHeight;
            }
        } else {
            float finalRatio;
            // Without a position, the box is centred and scaled by a macro ratio. The tele ratio
            // applies from zoom 10 up when it is set, the wide ratio from the cut line up to below
            // 10 when it is set, and 1 otherwise.
            if ((Float.compare(teleMacroRatio, 0.0f) > 0) && (Float.compare(zoomRatio, 10.0f) >= 0)) {
                finalRatio = teleMacroRatio;
            } else {
                // The cut line is 3.5 with tele macro support and 1.5 without.
                float wideCutLine = CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics()) ?
                        3.5f : 1.5f;
                if ((Float.compare(wideMacroRatio, 0.0f) > 0) && (Float.compare(zoomRatio, wideCutLine) >= 0) && (Float.compare(zoomRatio, 10.0f) < 0)) {
                    finalRatio = wideMacroRatio;
                } else {
                    finalRatio = fullMacroRatio;
                }
            }

            // For example, 300x400 at zoom 2, fov 1 and ratio 1 gives a 150x200 box with margins
            // 75 and 100, spanning 75,100 to 225,300.
            float sketchWidth = bounds.width() / zoomRatio * fovRatio * finalRatio;
            float sketchHeight = bounds.height() / zoomRatio * fovRatio * finalRatio;
            float deltaWidth = (bounds.width() - sketchWidth) / 2;
            float deltaHeight = (bounds.height() - sketchHeight) / 2;
            startX = bounds.left + deltaWidth;
            startY = bounds.top + deltaHeight;
            endX = bounds.right - deltaWidth;
            endY = bounds.bottom - deltaHeight;
        }

        canvas.drawRect(startX, startY, endX, endY, sketchPaint);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            // Down and move are consumed so this view keeps receiving the gesture and gets the up.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                return true;
            // Every up reports a click, without checking how far the touch moved.
            case MotionEvent.ACTION_UP:
                if (statusCallback != null) {
                    statusCallback.onPipClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
