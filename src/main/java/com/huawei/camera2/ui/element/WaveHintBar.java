package com.huawei.camera2.ui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.R;
import com.huawei.camera2.utils.AppUtil;

/**
 * custom view
 */
public class WaveHintBar extends View {
    // max visibility
    private static final int MAX_ALPHA = 170;
    // the default parameter
    private static final int DEFAULT_LINE_HIGHT =
        AppUtil.getDimensionPixelSize(R.dimen.scale_height_default);

    /**
     * Vertical gap in pixels between neighbouring lines; every loop in onDraw steps by this
     * amount.
     */
    private static final int LINE_SPACE =
        AppUtil.getDimensionPixelSize(R.dimen.scale_line_space);

    // Paint: to paint the scal line
    private Paint linePaint;

    // move ratio
    private float moveRatio = 0;

    private static final String DIRECTION_UP = "up";

    // direction constants
    public static final String MOVE_DOWN = "move_down";
    public static final String MOVE_UP = "move_up";

    // move direction
    private String moveDirection = MOVE_DOWN;

    // view position
    private String direction;

    /**
     * Pixel travel for a moveRatio of 1; the line offset is moveRatio times this value.
     */
    private static int MOVE_DISTANCE =
        AppUtil.getDimensionPixelSize(R.dimen.zoom_ratio_switcher_drop_down);

    /**
     * constructor
     *
     * @param context the context
     */
    public WaveHintBar(Context context) {
        super(context);
        initPainter();
    }

    /**
     * constructor with attributes
     *
     * @param context the context
     * @param attrs the attributes
     */
    public WaveHintBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta =
            context.obtainStyledAttributes(attrs, com.huawei.camera2.devkit.R.styleable.WaveHintBar);
        // index of the direction attribute
        direction = ta.getString(0);
        ta.recycle();
        initPainter();
    }

    /**
     * constructor with attributes and style
     *
     * @param context the context
     * @param attrs the atributes
     * @param defStyleAttr style
     */
    public WaveHintBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta =
            context.obtainStyledAttributes(attrs, com.huawei.camera2.devkit.R.styleable.WaveHintBar);
        direction = ta.getString(0);
        ta.recycle();
        initPainter();
    }

    /**
     * constructor with attributes, style and style resource
     *
     * @param context the context
     * @param attrs the atributes
     * @param defStyleAttr style
     * @param defStyleRes style resource
     */
    public WaveHintBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta =
            context.obtainStyledAttributes(attrs, com.huawei.camera2.devkit.R.styleable.WaveHintBar);
        direction = ta.getString(0);
        ta.recycle();
        initPainter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offSet = 0;
        int height = getHeight();
        if (MOVE_DOWN.equals(moveDirection)) {
            while (offSet < height) {
                float top = offSet + moveRatio * MOVE_DISTANCE;
                // Alpha grows with distance from the top, e.g. MAX_ALPHA 170, top 50 and height
                // 100 give 85; lines pushed below the height can exceed MAX_ALPHA.
                int alpha = (int)(MAX_ALPHA * top / height);
                if (DIRECTION_UP.equals(direction)) {
                    linePaint.setAlpha(alpha);
                } else {
                    // Any direction other than "up" fades the other way, opaque at the top and
                    // faint at the bottom.
                    linePaint.setAlpha((MAX_ALPHA - alpha));
                }
                canvas.drawLine(0f, top, getWidth(), top, linePaint);
                offSet += LINE_SPACE;
            }
            // Moving down leaves a gap above the first line, so extra lines are drawn upward from
            // the shifted offset to fill it.
            if (moveRatio > 0) {
                // Starts one spacing above the shift, e.g. shift 40 and spacing 15 give lines at
                // 25 and 10.
                offSet = (int)(moveRatio * MOVE_DISTANCE - LINE_SPACE);
                while (offSet >= 0) {
                    int alpha = (int)(MAX_ALPHA * offSet / height);
                    if (DIRECTION_UP.equals(direction)) {
                        linePaint.setAlpha(alpha);
                    } else {
                        linePaint.setAlpha((MAX_ALPHA - alpha));
                    }
                    canvas.drawLine(0f, offSet, getWidth(), offSet, linePaint);
                    offSet -= LINE_SPACE;
                }
            }
        } else {
            // Moving up shifts every line upward; the loop runs until a shifted line would reach
            // the bottom, so the lower area stays filled.
            while (offSet - moveRatio * MOVE_DISTANCE < height) {
                float top = offSet - moveRatio * MOVE_DISTANCE;
                // Lines pushed above the top edge are skipped rather than drawn at a negative
                // position.
                if (top >= 0) {
                    int alpha = (int)(MAX_ALPHA * top / height);
                    if (DIRECTION_UP.equals(direction)) {
                        linePaint.setAlpha(alpha);
                    } else {
                        linePaint.setAlpha((MAX_ALPHA - alpha));
                    }
                    canvas.drawLine(0f, top, getWidth(), top, linePaint);
                }
                offSet += LINE_SPACE;
            }
        }
    }

    /**
     * init the paint to draw line, and init the default drwing direction to up
     */
    private void initPainter() {
        // The null checks let any constructor call this, and a direction read from attributes is
        // kept.
        if (linePaint == null) {
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.WHITE);
            linePaint.setDither(true);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(DEFAULT_LINE_HIGHT);
        }
        if (direction == null) {
            direction = DIRECTION_UP;
        }
    }


    /**
     * to update the position of view
     *
     * @param ratio the radio to be updated
     */
    public void updatePosition(float ratio) {
        moveRatio = ratio;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * set the up or down direction of move
     *
     * @param direction the direction of view; can be MOVE_UP and MOVE_DOWN
     */
    public void setMoveDirection(String direction) {
        // Only MOVE_DOWN is checked in onDraw, so any other value acts as MOVE_UP; the change
        // shows on the next redraw.
        moveDirection = direction;
    }
}
