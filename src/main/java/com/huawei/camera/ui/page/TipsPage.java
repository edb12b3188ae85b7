/*
 * Shows on-screen text hints and toasts over the camera preview inside a rotatable layout. A new
 * text hint immediately replaces the old one. Toasts are queued and shown one at a time: showTip
 * enqueues, showNextToast polls the head when no toast is showing and toasts are not paused, and
 * the Toast fade-out end action clears the shown toast and calls showNextToast again. Whenever
 * showNextToast starts a toast or finds none showing, it sets TipsParameter and pushes it through
 * the camera context. Preview-size and orientation changes reposition the layout, and pause clears
 * every tip, queued toast and pending callback.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.commonui.RotateTextView;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Tips display tool.
 */
public class TipsPage implements ParameterChangedListener, Page {

    private static final String TAG = "CAMERA3_" + TipsPage.class.getSimpleName();

    /**
     * Side margin passed to setMargins for the landscape placements, 90 and 270.
     */
    private static final int MARGIN = 60;
    /**
     * Top margin used for the portrait placements, 0 and 180.
     */
    private static final int PORTRAIT_TIPS_TOP = 160;

    /**
     * Describes one tip. Type 0 is a toast; any other value renders as a text hint (callers here
     * pass 1). A non-zero resource id takes precedence over the message when the view is built.
     */
    public static class Tip {
        private int mTipsType; /* {Toast, Text} */
        // if tips resource id given, using this resource as the text view
        private int mTipsResId;
        // if message given only, display message string
        private String mMessage;
        // toast duration time, default is 2500ms
        private int mDuration = 2500;

        /**
         * Resource-based tip that keeps the default 2500 ms duration.
         */
        public Tip(int type, int resId) {
            mTipsType = type;
            mTipsResId = resId;
        }

        public Tip(int type, int resId, int dura) {
            mTipsType = type;
            mTipsResId = resId;
            mDuration = dura;
        }

        /**
         * Message-only tip. Its resource id stays 0, so makeTip(Tip) falls back to the message.
         */
        public Tip(int type, String msg) {
            mTipsType = type;
            mMessage = msg;
        }

        public int getDuration() {
            return mDuration;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getTipsType() {
            return mTipsType;
        }

        public int getTipsResId() {
            return mTipsResId;
        }
    }

    /**
     * Null when no tip of that kind is showing. A null mShownToastTip is the condition that lets
     * showNextToast start the next queued toast.
     */
    private Tip mShownTextTip;
    private Tip mShownToastTip;
    /**
     * Kept so that hideTextTip can compare the hint's text and remove the view.
     */
    private View mTextTipView;

    /**
     * Receives both hint and toast views, each inserted at index 0, so the newest view comes
     * first.
     */
    private LinearLayout mToastContent;

    /**
     * Posts the toast fade-outs; clear drops every pending callback.
     */
    private Handler mHandler = new Handler();
    /**
     * First-in, first-out queue of toasts waiting for the current one to finish.
     */
    private Queue<Tip> mWaitingTips = new LinkedList<Tip>();

    /**
     * Last orientation in degrees; -1 means unknown, and setLayoutOrientation then returns before
     * touching the layout.
     */
    private int mOrientation = -1;

    private int mTipsWidth;
    private int mTipsMarginScreenTop = 0;
    private int mWindowHeight = 0;
    private int mWindowWidth = 0;
    private int mTipsMarginScreenLeft = 0;

    private RotateLayout mTipsLayout;
    CameraContext mCameraContext;
    private CameraScreenNailParameter mCameraScreenNailParameter;

    /**
     * Set by pause. While it is true, showNextToast starts no toast.
     */
    private boolean mPausedToast = false;
    /**
     * Orientation that overrides the reported one; -1 means none, and the object-recognition state
     * forces 0.
     */
    private int mCustomizedOrientation = -1;

    private LinearLayout mTipsBottomLayout;
    private RotateTextView mTextBottomTipView;
    TipsParameter mTipsParameter;

    public TipsPage(ViewInflater inflater, int tipsLayout) {

        ViewGroup group = (ViewGroup) inflater.inflate(tipsLayout);
        mTipsLayout = (RotateLayout) group.findViewById(R.id.toasts_parent);
        mTipsWidth = group.getResources().getDimensionPixelSize(R.dimen.tips_view_length);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) ActivityUtil.getSystemService((Activity) mTipsLayout.getContext(),
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        mWindowHeight = metrics.heightPixels;
        mWindowWidth = metrics.widthPixels;
        mTipsMarginScreenLeft = (metrics.widthPixels - mTipsWidth) / 2;
        mCameraContext = ((CameraActivity) mTipsLayout.getContext()).getCameraContext();

        mCameraScreenNailParameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        mCameraScreenNailParameter.addParameterChangedListener(this);

        mToastContent = (LinearLayout) group.findViewById(R.id.message_parent);

        mTipsBottomLayout = (LinearLayout) group.findViewById(R.id.bottom_message_parent);
        mTextBottomTipView = (RotateTextView) group.findViewById(R.id.message_text_bottom);

        int orientation = mCameraContext.getParameter(ScreenOrientationParameter.class).get();
        mOrientation = orientation;
        setLayoutOrientation(orientation, false);

        mTipsParameter = mCameraContext.getParameter(TipsParameter.class);

    }

    @Override
    public void hide() {
        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if (mTipsLayout != null) {
            mTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume() {
        // Only re-enables toasts. pause already emptied the queue, so nothing appears until the
        // next showTip.
        mPausedToast = false;
    }

    @Override
    public void pause() {
        mPausedToast = true;
        clear();
    }

    @Override
    public void onParameterChanged(final Parameter parameter, boolean initial) {
        // Both branches change views, so they run on the activity's UI thread.
        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {
            @Override
            public void run() {
                if (parameter instanceof ScreenOrientationParameter) {
                    onOrientationChanged((Integer) parameter.get());
                }

                if (parameter instanceof CameraScreenNailParameter) {
                    // A preview-size change keeps the orientation but recomputes the top margin,
                    // which depends on the preview size.
                    setLayoutOrientation(mOrientation, false);
                }
            }
        });
    }

    /**
     * Derives the landscape top margin from the preview aspect ratio, after swapping so that width
     * is the long side. For a 1440x1080 preview (ratio 1.333) and a 600 px tips width, the margin
     * is (1440 - 600) / 2 = 420 plus 42 dp in pixels. A near-square preview uses a third of the
     * window width plus the centered offset. Any other ratio centers the tips on the window
     * height.
     */
    private void calcMarginTop() {

        int width = mCameraScreenNailParameter.getPreviewLayoutWidth();
        int height = mCameraScreenNailParameter.getPreviewLayoutHeight();
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        double mRatio = (double) width / height;

        // A ratio within 0.05 of 4:3 counts as 4:3.
        if (Math.abs(mRatio - 1.3333333333333333) < 0.05) {
            mTipsMarginScreenTop = (width - mTipsWidth) / 2
                    + AppUtil.dpToPixel(42);
        } else if (Math.abs(mRatio - 1.0) < 0.05) {
            mTipsMarginScreenTop = mWindowWidth / 3 + (width - mTipsWidth) / 2;
        } else {
            mTipsMarginScreenTop = (mWindowHeight - mTipsWidth) / 2;
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        // Object-recognition processing pins the tips to orientation 0. The first other state
        // releases the pin and reapplies the current screen orientation once.
        if (state instanceof ObjectRecognitionProcessState) {
            mCustomizedOrientation = 0;
        } else if (mCustomizedOrientation != -1) {
            mCustomizedOrientation = -1;
            mOrientation = mCameraContext.getParameter(ScreenOrientationParameter.class).get();
            setLayoutOrientation(mOrientation, false);
        }
    }

    /**
     * This method just returns false.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    // show text tip
    public void showOnscreenHint(int resId) {
        // Type 1 makes a text hint; the toast methods below pass 0.
        makeTip(resId, 1);
    }

    // show toast use text
    public void showOnScreenToast(String msg) {
        makeTip(msg, 0);
    }

    // show text tip use text
    public void showOnScreenHint(String msg) {
        makeTip(msg, 1);
    }

    // hide text tip
    public void hideOnScreenHint(int resId) {
        // Removes the shown hint only if its text matches the resource's string; 0 removes
        // whatever hint is showing.
        hideTextTip(resId);
    }

    // hide text tip use text
    public void hideOnScreenHint(String msg) {
        hideTextTip(msg);
    }

    public void showOnScreenToast(int resId) {
        makeTip(resId, 0);
    }

    public void showOnScreenToast(int resId, int duration) {
        makeTip(resId, 0, duration);
    }

    /**
     * Skips the request if a toast with the same resource is showing or queued, so repeated calls
     * do not stack duplicates.
     */
    public void showOnScreenToastOnceInShowingState(int resId) {
        makeTipOnceInShowingState(resId, 0);
    }

    private void onOrientationChanged(int orientation) {
        // -1 is ignored. A forced orientation overrides the reported one, and the layout is
        // rebuilt, with animation, only when the result differs from the last applied value.
        if (orientation == -1) {
            return;
        }
        if (mCustomizedOrientation != -1 && mCustomizedOrientation != orientation) {
            orientation = mCustomizedOrientation;
        }
        // If orientation changed, update all tips child views
        if (mOrientation != orientation) {
            mOrientation = orientation;
            setLayoutOrientation(mOrientation, true);
        }
    }

    // default rotate tips view
    private void setLayoutOrientation(int orientation, boolean isAnimation) {
        // The margin is recomputed before the early returns, so it is updated even when the
        // orientation is -1.
        calcMarginTop();
        Log.v(TAG, "TipsPage orientation : " + orientation + " margin screen top : "
                + mTipsMarginScreenTop + " margin screen left : " + mTipsMarginScreenLeft);
        if (mTipsLayout == null) {
            return;
        }
        if (orientation == -1) {
            return;
        }

        // The cast assumes the tips layout sits in a RelativeLayout.
        LayoutParams lp = (LayoutParams) mTipsLayout.getLayoutParams();
        mTipsLayout.setOrientation(orientation, isAnimation);
        mTipsLayout.requestLayout();
        // reset layout position
        deleteRule(lp);

        // Portrait angles lay the tips width out horizontally and landscape angles lay it out
        // vertically; other angles only have their rules cleared.
        switch (orientation) {
        case 0:
        case 180:
            lp.width = mTipsWidth;
            lp.height = LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(mTipsMarginScreenLeft, PORTRAIT_TIPS_TOP, mTipsMarginScreenLeft, 0);
            mTipsLayout.setLayoutParams(lp);
            break;
        // At 90 the tips sit MARGIN px from the left edge; at 270 they sit MARGIN px from the
        // right. Both are mTipsMarginScreenTop down.
        case 90:
            lp.height = mTipsWidth;
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(MARGIN, mTipsMarginScreenTop, 0, 0);
            mTipsLayout.setLayoutParams(lp);
            break;
        case 270:
            lp.height = mTipsWidth;
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0, mTipsMarginScreenTop, MARGIN, 0);
            mTipsLayout.setLayoutParams(lp);
            break;
        default:
            break;
        }
    }

    /**
     * Clears the earlier alignment rules so that switching from 270 to 90 does not leave both
     * ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT set.
     */
    private void deleteRule(LayoutParams lp) {
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
    }

    /**
     * Inflates a fresh view per tip, choosing the toast or text layout by type, and fills its
     * message TextView. A resource id of 0 means the message string is used.
     */
    private View makeTip(Tip tip) {
        LayoutInflater inflater = (LayoutInflater) ActivityUtil.getSystemService(
                (Activity) mTipsLayout.getContext(), Context.LAYOUT_INFLATER_SERVICE);
        int layoutId;
        if (tip.getTipsType() == 0) {
            layoutId = R.layout.tip_toast;
        } else {
            layoutId = R.layout.tip_text;
        }
        View view = inflater.inflate(layoutId, null);
        TextView tv = (TextView) view.findViewById(R.id.message);
        AssertUtil.Assert(tv != null, "makeTip view is null");

        if (tip.getTipsResId() != 0) {
            tv.setText(tip.getTipsResId());
        } else {
            tv.setText(tip.getMessage());
        }

        return view;
    }

    private void makeTip(int resId, int type) {
        Tip tip = new Tip(type, resId);
        showTip(tip);
    }

    private void makeTip(int resId, int type, int duration) {
        Tip tip = new Tip(type, resId, duration);
        showTip(tip);
    }

    private void makeTipOnceInShowingState(int resId, int type) {
        if (isToastShownOrWillShown(resId)) {
            return;
        }
        Tip tip = new Tip(type, resId);
        showTip(tip);
    }

    private void makeTip(String msg, int type) {
        Tip tip = new Tip(type, msg);
        showTip(tip);
    }

    private void showTip(Tip tip) {
        // A forced orientation that differs from the applied one is reapplied before the tip is
        // added, so the tip appears rotated the forced way.
        if (mCustomizedOrientation != -1 && mCustomizedOrientation != mOrientation) {
            Log.i(TAG, "use request orientation : " + mCustomizedOrientation);
            setLayoutOrientation(mCustomizedOrientation, false);
        }
        if (tip.getTipsType() == 0) {
            mWaitingTips.add(tip);
            showNextToast();
        } else { // TEXT
            showTextTip(tip);
        }
    }

    /**
     * Checks the showing toast and then every queued toast by resource id. Message-only tips have
     * id 0 and so match a query for 0.
     */
    private boolean isToastShownOrWillShown(int resId) {
        if (mShownToastTip != null && mShownToastTip.getTipsResId() == resId) {
            return true;
        }

        Iterator<Tip> listIterator = mWaitingTips.iterator();
        while (listIterator.hasNext()) {
            if (listIterator.next().getTipsResId() == resId) {
                return true;
            }
        }

        return false;
    }

    /**
     * A new hint always replaces the previous one; hideTextTip(null) removes it whatever its text.
     */
    private void showTextTip(Tip tip) {
        if (tip != null) {
            if (mShownTextTip != null) {
                hideTextTip(null);
            }
            mShownTextTip = tip;
            mTextTipView = makeTip(mShownTextTip);
            mToastContent.addView(mTextTipView, 0);
        }
    }

    public void showBottomTextTip(int resId) {
        // -1 is treated as no resource and ignored.
        if (resId != -1) {
            mTipsBottomLayout.setVisibility(View.VISIBLE);
            mTextBottomTipView.setText(resId);
        }
    }

    public void hideBottomTextTip(int resId) {
        // resId is only checked against -1; any other value hides the bottom bar whatever it
        // shows.
        if (resId != -1) {
            mTipsBottomLayout.setVisibility(View.GONE);
        }
    }

    // show the next queued toast tip
    private void showNextToast() {
        // Show new toast when currently showing toast has been dismissed
        if (mShownToastTip == null && mWaitingTips.size() != 0 && !mPausedToast) {
            // The tip is polled before it is shown, so the queue holds only tips not yet
            // displayed. TipsParameter is then set to true while the toast is up.
            mShownToastTip = mWaitingTips.poll();
            showToastTip(mShownToastTip);
            mTipsParameter.set(true);
            mCameraContext.setParameter(mTipsParameter, true);
        } else if (mShownToastTip == null) {
            mTipsParameter.set(false);
            mCameraContext.setParameter(mTipsParameter, true);
        }
    }

    /**
     * The view joins the container at once; the Toast then fades it in and schedules its removal.
     */
    private void showToastTip(Tip tip) {
        if (tip != null) {
            View view = makeTip(tip);
            mToastContent.addView(view, 0);

            Toast toast = new Toast(view, tip.getDuration());
            toast.show();
        }
    }

    /**
     * Resolves the resource to its string so that hints are matched by text. 0 becomes null, which
     * removes any hint.
     */
    private void hideTextTip(int resId) {
        hideTextTip(resId == 0 ? null : AppUtil.getString(resId));
    }

    private void hideTextTip(String msg) {
        // With a message, the hint is removed only if the displayed text equals that message.
        if (mTextTipView != null) {
            if (msg != null) {
                TextView textView;
                textView = (TextView) mTextTipView.findViewById(R.id.message);
                if (textView != null && !msg.equals(textView.getText().toString())) {
                    return;
                }
            }
            mToastContent.removeView(mTextTipView);
            mShownTextTip = null;
        }
    }

    /**
     * Removing the handler callbacks cancels a pending fade-out, so the end action that would call
     * showNextToast never runs for the current toast. The published flag is therefore reset here.
     */
    private void clear() {
        mToastContent.removeAllViews();
        mHandler.removeCallbacksAndMessages(null);
        mShownTextTip = null;
        mShownToastTip = null;
        mTextTipView = null;
        mWaitingTips.clear();

        // set no show toast background tip
        mTipsParameter.set(false);
        mCameraContext.setParameter(mTipsParameter, true);
    };

    /**
     * Tweakable toast view class
     */
    private class Toast {
        private View mToast;
        private int mDuration;

        /**
         * The view is already in mToastContent; this class only animates it and removes it at the
         * end.
         */
        public Toast(View view, int duration) {
            mToast = view;
            mDuration = duration;
        }

        /** Show this toast */
        public void show() {
            // Fades in over 400 ms, making the view visible as the animation starts, and schedules
            // the fade-out after the tip's duration. A default toast starts fading at 2500 ms and
            // is gone at about 2900 ms.
            mToast.animate().withLayer().alphaBy(0f).alpha(1f).setDuration(400)
                    .withStartAction(mStartRunnable);
            mHandler.postDelayed(mRunnable, mDuration);
        }

        // Animations used for toast
        private final Runnable mStartRunnable = new Runnable() {
            @Override
            public void run() {
                mToast.setVisibility(View.VISIBLE);
            }
        };

        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                mToast.animate().withLayer().alpha(0f).setDuration(400).withEndAction(mEndRunnable);
            }
        };

        private final Runnable mEndRunnable = new Runnable() {
            @Override
            public void run() {
                // Frees the toast slot and chains to the next queued toast, or publishes false if
                // the queue is empty.
                mToastContent.removeView(mToast);
                mToast = null;
                mShownToastTip = null;
                showNextToast();
            }
        };
    }

}
