/*
 * Shows the captured document image as a full-screen result and plays a short animation over it.
 * showResult puts the bitmap into the child image view, and startAnimation then scales it up and
 * fades it out in sequence. The end of the fade, or a back press while shown, calls the registered
 * end callback, which DRComponent uses to leave the review state.
 */
package com.huawei.camera2.mode.documentrecognition;

import com.huawei.camera.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera2.utils.Log;

public class DRResultView extends RelativeLayout {

    private static final String TAG = "OSGI_NCAM_" + DRResultView.class.getSimpleName();
    private IDocumentRecognitionContext mContext;
    private ImageView mScreenshotViewChild;
    /**
     * Keeps the last started sequence so a new one or a back press can end it first.
     */
    private AnimatorSet mScreenshotAnimation;

    private ResultEndCallback mResultEnd;

    public DRResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(IDocumentRecognitionContext context) {
        mContext = context;
    }

    /**
     * Invoked when the fade-out ends and on a back press while the view is shown.
     */
    public interface ResultEndCallback {
        void onResult();
    }

    public void setResultCallback(ResultEndCallback callback) {
        mResultEnd = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScreenshotViewChild = (ImageView) findViewById(R.id.dr_result_view_child);
    }

    /**
     * The bitmap the child view already holds is recycled before the new one is set, so this view
     * owns each bitmap it is given and callers must not draw it afterwards. Nothing happens if the
     * child view was not found at inflation.
     */
    public void showResult(Bitmap result) {
        if (mScreenshotViewChild != null) {
            if (mScreenshotViewChild.getDrawable() != null
                    && ((BitmapDrawable)mScreenshotViewChild.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable)mScreenshotViewChild.getDrawable()).getBitmap().recycle();
                Log.i(TAG, " showResult != null");
            }
            mScreenshotViewChild.setImageBitmap(result);
            Log.i(TAG, "show result");
        }
    }

    /**
     * Ending a running sequence first runs its end listeners, so the old fade-out's hide fires
     * before the new set is built. Start is posted to the view's message queue; if it throws, the
     * field is cleared and nothing plays.
     */
    public void startAnimation() {
        Log.i(TAG, " startAnimation");
        if (mScreenshotAnimation != null) {
            mScreenshotAnimation.end();
        }
        Log.i(TAG, " startAnimation mScreenshotAnimation == null");
        ValueAnimator screenshotDropInAnim = createInAnimation();
        ValueAnimator screenshotFadeOutAnim = createOutAnimation();
        mScreenshotAnimation = new AnimatorSet();
        mScreenshotAnimation.playSequentially(screenshotDropInAnim,
                screenshotFadeOutAnim);
        DRResultView.this.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mScreenshotAnimation.start();
                } catch (Exception e) {
                    mScreenshotAnimation = null;
                    Log.e(TAG, "screen shot animation exception.");
                }
            }
        });
    }

    /**
     * Drop-in takes 230 ms from 0.4 to 1.0, and each value passes again through an accelerate
     * curve that by default squares it. So 0.4 shows at 0.16 scale, 0.7 at 0.49, and full size
     * comes at the end. Alpha is held at 1 so a faded earlier result shows again.
     */
    private ValueAnimator createInAnimation() {
        Interpolator scaleInterpolator = new AccelerateInterpolator();
        ValueAnimator anim = ValueAnimator.ofFloat(0.4f, 1.0f);
        anim.setDuration(230);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object ob = animation.getAnimatedValue();
                if (ob == null) {
                    return;
                }
                float t = (float) ob;
                float faction = scaleInterpolator.getInterpolation(t) * 1.0f;
                mScreenshotViewChild.setScaleX(faction);
                mScreenshotViewChild.setScaleY(faction);
                mScreenshotViewChild.setAlpha(1.0f);
            }
        });
        return anim;
    }

    /**
     * Fade-out waits 500 ms after the drop-in, then runs 320 ms from 1.0 to 0.0 through the same
     * squaring curve, so 0.5 shows alpha 0.25. Its end calls hide, which hands control back
     * through the callback.
     */
    private ValueAnimator createOutAnimation() {
        Interpolator interpolator = new AccelerateInterpolator();
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
        anim.setStartDelay(500);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }
        });
        anim.setDuration(320);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object ob = animation.getAnimatedValue();
                if (ob == null) {
                    return;
                }
                float t = (float) ob;
                float faction = interpolator.getInterpolation(t) * 1.0f;
                mScreenshotViewChild.setAlpha(faction);
            }
        });
        return anim;
    }

    /**
     * Consumes back only while the view is shown: the animation is ended, the end callback runs,
     * and true is returned; otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (isShown()) {
            if (mScreenshotAnimation != null) {
                mScreenshotAnimation.end();
            }
            hide();
            return true;
        }
        return false;
    }

    private void hide(){
        if (mResultEnd != null) {
            mResultEnd.onResult();
        }
    }
}
