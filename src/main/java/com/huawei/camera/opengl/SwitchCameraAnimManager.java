/*
 * Drives a two-stage camera-switch transition. Type 0 selects a flip, and starting it captures the
 * preview region from the frame buffer as a small original texture and a blurred one. Type 1
 * selects a crossfade from the blurred capture to the live preview, which reuses the position
 * saved by the flip. The textures are freed when the crossfade ends or before a new capture.
 */
package com.huawei.camera.opengl;

import android.graphics.Bitmap;

import com.huawei.camera.util.Log;

public class SwitchCameraAnimManager extends AbstractAnimManager {
    private static final String TAG = "CAMERA3_" + SwitchCameraAnimManager.class.getSimpleName();
    private BitmapTexture mBlurTexture = null;
    private BitmapTexture mOrgTexture = null;
    private int mStartX;
    private int mStartY;

    SwitchCameraAnimation mSwitchCameraAnimation = new SwitchCameraAnimation();
    SwitchCameraFirstFrameAnimation mSwitchCameraFirstFrameAnimation = new SwitchCameraFirstFrameAnimation();

    SwitchCameraAnimManager() {
    }

    @Override
    public void setCurrentPreviewAnimation(int newAnimationType) {
        // Other type values leave the current animation unchanged.
        switch (newAnimationType) {
        case 0:
            mCurrentPreviewAnimation = mSwitchCameraAnimation;
            break;
        case 1:
            mCurrentPreviewAnimation = mSwitchCameraFirstFrameAnimation;
            break;
        default:
            break;
        }
    }

    public void startAnimation(int startX, int startY, int previewWidth, int previewHeigth) {
        if (mCurrentPreviewAnimation instanceof SwitchCameraAnimation) {
            mStartX = startX;
            mStartY = startY;
            createTexture(startX, startY, previewWidth, previewHeigth);
        } else if (mCurrentPreviewAnimation instanceof SwitchCameraFirstFrameAnimation) {
            // The crossfade ignores the given position and starts where the textures were
            // captured.
            startX = mStartX;
            startY = mStartY;
        }
        super.startAnimation(startX, startY);
    }

    @Override
    public boolean drawAnimation(GLCanvas canvas, int x, int y, int width, int height,
            CameraScreenNail preview, RawTexture review) {
        boolean ret;
        if (mCurrentPreviewAnimation instanceof SwitchCameraAnimation) {
            // The review texture is not passed to either stage.
            ret = ((SwitchCameraAnimation) mCurrentPreviewAnimation).drawAnimation(canvas, x, y, width,
                    height, preview, mBlurTexture, mOrgTexture);
        } else {
            ret = ((SwitchCameraFirstFrameAnimation) mCurrentPreviewAnimation).drawAnimation(canvas, x, y,
                    width, height, preview, mBlurTexture);
            // The textures outlive the flip so the crossfade can draw the blurred one; they are
            // freed once it returns false.
            if (!ret) {
                releaseTexture();
            }
        }
        return ret;
    }

    private void createTexture(int startX, int startY, int width, int height) {
        Log.begin(TAG, "createTexture");
        if (mBlurTexture != null || mOrgTexture != null) {
            releaseTexture();
        }

        int startXL = startX;
        // because the y of review and layout do not be begin from the same
        // side,these two parameters are different.
        int startYL = getReviewDrawingHeight() - height - startY;
        // Example: with a drawing height of 1920, a 1440-tall region at layout y 240 is read from
        // GL y 240. Reducing by 5 shrinks a 1080x1440 region to 216x288 before the blur.
        int k = 5;
        int radius = 50;
        int w = width / k;
        int h = height / k;

        int[] pix = new int[w * h];

        // If the read fails, both textures stay null.
        if (!GLUtils.readPixelsFromTexture(startXL, startYL, width, height, pix, k)) {
            return;
        }
        // The sharp bitmap is built before the blur because createBlurBitmap overwrites pix, and
        // createBitmap copies the colors it is given.
        Bitmap orgBitmap = Bitmap.createBitmap(pix, 0, w, w, h,
                Bitmap.Config.ARGB_8888);
        Bitmap blurBitmap = GLUtils.createBlurBitmap(w, h, radius, pix);

        mBlurTexture = new BitmapTexture(blurBitmap);
        mOrgTexture = new BitmapTexture(orgBitmap);
        // Both small bitmaps are drawn at the full region size, so they are scaled up over the
        // preview.
        mBlurTexture.setDrawSize(width, height);
        mOrgTexture.setDrawSize(width, height);
        Log.d(TAG, "createTexture setSize :" + width + "," + height);
        Log.end(TAG, "createTexture");
    }

    public void releaseTexture() {
        Log.d(TAG, "releaseTexture");
        // A second call finds both fields null and only logs.
        if (mBlurTexture != null) {
            mBlurTexture.recycle();
        }
        mBlurTexture = null;
        if (mOrgTexture != null) {
            mOrgTexture.recycle();
        }
        mOrgTexture = null;
    }
}
