/*
 * A base View for stickers that can be placed, dragged, scaled and rotated over a layout. setup
 * builds a Matrix that maps five reference points (the four corners and the center of a
 * bgWidth×bgHeight box) into layout space. translate, scale and rotate each post-concatenate onto
 * that matrix, re-map the points and write the new center, scale or angle into the Sticker model,
 * after asking verifyPolicy whether the step is allowed. handleTouch drives these from
 * MotionEvents, toggles immersive mode on the owning layout view and reports gesture events
 * through its manager. setup, setSticker and setStickerLayoutBound must all run before any touch
 * or transform call, because those calls use matrix, midPoint, the point arrays, the sticker and
 * the layout bound.
 */
package com.huawei.himie.vision.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.huawei.himie.vision.sticker.IStickViewOperationVerifyPolicy;
import com.huawei.himie.vision.sticker.stickerbean.Sticker;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import com.huawei.secure.android.common.util.LogsUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import unnamed.PipelineConfigUtil;
import unnamed.StickerInfoFormatter;
import unnamed.StickerPositionInfo;
import unnamed.StickerLayoutListenerImpl;
import unnamed.WmTextStickerView;

public abstract class BaseStickerView extends View {

    public static final String TAG = "WM_BaseStickerView";

    public Paint borderPaint;
    public Paint shadowPaint;

    // touch handling
    private static final int TOUCH_MODE_INVALID = 0;
    /**
     * The only mode besides INVALID. A one-finger drag and a two-finger scale/rotate both run in
     * this mode and are told apart by handleTouch's nextPointer argument.
     */
    private static final int TOUCH_MODE_DRAG = 1;

    // geometrical values
    public float[] srcPoints;
    /**
     * Both arrays hold ten floats as x,y pairs: corners (0,0), (w,0), (w,h), (0,h), then the
     * center at indices 8 and 9. srcPoints stays in bitmap space, and dstPoints is srcPoints
     * mapped through matrix.
     */
    public float[] dstPoints;
    public RectF stickerBitmapBound;

    /**
     * Both radii are set to 20dp in setup and together form minDistance.
     */
    public float rotateRadius;
    public float deleteRadius;

    /**
     * Size of the sticker content in bitmap pixels. It defines srcPoints and the size checked
     * against minDistance in setup.
     */
    public int bgWidth, bgHeight;

    // touch events
    public int touchMode;
    /**
     * True from ACTION_DOWN until UP, CANCEL or OUTSIDE. The long-press runnable and MOVE only
     * enter immersive mode while it is set.
     */
    public boolean touchActive;
    public Matrix matrix;
    public PointF midPoint;

    /**
     * Running sum of the rotations actually applied. It is mirrored into the Sticker angle and
     * read by getStickLiveBoard.
     */
    public float degreesNow = 0;
    /**
     * Product of the scale factors accepted by scale(). Rejected steps leave it unchanged.
     */
    public float scaleNow = 1;
    public float downDistance;  //down时与midPoint的距离

    public PointF lastTouchPoint;
    public PointF pivotPoint;
    public PointF originPoint;
    /**
     * 40dp in total. It is the smallest diagonal setup allows, and the floor for both finger
     * distances when pinching.
     */
    public float minDistance;

    public boolean longPressed;
    public OnStickerHandlerListener handlerListener;
    public StickerCallback stickerCallback;
    public LongPressRunnable longPressRunnable;
    public boolean focused;
    public boolean lastFocusState;
    public boolean show = true;

    // context
    public Context context;

    // sticker id
    public int stickerId;

    public Sticker sticker;
    public int stickerIndex;
    public String title;

    /**
     * The layout rectangle the sticker lives in. Its width and height normalize the center stored
     * in the Sticker, and a zero width or height makes translate and setStickLiveBoard stop early.
     */
    public RectF stickerLayoutBound;
    public Handler handler;
    /**
     * Upper limit on the diagonal: scale() refuses to enlarge once the current diagonal exceeds
     * it.
     */
    public float maxDiagonal;
    /**
     * An anonymous implementation with no overrides, so the interface's own default methods decide
     * every check.
     */
    public IStickViewOperationVerifyPolicy verifyPolicy = new IStickViewOperationVerifyPolicy() {
    };

    /**
     * Diagonal at the end of setup or at the last ACTION_UP. ACTION_UP compares against it to tell
     * enlarging from narrowing.
     */
    public float baseDiagonal;

    public static interface OnStickerHandlerListener {

    }

    /** Class used to handle long presses */
    public final class LongPressRunnable implements Runnable {
        /**
         * Posted from ACTION_DOWN with the system long-press timeout. ACTION_UP removes it unless
         * it has already fired.
         */
        @Override
        public void run() {
            longPressed = true;
            // Enters immersive mode only if the finger is still down when the timeout elapses.
            if (handlerListener != null && touchActive) {
                ((WmLayoutView) handlerListener).setImmersive(touchActive);
            }
        }
    }

    public static interface StickerCallback {

    }

    /**
     * Converts using the display density. For example, at density 3.0, 20dp becomes 60px.
     */
    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            getResources().getDisplayMetrics());
    }

    public BaseStickerView(Context context) {
        // Only paints, the handler and touch points are created here. Geometry exists only after
        // setup.
        super(context);
        this.context = context;
        init();
    }

    public final void init() {
        initDrawingTools();
    }

    /** Initializes the drawing tools */
    public void initDrawingTools() {

        // frame and body
        borderPaint = new Paint();
        // White anti-aliased stroke for the frame. The shadow paint below copies these settings.
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);

        // shadow
        shadowPaint = new Paint(borderPaint);
        // Same stroke in black, with a soft 2dp shadow layer.
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setShadowLayer(dpToPx(2), 0, 0, Color.parseColor("#33000000"));

        // handler and touch points
        handler = new Handler(Looper.getMainLooper());
        // The handler uses the main looper, so the long-press runnable runs on the UI thread.
        lastTouchPoint = new PointF();
        pivotPoint = new PointF();
        originPoint = new PointF();
        new PointF();
        new PointF();
    }

    /**
     * The angle is in degrees. scale and rotate inside also call getSticker(), so the sticker must
     * be set first.
     */
    public void setup(int bgWidth, int bgHeight, float centerX, float centerY,
        float scale, float angle, float maxDiagonal) {
        this.maxDiagonal = maxDiagonal;
        this.bgWidth = bgWidth;
        this.bgHeight = bgHeight;
        matrix = new Matrix();
        midPoint = new PointF();

        deleteRadius = dpToPx(20);  //删除按钮半径
        rotateRadius = dpToPx(20);  //旋转按钮半径

        // Lower bound for the scaled content diagonal, so that a tiny sticker still has room for
        // both buttons.
        minDistance = deleteRadius + rotateRadius;

        // Diagonal of the content after applying the requested scale.
        float bitmapDistance = (float) Math.sqrt(this.bgWidth * scale * this.bgWidth * scale
            + this.bgHeight * scale * this.bgHeight * scale);

        // Enlarges the scale so the diagonal reaches minDistance. For example, with minDistance
        // 40px and a 20×15 box at scale 1, the diagonal is 25, so the scale becomes 1×40/25 = 1.6.
        if (bitmapDistance < minDistance) {
            // A zero-size box returns here before the point arrays and icons are set up, leaving
            // the matrix at identity.
            if (bitmapDistance == 0) {
                LogsUtil.f(TAG, "bitmapDistance is 0");
                return;
            }
            scale = scale * minDistance / bitmapDistance;
        }

        float[] sizePoints = new float[] {
            0, 0,
                this.bgWidth, 0,
                this.bgWidth, this.bgHeight,
                0, this.bgHeight,
                this.bgWidth / 2f, this.bgHeight / 2f
        };

        srcPoints = sizePoints;
        // A copy, so that mapPoints writes into dstPoints without touching the source coordinates.
        dstPoints = srcPoints.clone();
        midPoint.set(centerX, centerY);
        stickerBitmapBound = new RectF(0, 0, this.bgWidth, this.bgHeight);
        // delete and rotate button icons
        this.deleteIcon = loadDrawableBitmap(context, 2131231979);
        this.rotateIcon = loadDrawableBitmap(context, 2131231984);
        // Moves the box center onto (centerX, centerY) first. updateMatrixPoints then sets
        // midPoint there, and the following scale and rotate pivot on that center.
        matrix.postTranslate(centerX - this.bgWidth / 2f, centerY - this.bgHeight / 2f);
        updateMatrixPoints();
        scale(scale, scale);
        rotate(angle);

        invalidate();
        // Records the starting diagonal after the initial scale and rotation, as the baseline for
        // the first ACTION_UP.
        baseDiagonal = distance(new PointF(dstPoints[0], dstPoints[1]), new PointF(dstPoints[4], dstPoints[5]));
    }

    public Bitmap loadDrawableBitmap(Context context, int drawableId) {
        // Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap, filling the
        // whole canvas.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap deleteIcon;
    public Bitmap rotateIcon;

    // main draw function
    public abstract void drawContent(Canvas canvas, Paint borderPaint);

    public abstract void onOperation(int operationType, String text);

    // update the matrix points
    public final void updateMatrixPoints() {
        // Re-maps all five points through the current matrix. Every transform must call this
        // afterwards, or the bounds, midPoint and size checks would read stale positions.
        matrix.mapPoints(dstPoints, srcPoints);
        midPoint.set(dstPoints[8], dstPoints[9]);
    }

    // handle touch event
    public void handleTouch(MotionEvent event, int nextPointer, boolean nextPointerIsDown) {
        // This is the same PointF as the midPoint field, so in-place updates by transforms during
        // the gesture are visible here.
        PointF midPoint = getMidPointF();
        switch (event.getActionMasked()) {
            // Marks every sticker in the layout's list as shown and redraws the layout. It then
            // arms drag mode and the long-press timer from this point.
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                downDistance = distance(new PointF(event.getX(), event.getY()), midPoint);
                if (handlerListener != null) {
                    getStickerIndex();
                    WmLayoutView.StickerLayoutListener listener =
                        ((WmLayoutView) handlerListener).listener;
                    if (listener != null) {
                        StickerLayoutListenerImpl touchListener = (StickerLayoutListenerImpl) listener;
                        List stickerList = touchListener.wmManager.layoutView.getStickerList();
                        if (stickerList != null) {
                            LogsUtil.d("WM_WmManager", "onStickerTouch stickerList size is:" + stickerList.size());
                            for (int i = 0; i < stickerList.size(); i++) {
                                ((BaseStickerView) stickerList.get(i)).setShow(true);
                            }
                        }
                        touchListener.wmManager.layoutView.invalidate();
                    }
                }
                touchMode = TOUCH_MODE_DRAG;
                lastTouchPoint.set(event.getX(), event.getY());
                longPressed = false;
                if (longPressRunnable == null) {
                    longPressRunnable = new LongPressRunnable();
                }
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            // Leaves immersive mode and cancels a pending long press. It then reports whether the
            // gesture changed the sticker's size.
            case MotionEvent.ACTION_UP:
                touchActive = false;
                if (handlerListener != null) {
                    LogsUtil.d(TAG, "onTouch mOnStickerHandlerListener UP");
                    ((WmLayoutView) handlerListener).setImmersive(touchActive);
                }
                if (!longPressed) {
                    handler.removeCallbacks(longPressRunnable);
                }
                String text = "";
                if (this instanceof WmTextStickerView) {
                    WmTextStickerView wmTextStickerView = (WmTextStickerView) this;
                    text = wmTextStickerView.titleText;
                }
                float curDiagonal = distance(new PointF(dstPoints[0], dstPoints[1]), new PointF(dstPoints[4], dstPoints[5]));
                int operation = -1;
                // 0: enlarged, 1: narrowed
                if (curDiagonal - baseDiagonal > 1) {
                    operation = 0;
                }
                if (curDiagonal - baseDiagonal < -1) {
                    operation = 1;
                }
                // The baseline moves on every UP, so the next gesture is judged only by its own
                // change.
                baseDiagonal = curDiagonal;
                if (operation != -1 && handlerListener != null) {
                    // Builds the event payload from the sticker's id, its text (only for text
                    // stickers) and its title, plus the operation code.
                    String condition = String.format(Locale.ENGLISH, "{WM:%s,OPER:%d}", StickerInfoFormatter.format(getId(), text, getTitle()), operation);
                    WmManager wmManager = ((WmLayoutView) handlerListener).wmManager;
                    if (wmManager != null) {
                        wmManager.reportEvent(73, condition);
                    }
                }
                if (handlerListener != null) {
                    WmManager wmManager = ((WmLayoutView) handlerListener).wmManager;
                    if (wmManager != null) {
                        // Sent on every UP that has a listener, whether or not the size changed.
                        wmManager.reportEvent(1072, null);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Leaves immersive mode when the gesture is cancelled.
                touchActive = false;
                if (handlerListener == null) {
                    return;
                }
                LogsUtil.d(TAG, "onTouch mOnStickerHandlerListener cancel");
                ((WmLayoutView) handlerListener).setImmersive(touchActive);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // Same handling as CANCEL, for a touch reported outside the view.
                touchActive = false;
                if (handlerListener == null) {
                    return;
                }
                LogsUtil.d(TAG, "onTouch mOnStickerHandlerListener outside");
                ((WmLayoutView) handlerListener).setImmersive(touchActive);
                break;
            case MotionEvent.ACTION_MOVE:
                // Any change of more than 0.01px in the finger's distance from the center,
                // compared with the down position, enters immersive mode while touching.
                if (Math.abs(
                        distance(new PointF(event.getX(), event.getY()), midPoint) - downDistance)
                        > 0.01) {
                    if (handlerListener != null && touchActive) {
                        ((WmLayoutView) handlerListener).setImmersive(touchActive);
                    }
                }
                // Drags by the movement since the last point. translate advances lastTouchPoint by
                // the delta it accepted, so the next MOVE measures from there.
                if (touchMode == TOUCH_MODE_DRAG && nextPointer == 0) {
                    translate(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
                } else if (touchMode == TOUCH_MODE_DRAG && nextPointer == 1) {
                    // Both finger distances from the center are floored at minDistance. For
                    // example, going from 50 to 100 scales by 2; going from 20 to 30 becomes 40/40
                    // = 1, with no change.
                    float pastDis = distance(lastTouchPoint, midPoint);
                    float nowDis = distance(new PointF(event.getX(), event.getY()), midPoint);

                    if (nowDis < minDistance) {
                        nowDis = minDistance;
                    }

                    if (pastDis < minDistance) {
                        pastDis = minDistance;
                    }

                    if (pastDis == 0) {
                        LogsUtil.f(TAG, "pastDis is 0");
                        return;
                    }

                    float nowScale = nowDis / pastDis;
                    scale(nowScale, nowScale);
                    PointF lastVector = new PointF(lastTouchPoint.x - midPoint.x, lastTouchPoint.y - midPoint.y);
                    PointF nowVector = new PointF(event.getX() - midPoint.x, event.getY() - midPoint.y);

                    // Rotates by the change in the finger's polar angle around the center, from
                    // atan2 of the previous and current vectors.
                    rotate((float) Math.toDegrees((float) Math
                        .atan2(nowVector.y, nowVector.x) - (float) Math
                        .atan2(lastVector.y, lastVector.x)));
                    // Set only after scaling and rotating, so the next MOVE compares against this
                    // event.
                    lastTouchPoint.set(event.getX(), event.getY());
                }
                break;
            default:
                // Any other action does nothing else.
                LogsUtil.d(TAG, "onTouch mOnStickerHandlerListener default");
                return;
        }
    }

    public int getBgWidth() {
        return bgWidth;
    }

    public int getBgHeight() {
        return bgHeight;
    }

    /**
     * Acts only when midPoint lies outside stickerLayoutBound. It picks a quadrant from midPoint
     * divided by the layout size, compared with 0.5. The edge gaps come from getStickLiveBoard. A
     * translate happens only when the given board's edge value is positive and the current gap on
     * that edge is negative.
     */
    public void setStickLiveBoard(RectF stickLiveBoard) {
        RectF layoutBound = stickerLayoutBound;
        float leftBound = layoutBound.left;
        float rightBound = layoutBound.right;
        float layoutWidth = rightBound - leftBound;
        float topBound = layoutBound.top;
        float bottomBound = layoutBound.bottom;
        float layoutHeight = bottomBound - topBound;
        if (layoutWidth == 0 || layoutHeight == 0) {
            LogsUtil.f(TAG, "width or height is 0");
            return;
        }
        boolean isMidPointOutHorizontal = midPoint.x < leftBound || midPoint.x > rightBound;
        boolean isMidPointOutVertical = midPoint.y < topBound || midPoint.y > bottomBound;

        if (!isMidPointOutHorizontal && !isMidPointOutVertical) {
            LogsUtil.h(TAG, "Sticker mid point not out of layout, no need translate");
            return;
        }

        // Each field of this rectangle holds a gap between the center and an edge, not a
        // coordinate.
        RectF bounds = getStickLiveBoard();
        float centerX = midPoint.x / layoutWidth;
        float centerY = midPoint.y / layoutHeight;
        LogsUtil.d(TAG, "centerX:" + centerX + ",centerY:" + centerY);
        if (centerX < 0.5 && centerY < 0.5) {
            if (stickLiveBoard.top > 0 && bounds.top < 0) {
                translate(stickLiveBoard.left - bounds.left, stickLiveBoard.top - bounds.top);
            }
            if (stickLiveBoard.left > 0 && bounds.left < 0) {
                translate(stickLiveBoard.left - bounds.left, stickLiveBoard.top - bounds.top);
            }
        } else if (centerX > 0.5 && centerY < 0.5) {
            if (stickLiveBoard.top > 0 && bounds.top < 0) {
                translate(bounds.right - stickLiveBoard.right, stickLiveBoard.top - bounds.top);
            }
            if (stickLiveBoard.right > 0 && bounds.right < 0) {
                translate(bounds.right - stickLiveBoard.right, stickLiveBoard.top - bounds.top);
            }
        } else if (centerX < 0.5 && centerY > 0.5) {
            if (stickLiveBoard.bottom > 0 && bounds.bottom < 0) {
                translate(stickLiveBoard.left - bounds.left, bounds.top - stickLiveBoard.top);
            }
            if (stickLiveBoard.left > 0 && bounds.left < 0) {
                translate(stickLiveBoard.left - bounds.left, bounds.bottom - stickLiveBoard.bottom);
            }
        } else {
            if (stickLiveBoard.bottom > 0 && bounds.bottom < 0) {
                translate(bounds.right - stickLiveBoard.right, bounds.top - stickLiveBoard.top);
            }
            if (stickLiveBoard.right > 0 && bounds.right < 0) {
                translate(bounds.right - stickLiveBoard.right, bounds.bottom - stickLiveBoard.bottom);
            }
        }
    }

    /**
     * Estimates the horizontal and vertical half-extent of the rotated box from the half-diagonal
     * and the diagonal's angle to the width edge. It then returns the gaps to the layout edges.
     * For example, an unrotated 80×60 box gives a half-diagonal of 50, a diagonal angle of 36.87°
     * and half-extents of 40 and 30. With the center at (100,100) and the layout's right and
     * bottom at 300 and 400, the gaps are left 60, right 160, top 70 and bottom 270.
     */
    public RectF getStickLiveBoard() {

        BigDecimal worldWidth = new BigDecimal("2.0");
        double cosValue = BigDecimal.valueOf(distance(new PointF(this.dstPoints[0],this.dstPoints[1]),new PointF(this.dstPoints[4],this.dstPoints[5]))).divide(worldWidth).doubleValue();
        // Half-height divided by the half-diagonal, which is the sine of the diagonal's angle to
        // the width edge.
        double radian = BigDecimal.valueOf(distance(new PointF(this.dstPoints[0],this.dstPoints[1]),new PointF(this.dstPoints[6],this.dstPoints[7]))).divide(worldWidth).doubleValue()/cosValue;
        double angle = Math.toDegrees(Math.asin(radian));
        float angleX = degreesNow;
        double angle1 = 0.0;
        double angle2 = 0.0;
        try
        {
            angle1 = Double.parseDouble(String.valueOf(angleX));
        }
        catch (Exception e)
        {
            LogsUtil.d("floatToDouble", "exception");
        }
        // Negative angles are folded here. For example, -30: -30 % 360 is -30 in Java, giving 390,
        // which the next check turns into 30.
        if (angle1 < 0)
        {
            angle1 = 360 - (angle1 % 360);
        }
        if (angle1 > 360)
        {
            angle1 = angle1 % 360;
        }
        // Each branch reflects the rotation into the range 0 to 90 degrees. angle2 becomes that
        // angle plus the diagonal angle, and angle1 becomes that angle minus the diagonal angle.
        if (angle1 <= 90 && angle1 >= 0)
        {
            angle2 = angle2 + angle +angle1;
            angle1 = angle1 - angle;
        }
        else if (angle1 > 90 && angle1 <= 180)
        {
            angle1 = 180 - angle1;
            angle2 = angle2 + angle +angle1;
            angle1 = angle1 - angle;
        }
        else if (angle1 > 180 && angle1 <= 270)
        {
            angle1 = angle1 - 180;
            angle2 = angle2 + angle +angle1;
            angle1 = angle1 - angle;
        }
        else if (angle1 > 270 && angle1 <= 360)
        {
            angle1 = 360 - angle1;
            angle2 = angle2 + angle +angle1;
            angle1 = angle1 - angle;
        }
        else
        {
            angle1 = 0.0;
        }


        // The variable named bottom is the horizontal half-extent, and top is the vertical one.
        // They are subtracted from the center's distances to each layout edge.
        double bottom = cosValue * Math.cos(Math.toRadians(angle1));
        double top = cosValue * Math.sin(Math.toRadians(angle2));
        double left = midPoint.x - bottom;
        double right = getStickerLayoutBound().right - midPoint.x - bottom;
        double bottom1 = midPoint.y - top;
        double top1 = getStickerLayoutBound().bottom - midPoint.y - top;

        LogsUtil.d(TAG,"left:"+left+",right:"+right+",top:"+bottom1+",bottom:"+top1);

        RectF stickerLiveBoard = new RectF();
        stickerLiveBoard.left = PipelineConfigUtil.toFloat(left);
        stickerLiveBoard.right = PipelineConfigUtil.toFloat(right);
        stickerLiveBoard.top = PipelineConfigUtil.toFloat(bottom1);
        stickerLiveBoard.bottom = PipelineConfigUtil.toFloat(top1);


        return stickerLiveBoard;
    }

    @Keep
    public void translate(float byX, float byY) {
        // The policy may alter or zero out the requested move, and only the returned delta is
        // applied.
        Pair<Float, Float> translate = verifyPolicy.onTranslateUpdate(byX, byY, this, dstPoints);
        byX = translate.first;
        byY = translate.second;
        matrix.postTranslate(byX, byY);
        updateMatrixPoints();
        // Shifts the last touch point by the applied delta, so a drag keeps the finger's offset
        // from the sticker even when the move was altered.
        lastTouchPoint.set(lastTouchPoint.x + byX, lastTouchPoint.y + byY);
        RectF bound = stickerLayoutBound;
        float layoutWidth = bound.right - bound.left;
        float layoutHeight = bound.bottom - bound.top;
        if (layoutWidth == 0 || layoutHeight == 0) {
            LogsUtil.f(TAG, "width or height is 0");
            return;
        }
        // Stores the center as a fraction of the layout size. For example, a midPoint x of 540 on
        // a 1080px-wide layout stores 0.5.
        getSticker().setCenterX(midPoint.x / layoutWidth);
        getSticker().setCenterY(midPoint.y / layoutHeight);
    }

    public void scale(float scaleX, float scaleY) {

        // Measures the current on-screen width, height and diagonal from the mapped corners.
        float width = distance(new PointF(dstPoints[0], dstPoints[1]), new PointF(dstPoints[2], dstPoints[3]));
        float height = distance(new PointF(dstPoints[0], dstPoints[1]), new PointF(dstPoints[6], dstPoints[7]));
        float diagonal = distance(new PointF(dstPoints[0], dstPoints[1]), new PointF(dstPoints[4], dstPoints[5]));
        float minBound = Math.min(width,height);
        // Refuses to shrink once the shorter side is at most 40dp, and refuses to grow once the
        // diagonal exceeds maxDiagonal. The sizes tested are those before this step.
        if((scaleX < 1 && minBound <= dpToPx(40)) || (scaleX > 1 && diagonal > maxDiagonal)){
            return;
        }

        if (!verifyPolicy.isScaleValid(scaleX, scaleY, this, srcPoints, dstPoints)) {
            return;
        }
        // Pivots on the center so the sticker grows or shrinks in place. Only scaleX is folded
        // into scaleNow.
        matrix.postScale(scaleX, scaleY,  midPoint.x,  midPoint.y);
        scaleNow *= scaleX;
        updateMatrixPoints();
        getSticker().setScale(scaleNow);
    }
    public void rotate(float degrees) {
        // The policy can veto the rotation, in which case degreesNow and the model stay unchanged.
        if (!verifyPolicy.isRotateValid(degrees, this, srcPoints, dstPoints)) {
            return;
        }
        // Rotates around the current center, so the center point does not move.
        matrix.postRotate(degrees, midPoint.x, midPoint.y);
        degreesNow += degrees;
        updateMatrixPoints();
        getSticker().setAngle(degreesNow);
    }
    /**
     * Euclidean distance between the two points.
     */
    public float distance(PointF firstPoint, PointF originPoint) {
        float dx = firstPoint.x - originPoint.x;
        float dy = firstPoint.y - originPoint.y;

        return (float) Math.sqrt(dx * dx + dy * dy);
    }
    public void setOnStickerHandlerListener(OnStickerHandlerListener onStickerHandlerListener) {
        handlerListener = onStickerHandlerListener;
    }

    public void setFocus(boolean focus) {
        focused = focus;
    }

    public boolean isFocus() {
        return focused;
    }

    public float getRotateRadius() {
        return rotateRadius;
    }

    public float getDeleteRadius() {
        return deleteRadius;
    }

    public PointF getMidPointF() {
        return midPoint;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public float getDegreesNow() {
        return degreesNow;
    }

    public float getScaleNow() {
        return scaleNow;
    }

    public float[] getDstPoints() {
        return dstPoints;
    }

    public void resetPoints() {
        // Clears the touch points and leaves drag mode, so a later MOVE without a new DOWN neither
        // drags nor pinches.
        lastTouchPoint.set(0, 0);
        pivotPoint.set(0, 0);
        originPoint.set(0, 0);
        touchMode = TOUCH_MODE_INVALID;
    }

    public boolean getLastFocusState() {
        return lastFocusState;
    }

    public void setLastFocusState(boolean lastState) {
        lastFocusState = lastState;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public abstract boolean isSelectable();

    public abstract void release();

    public StickerPositionInfo getCurrentPositionInfo() {
        float x = getMidPointF().x;
        float y = getMidPointF().y;
        return new StickerPositionInfo();
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    public void setStickerIndex(int stickerIndex) {
        this.stickerIndex = stickerIndex;
    }

    @Keep
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getId() {
        return stickerId;
    }

    @Override
    public void setId(int id) {
        this.stickerId = id;
    }

    /**
     * Must be set before translate or setStickLiveBoard is called, since both read it without a
     * null check.
     */
    public RectF getStickerLayoutBound() {
        return stickerLayoutBound;
    }

    public void setStickerLayoutBound(RectF stickerLayoutBound) {
        this.stickerLayoutBound = stickerLayoutBound;
    }

    public RectF getStickerBitmapBound() {
        return stickerBitmapBound;
    }
    
}
