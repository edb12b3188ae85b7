package com.huawei.camera2.function.aitrackingservice.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.utils.LandscapeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * View that shows the ai tracking rectangles.
 */
public class TrackingView extends View implements View.OnTouchListener {
    /**
     * Max alpha for animator.
     */
    protected static final int MAX_ALPHA = 255;
    /**
     * Context for view.
     */
    protected Context context;

    /**
     * Paint for view.
     */
    protected Paint paint;
    /**
     * rectangle list for tracking view.
     */
    protected List<Rect> rectList;

    /**
     * MelteZo presenter.
     */
    protected MelteZoPresenter melteZoPresenter;

    /**
     * Display param.
     */
    protected List<Rect> previewRectList;

    /**
     * Ai tracking state animation.
     */
    private MelteZoAnimator melteZoAnimator;

    public TrackingView(Context context, MelteZoPresenter melteZoPresenter) {
        super(context);
        this.context = context;
        this.melteZoPresenter = melteZoPresenter;
        melteZoAnimator = new MelteZoAnimator(this);
    }

    /**
     * Get the center of the first preview rectangle.
     *
     * @return Rect for rangle
     */
    public Rect getTrackingRectCenter() {
        Rect rectTopLeft = null;
        if (previewRectList != null && previewRectList.size() > 0) {
            Rect rectTemp = previewRectList.get(0);
            if (rectTemp != null) {
                // The returned rect is not the first preview rect: it spans from the origin to
                // that rect's centre, so right/bottom carry the centre. A 100..300 x 50..150 rect
                // yields (0, 0, 200, 100).
                rectTopLeft = new Rect(0, 0,  rectTemp.centerX(), rectTemp.centerY());
            }
        }
        // Null when no preview rects were set, the list is empty, or its first entry is null.
        return rectTopLeft;
    }

    /**
     * Hide the view.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Set tracking state.
     *
     * @param isTracking isTracking
     */
    public void setTracking(boolean isTracking) {
        if (null != melteZoAnimator) {
            melteZoAnimator.setTracking(isTracking);
        }
    }

    /**
     * Show the view.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Start to show ai tracking ui.
     */
    public void start() {
        if (null != melteZoAnimator) {
            melteZoAnimator.start();
        }
    }

    /**
     * Stop to show ai tracking ui.
     */
    public void stop() {
        if (null != melteZoAnimator) {
            melteZoAnimator.stop();
        }
    }

    /**
     * Update draw rectangles.
     *
     * @param previewRectList draw rangles
     */
    public void updateDrawRects(ArrayList<Rect> previewRectList) {
        if (null != melteZoAnimator) {
            // The animator is handed the list before the field is replaced, so both see the same
            // instance.
            melteZoAnimator.updateRect(previewRectList);
        }
        this.previewRectList = previewRectList;
    }

    /**
     * Update user selected for tracking view.
     * @param rectList selected rectangle list.
     */
    public void updateSelect(List<Rect> rectList) {
        // Null or empty input is stored as given, so rectList can end up null; no layout
        // conversion is applied.
        if (rectList == null || rectList.size() == 0) {
            this.rectList = rectList;
            return;
        }

        ArrayList<Rect> tempList = new ArrayList<>();
        for (int i = 0; i < rectList.size(); i++) {
            // Each rect is converted with LandscapeUtil.getLayoutRect and collected into a new
            // list, so the caller's list is not kept.
            tempList.add(LandscapeUtil.getLayoutRect(rectList.get(i)));
        }
        this.rectList  = tempList;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes on to other handlers.
        return false;
    }
}
