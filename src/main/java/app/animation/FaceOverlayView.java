/*
 * Draws a corner-bracket marker for each tracked face over the preview, keeping one FaceRectDrawer
 * per face id in a concurrent map. Callers push detections through updateFaces, or through
 * updateSingleFace when only one box should show. Both add, drop or retarget drawers and request a
 * redraw only when something changed. onDraw paints each drawer that is not hidden, and hiding the
 * view empties the map so later updates start with fresh drawers.
 */
package app.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FaceOverlayView extends ConflictableView
{
    /**
     * Maps face id to FaceRectDrawer; a concurrent map allows entries to be removed while
     * iterating and read by onDraw while updates arrive.
     */
    private ConcurrentHashMap faces = new ConcurrentHashMap(30);
    int color = 0xFFFFFFFF;

    public FaceOverlayView(Context context)
    {
        super(context);
    }

    /**
     * Null on either side counts as unequal, so a drawer without a rect is always treated as
     * changed.
     */
    private static boolean areRectsEqual(Rect rect1, Rect rect2)
    {
        return rect1 != null
                && rect2 != null
                && rect1.left == rect2.left
                && rect1.right == rect2.right
                && rect1.top == rect2.top
                && rect1.bottom == rect2.bottom;
    }

    public void updateFaces(@NonNull Map<Integer, Rect> detected, boolean isNeedJudgeTimeAndDisappear)
    {
        Log.debug("l", "updateFaces(): isNeedJudgeTimeAndDisappear: " + isNeedJudgeTimeAndDisappear);
        HashSet last = new HashSet<Integer>(faces.keySet());
        Log.debug("l", last.toString());
        HashSet current = new HashSet<Integer>(faces.keySet());
        // Set in timed mode when the tracked count differs from the detected count (two tracked,
        // one detected), counted before stale entries are dropped; it restarts the show timing of
        // surviving drawers.
        boolean needResetFaceShowTime = false;

        if (isNeedJudgeTimeAndDisappear)
        {
            if (last.size() != current.size() || faces.size() != detected.size())
            {
                needResetFaceShowTime = true;
            }

            Iterator<Integer> faceIDIt = current.iterator();
            while (faceIDIt.hasNext())
            {
                int faceID = faceIDIt.next();
                if (!last.contains(faceID))
                {
                    needResetFaceShowTime = true;
                    break;
                }
            }
        }

        boolean isUpdated = false;
        // Drops drawers whose id is absent from this detection and re-enables hiding on the rest;
        // a later branch may disable it again.
        for (Map.Entry<Integer, FaceRectDrawer> entry : ((Map<Integer, FaceRectDrawer>) faces).entrySet())
        {
            int key = entry.getKey();
            FaceRectDrawer value = entry.getValue();

            if (!detected.containsKey(key))
            {
                faces.remove(key);
                isUpdated = true;
            }
            else
            {
                value.setHideDisabled(false);
            }
        }

        for (Map.Entry<Integer, Rect> entry : detected.entrySet())
        {
            FaceRectDrawer drawer = (FaceRectDrawer) faces.get(entry.getKey());
            // A new face gets a fresh drawer, pinned visible in non-timed mode; its rect and paint
            // stay as constructed until a later update.
            if (drawer == null)
            {
                drawer = new FaceRectDrawer(color, entry.getValue());
                if (!isNeedJudgeTimeAndDisappear)
                {
                    drawer.setHideDisabled(true);
                    drawer.clearHidden();
                }
                faces.put(entry.getKey(), drawer);
                isUpdated = true;
                continue;
            }

            // A show time of -1 makes the drawer start its show fade again; clearing hidden lets
            // setRect take effect.
            if (needResetFaceShowTime)
            {
                drawer.resetShowTime();
                drawer.clearHidden();
            }

            // A visible face is always refreshed while hiding is judged by time
            if (!isNeedJudgeTimeAndDisappear || drawer.isHidden())
            {
                // Timed mode reaching here means the drawer is hidden, so its box stays frozen.
                // Non-timed mode forces it visible and skips the update when neither box nor alpha
                // changed since the last draw.
                if (isNeedJudgeTimeAndDisappear)
                {
                    continue;
                }

                drawer.setHideDisabled(true);
                drawer.clearHidden();

                if (areRectsEqual(drawer.getRect(), entry.getValue()) && !drawer.isAlphaChanged())
                {
                    continue;
                }
            }

            // setRect is ignored while hidden; resetPaint recomputes stroke and corner length from
            // the new box.
            drawer.setRect(entry.getValue());
            drawer.resetPaint();
            isUpdated = true;
        }

        if (isUpdated)
        {
            postInvalidate();
        }
    }

    /**
     * If the map holds any count other than one, it is replaced by a single new drawer keyed by
     * id; otherwise the existing drawer is reused under its own key. It is forced visible and
     * refreshed when its rect is missing or different, or its alpha changed since the last draw.
     */
    public void updateSingleFace(Integer id, Rect rect)
    {
        boolean isUpdated = false;

        if (faces.size() != 1)
        {
            isUpdated = true;
            faces.clear();
            FaceRectDrawer drawer = new FaceRectDrawer(color, rect);
            faces.put(id, drawer);
        }

        for (Map.Entry<Integer, FaceRectDrawer> entry : ((Map<Integer, FaceRectDrawer>) faces).entrySet())
        {
            FaceRectDrawer value = entry.getValue();
            value.setHideDisabled(true);
            value.clearHidden();

            if (value.getRect() == null
                    || !areRectsEqual(value.getRect(), rect)
                    || value.isAlphaChanged())
            {
                value.setRect(rect);
                value.resetPaint();
                isUpdated = true;
            }
        }

        if (isUpdated)
        {
            postInvalidate();
        }
    }

    public int getFaceCount()
    {
        return faces.size();
    }

    @Override
    public int getPriority()
    {
        return 6;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        for (Map.Entry<Integer, FaceRectDrawer> entry : ((Map<Integer, FaceRectDrawer>) faces).entrySet())
        {
            // isHidden also needs current and last drawn alpha at zero, so a fading drawer is
            // drawn until zero alpha has been painted.
            if (!entry.getValue().isHidden())
            {
                entry.getValue().draw(canvas);
            }
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (!visible)
        {
            faces.clear();
        }
    }
}
