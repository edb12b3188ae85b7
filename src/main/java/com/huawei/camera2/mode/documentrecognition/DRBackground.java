/*
 * Draws the detected document outline as a closed four-corner stroke over the preview. The
 * detector hands eight-value corner arrays to showDetectBounds. Every third non-empty array is
 * scaled from preview to view pixels, turned into a path and drawn, while null or all-zero arrays
 * clear it. Each new path and each reset restarts a one-second fade of the stroke alpha from 255
 * down to 50, so the outline dims after every update. setContext must be called before bounds
 * arrive, since both scaling and the full-screen check read it.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

public class DRBackground extends View {

    private static final String TAG = "OSGI_NCAM_" + DRBackground.class.getSimpleName();

    private Context context;
    private Paint mPathPaint = new Paint();

    private IDocumentRecognitionContext mContext;
    private Path mPath = new Path();

    private int[] mBounds = new int[8];
    /**
     * Holds the eight scaled coordinates that setPath walks, as x then y for each of four corners
     * in the order they were given.
     */
    private int[] mNewBounds = new int[8];

    /**
     * Counts non-empty frames since the last redraw and goes back to zero when it reaches three.
     */
    private int usefulBoundsCount = 0;

    public DRBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPathAnimator();
    }

    private ValueAnimator valueAnimator;//path animator

    private void initPathAnimator() {
        // Alpha only falls, from fully opaque 255 down to 50; the update listener writes each
        // value into the paint and redraws.
        valueAnimator = ValueAnimator.ofFloat(255, 50);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(pathAnimator);
    }

    private ValueAnimator.AnimatorUpdateListener pathAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (mPathPaint != null) {
                mPathPaint.setAlpha((int) value);
            }
            invalidate();
        }
    };

    public void setContext(IDocumentRecognitionContext context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setDither(true);
        mPathPaint.setColor(UIUtil.getProductThemeColor());
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(AppUtil.dpToPixel(1.5f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBounds(canvas);
    }

    private void drawBounds(Canvas canvas) {
        if (!mPath.isEmpty()) {
            canvas.drawPath(mPath, mPathPaint);
        }
    }

    public void resetBounds() {
        invalidatePathAnimation();
        mPath.reset();
        invalidate();
        Log.d(TAG,"resetBounds");
    }

    /**
     * Empty frames clear the outline but leave the counter as it is. So two good frames, then an
     * empty one, then a good one still redraw on that last good frame.
     */
    public void showDetectBounds(int[] bounds) {
        if (bounds == null) {
            Log.d(TAG, "showDetectBounds bounds == null");
            if (mBounds != null || !mPath.isEmpty()) {
                resetBounds();
            }
        } else {
            // While the full-screen result page is showing, no outline is drawn and the context's
            // background is cleared instead.
            if (mContext.getFullScreenPageOn()) {
                mContext.getDRBackground().resetBounds();
            } else if (isBoundEmpty(bounds)) {
                Log.d(TAG, "isBoundEmpty");
                resetBounds();
            } else {
                this.usefulBoundsCount++;
                // Only the third non-empty array is drawn: arrays one and two only raise the
                // count, and the third scales, restarts the fade and rebuilds the path.
                if (usefulBoundsCount == 3) {
                    scaleBounds(bounds);
                    invalidatePathAnimation();
                    setPath();
                    usefulBoundsCount = 0;
                }
            }
        }
    }

    /**
     * Scales by the view width alone, picking the preview side that lies across it: a portrait
     * view over a landscape buffer uses the buffer height. For example, a 1080-wide portrait view
     * over a 1280x960 preview gives 1080/960 = 1.125, so a corner at x 400 lands at 450. The array
     * must hold at most eight values, the size of mNewBounds.
     */
    private void scaleBounds(int[] bounds) {
        int viewWidth = mContext.getPreviewLayoutSize().getWidth();
        int viewHeight = mContext.getPreviewLayoutSize().getHeight();
        int previewWidth = mContext.getPreviewSize().getWidth();
        int previewHeight = mContext.getPreviewSize().getHeight();
        float scale;
        if (viewHeight > viewWidth && previewHeight < previewWidth) {
            scale = viewWidth / (float)previewHeight;
        } else {
            scale = viewWidth / (float)previewWidth;
        }
        for (int i = 0; i < bounds.length; i++) {
            mNewBounds[i] = (int)(bounds[i] * scale);
        }
    }

    private void setPath() {
        mPath.reset();
        // The close call adds the fourth edge back to the first corner.
        mPath.moveTo(mNewBounds[0], mNewBounds[1]);
        mPath.lineTo(mNewBounds[2], mNewBounds[3]);
        mPath.lineTo(mNewBounds[4], mNewBounds[5]);
        mPath.lineTo(mNewBounds[6], mNewBounds[7]);
        mPath.close();
        invalidate();
    }

    private boolean isBoundEmpty(int[] bound) {
        return bound[0] == 0 && bound[1] == 0 && bound[2] == 0
                && bound[3] == 0 && bound[4] == 0 && bound[5] == 0
                && bound[6] == 0 && bound[7] == 0;
    }

    /**
     * The animator is started on the activity's UI thread, so the context given to the constructor
     * must be an Activity. Restarting it sets the alpha back to 255.
     */
    private void invalidatePathAnimation() {
        ActivityUtil.runOnUiThread((Activity)context, runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (valueAnimator != null) {
                valueAnimator.setDuration(1000).start();
            }
        }
    };
}
