/*
 * A view that draws a single EyeFrame and replaces or moves it as eye rects arrive through
 * updateEye. Each accepted update triggers postInvalidate and, in screen-reader mode, counts
 * toward a one-time detection announcement on the tenth counted refresh. Hiding the view swaps in
 * a fresh empty frame, and resetTalkBackState re-arms the announcement.
 */
package com.huawei.camera2.function.eyedetection;

import outlined.shared.log.helper.LogHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.ConflictableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;

/**
 * EyeIndicatorView is used to draw the bound of the detected eye faces.
 *
 */
public class EyeIndicatorView extends ConflictableView {
    /**
     * Number of counted refreshes after which TalkBack announces the detected eye.
     */
    private static final int MAX_STABLE_EYE_FRAMES = 10;
    private static final int DEFAULT_VALUE = 1;
    private static final int RESET_VALUE = 0;

    private static final String TAG = EyeIndicatorView.class.getSimpleName();

    private int currentLopEyeNumber;
    private boolean isHasAnnouncedForTalkBack = false;

    private EyeFrame eyeFrame = new EyeFrame(new Rect(), Color.WHITE);
    int color = Color.WHITE;

    public EyeIndicatorView(Context context) {
        super(context);
    }

    private void announceForTalkBack() {
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        // The counter only advances while the screen reader is active.
        currentLopEyeNumber++;
        // The counter wraps to 11 before it can overflow, which stays above 10, so wrapping never
        // brings it back to the announcing value.
        if (currentLopEyeNumber == Integer.MAX_VALUE - DEFAULT_VALUE) {
            currentLopEyeNumber = MAX_STABLE_EYE_FRAMES + DEFAULT_VALUE;
        }
        // The announcement fires only when the count is exactly 10, and only once until
        // resetTalkBackState runs.
        if (currentLopEyeNumber == MAX_STABLE_EYE_FRAMES && !isHasAnnouncedForTalkBack) {
            String announcedInfo = LocalizeUtil.getLocalizeString(
                    getContext().getString(R.string.accessibility_detect_eye));
            announceForAccessibility(announcedInfo);
            isHasAnnouncedForTalkBack = true;
            LogHelper.concatAndLog(" announceForTalkBack ", announcedInfo, TAG);
        }
    }

    /**
     * True when any corner of the second rect lies inside the first, edges included. Against
     * (0,0,100,100), the rect (90,90,150,150) counts as the same because its corner (90,90) is
     * inside, while (120,0,200,100) counts as different.
     */
    private boolean isSameFramRect(Rect rectCurr, Rect oldRect) {
        // ignore measurement difference
        if (rectCurr != null && oldRect != null) {
            boolean point1 = rectCurr.left <= oldRect.left && oldRect.left <= rectCurr.right
                    && rectCurr.top <= oldRect.top && oldRect.top <= rectCurr.bottom;
            boolean point2 = rectCurr.left <= oldRect.right && oldRect.right <= rectCurr.right
                    && rectCurr.top <= oldRect.top && oldRect.top <= rectCurr.bottom;
            boolean point3 = rectCurr.left <= oldRect.left && oldRect.left <= rectCurr.right
                    && rectCurr.top <= oldRect.bottom && oldRect.bottom <= rectCurr.bottom;
            boolean point4 = rectCurr.left <= oldRect.right && oldRect.right <= rectCurr.right
                    && rectCurr.top <= oldRect.bottom && oldRect.bottom <= rectCurr.bottom;
            boolean retVal = point1 || point2 || point3 || point4;
            return retVal;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!eyeFrame.getFinished()) {
            eyeFrame.draw(canvas);
        }
    }

    @Override
    public int getPriority() {
        return 5;
    }

    public void resetTalkBackState() {
        isHasAnnouncedForTalkBack = false;
        currentLopEyeNumber = RESET_VALUE;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // The replacement has an empty rect at the origin, so the next updateEye creates a new
            // frame unless the new rect has a corner at (0,0).
            eyeFrame = new EyeFrame(new Rect(), color);
            eyeFrame.setFinished(false);
        }
    }

    /**
     * Update eye.
     * @param newEyeRect the new eye rect.
     * @param ignoreAnnouncement skip TalkBack when ignoreAnnouncement is true.
     */
    public void updateEye(@NonNull Rect newEyeRect, boolean ignoreAnnouncement) {
        boolean isSameFramRect = isSameFramRect(eyeFrame.getRect(), newEyeRect);
        // This always starts as true; only a finished overlapping frame clears it.
        boolean isNeedRefresh = DEFAULT_VALUE == DEFAULT_VALUE;
        if (isSameFramRect) {
            // An overlapping rect moves the live frame without resetting its start time, so the
            // fade keeps running from the frame's first draw.
            if (!eyeFrame.getFinished()) {
                eyeFrame.setAlwaysShow(false);
                eyeFrame.setFinished(false);
                eyeFrame.updateRect(newEyeRect);
            } else {
                // An overlapping rect on an already faded frame causes no redraw and no
                // announcement count, so the frame stays hidden while the eye stays in place.
                isNeedRefresh = false;
            }
        } else {
            // A non-overlapping rect gets a new frame, which restarts the opaque period and the
            // fade.
            eyeFrame = new EyeFrame(newEyeRect, color);
        }

        if (isNeedRefresh) {
            postInvalidate();

            // Only refreshes that are not ignored advance the TalkBack counter.
            if (!ignoreAnnouncement) {
                announceForTalkBack();
            }
        }
    }
}
