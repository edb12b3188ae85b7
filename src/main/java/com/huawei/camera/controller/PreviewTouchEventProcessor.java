/*
 * Routes touches on the camera preview and acts on the resulting gestures. A touch goes to the
 * exclusive super delegate if one is set. Otherwise it goes to registered delegates at keys 1 to
 * 4, lowest first, and otherwise to a GestureRecognizer whose callbacks this class implements. A
 * single tap goes to the focus indicator and then triggers touch capture through the shutter
 * button or tracking. A horizontal slide goes to the slide switcher, and an upward fling opens the
 * gallery. Capture-mode changes swap between the auto-focus and wide-aperture indicators. Timer
 * callbacks set mIsTiming, which blocks slide and fling.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.QRcode.QRCodeDecodeController;
import com.huawei.camera.controller.gesture.GestureRecognizer;
import com.huawei.camera.controller.gesture.OnFlingListener;
import com.huawei.camera.controller.gesture.OnScaleListener;
import com.huawei.camera.controller.gesture.OnSingleTapUpListener;
import com.huawei.camera.controller.gesture.OnSlideListener;
import com.huawei.camera.controller.tracking.TrackingController;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.SwitchToGalleryParameter;
import com.huawei.camera.model.parameter.menu.TouchSnapshotParameter;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.component.control.ControlComponent;
import com.huawei.camera.ui.component.control.SwitcherSlide;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.indicator.AutoFocusIndicator;
import com.huawei.camera.ui.indicator.FocusIndicator;
import com.huawei.camera.ui.indicator.WideApertureAutoFocusIndicator;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StartActivityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for processing preview touch event, such as zoom, take
 * picture.
 */
public class PreviewTouchEventProcessor implements View.OnTouchListener, OnFlingListener,
        OnSingleTapUpListener, OnSlideListener, TimerEventListener, ParameterChangedListener {
    /**
     * Interface for other components to tell whether a touched x, y coordinate of
     * preview must not start tracking.
     */
    public interface AutoFocusLimited {
        /**
         * Consulted only on single taps; returning true keeps that tap from reaching the tracking
         * controller.
         */
        boolean isLimited(int x, int y);
    }

    private static final String TAG = "CAMERA3_" + PreviewTouchEventProcessor.class.getSimpleName();
    private Context mContext;
    private FocusIndicator mFocusIndicator;
    private AutoFocusLimited mAutoFocusLimited;
    private AutoFocusIndicator mAutoFocusIndicator;
    private WideApertureAutoFocusIndicator mWideApertureIndicator;
    private CameraContext mCameraContext;
    private TrackingController mTrackingController;
    private SwitcherSlide mSwitcherSlide;
    /**
     * True between onTimerStart and onTimerStop or onTimerCancel; onSlide and onFling return false
     * while it is set.
     */
    private boolean mIsTiming = false;
    private QRCodeDecodeController mQRCodeDecodeController;
    /**
     * Keyed by priority; onTouch consults only keys 1 to 4, in ascending order, so delegates
     * stored under other keys are never called.
     */
    private Map<Integer, PreviewTouchEventDelegate> mPreviewTouchEventDelegates;
    private GestureRecognizer mGestureRecognizer;
    private ShutterButtonAction mShutterButtonAction;
    private PreviewTouchEventDelegate mSuperDelegate = null;
    /**
     * Zero together with a null mSuperDelegate means no super delegate. Levels 3 and 4
     * additionally keep the gesture recognizer fed with the original event.
     */
    private int mSuperDelegateIndex = 0;

    public PreviewTouchEventProcessor(Context context) {
        this.mContext = context;
        // The context must be the CameraActivity, since it is cast to that type and to Activity
        // for view lookups.
        mCameraContext = ((CameraActivity) mContext).getCameraContext();
        mGestureRecognizer = new GestureRecognizer(context);
        mGestureRecognizer.setOnSingleTapUpListener(this);
        mGestureRecognizer.setOnFlingListener(this);
        mCameraContext
                .getParameter(CaptureModeParameter.class)
                .addParameterChangedListener(this);
        mAutoFocusIndicator = (AutoFocusIndicator) ((Activity) mContext)
                .findViewById(R.id.auto_focus_indicator);
        mWideApertureIndicator = (WideApertureAutoFocusIndicator) ((Activity) mContext)
                .findViewById(R.id.wide_aperture_indicator);
        // Must run after both indicators are looked up; it sets mFocusIndicator, which
        // onSingleTapUp and onBackPressed dereference without a null check.
        chooseIndicator(mCameraContext
                .getParameter(CaptureModeParameter.class));
        mGestureRecognizer.setOnSlideListener(this);
        ((CameraListener) mCameraContext).addTimerEventListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When a super delegate is set it takes every event, and the event counts as consumed
        // whatever the delegate returns.
        if (mSuperDelegate != null) {
            doSuperDelegate(view, event);
            return true;
        }
        if (mPreviewTouchEventDelegates != null && mPreviewTouchEventDelegates.size() != 0) {
            for ( int index = 1; index <=4; index ++ )
            {
                PreviewTouchEventDelegate mPreviewTouchEventDelegate = mPreviewTouchEventDelegates.get(index);
                if (mPreviewTouchEventDelegate != null && mPreviewTouchEventDelegate.onTouch(this, view, event)) {
                    // The consuming delegate's higher-keyed peers get a cancel copy. The
                    // recognizer gets only that copy, not the original event.
                    sendCancelToOtherDelegate(event, view, index);
                    return true;
                }
            }
        }
        // Reached when no delegate consumed the event.
        return onTouchDelegate(event);
    }

    /**
     * Do the super modes 's onTouch function
     *
     * @param view 
     * @param event
     */
    private void doSuperDelegate(View view, MotionEvent event) {
        // The super delegate's return value is ignored.
        mSuperDelegate.onTouch(this, view, event);
        // Each call cancels keys above the index and feeds one cancel copy to the recognizer. With
        // super level 2, the calls use 1, 3 and 4: keys 2 to 4 get a cancel from the first call,
        // key 4 another from the second, and the recognizer receives three copies.
        for ( int index = 1; index <= 4; index ++ ) {
            if ( index == mSuperDelegateIndex )
                continue;
            sendCancelToOtherDelegate(event, view, index);
        }
        // For levels 3 and 4 the original event reaches the recognizer after the cancel copies.
        if ( mSuperDelegateIndex == 3 || mSuperDelegateIndex == 4 ) {
            onTouchDelegate(event);
        }
    }
    
    /**
     * Sets the super delegate.
     *
     * @param preTouchDelegate
     *            the pre touch delegate
     * @param preTouchDelegateLevel
     *            the pre touch delegate level
     */
    public void setSuperDelegate(PreviewTouchEventDelegate preTouchDelegate, int preTouchDelegateLevel) {
        // The first caller wins; later calls are ignored until clearSuperDelegate resets both
        // fields.
        if (mSuperDelegate == null && mSuperDelegateIndex == 0) {
            mSuperDelegate = preTouchDelegate;
            mSuperDelegateIndex = preTouchDelegateLevel;
        }
    }

    public void clearSuperDelegate() {
        mSuperDelegate = null;
        mSuperDelegateIndex = 0;
    }

    /**
     * Send a cancel event to the delegates after the given index
     *
     * @param event
     * @param view
     * @param index
     */
    public void sendCancelToOtherDelegate( MotionEvent event, View view, int index ) {
        // The cancel is a copy, so the caller's event is unchanged. The copy is recycled at the
        // end, so receivers must not keep it.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        for ( int delegateIndex = index + 1; delegateIndex <= 4; delegateIndex++ ) {
            if (mPreviewTouchEventDelegates != null) {
                if( mPreviewTouchEventDelegates.get(delegateIndex) != null ) {
                    mPreviewTouchEventDelegates.get(delegateIndex).onTouch(this, view, cancelEvent);
                }
            }
        }
        // When the super level is 3 or 4, the matching indicator is handed this cancel event
        // before the recognizer processes it.
        if ( mSuperDelegateIndex == 3 && mAutoFocusIndicator != null ) {
            mAutoFocusIndicator.setIgnoreCancelMotionEvent(cancelEvent);
        }
        if ( mSuperDelegateIndex == 4 && mWideApertureIndicator != null ) {
            mWideApertureIndicator.setIgnoreCancelMotionEvent(cancelEvent);
        }
        onTouchDelegate(cancelEvent);
        cancelEvent.recycle();
    }
    /**
     * Always reports the event as consumed.
     */
    public boolean onTouchDelegate(MotionEvent event) {
        mGestureRecognizer.onTouchEvent(event);
        return true;
    }

    /**
     * Preview touch event.
     *
     */
    public interface PreviewTouchEventDelegate {

        /**
         * On touch.
         *
         * @param processor the processor
         * @param view the view
         * @param event the event
         * @return true, if successful
         */
        boolean onTouch(PreviewTouchEventProcessor processor, View view, MotionEvent event);
    }

    // swipe to gallery from camera.
    private void swipeToGallery() {
        // A secure camera starts the gallery as a new, top-cleared task and then finishes the
        // camera activity. Otherwise it adds the slide extra and plays the transition animations.
        boolean secureCamera = ((CameraActivity) mCameraContext.getActivity()).isSecureCamera();
        Intent intent =StartActivityUtil.getGalleryMainIntent(mContext);
        if (secureCamera) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.putExtra("camera_to_gallery_mode", "slide");
        }
        try {
            mContext.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "ActivityNotFoundException: " + e);
            try {
                final Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setType("image/*");
                mContext.startActivity(intent1);
            } catch (ActivityNotFoundException e2) {
                Log.w(TAG, "ActivityNotFoundException: " + e2);
            }
        }
        if (secureCamera) {
            mCameraContext.getActivity().finish();
        } else {
            ((Activity) mContext).overridePendingTransition(R.anim.gallery_start_enter,
                    R.anim.camera_exit);
        }
        // Report swipe to gallery trigger mode.
        CameraReporter.reportSwipeToGallery();
    }

    @Override
    public boolean onSingleTapUp(int x, int y) {
        // The QR controller is notified on every tap, before any other handling.
        if (mQRCodeDecodeController != null) {
            mQRCodeDecodeController.onSingleTapUp();
        }
        mFocusIndicator.onSingleTapUp(x, y);
        String touchSnapshot = mCameraContext.getCurrentParameter(TouchSnapshotParameter.class)
                .get();
        // Touch capture takes precedence over tracking. The shutter view is looked up once and
        // cached, and an immediate press and release at the tap point simulates a touch on the
        // shutter.
        if ("on".equals(touchSnapshot)) {
            CameraReporter.storeTempTriggerMode("touch");
            if (mShutterButtonAction == null) {
                mShutterButtonAction = (ShutterButton) mCameraContext.getActivity()
                        .findViewById(R.id.shutter_button);
            }
            mShutterButtonAction.press(new Point(x, y), ShutterButtonAction.Type.TYPE_TOUCH);
            mShutterButtonAction.release(ShutterButtonAction.Type.TYPE_TOUCH);
        } else if (this.mTrackingController != null
                && (this.mAutoFocusLimited == null || !this.mAutoFocusLimited.isLimited(x, y))) {
            this.mTrackingController.onSingleTapUp(x, y);
        } else {
            Log.e(TAG, "mTrackingController is Null");
        }
        return true;
    }

    @Override
    public boolean onSlide(float velocityX, float velocityY) {
        // Accepts only slides whose horizontal speed is at least the vertical one. Example:
        // vx=300, vy=-100 calls slideRight; vx=0 with vy=0 calls slideLeft.
        if (Math.abs(velocityX) < Math.abs(velocityY) || this.mIsTiming) {
            return false;
        }
        if (this.mSwitcherSlide == null) {
            // Looked up lazily and cached; the cast requires that view to be a ControlComponent.
            this.mSwitcherSlide = (ControlComponent) mCameraContext.getActivity().findViewById(
                    R.id.switcher_slide);
        }
        if (velocityX > 0) {
            return this.mSwitcherSlide.slideRight();
        } else {
            return this.mSwitcherSlide.slideLeft();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean retry) {
        if (parameter instanceof CaptureModeParameter) {
            chooseIndicator((CaptureModeParameter) parameter);
        }
    }

    void chooseIndicator(CaptureModeParameter modeParameter) {
        String mode = modeParameter.get();
        // The mode string is compared with the wide-aperture mode's class name. The chosen
        // indicator then receives taps, long presses and moves, and any other mode uses the
        // auto-focus indicator.
        if (WideApertureMode.class.getName().equals(mode)) {
            this.mFocusIndicator = this.mWideApertureIndicator;
            mGestureRecognizer.setOnLongPressListener(this.mWideApertureIndicator);
            mGestureRecognizer.setOnMoveListener(this.mWideApertureIndicator);
        } else {
            this.mFocusIndicator = this.mAutoFocusIndicator;
            mGestureRecognizer.setOnLongPressListener(this.mAutoFocusIndicator);
            mGestureRecognizer.setOnMoveListener(this.mAutoFocusIndicator);
        }
    }

    public void setAutoFocusLimited(AutoFocusLimited autoFocusLimited) {
        this.mAutoFocusLimited = autoFocusLimited;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent arg1, float velocityX, float velocityY) {
        // Accepts only flings that are mostly vertical and upward (negative Y velocity) while no
        // timer runs; vx=50, vy=-800 passes, vy=800 is rejected.
        if (Math.abs(velocityX) >= Math.abs(velocityY) || velocityY >= 0 || this.mIsTiming) {
            return false;
        }

        if (!"on".equals(mCameraContext.getCurrentParameter(
                SwitchToGalleryParameter.class).get())) {
            return false;
        }
        // The two events must lie less than 200 pixels apart horizontally.
        float gap = 200.0f;
        if (Math.abs(event1.getX() - arg1.getX()) < gap) {
            // The fling must start above the navigation-bar band, or the UI manager must report
            // navigation bar visibility 0. For a 2340-pixel screen with a 130-pixel bar, any start
            // above y=2210 qualifies.
            if (event1.getY() < (AppUtil.getScreenHeight() - AppUtil.getNavigationBarHeight())
                    || ((CameraActivity) mCameraContext.getActivity()).getUiManager()
                            .getNavigationBarVisibility() == 0) {
                swipeToGallery();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Scaling is handled entirely by the given listener through the recognizer; this class has no
     * scale callback.
     */
    public void setOnScaleListener(OnScaleListener listener) {
        Log.d(TAG, "setOnScaleListener in listener");
        mGestureRecognizer.setOnScaleListener(listener);
    }

    public void setTrackingController(TrackingController trackingController) {
        this.mTrackingController = trackingController;
    }

    public void setQRCodeDecodeManager(QRCodeDecodeController qrCodeDecodeController) {
        this.mQRCodeDecodeController = qrCodeDecodeController;
    }

    /**
     * The map is created on first use. Null delegates, and delegates already stored under any key,
     * are ignored; a new delegate at a used key replaces the old one.
     */
    public void registerTouchEventDelegate(PreviewTouchEventDelegate mPreviewTouchEventDelegate, int index) {
        if (mPreviewTouchEventDelegates == null) {
            mPreviewTouchEventDelegates = new HashMap<Integer, PreviewTouchEventDelegate>();
        }
        if (mPreviewTouchEventDelegate != null && !mPreviewTouchEventDelegates.containsValue(mPreviewTouchEventDelegate)) {
            mPreviewTouchEventDelegates.put(Integer.valueOf(index), mPreviewTouchEventDelegate);
        }
    }
    /**
     * Does not affect a super delegate set through setSuperDelegate.
     */
    public void unRegisterTouchEventDelegate(int index) {
        if (mPreviewTouchEventDelegates != null) {
            mPreviewTouchEventDelegates.remove(Integer.valueOf(index));
        }
    }
    /**
     * Slide and fling stay disabled until onTimerStop or onTimerCancel.
     */
    @Override
    public void onTimerStart() {
        this.mIsTiming = true;
    }

    @Override
    public void onTimerStop() {
        this.mIsTiming = false;
    }

    @Override
    public void onTimerCancel() {
        this.mIsTiming = false;
    }

    /**
     * The answer comes from whichever indicator the current capture mode selected.
     */
    public boolean onBackPressed() {
        return mFocusIndicator.onBackPressed();
    }
}
