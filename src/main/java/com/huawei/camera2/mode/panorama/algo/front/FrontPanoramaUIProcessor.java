/*
 * Builds the front-camera panorama guide bar. Each preview update from the stitching algorithm
 * becomes animation hints, a tip choice and a freshly drawn overlay bitmap. All of these are
 * pushed into the mode's FrontPanoramaParameter and announced with notifyParameterChanged.
 * initialize() must run first to allocate two same-sized bitmaps with canvases; updateCurrentPos
 * alternates between them, so the bitmap currently published is never the one being erased and
 * redrawn. Picture counts, detect info and origin angles from the latest preview call sit in
 * fields that the drawing helpers and isCurrentPosSlopOver read. updateUIWhenPictureTaken replaces
 * the overlay with a success frame, and clearResource recycles both bitmaps on the UI thread.
 */
package com.huawei.camera2.mode.panorama.algo.front;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.mode.panorama.ui.front.AnimationInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.MultiColorUtil;

public class FrontPanoramaUIProcessor {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaUIProcessor.class.getSimpleName();
    /**
     * Snapshot of the caller's remaining-picture count from the latest preview update. It selects
     * the tip, the target slot (1 left, 2 right) and the right-hand limit of the allowed area.
     */
    private int mWillStillPictureNum = 0;
    /**
     * Snapshot of the taken-picture count; drawDestPosition draws a target only while this is
     * non-zero.
     */
    private int mPictureHasTaken = 0;
    /**
     * Refreshed on every preview update and checked by isSensorReliable, which requires it to lie
     * within 10 degrees of 90.
     */
    private float mOriginZ2Y = 0; //initial value of android YZ.
    private float mOriginX2Y = 0; //initial value of android XY.
    /**
     * Odd and even bitmaps form a double buffer, and each has its own canvas below.
     * updateCurrentPos draws into whichever one is not the currently published guide bar image.
     */
    private Bitmap mPreviewImageOdd;
    private Bitmap mPreviewImageEven;
    private Canvas mCanvasOdd;
    private Canvas mCanvasEven;
    private FrontpanoramaAlgo.InputParam mInputPara;
    private FrontpanoramaAlgo.DetectInfo mDetectInfo;
    private SensorProcessor mSensorProcess;
    private IPanoramaModeContext mContext;
    /**
     * Set when the live frame leaves the allowed area, so that the animation is cleared only once
     * on returning rather than on every frame.
     */
    private boolean isShowWarningAnimation = false;

    /**
     * init.
     * @param context panorama mode Context
     * @param inputParam panorama input param
     * @param sensorProcessor panorama sensor process
     */
    public FrontPanoramaUIProcessor(IPanoramaModeContext context, FrontpanoramaAlgo.InputParam inputParam,
                        SensorProcessor sensorProcessor) {
        // Only stores references; no bitmaps exist until initialize() is called.
        this.mContext = context;
        this.mInputPara = inputParam;
        this.mSensorProcess = sensorProcessor;
    }

    /**
     * update panorama Preview ui.
     * @param previewHasProcessed preview has Processed
     * @param pictureHasTaken how many pictures has taken
     * @param willStillPictureNum still willing to save how many pictures
     * @param detectInfo algo detect info
     * @param originX2Y initial value of android XY.
     * @param originZ2Y initial value of android YZ.
     */
    public void updateUIWhenPreview(int previewHasProcessed,
                                        int pictureHasTaken,
                                        int willStillPictureNum,
                                        final FrontpanoramaAlgo.DetectInfo detectInfo,
                                        float originX2Y,
                                        float originZ2Y) {
        // These fields must be stored before anything is drawn, because isSensorReliable,
        // drawEchelon, inRightArea and drawDestPosition read them instead of taking parameters.
        mWillStillPictureNum = willStillPictureNum;
        mPictureHasTaken = pictureHasTaken;
        mDetectInfo = detectInfo;
        mOriginX2Y = originX2Y;
        mOriginZ2Y = originZ2Y;

        showHintAnimation(previewHasProcessed, pictureHasTaken);

        // Counts 0 and 3 skip the tip and guide bar redraw, so the overlay left by the last draw
        // stays in place.
        if (mWillStillPictureNum != 0 && mWillStillPictureNum != 3) {
            updateTips();
            //update progress bar
            updateCurrentPos((int) detectInfo.ftDeltaX, (int) detectInfo.ftDeltaY);
        }
    }

    /**
     * Queues a one-off hint only on the processed preview that follows the first or second
     * picture. In that case the info gets first argument true (after one picture) or false (after
     * two), with second argument 2. Any other combination leaves the stored animation untouched.
     */
    private void showHintAnimation(int previewHasProcessed, int pictureHasTaken) {
        boolean needShowAnimation = false;
        AnimationInfo animationInfo = null;
        if ((previewHasProcessed == 1) &&
                (pictureHasTaken == 1)) {
            animationInfo = new AnimationInfo(true, 2);
            needShowAnimation = true;
        } else if ((previewHasProcessed == 1) &&
                (pictureHasTaken == 2)) {
            animationInfo = new AnimationInfo(false, 2);
            needShowAnimation = true;
        }

        if (animationInfo != null) {
            FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
            frontPanoramaParameter.setAnimationInfo(animationInfo);
            frontPanoramaParameter.setNeedShowAnimation(needShowAnimation);
        }
    }

    private void updateTips() {
        int hintID;
        // Count 1 picks the first hint resource, and every other value that reaches here (for
        // example 2) picks the second.
        if (mWillStillPictureNum == 1) {
            hintID = 2131427397;
        } else {
            hintID = 2131427398;
        }

        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        frontPanoramaParameter.setHintID(hintID);
        frontPanoramaParameter.notifyParameterChanged(FrontPanoramaParameter.class, null);
    }

    /**
     * judge whether current picture position has meet the target.
     * @param x first picture x
     * @param y first picture y
     * @param willSavePictureNum willing save picture num
     * @return whether current picture is close enough
     */
    public boolean curAndUICloseEnough(int x, int y, int willSavePictureNum) {
        // Returns true when the scaled horizontal offset lands within 4 px of the target slot, or
        // whenever willSavePictureNum is 0. Example with strip width 1080, preview height 300 and
        // detect 480x640: width = 300*480/640 = 225, and leftPos = 540 - (int)314.2 - 112 = 114.
        // For target 1, x = 0 gives curX = 428, which is not close; x must reach about -107 for
        // curX to be near 114.
        boolean ret =  false;
        // Integer multiply happens before the divide, so the result is truncated. An iDetectWidth
        // of 0 throws ArithmeticException here.
        int width = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
        int destX;
        // The two slots sit symmetrically at plus or minus 1.3965 frame widths from the strip
        // centre, shifted left by half a frame so that they name each frame's left edge.
        int leftPos = AppUtil.getDimensionPixelSize(2131362110) / 2 - (int)
                (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;
        int rightPos = AppUtil.getDimensionPixelSize(2131362110) / 2 + (int)
                (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;
        if (willSavePictureNum == 1) {
            destX = leftPos;
        } else {
            destX = rightPos;
        }
        // The algorithm's x offset is multiplied by 2.94 to reach strip pixels, then re-centred on
        // the strip.
        int curX = (int) (x * 2.94) - width / 2 + AppUtil.getDimensionPixelSize(2131362110) / 2;
        // A tolerance of 5 means differences -4 through 4 pass.
        if (Math.abs(curX - destX) < 5 || willSavePictureNum == 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Allocates each buffer only if it is missing or recycled, so repeated initialize calls reuse
     * live bitmaps. Both are sized to the strip dimensions rather than the preview dimensions.
     */
    private void createBitMapForUI() {
        int width = AppUtil.getDimensionPixelSize(2131362110);
        int height = AppUtil.getDimensionPixelSize(2131362109);

        if (mPreviewImageOdd == null || mPreviewImageOdd.isRecycled()) {
            mPreviewImageOdd = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (mPreviewImageEven == null || mPreviewImageEven.isRecycled()) {
            mPreviewImageEven = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        if (mCanvasOdd == null) {
            // A canvas is created only when the field is null. clearResource nulls canvases
            // together with bitmaps, so the pair stays matched.
            mCanvasOdd = new Canvas(mPreviewImageOdd);
        }
        if (mCanvasEven == null) {
            mCanvasEven = new Canvas(mPreviewImageEven);
        }
    }

    private void updateCurrentPos(int x, int y) {
        // Drawing is skipped silently until initialize has allocated both buffers, and again after
        // clearResource.
        if (mPreviewImageOdd == null || mPreviewImageOdd.isRecycled()) {
            return;
        }
        if (mPreviewImageEven == null || mPreviewImageEven.isRecycled()) {
            return;
        }
        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        Canvas canvas;
        Bitmap image = null;
        // Picks the buffer that is not currently shown. If neither matches, for instance after
        // drawSuccessRect published a fresh bitmap, the odd one is used.
        if (mPreviewImageOdd.equals(frontPanoramaParameter.getGuideBarImage())) {
            canvas = mCanvasEven;
            image = mPreviewImageEven;
        } else {
            canvas = mCanvasOdd;
            image = mPreviewImageOdd;
        }

        int width = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
        int height = mInputPara.iPanoPreviewHeight;
        int leftPos = AppUtil.getDimensionPixelSize(2131362110) / 2 - (int)
                (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;
        int rightPos = AppUtil.getDimensionPixelSize(2131362110) / 2 + (int)
                (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;

        if (!image.isRecycled()) {
            // The reused buffer still holds its previous frame, so it is cleared to transparent
            // before the target and live frames are drawn on top.
            image.eraseColor(Color.TRANSPARENT);
        }

        // Target first and live frame second, so the live frame is painted over the target where
        // they overlap.
        drawDestPosition(canvas, x, leftPos, rightPos, width, height);
        drawCurrentPosition(canvas, x, y, leftPos, rightPos, width, height);
        mContext.getFrontPanoramaParameter().setGuideBarImage(image);
        mContext.getFrontPanoramaParameter().notifyParameterChanged(FrontPanoramaParameter.class, null);
    }

    private boolean isSensorReliable() {
        // Both origin angles must be strictly between 80 and 100 degrees; otherwise the no-sensor
        // drawing and limits are used.
        return (Math.abs(mOriginZ2Y - 90) < 10) && (Math.abs(mOriginX2Y - 90) < 10);
    }

    /**
     * Allowed area runs from 20 px left of leftPos to 20 px past the right limit. With count 1
     * that limit is the centre slot ((strip width - width)/2, for example (1080-225)/2 = 427);
     * otherwise it is rightPos. With the earlier numbers, count 1 allows curX 94 through 447.
     */
    private boolean inRightArea(int width, int curX, int leftPos, int rightPos) {
        boolean result;
        if (mWillStillPictureNum == 1) {
            result = !(curX < leftPos - 20 || curX - 20 > (AppUtil.getDimensionPixelSize(2131362110) - width) / 2);
        } else {
            result = !(curX < leftPos - 20 || curX - 20 > rightPos);
        }
        return result;
    }

    private void drawCurrentPositionWithoutSensor(Canvas canvas, int x, int y, int width) {
        // Preview-centred offset plus half the strip-minus-preview margin. Integer halves make
        // this equal strip width/2 to within a pixel.
        int curX = mInputPara.iPanoPreviewWidth / 2 + (int) (x * 2.94) - width / 2
                + (AppUtil.getDimensionPixelSize(2131362110) - mInputPara.iPanoPreviewWidth) / 2;
        int curY = y;
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        // The box's top is pushed down by a positive y and its bottom pulled up by a negative y,
        // so it shrinks inside the strip rather than moving out of it. For y = 5 and height 300 it
        // spans 5 to 300.
        canvas.drawRect(curX, Math.max(0, curY), curX + mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight
                / mInputPara.iDetectWidth, mInputPara.iPanoPreviewHeight + Math.min(0, curY), paint);
    }

    /**
     * Uses the same 20 px margin as inRightArea.
     */
    private boolean isOverLeft(int curX, int leftPos) {
        return curX < leftPos - 20;
    }

    private boolean isOverRight(int width, int curX, int rightPos) {
        boolean result;
        // Only count 2 is measured against the right slot. Other counts use the centre position
        // computed from the preview width.
        if (mWillStillPictureNum == 2) {
            result = curX - 20 > rightPos;
        } else {
            result = curX - 20 > (mInputPara.iPanoPreviewWidth - width) / 2;
        }
        return result;
    }

    private void showWarningAnimation(int width, int curX, int leftPos, int rightPos) {
        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        boolean needShow = frontPanoramaParameter.getNeedShowAnimation();
        // A warning is chosen only while no animation is pending. When both checks hit, the left
        // check runs second and its info replaces the right one. Integer.MAX_VALUE is passed where
        // the hints pass 2.
        if (needShow == false) {
            AnimationInfo animationInfo = null;
            boolean needShowAnimation = false;
            if (isOverRight(width, curX, rightPos)) {
                animationInfo = new AnimationInfo(true, Integer.MAX_VALUE);
                needShowAnimation = true;
            }
            if (isOverLeft(curX, leftPos)) {
                animationInfo = new AnimationInfo(false, Integer.MAX_VALUE);
                needShowAnimation = true;
            }
            if (animationInfo != null) {
                frontPanoramaParameter.setAnimationInfo(animationInfo);
                frontPanoramaParameter.setNeedShowAnimation(needShowAnimation);
            }
        }
    }

    /**
     * Stores an info with arguments false and 0 and drops the pending flag, replacing any hint or
     * warning.
     */
    private void clearAnimation() {
        AnimationInfo animationInfo = new AnimationInfo(false, 0);
        boolean needShowAnimation = false;
        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        frontPanoramaParameter.setAnimationInfo(animationInfo);
        frontPanoramaParameter.setNeedShowAnimation(needShowAnimation);
    }

    /**
     * Draws a red quadrilateral for a tilted device. Its long edge is a full frame width, and its
     * short edge and height shrink by the fraction (origin ZY minus |delta ZY|) / origin ZY. The
     * sign of delta ZY puts the long edge at the top or bottom of the strip, and the sign of delta
     * XY picks which end of that edge stays at curX. The XY delta, in degrees, tilts the whole
     * shape.
     */
    private void drawEchelon(Canvas canvas, int curX, int height) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.reset();
        Point point1 = new Point();
        Point point2 = new Point();
        Point point3 = new Point();
        Point point4 = new Point();
        int longerLine;
        int shortLine;

        // Positive delta ZY anchors the long edge at y = 0, so the shape narrows downward.
        if (mDetectInfo.ftDelatTheaZY > 0) {
            longerLine = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
            // Example: origin 90 and delta 9 give factor 0.9, so with longerLine 225 the short
            // line is 202 and, for height 300, rectHeight is 270.
            shortLine = (int) ((mOriginZ2Y - mDetectInfo.ftDelatTheaZY) / mOriginZ2Y * longerLine);
            // height of the trapezoid
            int rectHeight = (int) ((mOriginZ2Y - mDetectInfo.ftDelatTheaZY) / mOriginZ2Y * height);
            if (mDetectInfo.ftDelatTheaXY > 0) {
                // tilt angle of the trapezoid
                float angleA = (float) (mDetectInfo.ftDelatTheaXY / 180.0F * Math.PI);
                // base angle of the trapezoid
                float angleB = (float) Math.atan(2.0F * rectHeight / (longerLine - shortLine));
                // waist of the trapezoid
                double waistLength = rectHeight / Math.sin(angleB);

                point1.x = curX;
                point1.y = 0;

                // Example: delta XY 5 degrees becomes about 0.0873 rad, so point2 lands about 224
                // px right and 19 px down from curX.
                point2.x = (int) (curX + longerLine * Math.cos(angleA));
                point2.y = (int) (longerLine * Math.sin(angleA));

                point3.x = (int) (point2.x
                        - Math.sin(Math.PI - angleB - (Math.PI / 2 - angleA)) * waistLength);
                // The lower corners are clamped to the strip height so the outline stays inside
                // the bitmap.
                point3.y = Math.min((int) (point2.y
                        + Math.cos(Math.PI - angleB - (Math.PI / 2 - angleA)) * waistLength),
                        mInputPara.iPanoPreviewHeight);

                if (angleA + angleB <= Math.PI / 2) {
                    point4.x = (int) (point1.x + Math.cos(angleA + angleB) * waistLength);
                    point4.y = (int) (point1.y + Math.sin(angleA + angleB) * waistLength);
                } else {
                    point4.x = (int) (point1.x - Math.cos(Math.PI - (angleA + angleB)) * waistLength);
                    point4.y = (int) (point1.y + Math.sin(angleA + angleB) * waistLength);
                }
            } else {
                // tilt angle of the trapezoid
                float angleA = (float) (-mDetectInfo.ftDelatTheaXY / 180.0F * Math.PI);
                // base angle of the trapezoid
                float angleB = (float) Math.atan(2.0F * rectHeight / (longerLine - shortLine));
                // waist of the trapezoid
                double waistLength = rectHeight / Math.sin(angleB);

                // A negative tilt keeps the right end of the long edge at curX + longerLine and
                // lifts the left end instead.
                point1.x = (int) (curX + longerLine * (1.0 - Math.cos(angleA)));
                point1.y = (int) (longerLine * Math.sin(angleA));

                point2.x = curX + longerLine;
                point2.y = 0;

                if (angleA + angleB < Math.PI / 2) {
                    point3.x = (int) (point2.x - Math.cos(angleA + angleB) * waistLength);
                    point3.y = (int) (point2.y + Math.sin(angleA + angleB) * waistLength);
                } else {
                    point3.x = (int) (point2.x + Math.cos(Math.PI - (angleA + angleB)) * waistLength);
                    point3.y = (int) (point2.y + Math.sin(Math.PI - (angleA + angleB)) * waistLength);
                }
                point4.x = (int) (point3.x - shortLine * Math.cos(angleA));
                point4.y = (int) Math.min(mInputPara.iPanoPreviewHeight, point3.y + shortLine * Math.sin(angleA));
            }
        } else {
            // Zero or negative delta ZY uses the mirrored layout: the long edge sits on the bottom
            // edge of the strip, and the factor (origin + delta)/origin shrinks the top.
            longerLine = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
            shortLine = (int) ((mDetectInfo.ftDelatTheaZY + mOriginZ2Y) / mOriginZ2Y * longerLine);
            // height of the trapezoid
            int rectHeight = (int) ((mDetectInfo.ftDelatTheaZY + mOriginZ2Y) / mOriginZ2Y * height);
            if (mDetectInfo.ftDelatTheaXY < 0) {
                // tilt angle of the trapezoid
                float angleA = (float) (-mDetectInfo.ftDelatTheaXY / 180.0F * Math.PI);
                // base angle of the trapezoid
                float angleB = (float) Math.atan(2.0F * rectHeight / (longerLine - shortLine));
                // waist of the trapezoid
                double waistLength = rectHeight / Math.sin(angleB);

                point1.x = curX;
                point1.y = mInputPara.iPanoPreviewHeight;

                point2.x = point1.x + (int) (longerLine * Math.cos(angleA));
                point2.y = point1.y - (int) (longerLine * Math.sin(angleA));

                point3.x = (int) (point2.x - Math.sin(Math.PI / 2 + angleA - angleB) * waistLength);
                // The upper corners are clamped at 0 so the outline does not leave the top of the
                // bitmap.
                point3.y = Math.max(0, (int) (point2.y - Math.cos(Math.PI / 2 + angleA - angleB) * waistLength));

                if (angleA + angleB > Math.PI / 2) {
                    point4.x = (int) (point1.x - Math.cos(Math.PI - angleA - angleB) * waistLength);
                    point4.y = point1.y - (int) (Math.sin(Math.PI - angleA - angleB) * waistLength);
                } else {
                    point4.x = (int) (point1.x + Math.cos(angleA + angleB) * waistLength);
                    point4.y = point1.y - (int) (Math.sin(angleA + angleB) * waistLength);
                }
            } else {
                // tilt angle of the trapezoid
                float angleA = (float) (mDetectInfo.ftDelatTheaXY / 180.0F * Math.PI);
                // base angle of the trapezoid
                float angleB = (float) Math.atan(2.0F * rectHeight / (longerLine - shortLine));
                // waist of the trapezoid
                double waistLength = rectHeight / Math.sin(angleB);

                point1.x = (int) (curX + (longerLine - longerLine * Math.cos(angleA)));
                point1.y = (int) (mInputPara.iPanoPreviewHeight - longerLine * Math.sin(angleA));

                point2.x = curX + longerLine;
                point2.y = mInputPara.iPanoPreviewHeight;

                if (angleA + angleB > Math.PI / 2) {
                    point3.x = (int) (point2.x - Math.cos(angleA + angleB) * waistLength);
                    point3.y = (int) (mInputPara.iPanoPreviewHeight - Math.sin(angleA + angleB) * waistLength);
                } else {
                    point3.x = (int) (point2.x + Math.cos(Math.PI - angleA - angleB) * waistLength);
                    point3.y = (int) (mInputPara.iPanoPreviewHeight
                            - Math.sin(Math.PI - angleA - angleB) * waistLength);
                }

                point4.x = (int) (point1.x + Math.sin(Math.PI / 2 + angleA - angleB) * waistLength);
                point4.y = Math.max(0, (int) (point1.y - Math.cos(Math.PI / 2 + angleA - angleB) * waistLength));
            }
        }

        // The path closes back to point1 and is stroked, not filled.
        path.moveTo(point1.x, point1.y);
        path.lineTo(point2.x, point2.y);
        path.lineTo(point3.x, point3.y);
        path.lineTo(point4.x, point4.y);
        path.lineTo(point1.x, point1.y);

        canvas.drawPath(path, paint);

    }

    private void drawCurrentPosition(Canvas canvas, int x, int y, int leftPos, int rightPos, int width, int height) {
        // Same x mapping as the no-sensor box, so the range test and every drawing branch agree on
        // curX.
        int curX = mInputPara.iPanoPreviewWidth / 2 + (int) (x * 2.94) - width / 2
                + (AppUtil.getDimensionPixelSize(
                2131362110) - mInputPara.iPanoPreviewWidth) / 2;
        // Outside the area, the animation is reset first and then a warning is chosen by side on
        // every frame. Inside, the reset happens once, after which the flag is cleared.
        if (!inRightArea(width, curX, leftPos, rightPos)) {
            clearAnimation();
            showWarningAnimation(width, curX, leftPos, rightPos);
            isShowWarningAnimation = true;
        } else {
            if (isShowWarningAnimation) {
                clearAnimation();
                isShowWarningAnimation = false;
            }
        }

        // With a reliable sensor, the frame counts as aligned when both angle deltas are under 10
        // and it is in range, or when iSavePhotoFlag is 1 regardless of angles, since && binds
        // tighter than ||. Otherwise the tilt trapezoid is drawn.
        if (mSensorProcess.hasSensor() && isSensorReliable()) {
            if (Math.abs(mDetectInfo.ftDelatTheaZY) < 10
                    && Math.abs(mDetectInfo.ftDelatTheaXY) < 10
                    && inRightArea(width, curX, leftPos, rightPos)
                    || mDetectInfo.iSavePhotoFlag == 1) {// 对齐、图片采集成功
                Rect rect = new Rect(curX, 0, curX + width, height);
                drawNinePatch(getDrawableResourceId(2130838011), rect, canvas, 255);
            } else {
                drawEchelon(canvas, curX, height);
            }
        } else {
            // Without a sensor, alignment means in range with a vertical offset strictly between
            // -10 and 10; otherwise the clipped red box is drawn.
            if (inRightArea(width, curX, leftPos, rightPos) && y > -10 && y < 10) {
                Rect rect = new Rect(curX, 0, curX + width, height);
                drawNinePatch(getDrawableResourceId(2130838011), rect, canvas, 255);
            } else {
                drawCurrentPositionWithoutSensor(canvas, x, y, width);
            }
        }
    }

    private void drawDestPosition(Canvas canvas, int x, int leftPos, int rightPos, int width, int height) {

        /***
         * draw dest pos.
         */
        int destX;
        // Counts 1 and 2 place the target at the left and right slot. Count 0 with at least one
        // picture taken puts it at x = 0, and counts of 3 or more draw nothing.
        if (mPictureHasTaken != 0 && mWillStillPictureNum < 3) {
            if (mWillStillPictureNum == 1) {
                destX = leftPos;
            } else if (mWillStillPictureNum == 2) {
                destX = rightPos;
            } else {
                destX = 0;
            }
            Rect rect = new Rect(destX, 0, destX + width, height);
            drawNinePatch(2130839144, rect, canvas, 255);
        }
    }

    /**
     * The drawable is cast to NinePatchDrawable, so a resource of any other drawable type throws
     * ClassCastException. It is stretched to rect and drawn at the given alpha.
     */
    private void drawNinePatch(int resID, Rect rect, Canvas canvas, int alpha) {

        /***
         * drawNinePatch.
         */
        NinePatchDrawable npd = (NinePatchDrawable) mContext.getPluginContext().getDrawable(resID);
        npd.setBounds(rect);
        npd.setAlpha(alpha);
        npd.draw(canvas);
    }

    /**
     * A new strip-sized bitmap is published on every call instead of one of the double buffers.
     * Counts 2, 3 and 1 frame the left, right and centre slot. Any other count publishes a
     * transparent bitmap, which clears the guide bar.
     */
    private void drawSuccessRect(int saveImageNum) {

        /***
         * drawSuccessRect.
         */
        Bitmap image;
        image = Bitmap.createBitmap(AppUtil.getDimensionPixelSize(
                2131362110),
                AppUtil.getDimensionPixelSize(
                        2131362109), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        if (saveImageNum == 1 ||
                saveImageNum == 2 ||
                saveImageNum == 3) {
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            int destX;
            int width = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
            int height = mInputPara.iPanoPreviewHeight;
            int destY = 0;
            if (saveImageNum == 2) {
                //left
                destX = (image.getWidth() - mInputPara.iPanoPreviewWidth) / 2 + mInputPara.iPanoPreviewWidth / 2 - (int)
                        (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;
            } else if (saveImageNum == 3) {
                //right
                destX = (image.getWidth() - mInputPara.iPanoPreviewWidth) / 2 + mInputPara.iPanoPreviewWidth / 2 + (int)
                        (1.3965 * mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth) - width / 2;
            } else {
                //center
                destX = (image.getWidth() - mInputPara.iPanoPreviewWidth) / 2 + mInputPara.iPanoPreviewWidth / 2 - width / 2;
            }

            // The frame is one full preview height tall from the top of the strip, with the same
            // width as the live frame.
            Rect rect = new Rect(destX, destY, destX + width, destY + height);
            drawNinePatch(getDrawableResourceId(2130838017), rect, canvas, 255);
        }
        FrontPanoramaParameter frontPanoramaParameter = mContext.getFrontPanoramaParameter();
        frontPanoramaParameter.setGuideBarImage(image);
        frontPanoramaParameter.notifyParameterChanged(FrontPanoramaParameter.class, null);
    }

    /**
     * update panorama Preview ui.
     * @param imageCaptureSucceedNum detail capture succeed flag
     */
    public void updateUIWhenPictureTaken(int imageCaptureSucceedNum) {
        drawSuccessRect(imageCaptureSucceedNum);
    }

    /**
     * judge whether current angle bigger than 45 degree.
     * @param x x
     * @param y y
     * @param originX2Y init value of android X2Y
     * @param originZ2Y init value of android Z2Y
     * @return isCurPosSlopOver
     */
    public boolean isCurrentPosSlopOver(int x, int y, int originX2Y, int originZ2Y) {
        // Returns true when either the vertical or the horizontal deviation is too large. The
        // sensor reliability test reads the origin fields from the last preview update, not the
        // parameters passed here.
        boolean isOver = false;
        boolean isYSlopOver = false;
        boolean isXSlopOver = false;

        int stripHeight = AppUtil.getDimensionPixelSize(2131362109);
        if (mSensorProcess.hasSensor() && isSensorReliable()) {
            // Live sensor angles are compared with the passed origins, and a change of more than
            // 45 degrees on either axis counts as over.
            if (Math.abs(mSensorProcess.getAngleBetweenZ2Y() - originZ2Y) > 45
                    || Math.abs(mSensorProcess.getAngleBetweenX2Y() - originX2Y) > 45) {
                isYSlopOver = true;
            }
        } else {
            // Without a sensor, any y beyond half the strip height, in either direction, counts as
            // over.
            int curYMaxPos = MathUtil.max(0, y);
            int curYMinPos = MathUtil.min(0, y);
            if (curYMinPos < -(stripHeight / 2.0) || curYMaxPos > stripHeight / 2.0) {
                isYSlopOver = true;
            } else {
                isYSlopOver = false;
            }
        }

        int stripWidth = AppUtil.getDimensionPixelSize(2131362110);
        // Example with strip width 1080: the limit is 540, so x = 184 scales to 540 and passes,
        // while x = 185 scales to 543 and is over.
        x = (int) (x * 2.94);
        if (x < -(stripWidth / 2.0) || x > stripWidth / 2.0) {
            isXSlopOver = true;
        } else {
            isXSlopOver = false;
        }
        isOver = isYSlopOver || isXSlopOver;
        return isOver;
    }

    /**
     * clear Resource.
     */
    public void clearResource() {
        Log.i(TAG, "clearResource");
        // Both early returns leave the bitmaps allocated.
        if (mContext == null) {
            Log.w(TAG, "mContext is null");
            return;
        }
        if (!(mContext.getContext() instanceof Activity)) {
            Log.w(TAG, "mContext.getContext is not instanceof Activity");
            return;
        }
        ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
            @Override
            public void run() {
                /**
                 * run on ui thread.
                 */
                Log.i(TAG, "run clearResource");
                // Recycling and nulling happen inside the runnable, not on the caller's thread.
                // Afterwards updateCurrentPos returns early until initialize allocates new
                // buffers.
                if (mPreviewImageEven != null && !mPreviewImageEven.isRecycled()) {
                    mPreviewImageEven.recycle();
                    mPreviewImageEven = null;
                }
                if (mPreviewImageOdd != null && !mPreviewImageOdd.isRecycled()) {
                    mPreviewImageOdd.recycle();
                    mPreviewImageOdd = null;
                }

                mCanvasOdd = null;
                mCanvasEven = null;
            }
        });
    }

    /**
     * after init, that all bitmap will prepare done.
     */
    public void initialize() {
        createBitMapForUI();
    }

    public int getDrawableResourceId(int dwRid) {
        // A non-zero control colour tints the drawable fetched here, and the unchanged id is
        // returned. drawNinePatch then fetches the drawable again by that id.
        int controlColor = MultiColorUtil.getControlColor(this.mContext.getContext());

        if (controlColor != 0) {
            Drawable iconDrawable = this.mContext.getPluginContext().getDrawable(dwRid);
            iconDrawable.setTint(controlColor);
        }
        return dwRid;
    }
}
