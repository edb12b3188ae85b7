/*
 * Turns a Dialog's content view to follow device orientation and resizes the dialog's window to
 * fit, hiding the window during a turn and then fading it back in. setDialog resets state and
 * hides the window if the current orientation needs a turn. It then posts a runnable that waits
 * for the decor view to be measured, records the portrait sizes and the view to rotate, and calls
 * setOrientation. setOrientation throttles events, picks the shorter turn direction and starts a
 * self-reposting rotation runnable; once the view reaches its target degree,
 * transitionalForPostion resizes the window and starts the fade-in runnable, which repositions the
 * view, ramps the alpha and replays any orientation that arrived mid-turn. A lock-guarded flag
 * marks a turn as running from its start until fade-in ends.
 */
package com.huawei.camera2.ui.element;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.huawei.camera2.R;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

/**
 * Tools for rotate dialog.
 */

public class DialogRotate implements Rotatable {
    private static final String TAG = DialogRotate.class.getSimpleName();
    /**
     * Multiplied by 10 it gives the 20 ms waits before and after the window is resized; on its own
     * it is the 2 ms step between fade-in frames.
     */
    private static final int FADE_IN_ANIMATION_DELAY = 2; // 2ms
    private static final int FADE_IN_ANIMATION_DURATION = 100; // 100ms
    /**
     * Fade-in starts from this alpha rather than 0, so draw maps progress 0..1 onto alpha 0.1..1.
     */
    private static final float FADE_IN_ANIM_FRACTION = 0.1f;
    /**
     * True from the start of a turn until fade-in finishes; while it is set, new orientations are
     * queued in mTempTargetDegree or, on landscape products, retried later.
     */
    private boolean isStartRotateRunnable;
    /**
     * Degrees per second as used by mRotateRunnable: for a 200 ms turn at progress 0.5 it gives
     * 214.28572 * 100 / 1000, truncated to 21 degrees.
     */
    private static final float ANIMATION_SPEED = 214.28572f;
    /**
     * Minimum interval in ms between two handled orientation events.
     */
    private static final int MAX_FREQUENCY_RECEIVE_DEGREE = 300;
    /**
     * Dialog width offset.
     */
    protected int DIALOG_WIDTH_OFFSET = 46;
    protected Dialog mDialog;
    /**
     * View of the dialog that gets rotated.
     */
    protected View mRotateView;
    /**
     * Layout Dialog old width on screen portrait.
     */
    protected int mRotateViewPortraitWidth;
    /**
     * Layout Dialog old height on screen portrait.
     */
    protected int mRotateViewPortraitHeight;
    /**
     * Layout Dialog adapted width on screen portrait.
     */
    protected int mAdaptePortraitWidth;
    /**
     * Layout Dialog adapted height on screen portrait.
     */
    protected int mAdaptPortraitHeight;
    /**
     * The current degree is what the rotate view shows; the start and target degrees bound the
     * turn in progress, and all three stay in 0..359.
     */
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    protected int mCurrentDegree = 0;
    /**
     * Window gravity read in setDialog; it is restored at 0 and 180 degrees, while 90 and 270
     * force CENTER.
     */
    protected int mAdaptPortraitGravity;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    protected long mFadeInAnimStartTime;
    /**
     * -1 means no orientation is pending; otherwise it holds the normalized degree that arrived
     * while a turn was running, to be replayed when fade-in ends.
     */
    private int mTempTargetDegree = -1;
    private Object mStartRotateRunnableLock = new Object();
    /**
     * Latest raw orientation received; frequencyRunable and mInitRunnable replay it, and reset
     * does not clear it, so a value set before setDialog still drives the first turn.
     */
    private int mScreenOrientation = 0;
    /**
     * True from setDialog until the decor view is measured; setOrientation ignores events in that
     * span.
     */
    private boolean isInit;
    /**
     * Remember previous orientation event time.
     */
    private long mPreDegreeTime;
    /**
     * Interpolator for the fade-in animation of the Dialog.
     */
    protected Interpolator fadeInInterpolator = new AccelerateInterpolator();

    /**
     * Tells fadeInAnimRunnable to reposition the view on its first pass, before any fading.
     */
    protected boolean needAdapte = false;
    protected boolean isRTL = false;

    /**
     * Initialize Dialog.
     *
     * @param dialog Dialog need to animation.
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;

        // reset runs before the null check, so passing null also clears all turn state.
        reset();
        if (mDialog == null) {
            return;
        }
        isRTL = UIUtil.isLayoutDirectionRTL(dialog.getContext());
        WindowManager.LayoutParams wlParams = mDialog.getWindow().getAttributes();
        // Captured before any turn changes it, so that 0 and 180 degrees can restore it.
        mAdaptPortraitGravity = wlParams.gravity;
        isInit = true;

        // Hides the window when the orientation needs a turn: landscape products hide at 0 and 180
        // because (0+90)%180 = 90, and other products hide at 90 and 270; fade-in shows the window
        // again.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            if (((mScreenOrientation + 90) % 180) != 0) {
                wlParams.alpha = 0;
                mDialog.getWindow().setAttributes(wlParams);
            }
        } else {
            if (mScreenOrientation % 180 != 0) {
                wlParams.alpha = 0;
                mDialog.getWindow().setAttributes(wlParams);
            }
        }
        View dialogView = mDialog.getWindow().getDecorView();
        // Posted because the decor view has no measured size until it is laid out.
        dialogView.post(mInitRunnable);
    }

    /**
     * Get the dialog.
     *
     * @return Dialog need to animation.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Something should do on Dialog on destory.
     */
    public void onDestroy() {
        // Only dismisses; the fields keep their values until the next setDialog resets them.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Remember the screen original orientation.
     *
     * @param screenOrientation screen original orientation.
     */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    /**
     * Get screen orientation that baseline is 0.
     *
     * @return Get screen orientation that baseline is 0.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Clears the turn, size and timing state and the in-progress flag; mScreenOrientation, isRTL
     * and the rotate view's measured sizes are kept.
     */
    private void reset() {
        mCurrentDegree = 0;
        mStartDegree = 0;
        mTargetDegree = 0;
        mAnimationStartTime = 0;
        mAnimationEndTime = 0;
        mAdaptPortraitGravity = 0;
        mClockwise = false;
        mRotateView = null;
        synchronized (mStartRotateRunnableLock) {
            isStartRotateRunnable = false;
        }
        isInit = false;
        mTempTargetDegree = -1;
        mAdaptPortraitHeight = 0;
        mAdaptePortraitWidth = 0;
        mPreDegreeTime = 0;

        mFadeInAnimStartTime = 0;
    }

    /**
     * Hides the window with alpha 0 while the view turns; the fade-in later brings it back to 1.
     */
    private void adapteLayoutParams(int degree) {
        if (mDialog == null) {
            Log.w(TAG, "adapteLayoutParams mDialog == null");
            return;
        }
        WindowManager.LayoutParams winLP = mDialog.getWindow().getAttributes();
        winLP.alpha = 0;
        mDialog.getWindow().setAttributes(winLP);
    }

    /**
     * set Dialog transitional for position.
     */
    public void transitionalForPostion() {
        if (mDialog == null) {
            Log.w(TAG, "transitionalForPostion mDialog == null.");
            return;
        }
        WindowManager.LayoutParams winLP = mDialog.getWindow().getAttributes();
        Log.d(TAG, "transitionalForPostion mCurrentDegree:" + mCurrentDegree
                + ";mAdaptePortraitWidth:" + mAdaptePortraitWidth
                + ";mAdaptPortraitHeight:" + mAdaptPortraitHeight);

        // At 90 and 270 the window height takes the portrait width. The width keeps the portrait
        // width if the rotate view is taller than wide, and otherwise takes the portrait height.
        // Example: an 800x300 portrait window with a wider rotate view becomes 300 wide and 800
        // tall.
        switch (mCurrentDegree) {
            case 0:
            case 180:
                winLP.gravity = mAdaptPortraitGravity;
                winLP.height = mAdaptPortraitHeight;
                winLP.width = mAdaptePortraitWidth;
                mDialog.getWindow().setAttributes(winLP);
                break;
            case 90:
                if (mAdaptPortraitGravity != Gravity.CENTER) {
                    winLP.gravity = Gravity.CENTER;
                }
                winLP.height = mAdaptePortraitWidth;

                winLP.width = mRotateViewPortraitHeight > mRotateViewPortraitWidth ? mAdaptePortraitWidth
                        : mAdaptPortraitHeight;
                mDialog.getWindow().setAttributes(winLP);
                break;
            case 270:
                if (mAdaptPortraitGravity != Gravity.CENTER) {
                    winLP.gravity = Gravity.CENTER;
                }
                winLP.height = mAdaptePortraitWidth;

                winLP.width = mRotateViewPortraitHeight > mRotateViewPortraitWidth ? mAdaptePortraitWidth
                        : mAdaptPortraitHeight;
                mDialog.getWindow().setAttributes(winLP);
                break;
            default:
                break;
        }
        // Fade-in timing starts here, so the 20 ms wait and the repositioning pass count against
        // the 100 ms fade.
        mFadeInAnimStartTime = SystemClock.uptimeMillis();
        needAdapte = true;
        // Runs after 2*10 = 20 ms; because needAdapte is set, its first pass repositions the view.
        mDialog.getWindow().getDecorView().postDelayed(fadeInAnimRunnable, FADE_IN_ANIMATION_DELAY * 10);
    }

    /**
     * Set Dialog Orientation.
     *
     * @param degree        target degree.
     * @param animation Judge whether have animation transition.
     */
    @Override
    public void setOrientation(int degree, boolean animation) {
        mScreenOrientation = degree;
        // A dialog that is not showing is dropped, so rotations stay off until setDialog is called
        // again.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = null;
            return;
        }

        // Events are ignored while mInitRunnable still waits for measurement, and also when the
        // sensor reports an unknown orientation.
        if (isInit || degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Normalizes to 0..359; for example, -90 % 360 = -90, and adding 360 gives 270.
        int tmp = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
        // Non-landscape products never react to 180.
        if (!(!CustomConfigurationUtil.isLandScapeProduct() && tmp == 180)) {
            long currentTime = SystemClock.uptimeMillis();
            // Events within 300 ms of the last one, or any event on a landscape product mid-turn,
            // only restart a 301 ms timer. The timer replays the latest mScreenOrientation just
            // past the window, so the replay passes this check unless a landscape turn is still
            // running.
            if ((CustomConfigurationUtil.isLandScapeProduct() && isStartRotateRunnable)
                    || (currentTime - mPreDegreeTime < MAX_FREQUENCY_RECEIVE_DEGREE)) { // frequency receive.
                Log.d(TAG, "frequency receive.");
                // Updating the time here keeps extending the window during a burst, so only the
                // last event is acted on.
                mPreDegreeTime = currentTime;
                if (mRotateView != null) {
                    mRotateView.removeCallbacks(frequencyRunable);
                    mRotateView.postDelayed(frequencyRunable, (MAX_FREQUENCY_RECEIVE_DEGREE + 1));
                }
                return;
            }
            mTempTargetDegree = -1;
            mPreDegreeTime = currentTime;
            // If a turn is already running, this only records the new degree; fadeInAnimRunnable
            // applies it if it differs from the final degree.
            synchronized (mStartRotateRunnableLock) {
                if (isStartRotateRunnable) {
                    mTempTargetDegree = tmp;
                    return;
                }
            }
            if (!CustomConfigurationUtil.isLandScapeProduct() && (tmp == mTargetDegree)) {
                return;
            }
            // Landscape products add a 90-degree offset: 270 becomes (270+90)%360 = 0.
            int degreeToApply = CustomConfigurationUtil.isLandScapeProduct() ? ((tmp + 90) % 360) : tmp;

            mTargetDegree = degreeToApply;
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Picks the shorter direction: from 0 to 270 the diff of 270 exceeds 180 and becomes
            // -90, so the turn is counterclockwise; a diff of exactly 180 counts as clockwise.
            int diff = mTargetDegree - mCurrentDegree;
            diff = (diff < 0 ? (diff + 360) : diff);
            diff = (diff > 180 ? (diff - 360) : diff);
            adapteLayoutParams(degreeToApply);
            mClockwise = diff >= 0;
            mAnimationEndTime = 0;
            // Set before posting, so events that arrive during the 50 ms delay are queued.
            synchronized (mStartRotateRunnableLock) {
                isStartRotateRunnable = true;
            }
            if (mRotateView != null) {
                mRotateView.postDelayed(mRotateRunnable, 50);
            }
        }
    }

    /**
     * Replays the latest stored orientation once a throttled burst ends.
     */
    private Runnable frequencyRunable = new Runnable() {
        @Override
        public void run() {
            setOrientation(mScreenOrientation, true);
        }
    };

    /**
     * Reposts itself on the view until the current degree equals the target, then hands off to
     * transitionalForPostion, which ends the loop.
     */
    private Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTargetDegree == mCurrentDegree) {
                transitionalForPostion();
                return;
            } else {
                //refresh rotateView degree.
                long time = AnimationUtils.currentAnimationTimeMillis();
                // Before the end time, the degree follows mInterpolator from mStartDegree in the
                // mClockwise direction; otherwise it snaps to the target.
                if (time < mAnimationEndTime) {
                    time -= mAnimationStartTime;
                    long duration = (mAnimationEndTime - mAnimationStartTime);
                    float progress = mInterpolator.getInterpolation(
                            (float) time / (float) duration);
                    int maxDegreeRotate = (int) (ANIMATION_SPEED * (progress * duration) / 1000f);
                    int degree = mStartDegree + (mClockwise ? maxDegreeRotate : -maxDegreeRotate);
                    // Wraps a value past 0 or 360 back into 0..359.
                    degree = degree >= 0 ? (degree % 360) : (degree % 360 + 360);
                    mCurrentDegree = degree;
                } else {
                    mCurrentDegree = mTargetDegree;
                }
            }

            if (mRotateView != null) {
                // Negated, so an orientation of 90 sets a view rotation of -90.
                mRotateView.setRotation(-mCurrentDegree);

                // Reposted even after snapping to the target, so the next run reaches the equality
                // branch.
                mRotateView.post(mRotateRunnable);
            }
        }
    };

    /**
     * Polls until the decor view has a size, then records the portrait sizes and the view to
     * rotate.
     */
    private Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDialog == null) {
                Log.w(TAG, "mInitRunnable mDialog == null.");
                return;
            }

            View contentView = mDialog.getWindow().getDecorView();
            mAdaptePortraitWidth = contentView.getMeasuredWidth();
            mAdaptPortraitHeight = contentView.getMeasuredHeight();

            // A decor view that has not been laid out measures 0, so the runnable retries every 10
            // ms.
            if (mAdaptePortraitWidth == 0 || mAdaptPortraitHeight == 0) {
                contentView.postDelayed(mInitRunnable, 10);
            } else {
                // Cleared before the setOrientation call below, which ignores calls while isInit
                // is set.
                isInit = false;
                FrameLayout frameLayout = mDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                // The view that rotates is the parent of the content frame, so everything inside
                // it turns together.
                mRotateView = (View) frameLayout.getParent();
                if (mRotateView == null) {
                    Log.w(TAG, "mInitRunnable mRotateView == null.");
                    return;
                }
                mRotateViewPortraitWidth = mRotateView.getMeasuredWidth();
                mRotateViewPortraitHeight = mRotateView.getMeasuredHeight();

                // Landscape products always take this call because their target includes the
                // 90-degree offset; other products take it only when the view's rotation differs
                // from the orientation.
                if (((int) mRotateView.getRotation()) != mScreenOrientation || CustomConfigurationUtil.isLandScapeProduct()) {
                    setOrientation(mScreenOrientation, false);
                }
            }
        }
    };

    /**
     * Runs in three phases per turn. The first pass repositions the view. Then the alpha ramps
     * every 2 ms until 100 ms have passed since transitionalForPostion. The last pass restores
     * full alpha, ends the turn and replays a queued degree.
     */
    protected Runnable fadeInAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDialogViewValid("fadeInAnimRunnable") || mDialog.getWindow() == null) {
                return;
            }

            long time = SystemClock.uptimeMillis() - mFadeInAnimStartTime;
            if (needAdapte) {
                adaptePostion();
                needAdapte = false;
                mRotateView.postDelayed(this, FADE_IN_ANIMATION_DELAY * 10);
            } else if (time <= FADE_IN_ANIMATION_DURATION) {
                // Example: at 60 ms the progress is 0.6, which draw maps through the accelerate
                // curve (0.36) to an alpha of 0.1 + 0.9 * 0.36 = 0.424.
                float alpha = (float) time / (float) FADE_IN_ANIMATION_DURATION;
                draw(alpha);
                mRotateView.postDelayed(this, FADE_IN_ANIMATION_DELAY);
            } else {
                WindowManager.LayoutParams wlParams = mDialog.getWindow().getAttributes();
                wlParams.alpha = 1;
                mDialog.getWindow().setAttributes(wlParams);
                // Cleared before replaying, so the replayed setOrientation is not queued again.
                synchronized (mStartRotateRunnableLock) {
                    isStartRotateRunnable = false;
                }
                if (mTempTargetDegree != -1) {
                    if (mTempTargetDegree != mCurrentDegree) {
                        setOrientation(mTempTargetDegree, true);
                    }
                }
            }
        }
    };

    /**
     * Maps progress 0 to alpha 0.1 and progress 1 to alpha 1.0.
     */
    private void draw(float animProgress) {
        float alpha = FADE_IN_ANIM_FRACTION
                + (1 - FADE_IN_ANIM_FRACTION) * fadeInInterpolator.getInterpolation(animProgress);
        WindowManager.LayoutParams wlParams = mDialog.getWindow().getAttributes();
        wlParams.alpha = alpha;
        mDialog.getWindow().setAttributes(wlParams);
    }

    /**
     * adapt dialog postion.
     */
    public void adaptePostion() {
        if (!isDialogViewValid("adaptePostion")) {
            return;
        }
        WindowManager.LayoutParams wmlParams = mDialog.getWindow().getAttributes();
        switch (mCurrentDegree) {
            case 0:
            case 180:
                wmlParams.gravity = mAdaptPortraitGravity;
                wmlParams.height = mAdaptPortraitHeight;
                wmlParams.width = mAdaptePortraitWidth;
                mDialog.getWindow().setAttributes(wmlParams);
                break;
            case 90:
                if (mAdaptPortraitGravity != Gravity.CENTER) {
                    wmlParams.gravity = Gravity.CENTER;
                }
                wmlParams.height = mAdaptePortraitWidth;

                wmlParams.width = mRotateViewPortraitHeight > mRotateViewPortraitWidth ? mAdaptePortraitWidth
                        : mAdaptPortraitHeight;
                mDialog.getWindow().setAttributes(wmlParams);
                break;
            case 270:
                if (mAdaptPortraitGravity != Gravity.CENTER) {
                    wmlParams.gravity = Gravity.CENTER;
                }
                wmlParams.height = mAdaptePortraitWidth;

                wmlParams.width = mRotateViewPortraitHeight > mRotateViewPortraitWidth ? mAdaptePortraitWidth
                        : mAdaptPortraitHeight;
                mDialog.getWindow().setAttributes(wmlParams);
                break;
            default:
                break;
        }
        setRotateViewTranslation(mCurrentDegree);
    }

    /**
     * Applies only to a rotate view that is no taller than wide, and pins its size to the measured
     * portrait size. At 90 and 270 it shifts left by half the width-height gap (right in RTL) and
     * down by half the adapted gap; for example, a 600x400 view shifts X by -100. The halving uses
     * integer division.
     */
    protected void setRotateViewTranslation(int degree) {
        if (mRotateView != null && mRotateViewPortraitHeight <= mRotateViewPortraitWidth) {
            ViewGroup.LayoutParams layoutParams = mRotateView.getLayoutParams();
            layoutParams.width = mRotateViewPortraitWidth;
            layoutParams.height = mRotateViewPortraitHeight;
            mRotateView.setLayoutParams(layoutParams);
            if (degree % 180 == 0) {
                mRotateView.setTranslationX(0);
                mRotateView.setTranslationY(0);
            } else {
                mRotateView.setTranslationX((isRTL ? -1 : 1) * (-Math.abs((mRotateViewPortraitWidth - mRotateViewPortraitHeight) / 2)));
                mRotateView.setTranslationY(Math.abs((mAdaptePortraitWidth - mAdaptPortraitHeight) / 2));
            }
        }
    }

    /**
     * Requires both the dialog and the rotate view, and logs which one is missing under the
     * caller's name.
     */
    private boolean isDialogViewValid(String functionName) {
        if (mDialog == null) {
            Log.w(TAG, functionName + " mDialog == null.");
            return false;
        }
        if (mRotateView == null) {
            Log.w(TAG, functionName + " mRotateView == null.");
            return false;
        }
        return true;
    }

    /**
     * interpolator for the rotation animation.
     */
    private Interpolator mInterpolator = AppUtil.getInterpolator(R.interpolator.interpolator_cubic_ease_out);
}
