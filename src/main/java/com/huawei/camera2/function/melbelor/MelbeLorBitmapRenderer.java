/*
 * Draws the horizon level indicator from two pre-rendered bitmaps rotated by the device angle.
 * initialize must run first: it reads sizes from resources, creates the shared paints if absent
 * and sets the matrix and UI service. drawLevel builds the active bitmap, a solid line, and the
 * inactive one, a gapped line with dots, through createLevelBitmap. It picks one with
 * HorizonAngleUtil.isLevelAngle and draws it through a matrix that rotates it about its centre and
 * moves it to the view's centre. Paints and sizes are inherited from MelbeLorRenderer, and
 * unregisterUiCallback recycles the bitmaps so the next draw rebuilds them.
 */
package com.huawei.camera2.function.melbelor;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;

import java.util.Optional;

final class MelbeLorBitmapRenderer extends MelbeLorRenderer {
    /**
     * Solid full-width line, drawn when HorizonAngleUtil.isLevelAngle accepts the angle. On phones
     * it and inactiveLevelBitmap are built together, so both are set or both are null.
     */
    private Bitmap activeLevelBitmap;
    private Paint bitmapPaint;
    /**
     * Gapped line with dots, drawn for any angle that is not level.
     */
    private Bitmap inactiveLevelBitmap;
    /**
     * Created in initialize and reused for every frame rather than allocated per draw.
     */
    private Matrix rotationMatrix;
    /**
     * Null until initialize runs; drawLevel returns without drawing while it is null.
     */
    private UiServiceInterface uiService;

    /**
     * Builds one level bitmap of the given size; returns empty when either side is zero or
     * negative, so callers must handle a missing bitmap.
     */
    private Optional<Bitmap> createLevelBitmap(int width, int height, boolean isActive) {
        // Bitmap.createBitmap rejects a zero or negative side, so an empty result is returned
        // instead of calling it.
        if (width <= 0 || height <= 0) {
            return Optional.empty();
        }
        // ARGB_8888 keeps an alpha channel, which the transparent clear below needs.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float centerX;
        // The inactive bitmap gets four dots on each side of the centre, spaced by line width plus
        // tick length; the i + 0.5 factor keeps the first dot half a step off centre.
        if (!isActive) {
            centerX = ((float) width) * 0.5f;
            float centerY = ((float) height) * 0.5f;
            // The dot radius is half the line width, so each dot is exactly as wide as the line.
            float drawRadius = this.currentLineWidth * 0.5f;
            for (int i = 0; i < 4; i++) {
                // For example, line width 4 and tickLength 6 give distances 5, 15, 25 and 35 px
                // for i from 0 to 3, on both sides of the centre.
                float distance = ((float) this.currentLineWidth + ((float) tickLength)) * (((float) i) + 0.5f);
                canvas.drawCircle(centerX + distance, centerY, drawRadius, tickPaint);
                canvas.drawCircle(centerX - distance, centerY, drawRadius, tickPaint);
            }
        }
        // Integer halves: an odd width such as 1001 gives 500, half a pixel left of the float
        // centre used for the dots and the circle.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // The gap of centerOffset on each side of the centre is left open in the inactive line so
        // the centre circle stands alone.
        int leftStart = halfWidth - this.centerOffset;
        int rightStart = halfWidth + this.centerOffset;
        if (isActive) {
            // The active line runs the whole bitmap width with no gap; the circle drawn after it
            // covers the centre.
            canvas.drawLine(0.0f, (float) halfHeight, (float) width, (float) halfHeight, linePaint);
        } else {
            canvas.drawLine(0.0f, (float) halfHeight, (float) leftStart, (float) halfHeight, linePaint);
            canvas.drawLine((float) rightStart, (float) halfHeight, (float) width, (float) halfHeight, linePaint);
        }
        // The centre circle is drawn on both bitmaps, after the lines, so it sits on top of them.
        canvas.drawCircle(((float) width) / 2.0f, ((float) height) / 2.0f, (float) this.centerOffset, shadowPaint);
        return Optional.of(bitmap);
    }

    @Override
    public final void drawLevel(@NonNull Canvas canvas, float angle, int width, int height) {
        UiServiceInterface uiServiceInterface = this.uiService;
        if (uiServiceInterface == null) {
            return;
        }
        // On phones the bitmaps are built only once; other UI types rebuild them on every draw.
        if (uiServiceInterface.getUiType() == UiType.PHONE) {
            // Both bitmaps are built together and only when both are null; after
            // unregisterUiCallback clears them they are rebuilt on the next draw.
            if (width > 0 && height > 0 && this.activeLevelBitmap == null && this.inactiveLevelBitmap == null) {
                // Bitmap width leaves room for a marker on each side; height is twice centerOffset
                // plus line width so the centre circle and its stroke fit. For example, width 1080
                // and markerSize 40 give a 1000 px wide bitmap.
                this.activeLevelBitmap = createLevelBitmap(width - (markerSize * 2), (this.centerOffset + defaultLineWidth) * 2, true).orElse(null);
                this.inactiveLevelBitmap = createLevelBitmap(width - (markerSize * 2), (this.centerOffset + defaultLineWidth) * 2, false).orElse(null);
            }
        } else {
            if (width > 0 && height > 0) {
                // New bitmaps replace the old ones here without recycling them.
                this.activeLevelBitmap = createLevelBitmap(width - (markerSize * 2), (this.centerOffset + defaultLineWidth) * 2, true).orElse(null);
                this.inactiveLevelBitmap = createLevelBitmap(width - (markerSize * 2), (this.centerOffset + defaultLineWidth) * 2, false).orElse(null);
            }
        }
        // Nothing is drawn while either bitmap is missing. For example, width 80 and markerSize 40
        // give a bitmap width of zero, so createLevelBitmap returns empty.
        if (!(this.activeLevelBitmap == null || this.inactiveLevelBitmap == null)) {
            Bitmap activeBitmap = this.activeLevelBitmap;
            Bitmap inactiveBitmap = this.inactiveLevelBitmap;
            if (!(activeBitmap == null || inactiveBitmap == null)) {
                float halfWidth = ((float) activeBitmap.getWidth()) / 2.0f;
                float halfHeight = ((float) this.activeLevelBitmap.getHeight()) / 2.0f;
                // Centres the bitmap on the view: the rotation is about the bitmap's own centre,
                // then the translation moves it to the view's centre.
                float dx = ((float) (width - this.activeLevelBitmap.getWidth())) / 2.0f;
                float dy = ((float) (height - this.activeLevelBitmap.getHeight())) / 2.0f;
                // For example, a 1080x200 view and a 1000x60 bitmap rotate about (500, 30), then
                // shift by dx 40 and dy 70. setRotate replaces the previous contents, so
                // translations never pile up from frame to frame.
                this.rotationMatrix.setRotate(angle, halfWidth, halfHeight);
                this.rotationMatrix.postTranslate(dx, dy);
            }
            // The solid line is shown when the angle counts as level, the dotted and gapped line
            // otherwise.
            canvas.drawBitmap(HorizonAngleUtil.isLevelAngle(angle) ? this.activeLevelBitmap : this.inactiveLevelBitmap, this.rotationMatrix, this.bitmapPaint);
        }
    }

    /**
     * Must run before drawLevel: it sets the sizes, paints, rotation matrix and UI service that
     * drawing depends on. Shared paints are only created if not yet present.
     */
    public final void initialize(Context context) {
        // centerOffset serves both as half the gap in the inactive line and as the radius of the
        // centre circle.
        centerOffset = AppUtil.getDimensionPixelSize(R.dimen.component_horizon_level_gap);
        tickLength = AppUtil.getDimensionPixelSize(R.dimen.component_horizon_level_tick_length);
        // Line width starts at defaultLineWidth, the same value used as the stroke width for
        // shadowPaint and linePaint below.
        currentLineWidth = defaultLineWidth;
        if (shadowPaint == null) {
            // shadowPaint strokes the centre circle, so it is drawn as a ring; tickPaint below
            // fills, so the dots are solid discs.
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth((float) defaultLineWidth);
            shadowPaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            shadowPaint.setShadowLayer(2.0f, 0.0f, 0.0f, -1728053248);
        }
        if (tickPaint == null) {
            tickPaint = new Paint();
            tickPaint.setAntiAlias(true);
            tickPaint.setStyle(Paint.Style.FILL);
            tickPaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            tickPaint.setShadowLayer(2.0f, 0.0f, 0.0f, -1728053248);
        }
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            linePaint.setStrokeWidth((float) defaultLineWidth);
            linePaint.setShadowLayer(2.0f, 0.0f, 0.0f, -1728053248);
        }
        this.uiService = ActivityUtil.getUiService(context);
        // markerSize is cut from each side of the view width when drawLevel sizes the bitmaps.
        markerSize = AppUtil.getDimensionPixelSize(R.dimen.camera_hdr_start_indicator_size_focus_frame_inside);
        // The matrix and bitmap paint are replaced on every initialize, unlike the shared paints
        // above.
        this.rotationMatrix = new Matrix();
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
    }

    /**
     * Recycles both bitmaps and clears the fields so a later draw builds fresh ones instead of
     * touching recycled bitmaps.
     */
    @Override
    public final void unregisterUiCallback(@NonNull Context context) {
        // The base class handling runs first, then the bitmaps are released.
        super.unregisterUiCallback(context);
        if (!(this.activeLevelBitmap == null || this.activeLevelBitmap.isRecycled())) {
            this.activeLevelBitmap.recycle();
        }
        this.activeLevelBitmap = null;
        if (!(this.inactiveLevelBitmap == null || this.inactiveLevelBitmap.isRecycled())) {
            this.inactiveLevelBitmap.recycle();
        }
        this.inactiveLevelBitmap = null;
    }
}
