package com.huawei.camera2.ui.element;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * adapter for auto rotation
 */
public class AutoRotateAdapter {
    private static final String TAG = AutoRotateAdapter.class.getSimpleName();

    private final static long ROTATE_DURING_TIME_MS = 420;

    /**
     * The value -1 means no rotation has been applied yet, so the first animated request starts
     * from -1.
     */
    private int mCurrentDegree = -1;
    private int mTargetDegree;
    private List<AutoRotateParams> mListParamsEnableAnim = new ArrayList<>();
    private List<AutoRotateParams> mListParamsDisableAnim = new ArrayList<>();
    private final ValueAnimator mValueAnimator;

    public AutoRotateAdapter(Context context) {
        Bus bus = ActivityUtil.getBus(context);
        // Without a bus the adapter never receives orientation events. Only forceRefresh then
        // drives rotation.
        if (bus != null) {
            bus.register(this);
        }
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setDuration(ROTATE_DURING_TIME_MS);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame rotates only the animated views. The views with animation
                // disabled are set once in requestRotation.
                int degree = (int) animation.getAnimatedValue();
                setRotation(degree, mListParamsEnableAnim);
            }
        });
    }

    public static AutoRotateAdapter getInstance(Context context) {
        return ActivityUtil.getCameraEnvironment(context).get(AutoRotateAdapter.class);
    }

    /**
     * calculate good position to align right
     *
     * @param view view already be measured
     * @return word wrap desired X target position
     */
    public static int calcAlignRightTranslateX(View view) {
        // This is half the difference between measured width and height. For example, width 300
        // and height 100 gives 100. It is only valid after the view has been measured.
        int translateX = (view.getMeasuredWidth() - view.getMeasuredHeight()) / 2;
        return translateX;
    }

    /**
     * add AutoRotateParams
     *
     * @param params AutoRotateParams
     */
    public void add(AutoRotateParams params) {
        // Any earlier entry for the same view is dropped first, so each view is registered at most
        // once, in exactly one list.
        remove(params.view);
        if (!params.animationEnabled) {
            mListParamsDisableAnim.add(params);
        } else {
            mListParamsEnableAnim.add(params);
        }
    }

    /**
     * remove
     *
     * @param view view
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void remove(final View view) {
        mListParamsEnableAnim.removeIf(new Predicate<AutoRotateParams>() {
            @Override
            public boolean test(AutoRotateParams args) {
                return args.view == view;
            }
        });
        mListParamsDisableAnim.removeIf(new Predicate<AutoRotateParams>() {
            @Override
            public boolean test(AutoRotateParams args) {
                return args.view == view;
            }
        });
    }

    /**
     * request force refresh whole view , view callback will be called without animation
     */
    public void forceRefresh() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This reapplies the last target without animation, which also recomputes the text
                // width limits and translations.
                requestRotation(mTargetDegree, false);
            }
        });
    }

    /**
     * Called when screen orientation changed.
     *
     * @param event screen orientation changed event.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        if (event == null || event.getOrientationChanged() == -1) {
            return;
        }

        int orientation = event.getOrientationChanged();
        int degreeForLandscapeOrPortrait = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(orientation);
        // The 90 and 270 degree values are swapped before use, while 0 and 180 pass through
        // unchanged.
        if (degreeForLandscapeOrPortrait == 270) {
            degreeForLandscapeOrPortrait = 90;
        } else if (degreeForLandscapeOrPortrait == 90) {
            degreeForLandscapeOrPortrait = 270;
        }
        updateTranslateForDegree(degreeForLandscapeOrPortrait);
        // Events produced by a register call are applied without animation.
        requestRotation(degreeForLandscapeOrPortrait, !event.isProducedByRegisterCall());
    }

    private void updateTranslateForDegree(int degree) {
        for (AutoRotateParams arg : mListParamsEnableAnim) {
            // At 90 or 270 degrees, text that is at least as wide as its limit is capped at
            // maxWidthAfterRotate90Degree. The offsets are posted so they use the measured size
            // after re-layout.
            if (Math.abs(degree) % 180 == 90) {
                if (arg.maxWidthAfterRotate90Degree != -1 && arg.view instanceof TextView
                        && arg.maxWidthAfterRotate90Degree <= arg.view.getMeasuredWidth()) {
                    ((TextView) arg.view).setMaxWidth(arg.maxWidthAfterRotate90Degree);
                    // 等待重新测量后再计算偏移
                    arg.view.post(new Runnable() {
                        @Override
                        public void run() {
                            arg.setTranslateX(calcAlignRightTranslateX(arg.view));
                            arg.setTranslateY((arg.realHeight - arg.view.getMeasuredHeight()) / 2);
                        }
                    });
                }
            } else {
                // At 0 or 180 degrees the width cap is lifted again. The translateX value is
                // computed from the current measurement.
                if (arg.maxWidthAfterRotate90Degree != -1 && arg.view instanceof TextView) {
                    ((TextView) arg.view).setMaxWidth(Integer.MAX_VALUE);
                    arg.setTranslateX(calcAlignRightTranslateX(arg.view));
                }
            }
        }
    }

    private void requestRotation(int degree, boolean useAnim) {
        if (useAnim) {
            // A running animation is cancelled, and the new one starts from the last frame's
            // degree, which is held in mCurrentDegree.
            if (mValueAnimator.isRunning()) {
                Log.d(TAG, "requestRotation cancel anim");
                mValueAnimator.cancel();
            }
            if (degree != mCurrentDegree) {
                // The target is shifted by whole turns so the turn takes the short way. For
                // example, going from 270 to 0 gives 270 - 0 > 180, so the animation runs from 270
                // to 360 instead of back through 180.
                while (mCurrentDegree - degree > 180) {
                    degree += 360;
                }
                while (degree - mCurrentDegree > 180) {
                    degree -= 360;
                }
                Log.d(TAG, "requestRotation anim " + mCurrentDegree + "=>" + degree);
                mValueAnimator.setIntValues(mCurrentDegree, degree);
                mValueAnimator.start();
                // 禁用动画的 View 直接设置
                setRotation(degree, mListParamsDisableAnim);
            }
        } else {
            Log.d(TAG, "requestRotation " + mCurrentDegree + "=>" + degree);
            updateTranslateForDegree(degree);
            setRotation(degree, mListParamsEnableAnim);
            setRotation(degree, mListParamsDisableAnim);
        }
        // mTargetDegree may hold the value shifted by 360 degrees. setRotation and later requests
        // handle values outside 0 to 359.
        mTargetDegree = degree;
    }

    private void setRotation(int degree, List<AutoRotateParams> listParams) {
        // The raw, possibly negative degree is stored so the next animation starts from the same
        // value the animator ended on.
        mCurrentDegree = degree;
        if (degree < 0) {
            degree += 360;
        }

        // modeDegree 90 degree, then translate should proportion 1
        // modeDegree 180 degree, then translate should proportion 0
        float translatePercent = 1F - Math.abs((degree % 180 - 90) / 90F);

        final int currentDegree = degree;
        // View properties are applied on the main thread, because the updates can come from bus
        // events off that thread.
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                for (AutoRotateParams arg : listParams) {
                    arg.view.setRotation(currentDegree);
                    if (arg.listener != null) {
                        arg.listener.onRotationChanged(currentDegree);
                    }
                    arg.view.setTranslationX(arg.translateX * translatePercent);
                    arg.view.setTranslationY(arg.translateY * translatePercent);
                }
            }
        });
    }

    interface OnRotationChangedListener {
        /**
         * onRotationChanged
         *
         * @param degree degree
         */
        void onRotationChanged(int degree);
    }

    public static class AutoRotateParams {
        OnRotationChangedListener listener;
        View view;
        int translateX;
        int translateY;
        private boolean animationEnabled = true;

        /**
         * A value of -1 means no size data was given. Text width limits then only apply once
         * setViewSizeData has been called.
         */
        int realHeight = -1;
        int maxWidthAfterRotate90Degree = -1;

        public AutoRotateParams(View view) {
            this.view = view;
        }

        /**
         * setRotationChangeListener
         *
         * @param listener listener
         * @return autoRotateParams
         */
        public AutoRotateParams setRotationChangeListener(OnRotationChangedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * set animation Enabled
         *
         * @param animationEnabled animationEnabled
         * @return autoRotateParams
         */
        public AutoRotateParams setAnimationEnabled(boolean animationEnabled) {
            this.animationEnabled = animationEnabled;
            return this;
        }

        /**
         * setTranslateX, (auto rotate will change the view  translationX)
         * set to align center , it will be poor appearance when screen is mirror
         *
         * @param translateX translateX
         * @return autoRotateParams
         * @see AutoRotateAdapter#calcAlignRightTranslateX(View)  can calc the good position to align right
         */
        public AutoRotateParams setTranslateX(int translateX) {
            this.translateX = translateX;
            return this;
        }

        /**
         * setTranslateY, (auto rotate will change the view  translationY)
         * set to align center is best , it will be poor appearance when screen is mirror
         *
         * @param translateY translateY
         * @return autoRotateParams
         */
        public AutoRotateParams setTranslateY(int translateY) {
            this.translateY = translateY;
            return this;
        }

        /**
         * setViewSizeData, it can make sure word wrap, view will not out of screen
         *
         * @param realHeight                    real height
         * @param maxWidthAfterRotate90Degree   max width after rotate 90 degree
         * @return  AutoRotateParams
         */
        public AutoRotateParams setViewSizeData(int realHeight, int maxWidthAfterRotate90Degree) {
            this.realHeight = realHeight;
            this.maxWidthAfterRotate90Degree = maxWidthAfterRotate90Degree;
            return this;
        }

    }
}
