/*
 * Shows a short-lived toast view, inflated through ViewInflater, and removes it with a
 * slide-and-fade exit. showToast() inflates and displays the view, remembers its orientation and
 * queues message 0 for 2000 ms later. The handler then runs leftOut(), and the end of its
 * animation removes the view. If the exiting view is still the current one, onToastDisappear()
 * clears it and asks RapidCaptureParameter whether to show another toast.
 */
package com.huawei.camera.ui.element;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.RapidCaptureParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.RapidToastUtil;

public class RapidToast {

    CameraContext     mCameraContext;

    private View          mRapidToastView;


    /**
     * Stays -1 until the first showToast(). Any value other than 0, 90, 180 or 270 gives a fade
     * with no slide.
     */
    private int              mOrientation = -1;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this RapidToast.
     */
    private MainHandler mHandler = new MainHandler();

    ViewInflater mInflater;

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                leftOut();
                break;
            }
        }
    }

    public RapidToast(ViewInflater inflater, CameraContext context) {
        mInflater = inflater;
        mCameraContext = context;
    }

    public void onPause() {
        // Only a toast still waiting for its exit message is removed here. Once leftOut() has
        // started, the animation's end callback removes the view instead.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
            if (mRapidToastView != null) {
                View element = mRapidToastView.findViewById(R.id.rapid_toast);
                element.clearAnimation();
                element.setVisibility(View.GONE);
                mInflater.remove(mRapidToastView);
                mRapidToastView = null;
            }
        }
    }

    /**
     * Inflates a new toast each call and schedules its exit after 2000 ms; a second call before
     * then removes the earlier view first.
     */
    public void showToast(int orientation, double duration) {
        if (mHandler.hasMessages(0) && mRapidToastView != null) {
            mHandler.removeMessages(0);
            mInflater.remove(mRapidToastView);
        }
        mRapidToastView = mInflater.inflate(RapidToastUtil.getLayoutId());
        RapidToastUtil.showPrettyToast(mRapidToastView, orientation, duration);
        mOrientation = orientation;
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }


    private void leftOut() {
        Log.i("CAM_RapidToast", "leftOut");
        if (mRapidToastView == null){
            return;
        }
        final View toast = mRapidToastView;
        final View v = mRapidToastView.findViewById(R.id.rapid_toast);
        float fromXA = 0, toXA = 0;
        float fromYA = 0, toYA = 0;

        switch (mOrientation) {
        case 0:
        case 180:
            // At 0 or 180 the toast slides along X, and at 90 or 270 along Y, each by outPosition
            // (-350 px).
            toXA = outPosition;
            break;
        case 90:
        case 270:
            toYA = outPosition;
            break;
        }

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(300);
        aa.setInterpolator(new AccelerateInterpolator(2f));
        // The fade waits 100 ms and then runs for 300 ms, so it ends together with the 400 ms
        // slide.
        aa.setStartOffset(100);

        TranslateAnimation aout = new TranslateAnimation(fromXA, toXA, fromYA, toYA);
        aout.setDuration(400);
        aout.setInterpolator(new AccelerateInterpolator(2f));

        // Passing false lets each child keep its own AccelerateInterpolator instead of sharing one
        // from the set.
        AnimationSet aset = new AnimationSet(false);
        aset.addAnimation(aa);
        aset.addAnimation(aout);


        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // Posted, so the view is hidden and removed after the animation callback has
                // returned rather than inside it.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.GONE);
                        // If showToast() replaced the view during the exit, only this old view is
                        // removed, and the newer toast is left alone.
                        if (toast == mRapidToastView) {
                            onToastDisappear();
                        } else {
                            mInflater.remove(toast);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };
        aset.setAnimationListener(animationListener);

        Log.i("CAM_RapidToast", "startAnimation");
        v.startAnimation(aset);
    }

    private void onToastDisappear(){
        Log.i("CAM_RapidToast", "onAnimationEnd");
        mInflater.remove(mRapidToastView);
        mRapidToastView = null;
        mCameraContext.getParameter(RapidCaptureParameter.class).showToastIfNeeded();
    }

    /**
     * Static and shared by all instances. The negative offset moves the toast left or up.
     */
    static float outPosition = -350;

}
