/*
 * Computes where a small square window sits on screen and which part of the preview frame it
 * shows, centered on the tracked face or on the middle half of the frame when no face is known.
 * Face callbacks scale, map, clamp and smooth each face rectangle into mFaceRect, then
 * drawJiongJiongComponent packs it into a SmallPreviewInfo for the CameraScreenNail. Showing
 * registers the face listener and clears the stopped flag; hiding unregisters it, sends a null
 * info and sets the flag. Fades are driven by animators counting down the remaining time.
 */
package com.huawei.camera.ui.component;

import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.FaceDetectionEventListener;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.CoordinateCalculator;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.ui.element.PreviewFrameLayout;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.UIUtil;

public class JiongJiongComponent implements FaceDetectionEventListener {
    private static final String TAG = "CAMERA3_" + JiongJiongComponent.class.getSimpleName();
    /**
     * Read once at class load; picks right or left edge placement.
     */
    private static boolean mIsRightPosition = CustomConfigurationUtil.isJiongJiongRightPosition();

    private PreviewFrameLayout mPreviewFrameLayout;
    private CameraScreenNail mCameraScreenNail;
    private CoordinateCalculator mCoordinateCalculator;

    private int mJiongJiongWidth;
    private int mJiongJiongOffset;
    private int mJiongJiongBorder;

    private int mFaceId = -1;
    /**
     * Current face rectangle in UI pixels; empty means none, so drawing uses the half crop and the
     * next face is not smoothed.
     */
    private RectF mFaceRect = new RectF();
    /**
     * Both the animation length in milliseconds and the value the animators count down from.
     */
    static float DURATION = 300.0f;
    float mAlpha = 1.0f;
    ObjectAnimator mAnimator;
    /**
     * Guarded by the synchronized setStop and callDraw; set once a null info has been sent.
     */
    boolean mIsStopped = false;

    private CameraContext mCameraContext;
    public JiongJiongComponent(PreviewFrameLayout previewFrameLayout, CameraContext cameraContext) {
        mPreviewFrameLayout = previewFrameLayout;
        mCameraContext = cameraContext;
        mCameraScreenNail = cameraContext.getParameter(CameraScreenNailParameter.class).get();
        //get jiongjiong position
        mJiongJiongWidth = AppUtil.dpToPixel(90);
        mJiongJiongOffset = AppUtil.dpToPixel(18);
        mJiongJiongBorder = 1;
    }

    private synchronized void setStop(boolean value) {
        mIsStopped = value;
    }

    /**
     * A null info hides the window and sets the stopped flag, so only the first null after a start
     * reaches the screen nail; any call while stopped is only logged.
     */
    private synchronized void callDraw(SmallPreviewInfo param) {
        if (!mIsStopped) {
            mCameraScreenNail.setSmallPreviewInfo(param);
            if (param == null) {
                setStop(true);
            }
        } else {
            Log.e(TAG, "callDraw when already stopped : " + param);
        }
    }

    public void onPause() {
        onHide();
    }

    public void onShow() {
        startJiongJiongImmediately();
        drawJiongJiongComponent();
    }

    public void onHide() {
        stopJiongJiongImmediately();
    }

    public void onShowWithAnimation() {
        startJiongJiongImmediately();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // ObjectAnimator maps the name AlphaUp to setAlphaUp, which it calls each frame with the
        // remaining time from 300 down to 0.
        mAnimator = ObjectAnimator.ofFloat(this, "AlphaUp", new float[] { DURATION, 0.0f });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration((long) DURATION);
        mAnimator.start();
    }

    public void onHideWidthAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofFloat(this, "AlphaDown", new float[] { DURATION, 0.0f });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration((long) DURATION);
        mAnimator.start();
    }

    /**
     * Window alpha rises from 0 to 1 while screen nail alpha falls from 1 to 0.5: at 150, mAlpha =
     * 150/300 = 0.5 and the screen alpha is 0.75. Near zero the end values are set without a
     * redraw.
     */
    public void setAlphaUp(float duration) {
        if (duration - 0.0f < 0.05f) {
            mAlpha = 1.0f;
            mCameraScreenNail.setAlpha(0.5f);
            mAnimator.cancel();
        } else {
            mAlpha = (DURATION - duration) / DURATION * 1.0f;
            mCameraScreenNail.setAlpha(1.0f - mAlpha / 2.0f);
            drawJiongJiongComponent();
        }
    }

    /**
     * Window alpha falls from 1 to 0 with the remaining time, 150 giving 0.5; near zero the
     * component stops and mAlpha is back at 1 for the next show.
     */
    public void setAlphaDown(float duration) {
        if (duration - 0.0f < 0.05f) {
            mAlpha = 1.0f;
            stopJiongJiongImmediately();
            mAnimator.cancel();
        } else {
            mAlpha = duration / DURATION * 1.0f;
            drawJiongJiongComponent();
        }
    }

    private void startJiongJiongImmediately() {
        setStop(false);
        ((CameraListener) mCameraContext).addFaceDetectionEventListener(this);
    }

    /**
     * Unregisters before hiding so no face callback redraws during teardown; clearing the face
     * makes the next show start centered.
     */
    private void stopJiongJiongImmediately() {
        ((CameraListener) mCameraContext).removeFaceDetectionEventListener(this);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mCameraScreenNail.setAlpha(1.0f);
        callDraw(null);
        mFaceRect.setEmpty();
        mAlpha = 1.0f;
    }

    /**
     * faceRect aliases mFaceRect, so normalCrop squares the stored rectangle in place. Translate
     * values are the crop center as fractions of the frame with Y flipped; scaleX is crop width
     * over frame width. A 1080x1440 frame at the origin with no face gives the half crop 270..810
     * by 360..1080, so scaleX, translateX and translateY are all 0.5.
     */
    private void drawJiongJiongComponent() {
        int jiongjiongX, jiongjiongY;
        int screenH, screenW;
        screenH = mCameraScreenNail.getHeight();
        screenW = mCameraScreenNail.getWidth();

        float scaleX, scaleY, translateX, translateY;
        RectF faceRect = mFaceRect;
        RectF previewFrameRect = new RectF(mPreviewFrameLayout.getLeft(), mPreviewFrameLayout.getTop(),
                mPreviewFrameLayout.getRight(), mPreviewFrameLayout.getBottom());
        normalCrop(previewFrameRect, faceRect);
        if (faceRect.isEmpty()) {
            faceRect = halfCrop(previewFrameRect);
        }
        scaleX = faceRect.width() / previewFrameRect.width();
        translateX = (faceRect.centerX() - previewFrameRect.left) / previewFrameRect.width();
        translateY = 1.0f - (faceRect.centerY() - previewFrameRect.top) / previewFrameRect.height();
        // With a 1080 pixel screen, 270 pixel window, 54 pixel offset and 1 pixel border, right
        // placement gives x = 755.
        if (mIsRightPosition) {
            jiongjiongX = screenW - mJiongJiongWidth - mJiongJiongBorder - mJiongJiongOffset;
        } else {
            jiongjiongX = mJiongJiongOffset + mJiongJiongBorder;
        }
        jiongjiongY = mJiongJiongBorder + mJiongJiongOffset - mCameraScreenNail.getTop();

        // Adjusts for the screen aspect: scaleX 0.5 on 1080x1920 gives scaleY 0.28125.
        scaleY = scaleX * screenW / screenH;
        callDraw(new SmallPreviewInfo(jiongjiongX, jiongjiongY, mJiongJiongWidth, mJiongJiongWidth, translateX,
                translateY, scaleX, scaleY, mAlpha, true));
    }

    private RectF halfCrop(RectF previewFrameRect) {
        float previewFrameW = previewFrameRect.width();
        float previewFrameH = previewFrameRect.height();
        float previewFrameTop = previewFrameRect.top;
        float previewFrameLeft = previewFrameRect.left;

        RectF result = new RectF(previewFrameLeft + previewFrameW / 4, previewFrameTop + previewFrameH / 4,
                previewFrameLeft + previewFrameW * 3 / 4, previewFrameTop + previewFrameH * 3 / 4);
        return result;
    }

    /**
     * The window is square, so ratio is the crop width. A crop shorter than it is wide grows
     * equally up and down, so 200x120 becomes 200x200 before UIUtil.cropRect; taller or empty
     * crops are left unchanged.
     */
    private void normalCrop(RectF originRect, RectF cropRect) {
        if (cropRect == null) {
            return;
        }
        int width, height;
        width = mJiongJiongWidth;
        height = mJiongJiongWidth;
        float ratio = cropRect.width() * height / width;

        if (!(cropRect.height() >= ratio)) {
            float diffY = (ratio - cropRect.height()) * 0.5f;
            cropRect.top -= diffY;
            cropRect.bottom += diffY;
            UIUtil.cropRect(originRect, cropRect);
        }
    }

    /**
     * Keeps only a quarter of each change from oldRect: centers 100 then 140 give 110, and widths
     * 200 then 240 give 210.
     */
    private void smoothRect(RectF oldRect, RectF newRect) {
        if (oldRect == null || newRect == null) {
            return;
        }
        float coefficient = 0.75f;
        float offX = (oldRect.centerX() - newRect.centerX()) * coefficient;
        float offY = (oldRect.centerY() - newRect.centerY()) * coefficient;
        newRect.offset(offX, offY);
        float widthOffset = (oldRect.width() - newRect.width()) * 0.5f * coefficient;
        float heightOffset = (oldRect.height() - newRect.height()) * 0.5f * coefficient;
        newRect.left -= widthOffset;
        newRect.right += widthOffset;
        newRect.top -= heightOffset;
        newRect.bottom += heightOffset;
    }

    private Matrix getMatrix2Ui() {
        if (mCoordinateCalculator == null) {
            mCoordinateCalculator = mCameraContext.getParameter(CoordinateCalculator.class);
        }
        return mCoordinateCalculator.getMatrix2Ui();
    }

    public void mapRect(RectF rectF) {
        getMatrix2Ui().mapRect(rectF);
    }

    @Override
    public void onFaceDetection(Face[] faces) {
        if (CollectionUtil.isEmptyCollection(faces)) {
            return;
        }
        Face focusFace = UIUtil.findFocusingFace(mFaceId, faces);

        if (focusFace == null || mFaceId != focusFace.id) {
            mFaceId = -1;
        }
        if (focusFace != null) {
            // Order matters: clamping uses preview-layout bounds, so it has to come before the
            // screen nail top shift.
            RectF faceRect = new RectF(focusFace.rect);
            scaleRect(faceRect);

            mapRect(faceRect);
            reviseRect(faceRect);
            faceRect.top += mCameraScreenNail.getTop();
            faceRect.bottom += mCameraScreenNail.getTop();

            // Redraws only on change; the first rectangle after a reset is used unsmoothed.
            if (!mFaceRect.equals(faceRect)) {
                if (!mFaceRect.isEmpty()) {
                    smoothRect(mFaceRect, faceRect);
                }
                mFaceRect.set(faceRect);
                drawJiongJiongComponent();
            }
        }
    }

    /**
     * Scales about the origin by the fit-to-layout factor, capped at 1.3, and rounds to whole
     * pixels: a 400x300 rectangle in a 1080x1440 layout gives min(2.7, 4.8), which is capped to
     * 1.3.
     */
    private void scaleRect(RectF rectF) {
        float scaleX = mPreviewFrameLayout.getWidth() / rectF.width();
        float scaleY = mPreviewFrameLayout.getHeight() / rectF.height();
        float scale = scaleX < scaleY ? scaleX : scaleY;
        float maxScale = 1.3f;
        if (scale > maxScale) {
            scale = maxScale;
        }
        rectF.left = (int) (rectF.left * scale + 0.5f);
        rectF.right = (int) (rectF.right * scale + 0.5f);
        rectF.top = (int) (rectF.top * scale + 0.5f);
        rectF.bottom = (int) (rectF.bottom * scale + 0.5f);
    }

    /**
     * Shifts the rectangle inside the layout without resizing it: with width 1080, left -50 and
     * right 350 become 0 and 400. Right and bottom are checked last, so an oversized rectangle
     * ends up aligned to them.
     */
    private void reviseRect(RectF faceRect) {
        if (faceRect.left < 0.0f) {
            float beyondSize = 0.0f - faceRect.left;
            faceRect.left = 0.0f;
            faceRect.right += beyondSize;
        }
        if (faceRect.right > mPreviewFrameLayout.getWidth()) {
            float beyondSize = faceRect.right - mPreviewFrameLayout.getWidth();
            faceRect.left -= beyondSize;
            faceRect.right -= beyondSize;
        }
        if (faceRect.top < 0.0f) {
            float beyondSize = 0.0f - faceRect.top;
            faceRect.top = 0.0f;
            faceRect.bottom += beyondSize;
        }
        if (faceRect.bottom > mPreviewFrameLayout.getHeight()) {
            float beyondSize = faceRect.bottom - mPreviewFrameLayout.getHeight();
            faceRect.top -= beyondSize;
            faceRect.bottom -= beyondSize;
        }
    }

    @Override
    public void onFaceAppear() {
        RectF previewFrameRect = new RectF(mPreviewFrameLayout.getLeft(), mPreviewFrameLayout.getTop(),
                mPreviewFrameLayout.getRight(), mPreviewFrameLayout.getBottom());
        mFaceRect = halfCrop(previewFrameRect);
    }

    @Override
    public void onFaceDisappear() {
        // The next draw falls back to the half crop, and the next face is taken unsmoothed.
        mFaceRect.setEmpty();
    }

    /**
     * Needs FrameLayout params on the view; in 16:9 pad previews the margin goes on the window's
     * side, and otherwise all margins are zeroed.
     */
    public void setMarginsForPad(RelativeLayout view) {
        int margin = AppUtil.getMarginValueForPad();
        FrameLayout.LayoutParams rp =
                (FrameLayout.LayoutParams) view.getLayoutParams();
        if (rp == null || margin == 0) {
            return;
        }
        if (((CameraActivity) mCameraContext.getActivity()).isPreviewAspect_16_9_ForPad()) {
            if (!CustomConfigurationUtil.isJiongJiongRightPosition()) {
                rp.setMargins(margin, 0, 0, 0);
            } else {
                rp.setMargins(0, 0, margin, 0);
            }
        } else {
            rp.setMargins(0, 0, 0, 0);
        }
        view.setLayoutParams(rp);
    }
}
