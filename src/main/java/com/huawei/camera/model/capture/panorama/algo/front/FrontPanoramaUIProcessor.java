/*
 * Draws the front-camera panorama guide bar during preview and after each shot, and publishes it,
 * the hint text and the animation state through the FrontPanoramaParameter held by the camera
 * context. Preview frames enter through updateUIWhenPreview, which stores the latest detection
 * result and origin angles in fields and posts a hint animation. Unless the next picture number is
 * 0 or 3, it then sets the hint text and redraws the guide image. Redraws alternate between two
 * reusable bitmaps, so the one currently set on the parameter is not the one being erased.
 * updateCurrentPos draws nothing until initialize has allocated both bitmaps, and again after
 * clearResource has recycled them. updateUIWhenPictureTaken replaces the guide image with a newly
 * allocated bitmap that shows a success frame.
 */
package com.huawei.camera.model.capture.panorama.algo.front;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.panorama.algo.front.FrontpanoramaAlgo.DetectInfo;
import com.huawei.camera.model.capture.panorama.algo.front.FrontpanoramaAlgo.InputParam;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.ui.component.panorama.frontPanorama.AnimationInfo;
import com.huawei.camera.util.AppUtil;

public class FrontPanoramaUIProcessor {

    /**
     * Number of the picture to be taken next, as given by the caller: 1 targets the left slot and
     * 2 the right slot, while 0 and 3 skip tip and guide redraws.
     */
    private int mWillStillPictureNum=0;
    /**
     * Origin angles from the last preview update: isSensorReliable checks both, and drawEchelon
     * scales the trapezoid edges by mOriginZ2Y.
     */
    private float mOriginZ2Y=0;
    private float mOriginX2Y=0;
    /**
     * Two off-screen guide images used in turn, so the bitmap published on the parameter is never
     * erased while another frame is drawn.
     */
    private Bitmap mPreviewImageOdd;
    private Bitmap mPreviewImageEven;
    private Canvas mCanvasOdd;
    private Canvas mCanvasEven;
    /**
     * Latest detection result; its deltas, tilt angles and save flag decide where the current
     * frame is drawn and in which shape.
     */
    private DetectInfo mDetectInfo;
    private InputParam mInputPara;
    private SensorProcessor mSensorProcess;
    private CameraContext mCameraContext;
    /**
     * Fields are assigned before any drawing, because the drawing helpers read
     * mWillStillPictureNum, mDetectInfo and the origin angles rather than taking them as
     * arguments. The float deltas are cast to int, which truncates toward zero.
     */
    public void updateUIWhenPreview(int previewHasProcessed,int pictureHasTaken,int willStillPictureNum,DetectInfo detectInfo
                    ,float originX2Y,float originZ2Y){
        this.mWillStillPictureNum=willStillPictureNum;
        this.mDetectInfo=detectInfo;
        mOriginX2Y=originX2Y;
        mOriginZ2Y=originZ2Y;
        showHintAnimation(previewHasProcessed,pictureHasTaken);
        // For 0 and 3 the hint animation may still be posted, but the tips and guide image keep
        // their previous values.
        if(mWillStillPictureNum==0||mWillStillPictureNum==3) return;
        updateTips();
        updateCurrentPos((int)mDetectInfo.ftDeltaX,(int)mDetectInfo.ftDeltaY);
    }

    /**
     * the preview add scrollview to notice people to proceed to next photo
     */
    private void showHintAnimation(int previewHasProcessed,int pictureHasTaken) {
        boolean willShowAnimation=false;
        AnimationInfo info=null;
        if(previewHasProcessed==1){
            if(pictureHasTaken==1){
                info=new AnimationInfo(true, 2);
                willShowAnimation=true;
            }else if(pictureHasTaken==2){
                info=new AnimationInfo(false, 2);
                willShowAnimation=true;
            }
        }

        if(info!=null) {
            FrontPanoramaParameter parameter=mCameraContext.getParameter(
                FrontPanoramaParameter.class) ;
            parameter.setAnimationInfo(info);
            parameter.setNeedShowAnimation(willShowAnimation);
            mCameraContext.setParameter(parameter, true);
        }
    }

    /**
     * set the tips list to notice user the condition
     */
    private void updateTips() {
        int hintId =
            mWillStillPictureNum == 1 ? R.string.panorama_frontCamera_head_hint
                : R.string.panorama_frontCamera_tail_hint;

        FrontPanoramaParameter parameter = mCameraContext.getParameter(
            FrontPanoramaParameter.class);
        parameter.setHintID(hintId);
        mCameraContext.setParameter(parameter, true);
    }

    /**
     * Only stores the shared objects; no bitmaps exist until initialize is called.
     */
    public FrontPanoramaUIProcessor(CameraContext mCameraContext, InputParam mInputPara, SensorProcessor mSensorProcess) {
        this.mCameraContext=mCameraContext;
        this.mInputPara=mInputPara;
        this.mSensorProcess=mSensorProcess;
    }

    /**
     * Maps curX into guide-view pixels the same way drawCurrentPosition does, up to integer
     * rounding, and compares the result with the target slot's left edge. Example: guide width
     * 1000, picWidth 225 and a slot offset of 314 give left slot 74 and right slot 702; curX -107
     * maps to -314-112+500 = 74, so picture 1 counts as close. A picture number of 0 always
     * returns true, and any number other than 1 targets the right slot.
     */
    public boolean curAndUICloseEnough(int curX,int curY,int willSavePictureNum){
        boolean closeEnough =false;
        // Frame width is the preview height scaled by the detection aspect ratio, e.g. 300*480/640
        // = 225.
        int picWidth =
            mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight / mInputPara.iDetectWidth;
        int leftPosition =
            AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)/2
                -(int)((1.3964999999999999*mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth))
                - picWidth/2;
        int rightPosition = AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)/2
            +(int)((1.3964999999999999*mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth))
            -picWidth/2;
        int currentX=0;
        int toxPos = willSavePictureNum == 1 ? leftPosition : rightPosition;
        currentX= (int)(curX *2.94)-picWidth/2+AppUtil.getDimensionPixelSize
            (R.dimen.panorama_frontCamera_GuideView_width)/2;
        if(Math.abs(currentX -toxPos)<5||willSavePictureNum==0)
            closeEnough=true;
        return closeEnough;
    }
    /**
     * Both bitmaps match the guide view's size. Existing bitmaps that are not recycled are reused,
     * and each canvas is created only when its field is null.
     */
    private void createBitMapForUI() {
        int width = AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width);
        int height = AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_height);
        if (mPreviewImageOdd == null || mPreviewImageOdd.isRecycled()) {
            mPreviewImageOdd = Bitmap.createBitmap(width,height, Config.ARGB_8888);
        }

        if (mPreviewImageEven == null || mPreviewImageEven.isRecycled()) {
            mPreviewImageEven = Bitmap.createBitmap(width,height, Config.ARGB_8888);
        }
        if(mCanvasOdd==null)
            mCanvasOdd=new Canvas(mPreviewImageOdd);
        if(mCanvasEven==null)
            mCanvasEven=new Canvas(mPreviewImageEven);
    }
    /**
     * Picks the buffer that is not on the parameter, clears it to transparent, draws the target
     * slot first and the current frame on top, and then publishes that buffer.
     */
    private void updateCurrentPos(int currentX ,int currentY) {
        if(mPreviewImageOdd==null||mPreviewImageOdd.isRecycled()||mPreviewImageEven==null
            ||mPreviewImageEven.isRecycled()) return;
        Canvas mCurrentCanvas;
        Bitmap mCurrentImage;
        FrontPanoramaParameter parameter=mCameraContext.getParameter(
            FrontPanoramaParameter.class);
        // When the odd bitmap is the one shown, the even one is drawn into, and otherwise the odd
        // one, so consecutive frames alternate. On the first call the parameter holds neither
        // buffer, so odd is used.
        if(mPreviewImageOdd.equals(parameter.getGuideBarImage())){
            mCurrentCanvas=mCanvasEven;
            mCurrentImage=mPreviewImageEven;
        }else{
            mCurrentCanvas=mCanvasOdd;
            mCurrentImage=mPreviewImageOdd;
        }
        int picWidth=mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth;
        int picHeight=mInputPara.iPanoPreviewHeight;
        // Target slot x positions: the slot offset is subtracted from or added to the guide's
        // horizontal centre, minus half a frame width.
        int leftPosition =
            AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)/2
                -(int)((1.3964999999999999*mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth))
                -picWidth/2;
        int rightPosition = AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)/2
            +(int)((1.3964999999999999*mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth))
            -picWidth/2;
        if(!mCurrentImage.isRecycled())
            mCurrentImage.eraseColor(Color.TRANSPARENT);

        drawDestPosition(mCurrentCanvas,currentX ,leftPosition ,rightPosition ,picWidth ,picHeight);
        drawCurrentPosition(mCurrentCanvas,currentX,currentY ,leftPosition ,rightPosition ,picWidth ,picHeight);
        parameter.setGuideBarImage(mCurrentImage);
        mCameraContext.setParameter(parameter, true);
    }


    /**
     * Both origin angles must lie strictly within 10 degrees of 90, so 80.5 passes and 80 fails.
     */
    private boolean isSensorReliable() {
        float slopRange=10;
        boolean reliable=false;
        if(Math.abs(mOriginZ2Y-90.0f)<slopRange&&Math.abs(mOriginX2Y-90f)<slopRange)
            reliable=true;
        return reliable;
    }

    /**
     * Allows 20 pixels of slack on each side. For picture 1 the window runs from the left slot to
     * the centred frame ((guideWidth-picWidth)/2), e.g. 54..407 for guide 1000 and frame 225. For
     * any other picture it runs from the left slot to the right slot.
     */
    private boolean inRightArea(int picWidth ,int currentX,int leftPosition ,int rightPosition){
        boolean inRightArea=false;
        int rangeWidth=20;
        if(mWillStillPictureNum==1){
            if(currentX>=leftPosition-rangeWidth&&currentX-rangeWidth<=(
                AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)-picWidth) / 2)
                inRightArea = true;
        }else{
            if(currentX>=leftPosition-rangeWidth&&currentX-rangeWidth<=rightPosition)
                inRightArea=true;
        }
        return inRightArea;
    }

    /**
     * Red outline used when the sensor cannot be relied on; x is recomputed from the raw detection
     * x with the same mapping as drawCurrentPosition.
     */
    private void drawCurrentPositionWithoutSensor(Canvas canvas, int currentX,
        int currentY,int picWidth) {
        Paint paint=new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        int leftPosition =(mInputPara.iPanoPreviewWidth/2 +(int)(currentX*2.94))-picWidth
            / 2+(AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)-mInputPara
            .iPanoPreviewWidth)/2;
        // A positive currentY pushes the top edge down and a negative one pulls the bottom edge
        // up, so the box shrinks instead of moving: Y=30 gives top 30 and bottom height, while
        // Y=-30 gives top 0 and bottom height-30.
        int topPosition = Math.max(0,currentY);
        int bottomPosition = Math.min(0,currentY);
        int width =mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth;
        int height =mInputPara.iPanoPreviewHeight;
        canvas.drawRect(leftPosition,topPosition,leftPosition+width,height+bottomPosition, paint);
    }

    /**
     * Over the left side only when strictly more than 20 pixels past the left slot, e.g. below 54
     * for a slot at 74.
     */
    private boolean isOverLeft(int currentX ,int leftPosition ){
        boolean isOverLeft=false;
        int rangeWidth=20;
        if(currentX<leftPosition-rangeWidth)
            isOverLeft=true;
        return isOverLeft;
    }
    /**
     * For picture 2 the limit is the right slot plus 20. Otherwise it is the frame centred in the
     * preview width plus 20.
     */
    private  boolean isOverRight(int picWidth,int currentX ,int rightPosition){
        boolean isOverRight=false;
        int rangeWidth=20;
        if(mWillStillPictureNum==2){
            if(currentX-rangeWidth>rightPosition)
                isOverRight=true;
        }else{
            if(currentX-rangeWidth>(mInputPara.iPanoPreviewWidth-picWidth)/2)
                isOverRight=true;
        }
        return isOverRight;
    }
    /**
     * Leaves an animation that is already flagged as showing in place. When both limits are
     * exceeded, the left warning wins because it is checked last. The count Integer.MAX_VALUE
     * keeps the warning repeating until clearAnimation resets the flag; inside both limits nothing
     * is posted.
     */
    private void showWarningAnimation(int picWidth,int currentX, int leftPosition,
        int rightPosition) {
        FrontPanoramaParameter parameter =
            mCameraContext.getParameter(FrontPanoramaParameter.class);
        if (parameter.getNeedShowAnimation()) {
            return;
        }
        boolean isNeedShowAnimation = false;
        AnimationInfo info = null;
        if(isOverRight(picWidth ,currentX ,rightPosition)){
            info = new AnimationInfo(true, Integer.MAX_VALUE);
            isNeedShowAnimation = true;
        }
        if(isOverLeft(currentX,leftPosition)){
            info = new AnimationInfo(false, Integer.MAX_VALUE);
            isNeedShowAnimation = true;
        }
        if (info != null) {
            parameter.setAnimationInfo(info);
            parameter.setNeedShowAnimation(isNeedShowAnimation);
            mCameraContext.setParameter(parameter, true);
        }
    }
    /**
     * Runs on every in-area frame and resets the flag, which allows the next out-of-area frame to
     * post a warning again.
     */
    private void clearAnimation(){
        AnimationInfo info = new AnimationInfo(false, 0);
        FrontPanoramaParameter parameter =
            mCameraContext.getParameter(FrontPanoramaParameter.class);
        parameter.setAnimationInfo(info);
        parameter.setNeedShowAnimation(false);
        mCameraContext.setParameter(parameter, true);
    }
    /**
     * Draws a red quadrilateral that tilts and narrows the current frame according to the detected
     * angles. The sign of ftDelatTheaZY decides which horizontal edge keeps full width (upX) and
     * which is shortened to downX. The sign of ftDelatTheaXY decides the rotation direction, with
     * alpha as its magnitude in radians. beta is the slant of the sides from atan(2h/(upX-downX)),
     * and tempH = h/sin(beta) is the side length.
     */
    private void drawEchelon(Canvas canvas,int currentX, int picHeight) {
        Paint paint=new Paint();
        paint.setStrokeWidth(3);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        Path path=new Path();
        path.reset();
        Point topLeft=new Point();
        Point topRight=new Point();
        Point bottomLeft = new Point();
        Point bottomRight = new Point();
        int upX;
        int downX;
        float alpha;
        float beta;
        int h;
        // Positive ZY: the top edge keeps full width and the bottom shrinks by (origin-ZY)/origin.
        // Example: origin 90, ZY 9, upX 225 and picHeight 300 give downX 202 and h 270.
        if (mDetectInfo.ftDelatTheaZY > 0) {
            upX = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight
                / mInputPara.iDetectWidth;
            downX = (int) ((mOriginZ2Y - mDetectInfo.ftDelatTheaZY) / mOriginZ2Y * upX);
            h = (int) ((mOriginZ2Y - mDetectInfo.ftDelatTheaZY) / mOriginZ2Y * picHeight);
            // Positive XY anchors the top-left corner at (currentX, 0) and rotates the top edge
            // downward to the right.
            if (mDetectInfo.ftDelatTheaXY > 0) {
                alpha = (float) ((mDetectInfo.ftDelatTheaXY / 180 * Math.PI));
                beta = (float) (Math.atan(2.0f * h / (upX - downX)));
                double tempH = h / Math.sin(beta);
                topLeft.x=currentX;
                topLeft.y=0;
                topRight.x=(int) (currentX + upX * Math.cos(alpha));
                topRight.y= (int) (upX * Math.sin(alpha));
                bottomRight.x=(int) (topRight.x - Math.sin(Math.PI - beta - (Math.PI / 2 - alpha))
                        * tempH);
                bottomRight.y=Math.min((int) (topRight.y + Math.cos(Math.PI - beta - (Math.PI / 2 - alpha))
                        * tempH), mInputPara.iPanoPreviewHeight);
                // Splits at 90 degrees so that each branch takes the cosine of an acute angle when
                // it places the bottom-left corner.
                if ((alpha + beta) <= Math.PI / 2) {
                    bottomLeft.x=((int) (topLeft.x + Math.cos(alpha + beta) * tempH));
                    bottomLeft.y= ((int) (topLeft.y + Math.sin(alpha + beta) * tempH));
                } else {
                    bottomLeft.x=((int) (topLeft.x - Math.cos(Math.PI - (alpha + beta)) * tempH));
                    bottomLeft.y=((int) (topLeft.y + Math.sin(alpha + beta) * tempH));
                }
            } else {
                // Non-positive XY anchors the top-right corner at y 0, and the top-left corner
                // drops by upX*sin(alpha).
                alpha = (float) ((-mDetectInfo.ftDelatTheaXY / 180 * Math.PI));
                beta = (float) (Math.atan(2.0f * h / (upX - downX)));
                double tempH = h / Math.sin(beta);
                topLeft.x=((int) (currentX + upX * (1 - Math.cos(alpha))));
                topLeft.y=((int) (upX * Math.sin(alpha)));
                topRight.x=(currentX +upX);
                topRight.y=(0);
                if ((alpha + beta) < Math.PI / 2) {
                    bottomRight.x=((int) (topRight.x - Math.cos(alpha + beta) * tempH));
                    bottomRight.y= ((int) (topRight.y + Math.sin(alpha + beta) * tempH));
                } else {
                    bottomRight.x=((int) (topRight.x + Math.cos(Math.PI - (alpha + beta)) * tempH));
                    bottomRight.y=((int) (topRight.y + Math.sin(Math.PI - (alpha + beta)) * tempH));
                }
                bottomLeft.x=((int) (bottomRight.x - downX * Math.cos(alpha)));
                // Bottom corners are clamped to the preview height so the shape stays within the
                // frame rows.
                bottomLeft.y=((int) Math.min(mInputPara.iPanoPreviewHeight,
                        bottomRight.y + downX * Math.sin(alpha)));
            }
        } else {
            // Zero or negative ZY: the bottom edge keeps full width. At ZY exactly 0, downX equals
            // upX, the float division gives infinity, beta becomes 90 degrees and the sides are
            // vertical with length h.
            upX = mInputPara.iPanoPreviewHeight * mInputPara.iDetectHeight
                / mInputPara.iDetectWidth;
            downX = (int) ((mDetectInfo.ftDelatTheaZY + mOriginZ2Y) / mOriginZ2Y * upX);
            h = (int) ((mDetectInfo.ftDelatTheaZY + mOriginZ2Y) / mOriginZ2Y * picHeight);
            // Negative XY anchors the bottom-left corner at the preview height and rotates the
            // bottom edge upward to the right.
            if (mDetectInfo.ftDelatTheaXY < 0) {
                alpha = (float) ((-mDetectInfo.ftDelatTheaXY / 180 * Math.PI));
                beta = (float) (Math.atan(2.0f * h / (upX - downX)));
                double tempH = h / Math.sin(beta);
                bottomLeft.x=(currentX);
                bottomLeft.y=(mInputPara.iPanoPreviewHeight);
                bottomRight.x=(bottomLeft.x + (int) (upX * Math.cos(alpha)));
                bottomRight.y=(bottomLeft.y - (int) (upX * Math.sin(alpha)));
                topRight.x=((int) (bottomRight.x - Math.sin(Math.PI / 2 + alpha - beta) * tempH));
                // Top corners are clamped at row 0.
                topRight.y=(Math.max(0, (int) (bottomRight.y - Math.cos(Math.PI / 2 + alpha - beta) * tempH)));
                if ((alpha + beta) > Math.PI / 2) {
                    topLeft.x=((int) (bottomLeft.x - Math.cos(Math.PI - alpha - beta) * tempH));
                    topLeft.y=( bottomLeft.y - (int) (Math.sin(Math.PI - alpha - beta) * tempH));
                } else {
                    topLeft.x=((int) (bottomLeft.x + Math.cos(alpha + beta) * tempH));
                    topLeft.y=( bottomLeft.y - (int) (Math.sin(alpha + beta) * tempH));
                }
            } else {
                // Non-negative XY anchors the bottom-right corner at the preview height, and the
                // bottom-left corner rises by upX*sin(alpha).
                alpha = (float) ((mDetectInfo.ftDelatTheaXY / 180 * Math.PI));
                beta = (float) (Math.atan(2.0f * h / (upX - downX)));
                double tempH = h / Math.sin(beta);
                bottomLeft.x=((int) (currentX + (upX - upX * Math.cos(alpha))));
                bottomLeft.y=((int) (mInputPara.iPanoPreviewHeight - upX
                        * Math.sin(alpha)));
                bottomRight.x=(currentX + upX);
                bottomRight.y=(mInputPara.iPanoPreviewHeight);
                if ((alpha + beta) > Math.PI / 2) {
                    topRight.x=((int) (bottomRight.x - Math.cos(alpha + beta) * tempH));
                    topRight.y=( (int) (mInputPara.iPanoPreviewHeight - Math
                            .sin(alpha + beta) * tempH));
                } else {
                    topRight.x=((int) (bottomRight.x + Math.cos(Math.PI - alpha
                            - beta) * tempH));
                    topRight.y=((int) (mInputPara.iPanoPreviewHeight - Math.sin(Math.PI
                            - alpha - beta)
                            * tempH));
                }
                topLeft.x=((int) (bottomLeft.x + Math.sin(Math.PI / 2 + alpha - beta) * tempH));
                topLeft.y=(Math.max(0, (int) (bottomLeft.y - Math.cos(Math.PI / 2 + alpha - beta) * tempH)));
            }
        }
        // The outline runs top-left, top-right, bottom-right, bottom-left and closes back to
        // top-left.
        path.moveTo(topLeft.x,topLeft.y);
        path.lineTo(topRight.x,topRight.y);
        path.lineTo(bottomRight.x,bottomRight.y);
        path.lineTo(bottomLeft.x,bottomLeft.y);
        path.lineTo(topLeft.x,topLeft.y);
        canvas.drawPath(path, paint);
    }

    /**
     * The detection x is scaled by 2.94 and offset so that 0 centres the frame in the guide view,
     * e.g. 400+0-112+100 = 388 for preview width 800, guide 1000 and frame 225. Every call also
     * either posts a warning or clears the animation, depending on inRightArea.
     */
    private void drawCurrentPosition(Canvas canvas, int currentX,
        int currentY,int leftPosition,int rightPosition,int picWidth,int picHeight) {
        int curX =(mInputPara.iPanoPreviewWidth/2 +(int)(currentX*2.94))
                -picWidth/ 2+(AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width)-mInputPara
                .iPanoPreviewWidth)/2;
        if(!inRightArea(picWidth ,curX,leftPosition ,rightPosition)){
            showWarningAnimation(picWidth ,curX ,leftPosition ,rightPosition);
        }else{
            clearAnimation();
        }
        // With a reliable sensor, the normal nine-patch frame is drawn when both tilt deltas are
        // under 10 degrees and x is in the area, or at any position whenever the save flag is 1;
        // otherwise the trapezoid shows the tilt.
        if(mSensorProcess.hasSensor()&& isSensorReliable()) {
            if((Math.abs(mDetectInfo.ftDelatTheaZY)<10
                &&Math.abs(mDetectInfo.ftDelatTheaXY)<10&&inRightArea(picWidth ,curX,leftPosition ,rightPosition))
                ||mDetectInfo.iSavePhotoFlag==1)
                drawNinePatch(R.drawable.panorama_frontcamera_current_preview
                        , new Rect(curX, 0, curX + picWidth, picHeight), canvas, 255);
            else
                drawEchelon(canvas ,curX ,picHeight);
        }else{
            // Without a reliable sensor, vertical drift of 10 or more either way, or leaving the
            // area, switches to the red rectangle.
            if(!inRightArea(picWidth ,curX ,leftPosition ,rightPosition) || (currentY <= -10 || currentY >= 10))
                drawCurrentPositionWithoutSensor(canvas, currentX,
                    currentY,picWidth);
            else
                drawNinePatch(R.drawable.panorama_frontcamera_current_preview
                        , new Rect(curX, 0, curX + picWidth, picHeight), canvas, 255);
        }
    }

    /**
     * Target frame for picture 1 sits at the left slot and for picture 2 at the right slot; any
     * other value draws it at x 0.
     */
    private void drawDestPosition(Canvas canvas, int currentX, int leftPosition,
        int rightPosition,int picWidth,int picHeight) {
        int destX=0;
        if(mWillStillPictureNum==1){
            destX=leftPosition;
        }else if(mWillStillPictureNum==2){
            destX=rightPosition;
        }
        drawNinePatch(R.drawable.panorama_frontcamera_last_preview, new Rect(destX, 0,
                destX + picWidth, picHeight), canvas, 255);
    }

    /**
     * Loads the drawable through AppUtil on every call and casts it to NinePatchDrawable, so the
     * id must name a nine-patch resource; alpha 255 draws it opaque.
     */
    private void drawNinePatch(int drawableId, Rect dstRect, Canvas canvas,
        int alpha) {
        NinePatchDrawable npd=(NinePatchDrawable) AppUtil
            .getDrawable(drawableId);
        npd.setBounds(dstRect);
        npd.setAlpha(alpha);
        npd.draw(canvas);
    }

    /**
     * Allocates a new guide-sized bitmap on each call instead of reusing the preview buffers.
     * Picture 1 is centred, 2 is on the left slot and 3 on the right slot, e.g.
     * (1000-800)/2+400-112 = 388 for picture 1. Any other value publishes a blank transparent
     * image.
     */
    private void drawSuccessRect(int pictureTaken) {
        Bitmap tempImage = Bitmap.createBitmap(AppUtil.getDimensionPixelSize(R.dimen.
                        panorama_frontCamera_GuideView_width),
                AppUtil.getDimensionPixelSize(R.dimen.
                        panorama_frontCamera_GuideView_height),
                Config.ARGB_8888);
        Canvas canvas=new Canvas(tempImage);
        if(pictureTaken==1||pictureTaken==2
            ||pictureTaken==3){
            Paint paint=new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(5);
            int picWidth=mInputPara.iPanoPreviewHeight*mInputPara.iDetectHeight/mInputPara.iDetectWidth;
            int picHeight=mInputPara.iPanoPreviewHeight;
            int leftPosition=0;
            if(pictureTaken==2){
                leftPosition = (tempImage.getWidth() - mInputPara
                                .iPanoPreviewWidth)
                                / 2 + mInputPara.iPanoPreviewWidth / 2
                                - (int) ((mInputPara.iPanoPreviewHeight * 1.3964999999999999
                                * mInputPara.iDetectHeight / mInputPara.iDetectWidth))
                                - picWidth / 2;
            }else if(pictureTaken==3){
                leftPosition = (tempImage.getWidth() - mInputPara
                                .iPanoPreviewWidth)
                                / 2
                                + mInputPara.iPanoPreviewWidth
                                / 2
                                + (int) ((mInputPara.iPanoPreviewHeight * 1.3964999999999999
                                * mInputPara.iDetectHeight / mInputPara.iDetectWidth))
                                - picWidth / 2;
            }else if(pictureTaken==1){
                leftPosition = (tempImage.getWidth() - mInputPara
                                .iPanoPreviewWidth)
                                / 2
                                + mInputPara.iPanoPreviewWidth
                                / 2 - picWidth / 2;
            }

            drawNinePatch(R.drawable.panorama_frontcamera_success_current_preview, new Rect(leftPosition, 0,
                    leftPosition + picWidth, picHeight), canvas, 255);
        }
        FrontPanoramaParameter parameter = mCameraContext.getParameter(FrontPanoramaParameter.class);
        parameter.setGuideBarImage(tempImage);
        mCameraContext.setParameter(parameter, true);

    }

    public void updateUIWhenPictureTaken(int pictureTaken) {
        drawSuccessRect(pictureTaken);
    }

    /**
     * Two checks are combined with OR. Without a reliable sensor, it checks whether currentY goes
     * beyond half the guide height in either direction, e.g. |currentY| > 200 for a height of 400.
     * Otherwise it checks whether either current sensor angle differs from the given origin by
     * more than 45 degrees. The scaled x then always has to stay within half the guide width: x
     * 171 scales to 502, which is past 500.
     */
    public boolean isCurrentPosSlopOver(int currentX,int currentY,int originX2Y,int originZ2Y){
        boolean slopOver=false;
        float yZietg=45.0f;
        float xYietg=45.0f;
        if(!mSensorProcess.hasSensor()||!isSensorReliable()){
            int picHeight=AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_height);
            int tpos = Math.max(0, currentY);
            int bpos = Math.min(0, currentY);
            if(bpos<-picHeight/2.0f||tpos>picHeight/2.0f)
                slopOver=true;
        }else{
            if(Math.abs(this.mSensorProcess.getAngleBetweenZ2Y()-originZ2Y)>yZietg||
                    Math.abs(this.mSensorProcess.getAngleBetweenX2Y()-originX2Y)>xYietg)
                slopOver=true;
        }
        int width=AppUtil.getDimensionPixelSize(R.dimen.panorama_frontCamera_GuideView_width);
        currentX=(int)(currentX *2.94);
        if(currentX<-width/2.0f||currentX>width/2.0f)
            slopOver=true;
        return slopOver;
    }

    /**
     * Recycles and nulls both preview buffers and drops their canvases, so the next initialize
     * creates all four again; until then updateCurrentPos returns without drawing.
     */
    public void clearResource() {
        if(mPreviewImageEven!=null&&!mPreviewImageEven.isRecycled()){
            mPreviewImageEven.recycle();
            mPreviewImageEven=null;
        }
        if(mPreviewImageOdd!=null&&!mPreviewImageOdd.isRecycled()){
            mPreviewImageOdd.recycle();
            mPreviewImageOdd=null;
        }
        mCanvasOdd=null;
        mCanvasEven=null;
    }

    /**
     * Repeated calls keep existing bitmaps that are not recycled and their canvases.
     */
    public void initialize() {
        createBitMapForUI();
    }
}
