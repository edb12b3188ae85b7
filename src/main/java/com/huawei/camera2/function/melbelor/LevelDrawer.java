/*
 * Base class for the drawers of the horizon level overlay: it owns three shared paints, the circle
 * radii and a left padding that subclasses use in onDraw. init must run before any drawing or
 * angle change, because it reads sizes from resources and creates the paints. show and hide add
 * and remove a UI type callback that keeps paddingLeft in step with the current screen layout.
 */
package com.huawei.camera2.function.melbelor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;

/**
 * Draw different style line in horizon level
 *
 */
public abstract class LevelDrawer {
    protected static final float FLOAT_TWO = 2;
    protected static final int SMALL_CIRCLE_NUMBER = 4;

    protected static final int LINE_WIDTH_DEFAULT = UiUtil.COMMON_ACTIVABLE_LINE_WIDTH;
    /**
     * Width used when the angle counts as level; it is defined as equal to the default width.
     */
    protected static final int LINE_WIDTH_HORIZONTAL = LevelDrawer.LINE_WIDTH_DEFAULT;

    protected Paint paint;
    protected Paint smallCirclePaint;
    protected Paint dashLinePaint;
    protected int smallCircleMargin;
    protected int radius;
    protected int smallCircleRadius;

    /**
     * Written only by the UI type callback, so while no callback is registered it keeps its last
     * value, which is 0 before any callback has run.
     */
    protected int paddingLeft;

    /**
     * Picks the padding dimension for the new UI type: one for TAH_FULL, one for LAND_PAD, and the
     * regular one for every other type.
     */
    private final OnUiTypeChangedCallback updatePaddingLeftRight =
            (uiType, bottomAreaAnim) -> {
                if (uiType == UiType.TAH_FULL) {
                    paddingLeft = AppUtil.getDimensionPixelSize(R.dimen.horizon_level_line_padding_tah_full);
                } else if (uiType == UiType.LAND_PAD) {
                    paddingLeft = AppUtil.getDimensionPixelSize(R.dimen.horizon_level_line_padding_pad);
                } else {
                    paddingLeft = AppUtil.getDimensionPixelSize(R.dimen.horizon_level_line_padding);
                }
            };

    /**
     * Does nothing when no UI service is found for the context, and in that case paddingLeft is
     * never updated.
     */
    private void addUiTypeCallback(@NonNull Context context) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(updatePaddingLeftRight);
        }
    }

    /**
     * Each paint is created only while it is still null, so repeated init calls keep the existing
     * objects. All three share the active line colour and a translucent black shadow of radius
     * FLOAT_TWO with no offset; paint strokes outlines and smallCirclePaint fills the dots.
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(LevelDrawer.LINE_WIDTH_DEFAULT);
            paint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            paint.setShadowLayer(LevelDrawer.FLOAT_TWO, 0, 0, 0x99000000);
        }
        if (smallCirclePaint == null) {
            smallCirclePaint = new Paint();
            smallCirclePaint.setAntiAlias(true);
            smallCirclePaint.setStyle(Paint.Style.FILL);
            smallCirclePaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            smallCirclePaint.setShadowLayer(LevelDrawer.FLOAT_TWO, 0, 0, 0x99000000);
        }
        if (dashLinePaint == null) {
            dashLinePaint = new Paint();
            dashLinePaint.setAntiAlias(true);
            dashLinePaint.setColor(UiUtil.COMMON_ACTIVABLE_LINE_COLOR_ACTIVE);
            dashLinePaint.setStrokeWidth(LevelDrawer.LINE_WIDTH_DEFAULT);
            dashLinePaint.setShadowLayer(LevelDrawer.FLOAT_TWO, 0, 0, 0x99000000);
        }
    }

    private void removeUiTypeCallback(@NonNull Context context) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.removeUiTypeCallback(updatePaddingLeftRight);
        }
    }

    /**
     * onDraw
     *
     * @param canvas
     *            canvas
     * @param width
     *            view's width
     * @param height
     *            view's height
     * @param currentAngle
     *            current angle
     */
    public abstract void onDraw(@NonNull Canvas canvas, int width, int height, float currentAngle);

    /**
     * hide
     *
     * @param context
     *            context
     */
    public void hide(@NonNull Context context) {
        removeUiTypeCallback(context);
    }

    /**
     * init
     */
    public void init() {
        radius = AppUtil.getDimensionPixelSize(R.dimen.horizon_level_radius);
        smallCircleMargin = AppUtil.getDimensionPixelSize(R.dimen.horizon_level_radius_margin);
        // The dot radius starts equal to the default line width and afterwards follows the line
        // width in onCurrentAngleChanged.
        smallCircleRadius = LevelDrawer.LINE_WIDTH_DEFAULT;
        initPaint();
    }

    /**
     * onCurrentAngleChanged
     *
     * @param currentAngle
     *            currentAngle
     */
    public void onCurrentAngleChanged(float currentAngle) {
        // Angles that HorizonAngleUtil.isLevelAngle accepts set both line paints and the dot
        // radius to LINE_WIDTH_HORIZONTAL, and all other angles set them to LINE_WIDTH_DEFAULT;
        // the paints must already exist from init.
        if (HorizonAngleUtil.isLevelAngle(currentAngle)) {
            dashLinePaint.setStrokeWidth(LINE_WIDTH_HORIZONTAL);
            paint.setStrokeWidth(LINE_WIDTH_HORIZONTAL);
            smallCircleRadius = LINE_WIDTH_HORIZONTAL;
        } else {
            dashLinePaint.setStrokeWidth(LINE_WIDTH_DEFAULT);
            paint.setStrokeWidth(LINE_WIDTH_DEFAULT);
            smallCircleRadius = LINE_WIDTH_DEFAULT;
        }
    }

    /**
     * show
     *
     * @param context
     *            context
     */
    public void show(@NonNull Context context) {
        addUiTypeCallback(context);
    }
}
