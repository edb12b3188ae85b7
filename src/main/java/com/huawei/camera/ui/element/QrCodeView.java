/*
 * Shows a short QR-decode notice over the camera preview, and opens a detail screen when the
 * notice is tapped. Parameter changes are handled on the UI thread. A QrCodeParameter that is
 * showing a result calls show(), stores the raw result and posts a fade-out for 5 seconds later.
 * Any other QrCodeParameter state hides the banner. Screen-orientation changes move the banner
 * only while it is visible. The fade ends in hide(), which drops any pending fade task and
 * notifies the status listeners. Parameter changes are ignored until onResume() and again after
 * onPause().
 */
package com.huawei.camera.ui.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.QrCodeParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;
import com.huawei.camera2.commonui.RotateLayout;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * QrCode view
 */
public class QrCodeView extends RelativeLayout implements UiElement {
    private static final String TAG = "CAMERA3_" + QrCodeView.class.getSimpleName();

    private Handler mHandler;
    private Context mContext;
    private CameraContext mCameraContext;
    private RotateLayout mQrCodeLayout;
    private TextView mTextView;
    /**
     * Raw decode payload from the last shown result. It is read only when the banner is tapped,
     * which sends it to the detail screen as a Serializable extra.
     */
    private Object mRawResult;
    /**
     * Starts true, so parameter changes and the delayed fade are ignored until onResume() is
     * called.
     */
    private boolean mIsPaused = true;
    /**
     * Copy-on-write list, so the notify loops can run while a listener adds or removes itself
     * without a ConcurrentModificationException.
     */
    private List<OnQrCodeViewStatusChangeListener> mStatueChangeListener;

    public interface OnQrCodeViewStatusChangeListener {
        void onQrCodeViewShow();

        void onQrCodeViewHide();
    }

    private int mMarginTop;
    private int mMarginBottom;

    public QrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The inflating context must be a CameraActivity; any other context fails this cast when
        // the view is built.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        // Main-looper handler used only to post and remove the delayed fade-out task.
        mHandler = new Handler(context.getMainLooper());
        mMarginTop = mContext.getResources().getDimensionPixelOffset(R.dimen.decode_qrcode_result_margin_top);
        // Fixed 50 dp inset, used as the left margin when the banner is laid out for 90 or 270
        // degrees.
        mMarginBottom = AppUtil.dpToPixel(50);
        mStatueChangeListener = new CopyOnWriteArrayList<>();
    }

    public void addQrCodeViewStatusChangeListener(OnQrCodeViewStatusChangeListener listener) {
        // Duplicates are rejected, so each listener is notified at most once per show or hide.
        if ((mStatueChangeListener != null) && (!mStatueChangeListener.contains(listener))) {
            mStatueChangeListener.add(listener);
        }
    }

    public void removeQrCodeViewStatusChangeListener(OnQrCodeViewStatusChangeListener listener) {
        if ((mStatueChangeListener != null) && (mStatueChangeListener.contains(listener))) {
            mStatueChangeListener.remove(listener);
        }
    }

    public interface OnQRCodeResultShowListener {

        void onQRCodeResultShow();

        void onQRCodeResultHide();
    }

    private OnQRCodeResultShowListener mOnQrCodeResultShowListener;

    public void setOnQrCodeResultShowListener(OnQRCodeResultShowListener onQrCodeResultShowListener) {
        mOnQrCodeResultShowListener = onQrCodeResultShowListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These stay null until inflation finishes, which is why show() and setQrCodeLayout()
        // check them before use.
        mQrCodeLayout = ((RotateLayout) findViewById(R.id.decode_qrcode_result_outer));
        mTextView = (TextView) findViewById(R.id.decode_qrcode_result_content);
    }

    /**
     * Text is set and any running fade is cancelled, without its end listener, with alpha reset to
     * 1, so a new result shows fully opaque even during an earlier fade.
     */
    private void show() {
        if (mTextView != null) {
            mTextView.setText(getDecodeResultString());
        }
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setAlpha(1.0f);
        if (mQRCodeAnimation != null) {
            mQRCodeAnimation.setAnimationListener(null);
        }
        cancelResultFadeOutAnimation();
        if (mTextView != null) {
            mTextView.setOnClickListener(qrCodeDetailListener);
        }
        if (mOnQrCodeResultShowListener != null) {
            mOnQrCodeResultShowListener.onQRCodeResultShow();
        }
        // The banner is placed for the current screen orientation each time a result appears,
        // because orientation events are skipped while it is hidden.
        setQrCodeLayout(Util.roundOrientation(mCameraContext.getParameter(ScreenOrientationParameter.class).get()), true);
        onQrCodeShow();
    }

    public void hide() {
        // Besides hiding, this cancels the fade and removes the pending 5-second task, so a task
        // posted for an earlier result does not fire after the banner is hidden.
        setVisibility(View.GONE);
        cancelResultFadeOutAnimation();
        mHandler.removeCallbacks(mScanResultAnimationRunnable);
        onQrCodeHide();
    }

    public void onQrCodeShow() {
        for (OnQrCodeViewStatusChangeListener l : mStatueChangeListener) {
            l.onQrCodeViewShow();
        }
    }

    public void onQrCodeHide() {
        for (OnQrCodeViewStatusChangeListener l : mStatueChangeListener) {
            l.onQrCodeViewHide();
        }
    }

    public void onResume() {
        mIsPaused = false;
    }

    public void onPause() {
        mIsPaused = true;
    }

    @Override
    public void onParameterChanged(final Parameter parameter, boolean setToDeviceImmediately) {
        // All handling runs on the UI thread through ActivityUtil, since it changes view
        // visibility, layout rules and animations.
        ActivityUtil.runOnUiThread((Activity) mContext, new Runnable() {
            @Override
            public void run() {
                if (!mIsPaused) {
                    if (parameter instanceof ScreenOrientationParameter) {
                        // Orientation changes are applied only while the banner is visible. A
                        // hidden banner is placed again by show() when it next appears.
                        if (getVisibility() == View.VISIBLE) {
                            final int roundOrientation =
                                    Util.roundOrientation(((ScreenOrientationParameter) parameter).get());
                            setQrCodeLayout(roundOrientation, true);
                        } else {
                            return;
                        }
                    }
                    // decode result
                    if (parameter instanceof QrCodeParameter) {
                        // A result is shown only while the parameter reports one and its value is
                        // not "off". If either condition fails, the banner is hidden and any fade
                        // is cancelled.
                        if (((QrCodeParameter) parameter).isShowingResult() && !"off".equals(parameter.get())) {
                            show();
                            mRawResult = ((QrCodeParameter) parameter).getRawResult();
                            // The fade-out begins 5000 ms after the result appears, unless hide()
                            // removes this task first.
                            mHandler.postDelayed(mScanResultAnimationRunnable, 5000L);
                        } else {
                            hide();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    private String getDecodeResultString() {
        // The banner text is always this fixed success string; the decoded content goes only to
        // the detail screen.
        String successText = mContext.getString(R.string.decode_qrcode_result_success);
        return successText;
    }

    private void doResultFadeOutAnimation() {
        // If the banner is already GONE, nothing is faded, and the end callback with its hide
        // notifications does not run.
        if (getVisibility() != View.GONE) {
            // A single AlphaAnimation instance is reused for every fade; show() and
            // cancelResultFadeOutAnimation() both act on this same object.
            if (mQRCodeAnimation == null) {
                mQRCodeAnimation = new AlphaAnimation(1.0f, 0.0f);
            }
            mQRCodeAnimation.setDuration(1000);
            // The listener is attached again each time because show() clears it. Its end callback
            // hides the view once the 1000 ms fade completes.
            mQRCodeAnimation.setAnimationListener(mAnimationListener);
            setAnimation(mQRCodeAnimation);
            startAnimation(mQRCodeAnimation);
        }
    }

    private void cancelResultFadeOutAnimation() {
        if (mQRCodeAnimation != null) {
            // Both steps are done: the view stops drawing the fade, and the shared animation
            // object is cancelled.
            clearAnimation();
            mQRCodeAnimation.cancel();
        }
    }

    /**
     * Rotates the inner RotateLayout to the given angle and anchors it. At 0 or 180 it is centred
     * horizontally, mMarginTop below the top. At 90 or 270 it is pinned to the left edge, centred
     * vertically and inset by mMarginBottom. Any other angle rotates it but keeps its current
     * layout rules.
     */
    private void setQrCodeLayout(int orientation, boolean animation) {
        if (mQrCodeLayout != null) {
            RelativeLayout.LayoutParams rp = ((RelativeLayout.LayoutParams) mQrCodeLayout.getLayoutParams());
            mQrCodeLayout.setOrientation(orientation, animation);
            switch (orientation) {
                case 0:
                case 180:
                    // Rules from the previous orientation are cleared first. Otherwise, for
                    // example, CENTER_HORIZONTAL from portrait would combine with
                    // ALIGN_PARENT_LEFT in landscape.
                    deleteRule(rp);
                    rp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    rp.setMargins(0, mMarginTop, 0, 0);
                    mQrCodeLayout.setLayoutParams(rp);
                    break;
                case 90:
                case 270:
                    deleteRule(rp);
                    rp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rp.addRule(RelativeLayout.CENTER_VERTICAL);
                    rp.setMargins(mMarginBottom, 0, 0, 0);
                    mQrCodeLayout.setLayoutParams(rp);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes each of the ten positioning rules this view may set by passing 0 as the rule's
     * subject, so the next addRule calls start from a clean set.
     */
    private void deleteRule(RelativeLayout.LayoutParams rp) {
        rp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rp.addRule(RelativeLayout.ABOVE, 0);
        rp.addRule(RelativeLayout.BELOW, 0);
        rp.addRule(RelativeLayout.LEFT_OF, 0);
        rp.addRule(RelativeLayout.RIGHT_OF, 0);
    }

    private OnClickListener qrCodeDetailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The detail screen is started by an implicit action with FLAG_ACTIVITY_NEW_TASK,
                // and the raw result goes in the "result" extra.
                Intent intent = new Intent("com.huawei.zxing.resultdispatch.QrcodeDetailActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // A raw result that is not Serializable fails this cast. That case, like a missing
                // target activity, lands in the catch, and the banner stays visible because hide()
                // is not reached.
                bundle.putSerializable("result", (Serializable) mRawResult);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                hide();
                // In the secure camera, the camera activity finishes itself after handing off to
                // the detail screen.
                if (((CameraActivity) mCameraContext.getActivity()).isSecureCamera()) {
                    mCameraContext.getActivity().finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "start QrcodeDetailActivity exception:", e);
            }
        }
    };

    private AlphaAnimation mQRCodeAnimation;
    private Runnable mScanResultAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // While paused, the fade is skipped, so the banner stays up until a later parameter
            // change hides it.
            if (!mIsPaused) {
                doResultFadeOutAnimation();
            }
        }
    };

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // The result-show listener gets onQRCodeResultHide only when a fade completes, not on
            // every call to hide().
            if (mOnQrCodeResultShowListener != null) {
                mOnQrCodeResultShowListener.onQRCodeResultHide();
            }
            hide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
}
