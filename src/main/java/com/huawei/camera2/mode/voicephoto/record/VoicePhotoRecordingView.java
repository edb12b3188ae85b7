package com.huawei.camera2.mode.voicephoto.record;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.utils.Util;

/**
 * green circle view when voice recording.
 * <br> this view contains text view and image view.
 */
public class VoicePhotoRecordingView extends RelativeLayout {
    private TextView mRemainingSecondsView;

    private ImageView mCircleImageView;

    private VoiceRecordingDrawableAnimation mVoiceRecordingDrawable = null;

    private OnWindowFocusStatusListener mWindowFocusStatusListener;

    public VoicePhotoRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * set a window focus listener.
     * @param windowFocusListener the listener to notify of window focus changes
     */
    public void setWindowFocusStatusListener(OnWindowFocusStatusListener windowFocusListener) {
        mWindowFocusStatusListener = windowFocusListener;
    }

    /**
     * Called when the window containing this view gains or loses focus.
     * @param hasWindowFocus boolean want to show whether the view have focus or not
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // The listener is optional; focus changes still reach the superclass when none is set.
        if (mWindowFocusStatusListener != null) {
            mWindowFocusStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Interface to listen window focus change.
     */
    public interface OnWindowFocusStatusListener {
        /**
         * Called when the window containing this view gains or loses focus.
         * @param hasWindowFocus boolean want to show whether the view have focus or not
         */
        public void onWindowFocusChanged(boolean hasWindowFocus);
    }

    /**
     * start a voice recording view.
     */
    public void startVoiceRecordingView() {
        // The drawable is attached only here, so a drawable set after this call shows nothing
        // until the next start.
        setVisibility(VISIBLE);
        if (mVoiceRecordingDrawable != null && mCircleImageView != null) {
            // Sets the animated background on the ImageView
            mCircleImageView.setBackground(mVoiceRecordingDrawable);
            // The description is set only together with the animated background, never when no
            // drawable has been supplied.
            mCircleImageView.setContentDescription(getContext().getString(2131427419));
        }
    }

    /**
     * {@inheritDoc}
     * <br> when view is inflated ,use this method to refresh text view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are looked up once after inflation; before that every setter here skips
        // its work because the fields are still null.
        mRemainingSecondsView = (TextView) findViewById(com.huawei.camera2.R.id.voice_recoding);
        Util.setLKTypeFace(getContext(), mRemainingSecondsView);
        mCircleImageView = (ImageView) findViewById(com.huawei.camera2.R.id.img_circle);
    }

    /**
     * set VoiceRecording Background DrawableBackgroun.
     * @param drawable DrawableBackgroun.
     */
    public void setVoiceRecordingBackgroundDrawable(Drawable drawable) {
        if (mRemainingSecondsView != null) {
            mRemainingSecondsView.setBackground(drawable);
        }
    }

    /**
     * set voice recording animation drawable.
     * @param drawable the animation drawable, or null to clear it.
     */
    public void setVoiceRecordingAnimationDrawable(VoiceRecordingDrawableAnimation drawable) {
        // A non-null drawable is only stored; it is applied to the circle on the next
        // startVoiceRecordingView call.
        mVoiceRecordingDrawable = drawable;
        if (drawable == null && mCircleImageView != null) {
            mCircleImageView.setBackground(null);
        }
    }
}
