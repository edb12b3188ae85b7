/*
 * Maps a float range onto integer seek-bar progress using progress = (value - min) / step, and
 * clamps every value to the range. Touch events mark a press as DRAG and a release as CLICK. A
 * user progress change made in the CLICK state, at least CHANGE_PROGRESS steps from where tracking
 * started, starts a handler-driven smooth scroll and reports min + progress * step to the
 * listener. initView must set the step and range before values are meaningful.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.element.XaxisSeekBar;

public class ProSeekBar extends XaxisSeekBar implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * This is the minimum distance in progress units from the touch-start progress for a change to
     * be reported.
     */
    private static final int CHANGE_PROGRESS = 3;


    private static final int MESSAGE_SMOOTH_MOVE = 1;
    private int smoothScrollToProgress;
    private int startTouchProgress;

    private float valueMin;
    private float valueCurrent;
    private float valueMax;
    private float valueStep;

    private SeekAction seekAction;
    private OnChangeListener valueChangeListener;

    private enum SeekAction {
        CLICK,
        DRAG,
    }

    /**
     * This handler runs on the main looper; each message moves the bar one step toward
     * smoothScrollToProgress.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SMOOTH_MOVE) {
                smoothScroll();
            }
        }
    };

    public ProSeekBar(Context context) {
        super(context);
        setOnTouchListener(this);
        setOnSeekBarChangeListener(this);
    }

    public ProSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setOnSeekBarChangeListener(this);
    }

    private void cancelSmoothScroll() {
        if (mHandler.hasMessages(MESSAGE_SMOOTH_MOVE)) {
            mHandler.removeMessages(MESSAGE_SMOOTH_MOVE);
        }
    }

    private void smoothScroll() {
        int onceMoveStep;
        int progress = getProgress();
        int target = smoothScrollToProgress;
        if (progress == target) {
            return;
        } else {
            // The bar moves one step toward the target and re-posts itself after 1 ms, stopping
            // once progress equals the target.
            onceMoveStep = progress < target ? 1 : -1;
        }
        setValueByStep(onceMoveStep);
        mHandler.sendEmptyMessageDelayed(MESSAGE_SMOOTH_MOVE, 1);
    }

    private void smoothScrollTo(int progress) {
        this.smoothScrollToProgress = progress;
        mHandler.sendEmptyMessage(MESSAGE_SMOOTH_MOVE);
    }

    public void initView(int valueStep, int valueMin, int valueMax, int valueCurrent) {
        this.valueStep = valueStep;
        this.valueMin = valueMin;
        this.valueMax = valueMax;
        this.valueCurrent = valueCurrent;
        // Example: min -4, max 4, step 0.5 gives a maximum of 16 progress units.
        setMax((int) ((this.valueMax - this.valueMin) / this.valueStep));
        setValueTo(this.valueCurrent);
        setProgressDrawable(getContext().getDrawable(R.drawable.pro_seekbar_abs_up));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A new progress change removes any smooth-scroll message that is still queued.
        cancelSmoothScroll();
        if (fromUser && seekAction == SeekAction.CLICK
            && (Math.abs(progress - startTouchProgress) >= CHANGE_PROGRESS)) {
            smoothScrollTo(progress);
            if (valueChangeListener != null) {
                // Example: min -4, step 0.5, progress 3 reports "-2.5".
                valueChangeListener.onValueChange(String.valueOf(valueMin + progress * valueStep));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar != null) {
            startTouchProgress = seekBar.getProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        // This keeps valueCurrent in line with the released position, so later step moves start
        // from there.
        valueCurrent = valueMin + seekBar.getProgress() * valueStep;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this == view && event != null) {
            // For DOWN (0) and UP (1), ANDing the raw action with its masked form gives the masked
            // action.
            int action = event.getAction() & (event.getActionMasked());
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    seekAction = SeekAction.DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    seekAction = SeekAction.CLICK;
                    setProgress(getProgress());
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the SeekBar still handle the touch itself.
        return false;
    }

    public void setOnValueChangeListener(OnChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setValueBy(float delta) {
        setValueTo(this.valueCurrent + delta);
    }

    public void setValueByStep(int stepIndex) {
        setValueBy(valueStep * stepIndex);
    }

    public void setValueTo(float value) {
        valueCurrent = value;
        if (valueCurrent < valueMin) {
            valueCurrent = valueMin;
        }
        if (valueCurrent > valueMax) {
            valueCurrent = valueMax;
        }
        // The cast truncates: min 0, step 0.3, value 1.0 gives 3.33, so progress 3.
        setProgress((int) ((valueCurrent - valueMin)/valueStep));
    }

    public interface OnChangeListener {
        void onValueChange(String value);
    }
}
