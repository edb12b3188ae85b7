/*
 * Decides whether a seek bar progress change is accepted, so that a drag starting on one side of
 * progressMid cannot cross it. Section one is the side of progressMid away from progressMax. The
 * first accepted change of a drag fixes the start and its section, and setOneActionStart or
 * setOneActionStop clears the start for the next drag. onProgressChanged returns false to reject a
 * change; after setNeedStopUpMid(false) it accepts every change.
 */
package com.huawei.camera2.ui.element;

import android.util.Log;

public class TwoSectionSeekBarController {
    private static final String TAG = TwoSectionSeekBarController.class.getSimpleName();
    private static final int MINUS_ONE = -1;
    private static final int PROGRESS_DELTA = 5;

    /**
     * Means that no drag start is recorded yet, and in lastProgress that no earlier progress has
     * been seen.
     */
    private static final int PROGRESS_UNCERTAIN = -1;
    private final float progressMid;
    private final int progressMax;
    private int progressActionStart = PROGRESS_UNCERTAIN;
    private boolean isStartedInSectionOne;
    private boolean isNeedStopUpMid = true;
    private int lastProgress;

    public TwoSectionSeekBarController(float mid, int max) {
        this.progressMid = mid;
        this.progressMax = max;
    }

    private int getProgressAboveMid() {
        return (int) (progressMid + (progressMax > progressMid ? 1 : 0));
    }

    private int getProgressBelowMid() {
        return (int) (progressMid + (progressMax > progressMid ? 0 : 1));
    }

    /**
     * True when progress is strictly on the side of progressMid away from progressMax; progress
     * equal to mid or max is in neither section.
     */
    private boolean isProgressInSectionOne(int progress) {
        float maxProgressDelta = progressMax - progress;
        float midProgressDelta = progressMid - progress;
        return maxProgressDelta * midProgressDelta > 0; // both deltas have the same sign
    }

    /**
     * Progress to clamp to for the current drag: with mid 50.0 and max 100, a drag started in
     * section one gets 50 and one started in section two gets 51; with max 0 these become 51 and
     * 50.
     */
    public int getMidProgress() {
        return isStartedInSectionOne ? getProgressBelowMid() : getProgressAboveMid();
    }

    public boolean isStartedInSectionOne() {
        return isStartedInSectionOne;
    }

    public boolean onProgressChanged(int progress, boolean fromUser) {
        if (!isNeedStopUpMid) {
            return true;
        }
        // On the first change of a drag, a user touch within 5 of the midpoint in section one is
        // rejected without fixing the start, so the next change decides the section.
        if (progressActionStart == PROGRESS_UNCERTAIN) {
            boolean isNearProgressMid = Math.abs(progressMid - progress) <= PROGRESS_DELTA;
            if (fromUser && isProgressInSectionOne(progress) && isNearProgressMid) {
                return false;
            }
            progressActionStart = progress;
            isStartedInSectionOne = isProgressInSectionOne(progress);
            lastProgress = PROGRESS_UNCERTAIN;
            Log.i(TAG, "Start in "
                    + progress + " isStartedInSectionOne " + isStartedInSectionOne);
        }
        // Negative when the start and the current progress lie on opposite sides of the midpoint;
        // a drag started in section one is then rejected.
        float actionStartAndCurrentDiff = (progressActionStart - progressMid) * (progress - progressMid);
        boolean isActionStartAndSectionOneDifferent;
        boolean isActionStartAndSectionTwoDifferent;
        if (actionStartAndCurrentDiff < 0 && isStartedInSectionOne) {
            return false;
        } else if (!isStartedInSectionOne) {
            isActionStartAndSectionOneDifferent = progressMax > progressMid && lastProgress < progress;
            isActionStartAndSectionTwoDifferent = progressMax < progressMid && lastProgress > progress;
            if (isProgressInSectionOne(progress) && (lastProgress == PROGRESS_UNCERTAIN
                    || isActionStartAndSectionOneDifferent || isActionStartAndSectionTwoDifferent)) {
                Log.i(TAG, "Progress " + progress
                        + " is from section two to section one, set start progress to " + progress);
                progressActionStart = progress;
                isStartedInSectionOne = (progressMax - progress) * (progressMid - progress) > 0;
                Log.i(TAG, "Start in "
                        + progress + " isStartedInSectionOne " + isStartedInSectionOne);
            }
            lastProgress = progress;
        }
        return true;
    }

    public void setNeedStopUpMid(boolean isNeedStopUpMid) {
        this.isNeedStopUpMid = isNeedStopUpMid;
    }

    public void setOneActionStart() {
        progressActionStart = PROGRESS_UNCERTAIN;
    }

    public void setOneActionStop() {
        progressActionStart = PROGRESS_UNCERTAIN;
    }
}
