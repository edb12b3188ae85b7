/*
 * Full-screen prompt showing an animated phone image, a hint icon and a text, inflated into this
 * FrameLayout at construction. Touches forwarded through onPromptTouch feed a slide detector that
 * finishes the owning activity on a mostly horizontal slide. The static isShowing flag follows
 * window attach and detach. When the context is a CameraActivity, a FlipController's fold
 * listeners are registered at construction and unregistered on detach; startAnim and stopAnim act
 * only when the image holds an AnimationDrawable.
 */
package com.huawei.camera2.ui.element;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ui.container.footer.FooterTouchListener;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

/**
 * Outer screen prompt view.
 */
public class OuterScreenPromptView extends FrameLayout {
    private static final String TAG = OuterScreenPromptView.class.getSimpleName();

    private ImageView expandPhoneView;
    private ImageView iconView;
    private TextView titleView;
    private AnimationDrawable expandPhoneDrawable;

    /**
     * Static, so all instances share it and it holds the state of the most recent attach or
     * detach.
     */
    private static boolean isShowing = false;
    private SlideGestureDetector slideGestureDetector;
    private Activity activity;
    private FlipController flipController;

    public OuterScreenPromptView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public OuterScreenPromptView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OuterScreenPromptView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private SlideGestureDetector getSlideGestureDetector() {
        // A slide whose horizontal distance is at least its vertical distance finishes activity,
        // which is only set when the context is a CameraActivity; the listener returns false
        // either way.
        return new SlideGestureDetector(getContext(), (deltaX, deltaY) -> {
            Log.debug(TAG, "onSlide");
            if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                SecurityUtil.safeFinishActivity(activity);
            }
            return false;
        }, 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEventListener() {
        slideGestureDetector = getSlideGestureDetector();
        setOnTouchListener(new FooterTouchListener(this, 1));
        // Fold listeners are registered here at construction; onDetachedFromWindow unregisters
        // them.
        if (getContext() instanceof CameraActivity) {
            Log.info(TAG, "registerFoldDisplayStateChangeListener");
            activity = (CameraActivity) getContext();
            flipController = new FlipController(activity);
            flipController.registerFoldListeners();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.outer_screen_prompt_layout, this);
        expandPhoneView = findViewById(R.id.phone_expand_icon);
        iconView = findViewById(R.id.phone_expand_hint_icon);
        titleView = findViewById(R.id.phone_expand_hint_text);
        Drawable drawable = expandPhoneView.getDrawable();
        // Only an AnimationDrawable can be started; any other drawable leaves expandPhoneDrawable
        // null, so startAnim and stopAnim do nothing.
        if (drawable instanceof AnimationDrawable) {
            expandPhoneDrawable = (AnimationDrawable) drawable;
        }
        initEventListener();
    }

    /**
     * if outer view is showing.
     *
     * @return true if view is showing.
     */
    public static boolean isShowing() {
        return isShowing;
    }

    private boolean handleTouch(View view, MotionEvent event) {
        // Returns true after feeding the detector, so every forwarded event counts as handled.
        slideGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isShowing = true;
        Log.info(TAG, "onWindowAttached");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isShowing = false;
        Log.info(TAG, "onWindowDetached");
        if (flipController != null) {
            flipController.unregisterFoldListeners();
        }
    }

    public void setPromptText(String prompt) {
        if (titleView != null) {
            titleView.setText(prompt);
        }
    }

    public void startAnim() {
        if (expandPhoneDrawable != null) {
            expandPhoneDrawable.start();
        }
    }

    public void stopAnim() {
        if (expandPhoneDrawable != null) {
            expandPhoneDrawable.stop();
        }
    }

    /**
     * Static entry point for touches forwarded from a mask view to the given prompt.
     */
    public static boolean onPromptTouch(OuterScreenPromptView view, View mask, MotionEvent motionEvent) {
        return view.handleTouch(mask, motionEvent);
    }
}
