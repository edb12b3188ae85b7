/*
 * Covers the screen with a full-screen system overlay when the secure camera starts, then removes
 * it. startTransitionWindow inflates the cover, adds the optional child view, and passes the
 * callback to the cover. It then adds the cover through the application's WindowManager and
 * schedules finishTransition for five seconds later. finishTransition removes whatever cover
 * mContent holds and clears the field, so later calls do nothing.
 */
package com.huawei.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.SecureExitComponent;

/**
 * secure camera transition when enter secure camera.
 * 
 */
public class SecureCameraTransition {
    /**
     * The cover currently attached to the window manager, or null when none is shown.
     */
    View mContent;

    Activity mActivity;

    /**
     * create the transition.
     * 
     * @param activity
     *            cameraApp
     */
    public SecureCameraTransition(Activity activity) {
        mActivity = activity;
    }

    /**
     * callback for transition.
     * 
     */
    public interface TransitionStartCallback {

        /**
         * onCallback.
         */
        public void onCallback();
    }

    /**
     * when enter secure camera, invoke this interface. display cover view(used
     * to overlap) and at a time callback for a Transtion.
     * 
     * @param view
     *            optional child view added to the cover.
     * @param callback
     *            callback.
     */
    public void startTransitionWindow(View view, TransitionStartCallback callback) {
        Log.begin("SecureCameraTransition", "SecureCameraTransition.startTransitionWindow");
        // The overlay can show over the lock screen and keeps the screen on. It lays out under the
        // status and navigation bars, and touches outside its bounds go to the windows behind it.
        WindowManager mWindowManager = (WindowManager) AppUtil.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        mParams.gravity = Gravity.FILL;
        mParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;// portrait

        mParams.windowAnimations = android.R.style.Animation_Toast;

        // The inflated root must be a SecureExitComponent, since it is cast to one below, and a
        // ViewGroup, so that the optional view can be added to it.
        mContent = mActivity.getLayoutInflater().inflate(R.layout.secure_cover, null);
        if (view != null) {
            ((ViewGroup) mContent).addView(view);
        }
        SecureExitComponent exitComponent = (SecureExitComponent) mContent;
        mContent.setBackgroundColor(mContent.getResources().getColor(R.color.left_preivew_color));

        // This class never calls the callback itself; only the cover view receives it.
        exitComponent.setListener(callback);

        Log.begin("SecureCameraTransition", "SecureCameraTransition.addView");
        mWindowManager.addView(mContent, mParams);
        mContent.setVisibility(View.VISIBLE);

        // remove the cover window after five seconds
        mContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mContent is read when the timer fires, so if a later start has replaced it, this
                // timer removes the newer cover.
                finishTransition();
            }
        }, 5000);

        Log.end("SecureCameraTransition", "SecureCameraTransition.addView");
        Log.end("SecureCameraTransition", "SecureCameraTransition.startTransitionWindow");
    }

    /**
     * finish Transitioon window.
     */
    public void finishTransition() {
        // The null check makes a second call, such as the timer firing after an earlier manual
        // finish, do nothing instead of removing the view twice.
        if (mContent != null) {
            Log.begin("SecureCameraTransition", "SecureCameraTransition.finishTransition");
            WindowManager mWindowManager = (WindowManager) AppUtil.getContext().getSystemService(
                    Context.WINDOW_SERVICE);
            mWindowManager.removeView(mContent);
            mContent = null;
            Log.end("SecureCameraTransition", "SecureCameraTransition.finishTransition");
        }
    }
}
