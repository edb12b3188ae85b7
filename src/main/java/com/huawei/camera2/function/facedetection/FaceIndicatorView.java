/*
 * Keeps one FaceFrame per detected face id and draws each frame that is not finished. updateFaces
 * matches the stored frames against the newest id-to-rect map: it drops ids that are gone, moves
 * or re-arms frames that remain, and adds frames for new ids. updateFocusFace reduces the set to a
 * single frame that follows one focused rect. Hiding the view clears every frame. A redraw is
 * requested with postInvalidate only when a frame was added, removed or moved. The map is a
 * ConcurrentHashMap, so onDraw can iterate it while updates change it.
 */
package com.huawei.camera2.function.facedetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class shows face frames when detects human faces.
 *
 */
public class FaceIndicatorView extends ConflictableView {
    private static final String TAG = FaceIndicatorView.class.getSimpleName();
    /**
     * Maps face id to its frame. Entries are added and removed by updateFaces and updateFocusFace,
     * and all of them are cleared when the view is hidden.
     */
    private Map<Integer, FaceFrame> faceFrames = new ConcurrentHashMap<>(30);
    /**
     * Color handed to each new FaceFrame. Frames that already exist keep the color they were
     * created with.
     */
    int mColor = Color.WHITE;

    public FaceIndicatorView(Context context) {
        super(context);
    }

    /**
     * Returns true only when both rects are non-null and all four edges match. A null on either
     * side counts as a different rect, which forces an update.
     */
    private boolean isSameFramRect(Rect rect, Rect rtanother) {
        return rect != null && rtanother != null && rect.left == rtanother.left && rect.right == rtanother.right && rect.top == rtanother.top
                && rect.bottom == rtanother.bottom;
    }

    public int getFaceFrameSize() {
        return faceFrames.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Finished frames stay in the map but are skipped here until an update clears their
        // finished flag.
        for (Entry<Integer, FaceFrame> entry : faceFrames.entrySet()) {
            if (!entry.getValue().isFinished()) {
                entry.getValue().draw(canvas);
            }
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // Because hiding empties the map, every face shows up again as a new frame on the next
        // update after the view is shown.
        if (!isVisible) {
            faceFrames.clear();
        }
    }

    @Override
    public int getPriority() {
        return 6;
    }

    /**
     * updates face frames state and call onDraw to show face frames.
     *
     * @param facesMap the map of face info.change
     */
    public void updateFaces(@NonNull Map<Integer, Rect> facesMap, boolean isReallyDraw) {
        boolean needInvalidate = false;
        ArrayList<Integer> prepareRemove = new ArrayList<>(10);
        // First pass. Ids missing from facesMap are collected and removed in the next loop. Frames
        // that are still present have their remove-count flag cleared, so the flag ends up set
        // only if the second pass sets it again, which happens only when isReallyDraw is false.
        for (Entry<Integer, FaceFrame> entry : faceFrames.entrySet()) {
            if (!facesMap.containsKey(entry.getKey())) {
                prepareRemove.add(entry.getKey());
                continue;
            }
            if (entry.getValue().isRemoveCount()) {
                entry.getValue().setRemoveCount(false);
            }
        }
        for (Integer key : prepareRemove) {
            needInvalidate = true;
            faceFrames.remove(key);
        }
        // Second pass, one case per incoming face. If a frame exists, isReallyDraw is true and the
        // frame is unfinished, its rect is updated. If isReallyDraw is false, the frame is
        // re-armed and its rect is updated only if it moved. If isReallyDraw is true but the frame
        // is finished, the frame is left untouched.
        for (Entry<Integer, Rect> entry : facesMap.entrySet()) {
            FaceFrame faceFrame = faceFrames.get(entry.getKey());
            if (faceFrame != null) {
                if (isReallyDraw && !faceFrame.isFinished()) {
                    needInvalidate = true;
                    faceFrame.updateRect(entry.getValue());
                } else if (!isReallyDraw) {
                    faceFrame.setRemoveCount(true);
                    faceFrame.setFinished(false);
                    if (!isSameFramRect(faceFrame.getRect(), entry.getValue())) {
                        needInvalidate = true;
                        faceFrame.updateRect(entry.getValue());
                    }
                } else {
                    Log.debug(TAG, "updateFaces: Ignore this case.");
                }
            } else {
                needInvalidate = true;
                // A new frame is created with the current color. When isReallyDraw is false it
                // gets the same re-armed flags as an existing frame in that case.
                faceFrame = new FaceFrame(entry.getValue(), mColor);
                if (!isReallyDraw) {
                    faceFrame.setRemoveCount(true);
                    faceFrame.setFinished(false);
                }
                faceFrames.put(entry.getKey(), faceFrame);
            }
        }
        // Example: the same ids arrive with identical rects and isReallyDraw is false. Nothing is
        // added, removed or moved, so no redraw is posted.
        if (needInvalidate) {
            postInvalidate();
        }
    }

    public void updateFocusFace(Integer faceId, Rect faceRect) {
        boolean needInvalidate = false;
        // If the map does not hold exactly one frame, it is replaced by one frame under faceId. If
        // exactly one frame exists, it stays under its old key even when faceId differs, and only
        // its rect follows faceRect.
        if (faceFrames.size() != 1) {
            needInvalidate = true;
            faceFrames.clear();
            FaceFrame faceFrame = new FaceFrame(faceRect, mColor);
            faceFrames.put(faceId, faceFrame);
        }
        // The single frame is always re-armed, and a redraw is posted only when its rect actually
        // changed or the map was rebuilt.
        for (Entry<Integer, FaceFrame> entry : faceFrames.entrySet()) {
            FaceFrame faceFrame = entry.getValue();
            faceFrame.setRemoveCount(true);
            faceFrame.setFinished(false);
            if (faceFrame.getRect() != null && isSameFramRect(faceFrame.getRect(), faceRect)) {
                continue;
            }
            faceFrame.updateRect(faceRect);
            needInvalidate = true;
        }
        if (needInvalidate) {
            postInvalidate();
        }
    }
}
