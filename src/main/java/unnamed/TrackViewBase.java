/*
 * Base view shared by the track overlays. It holds the presenter, the paint that subclasses set up
 * and the rectangles they draw, and it owns a TrackRectAnimator that it drives through
 * setSmartFollowing, startTracking, stopTracking and setRects. The animator's loop writes back
 * through setTrackRects, which converts each rectangle with LandscapeUtil.getLayoutRect before
 * subclasses draw trackRects.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.function.aitrackingservice.MelteZoPresenter;
import com.huawei.camera2.utils.LandscapeUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackViewBase extends View implements View.OnTouchListener {
    private TrackRectAnimator animator;
    protected Paint paint;
    protected MelteZoPresenter presenter;
    protected Context context;
    /**
     * trackRects holds the converted rectangles that onDraw reads; rects holds the raw list last
     * given to setRects.
     */
    protected List<Rect> trackRects;
    protected ArrayList rects;

    public TrackViewBase(Context context, MelteZoPresenter presenter, MelteZoPresenter.TrackType trackType) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.animator = new TrackRectAnimator(this, trackType);

    }

    /**
     * Returns a rect from the origin to the first raw rectangle's centre, so right and bottom
     * carry the centre point. It returns null when there are no rectangles or the first entry is
     * null.
     */
    public final Rect getFirstRect() {
        Rect rect;
        if (this.rects != null && this.rects.size() > 0) {
            rect = (Rect) this.rects.get(0);
            if (rect != null) {
                rect = new Rect(0, 0, rect.centerX(), rect.centerY());
            }
        } else {
            rect = null;
        }

        return rect;
    }

    public final void setSmartFollowing(boolean following) {
        if (this.animator != null) {
            this.animator.setFollowing(following);
        }

    }

    public final void startTracking() {
        if (this.animator != null) {
            this.animator.startTracking();
        }

    }

    public final void stopTracking() {
        if (this.animator != null) {
            this.animator.stopTracking();
        }

    }

    /**
     * The animator and this view hold the same list object.
     */
    public final void setRects(ArrayList<Rect> rects) {
        if (this.animator != null) {
            this.animator.setRects(rects);
        }

        this.rects = rects;
    }

    /**
     * A non-empty list is converted entry by entry into a new list. Null or an empty list is
     * stored exactly as given.
     */
    public final void setTrackRects(List<Rect> rectList) {
        if (rectList != null && rectList.size() != 0) {
            ArrayList<Rect> arr = new ArrayList<>();

            for (int i = 0; i < rectList.size(); i++) {
                Rect rect = rectList.get(i);
                arr.add(LandscapeUtil.getLayoutRect(rect));
            }
            this.trackRects = arr;
        }
        else {
            this.trackRects = rectList;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
