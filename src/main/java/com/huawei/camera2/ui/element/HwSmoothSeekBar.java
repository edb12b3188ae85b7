/*
 * Extends the fading seek bar so that a tap which jumps the bar three or more steps is replayed as
 * a one-step-at-a-time slide. onTouch records whether the current gesture is a click (down) or a
 * drag (move). When a click jumps far, onProgressChanged puts the bar back where the touch started
 * and posts main-thread messages that each call setValueByStep once until the target is reached.
 * Every progress change first cancels pending steps. The two-section controller can refuse a
 * change and pin the bar to its mid progress.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

public class HwSmoothSeekBar extends HwFadeSeekBar implements View.OnTouchListener {
    /**
     * Jumps of at least this many steps are smoothed, e.g. a tap from 4 to 9 slides, while a tap
     * from 4 to 6 is applied directly.
     */
    private static final int SEEKBAR_PROCESS_GAP = 3;
    private static final int MSG_SMOOTH_MOVE = 1;

    // A touch on the seekbar is treated as either a click or a drag.
    private enum SeekAction {
        CLICK, DRAG
    }

    /**
     * Progress at drag start, recorded in onStartTrackingTouch, where a smoothed tap begins again.
     */
    private int startTouchProgress;
    private int smoothScrollToProgress;
    private SeekAction seekAction;

    /**
     * Bound to the main looper, so each step runs on the UI thread.
     */
    private Handler handler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SMOOTH_MOVE) {
                smoothScroll();
            }
        }
    };

    public HwSmoothSeekBar(Context context) {
        super(context);
        seekBar.setOnTouchListener( this );
    }

    private void cancelSmoothScroll() {
        if (handler.hasMessages(MSG_SMOOTH_MOVE)) {
            handler.removeMessages(MSG_SMOOTH_MOVE);
        }
    }

    private void smoothScroll() {
        int progress = seekBar.getProgress();
        // Stops once the bar reaches the target.
        if (progress == smoothScrollToProgress) return;
        setValueByStep(progress < smoothScrollToProgress ? 1 : -1);
        // Posted after the step because the step's own onProgressChanged cancels pending messages;
        // posting earlier would cancel this one.
        handler.sendEmptyMessageDelayed(MSG_SMOOTH_MOVE, 1);
    }

    private void smoothScrollTo( int targetProgress ) {
        smoothScrollToProgress = targetProgress;
        // The first step runs as soon as the looper handles the message.
        handler.sendEmptyMessage(MSG_SMOOTH_MOVE);
    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        if (twoSectionController != null && !twoSectionController.onProgressChanged(progress, fromUser)) {
            // A refused change snaps the bar to the mid progress, and none of the handling below
            // runs.
            seekBar.setProgress(twoSectionController.getMidProgress());
            return;
        }
        this.cancelSmoothScroll();
        if (fromUser && seekAction == SeekAction.CLICK && Math.abs(progress - startTouchProgress) >= SEEKBAR_PROCESS_GAP) {
            // The programmatic reset is not from the user, so it passes straight to the parent
            // handling before the slide starts.
            seekBar.setProgress(startTouchProgress);
            this.smoothScrollTo(progress);
            return;
        }
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Read after the parent call, from the progress the touch produced.
        startTouchProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        // Only touches on the wrapped bar are tracked.
        if (view != seekBar) {
            return false;
        }

        final int action = event.getAction();
        // The action is masked with itself, so pointer index bits are dropped. A down sets click
        // and a move sets drag, so seekAction holds the current gesture's state while
        // onProgressChanged runs.
        switch ( action & event.getActionMasked() ) {
            case MotionEvent.ACTION_DOWN:
                seekAction = SeekAction.CLICK;
                break;
            case MotionEvent.ACTION_MOVE:
                seekAction = SeekAction.DRAG;
                break;
            default:
                break;
        }

        // Always returns false, so the SeekBar still handles the touch itself.
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the bar during a fade stops the animation and clears the need-show flag.
        if (visibility != View.VISIBLE && isFadeAnimationOn()) {
            stopFadeAnimation();
            setNeedShow(false);
        }
    }
}
