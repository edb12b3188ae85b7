/*
 * Holds transient effect-bar content: it caps its height at 96 dp, leaves its top margin alone,
 * and hides the shown scroll bar by itself 5 seconds after the last touch release or show. A
 * single main-thread handler owns that countdown. A touch-down cancels it, and a release or a new
 * showScrollBar restarts it. Every show or hide first reports the affected view to the
 * OnShownScrollBarChangedListener, so the listener must be set before either is called.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.utils.AppUtil;

public class EffectBarTransientViewHolder extends EffectBarPersistentViewHolder {
    private static final String TAG = EffectBarTransientViewHolder.class.getSimpleName();
    private static final int MAX_HEIGHT = AppUtil.dpToPixel(96);
    private static final long HIDE_DELAY_MS = 5 * 1000;

    public EffectBarTransientViewHolder(Context context) {
        super(context);
        mVisibleConflictId = 1;
    }

    public EffectBarTransientViewHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mVisibleConflictId = 1;
    }

    @Override
    protected int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    protected void changeTopMargin(int marginValue){
        //effectbar transient view doesn't need to change top margin
    }

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread even if posted
     * elsewhere.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideScrollBarDelayed = new Runnable() {
        @Override
        public void run() {
            hideScrollBar(true);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Release restarts the timer and press cancels it, so the bar never hides while a
            // finger is down.
            handler.postDelayed(hideScrollBarDelayed, HIDE_DELAY_MS);
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
            handler.removeCallbacks(hideScrollBarDelayed);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean showScrollBar(View view, boolean needAnimation, int rank) {
            // Removing before posting restarts the 5000 ms window, so repeated shows leave only
            // one pending hide.
            handler.removeCallbacks(hideScrollBarDelayed);
            handler.postDelayed(hideScrollBarDelayed, HIDE_DELAY_MS);
            mScrollBarVisibleListener.onShownScrollBarChanged(view);
            return super.showScrollBar(view, needAnimation, rank);
    }

    @Override
    public void hideScrollBar(boolean needAnimation) {
        // A null view tells the listener that no scroll bar is shown; in EffectBarToggleHolder
        // that makes every toggle visible again.
        mScrollBarVisibleListener.onShownScrollBarChanged(null);
        super.hideScrollBar(needAnimation);
        // Drops any pending timer so an explicit hide is not followed by a second, delayed one.
        handler.removeCallbacks(hideScrollBarDelayed);
    }

    public interface OnShownScrollBarChangedListener {
        void onShownScrollBarChanged(View view);
    }

    private OnShownScrollBarChangedListener mScrollBarVisibleListener;

    public void setOnScrollBarVisibleChangedListener(OnShownScrollBarChangedListener listener) {
        mScrollBarVisibleListener = listener;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public int getMovePriority() {
        return 3;
    }
}
