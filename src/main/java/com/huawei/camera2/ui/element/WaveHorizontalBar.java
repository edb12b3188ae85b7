/*
 * Horizontal seek bar that wraps a ScaleBar with plus and minus buttons. The constructor inflates
 * the layout before init copies range, step and current value from a RangeValueScrollBarPro into
 * its fields and the ScaleBar, so init must follow construction. User-driven ScaleBar changes
 * reach the OnValueChangedListener, while buttons and setValueTo move the value by steps. After
 * touching stops or a notified value change, a 4000 ms alpha animation runs and hides the bar on
 * end unless a touch is in progress. Becoming visible posts a pass that hides overlapping views,
 * and leaving visible posts their restore.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.element.ConflictableRelativeLayout;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.RangeValueScrollBarPro;
import com.huawei.camera2.ui.utils.processor.OverlapBetweenLocationProcessor;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class WaveHorizontalBar extends ConflictableRelativeLayout implements View.OnClickListener, ScaleBar.MovingListener, SeekBarController, ScaleBar.ScaleValueChangedListener, VisibleConflictable {
    /**
     * Set up with the UiController in the constructor; it hides views in INTELLIGENCE_AREA and
     * FULL_PAGE_AREA that overlap this bar, and restores them later.
     */
    private OverlapBetweenLocationProcessor overlapBetweenLocationProcessor = new OverlapBetweenLocationProcessor();
    protected static final int SEEK_BAR_FADE_TIME = 4000;
    private static final String TAG = WaveHorizontalBar.class.getSimpleName();

    private OnValueChangedListener valueChangedListener;
    protected ScaleBar scaleBar;
    protected View waveSeekBar;
    protected RotateImageView minusImage;
    protected RotateImageView plusImage;
    /**
     * valueStep is the size of one step in value units; valuePlusMinusStepDiff is how many steps
     * one plus or minus press moves, so step 0.5 with diff 2 changes the value by 1.0.
     */
    protected float valueStep;
    protected int valuePlusMinusStepDiff;
    protected float valueMin;
    protected float valueMax;
    /**
     * When false, both fade and cancelFade return at once, so the bar never hides itself.
     */
    protected boolean isFadeAbility = true;
    /**
     * True between onStartTouching and onStopTouching; it stops the fade's end from hiding the bar
     * during a drag.
     */
    protected boolean isTrackingTouch;
    /**
     * Reported through getPriority; setValueTo lowers it to 0 around its show and fade calls, then
     * sets it back to 1.
     */
    protected int priority = 1;

    /**
     * One animation object, fully opaque to transparent, reused by every fade and cancelled by
     * cancelFade.
     */
    protected Animation alphaAnimation = new AlphaAnimation(1f, 0);

    private int rank;
    /**
     * Holds the priority-based visibility state used by setVisible(boolean, int).
     */
    private VisibleConflictable visibleConflictableImpl = new VisibleConflictableImpl(this);

    /**
     * The processor is given the controller before initView runs; the one-argument constructor
     * passes null here.
     */
    public WaveHorizontalBar(Context context, UiController mUiController) {
        super(context);
        overlapBetweenLocationProcessor.init(mUiController);
        initView(context);
    }

    public WaveHorizontalBar(Context context) {
        this(context, null);
    }
    /**
     * restore the hidden views
     */
    private Runnable mShowHiddenRunnable = new Runnable() {
        @Override
        public void run() {
            restoreHiddenViewsInternal();

        }
    };


    /**
     * Posted from setVisibility when the bar turns visible from a non-visible state.
     */
    private Runnable mHideLapRunnable = new Runnable() {
        @Override
        public void run() {
            hideOverlappedViewsInternal();
        }
    };


    private void restoreHiddenViewsInternal() {
        overlapBetweenLocationProcessor.restoreHiddenViews();
    }

    /**
     * hide the overlapped views
     */
    public void hideOverlappedViewsInternal() {
        // Reads the bar's on-screen location when it runs, which through mHideLapRunnable is after
        // setVisibility has returned.
        overlapBetweenLocationProcessor.hideOverlappedViews(DevkitUiUtil.getLocationOnScreen(this), Location.INTELLIGENCE_AREA, Location.FULL_PAGE_AREA);
    }

    public void cancelFade() {
        if (!isFadeAbility) {
            return;
        }
        // Animation.cancel reports onAnimationEnd for a running animation, so the listener is
        // removed first to keep a cancel from hiding the bar.
        alphaAnimation.setAnimationListener(null);
        alphaAnimation.cancel();
        clearAnimation();
    }

    public void changed(@NonNull MenuConfiguration configuration) {
        // The configuration is forwarded to the ScaleBar first, then its visible flag picks show
        // or hide.
        scaleBar.changed(configuration);
        if (configuration.isVisible()) {
            show();
        } else {
            hide();
        }
    }

    private void initPlusImgAndMinImg(ImageView image, Drawable drawable,
                                      String contentDesc) {
        // A missing image or drawable leaves that button without listeners or description.
        if (drawable == null || image == null) {
            return;
        }
        image.setImageDrawable(drawable);
        image.setOnClickListener(this);
        image.setContentDescription(contentDesc);
        // The touch listener consumes every event, so presses are stepped in its ACTION_UP branch.
        setOnTouchEvent(image);
    }

    /**
     * fade the seekbar
     */
    public void fade() {
        if (!isFadeAbility) {
            return;
        }
        // Duration and listener are set again on each call, replacing any listener a previous fade
        // left.
        alphaAnimation.setDuration(SEEK_BAR_FADE_TIME);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A drag that is still going when the 4000 ms end is reached keeps the bar shown;
                // onStopTouching starts a new fade.
                if (!isTrackingTouch) {
                    hide();
                }
            }
        });
        startAnimation(alphaAnimation);
    }

    public float getCurrentValue() {
        return scaleBar.getCurrentValue();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * get rank
     * @return rank the value of Rank
     */
    public int getRank() {
        return rank;
    }

    public float getValue() {
        return scaleBar.getValue();
    }

    public float getValueMax() {
        return valueMax;
    }

    public float getValueMin() {
        return valueMin;
    }

    public float getValueStep() {
        return valueStep;
    }

    /**
     * init seekbar
     *
     * @param menuItem RangeValueScrollBarPro
     */
    public void init(RangeValueScrollBarPro menuItem, boolean isFadeAbility) {
        if (menuItem == null) {
            return;
        }

        // A null menuItem returns above and leaves every field unchanged; scaleBar must already
        // exist from initView.
        rank = menuItem.getRank();
        this.isFadeAbility = isFadeAbility;
        valueMin = menuItem.getMinSize();
        valueMax = menuItem.getMaxSize();
        valueStep = menuItem.getStepValue();
        valuePlusMinusStepDiff = menuItem.getDiffValue();
        scaleBar.setBarHeight(menuItem.getBarHeight());
        scaleBar.setStretchByWidth(menuItem.isStretchByWidth());
        scaleBar.setOriginMinValue(valueMin);
        scaleBar.setMinValue(valueMin);
        scaleBar.setMidValue(menuItem.getMidSize());
        scaleBar.setOriginMaxValue(valueMax);
        scaleBar.setMaxValue(valueMax);
        scaleBar.setValueStep(valueStep);
        scaleBar.setCurrentValue(menuItem.getCurrentValue());
        scaleBar.setValueDescription(menuItem.getValueDescription());
        scaleBar.setValueDescriptionType(menuItem.getValueDescriptionType());
        scaleBar.setScaleValueChangedListener(this);
        scaleBar.setMenuConfiguration(menuItem.getMenuConfiguration());
        // Runs after all range, step, current value and listener settings are in place on the
        // ScaleBar.
        scaleBar.init(0);
        initPlusImgAndMinImg(plusImage, menuItem.getPlusDrawable(),
                menuItem.getPlusDescription());
        initPlusImgAndMinImg(minusImage, menuItem.getMinusDrawable(),
                menuItem.getMinusDescription());
        scaleBar.setMovingListener(this);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_wave_horizontal_bar,
                this, true);
        // The casts need the inflated layout to hold a ScaleBar and two RotateImageViews under
        // these ids.
        waveSeekBar = findViewById(R.id.view_wave_seek_bar);
        scaleBar = (ScaleBar) findViewById(R.id.unitScaleBar);
        minusImage = (RotateImageView) findViewById(R.id.seek_bar_minus);
        plusImage = (RotateImageView) findViewById(R.id.seek_bar_plus);
        scaleBar.setToVerticalLayout(false);
        scaleBar.setMovingListener(this);
        // The wave area gets the same touch listener; its ACTION_UP falls to the logging branch
        // and only restarts the fade.
        setOnTouchEvent(waveSeekBar);
    }

    @Override
    public boolean isHandleEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void moving(ScaleBar scaleBar, float value) {
        // no moving
    }

    @Override
    public void onClick(View view) {
        // The step is bracketed by one-action start and stop on the ScaleBar, as in the touch
        // listener's ACTION_UP.
        scaleBar.setOneActionStart();
        if (view == plusImage) {
            setValueByStep(valuePlusMinusStepDiff);
        } else if (view == minusImage) {
            setValueByStep(-valuePlusMinusStepDiff);
        } else {
            Log.debug(TAG, "Please check the view");
        }
        scaleBar.setOneActionStop();
    }

    @Override
    public void onScaleValueChanged(float value, int shift, int mutiple,
                                    boolean fromUser) {
        // Changes not made by the user are dropped, and nothing is sent while no listener is set.
        if (!fromUser) {
            return;
        }
        if (valueChangedListener != null) {
            valueChangedListener.onValueChanged(value);
        }
    }

    @Override
    public void onStartMoving(ScaleBar scaleBar) {
    }

    @Override
    public void onStartTouching(ScaleBar scaleBar) {
        // The flag is set before cancelFade so a fade ending now does not hide the bar.
        isTrackingTouch = true;
        cancelFade();
    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
        // Cleared before fade so the new animation's end can hide the bar.
        isTrackingTouch = false;
        fade();
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
    }

    @Override
    public void setDisableSlideListener(DisableSlideListener l) {
        // do nothing now
    }

    @Override
    public void setEnable(boolean enable) {
    }

    @Override
    public void setFrontCameraView(boolean isFrontCamera) {
    }

    /**
     * set touch event for view
     *
     * @param v the view which wait for touch event
     */
    @SuppressFBWarnings(value = "SF_SWITCH_FALLTHROUGH", justification = "No need to add break. SF_SWITCH_FALLTHROUGH has already bean reviewed.")
    protected void setOnTouchEvent(final View v) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing any of the watched views stops the countdown so the bar stays shown
                    // while held.
                    case MotionEvent.ACTION_DOWN:
                        // if user presses if base to down, need to
                        // disable auto hide
                        cancelFade();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Minus steps down and plus steps up; with valueStep 0.5 and diff 2 a
                        // minus release lowers the value by 1.0, then the fade restarts.
                        scaleBar.setOneActionStart();
                        if (view == minusImage) {
                            setValueByStep(-valuePlusMinusStepDiff);
                        } else if (view == plusImage) {
                            setValueByStep(valuePlusMinusStepDiff);
                        } else {
                            Log.debug(TAG, "Please check the view");
                        }
                        fade();
                        scaleBar.setOneActionStop();
                        break;
                    // Falls through into default on purpose, as the warning suppression above
                    // records; a cancelled gesture only restarts the fade.
                    case MotionEvent.ACTION_CANCEL:
                        // when ends, use fade to start a runnable to hide
                        // seekbar
                        fade();
                    default:
                        break;
                }
                // Every event is consumed, so the views' own click handling does not see touches.
                return true;
            }
        });
    }

    public void setOnValueChangeListener(OnValueChangedListener valueChangListener) {
        this.valueChangedListener = valueChangListener;
    }

    @Override
    public void setOneActionStart() {
        scaleBar.setOneActionStart();
    }

    @Override
    public void setOneActionStop() {
        scaleBar.setOneActionStop();
    }

    @Override
    public void setOnlySupportClick(boolean onlySupportClick) {
    }

    @Override
    public void setValueBy(float value) {
        // Relative to the ScaleBar's current value and always notifying, so it shows the bar and
        // restarts the fade.
        setValueTo(getCurrentValue() + value);
    }

    public void setValueByStep(int steps) {
        // Converts a step count to a value change, for example 3 steps of 0.25 add 0.75, and -3
        // subtract it.
        setValueBy(valueStep * steps);
    }

    @Override
    public void setValueChange(int percent, boolean isDisDraw) {
        // do nothing now
    }

    public void setValueTo(float value) {
        setValueTo(value, true);
    }

    // when notify is set, show the bar and start fading it
    public void setValueTo(float value, boolean notify) {
        scaleBar.setValueTo(value);
        if (notify) {
            // Priority reads 0 only during show and fade, then returns to 1; with notify false the
            // bar is neither shown nor faded.
            priority = 0;
            if (getVisibility() != View.VISIBLE) {
                show();
            }
            fade();
            priority = 1;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is read before super changes it so both directions can compare old and new.
        int isVisible = getVisibility();
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            // Leaving visible always cancels the fade; only a VISIBLE to non-visible change also
            // hides and posts the restore of overlapped views, while GONE to INVISIBLE stops here.
            cancelFade();
            if (isVisible != View.VISIBLE) {
                return;
            }
            hide();
            post(mShowHiddenRunnable);
            return;
        }
        if (isVisible == View.VISIBLE) {
            return;
        }
        // Only a change from non-visible to VISIBLE posts the overlap hiding; VISIBLE to VISIBLE
        // does nothing.
        post(mHideLapRunnable);
    }


    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // After the base class applies the flag, a false value also calls hide when needShow
        // reports true.
        if (!visible && needShow()) {
            hide();
        }
    }

    @Override
    public boolean setVisible(boolean visible, int priority) {
        // The delegate decides from visible and priority whether the state changes; its result is
        // returned unchanged after the same hide check.
        boolean toChange = visibleConflictableImpl.setVisible(visible, priority);
        Log.debug("WaveHorizontalBar", "setVisible( " + visible + ", " + priority + ")");
        if (!visible && needShow()) {
            hide();
        }
        return toChange;
    }

    @Override
    public void slideBy(float value) {
    }

    /**
     * Receives values only for ScaleBar changes flagged as user-driven.
     */
    public interface OnValueChangedListener {
        public void onValueChanged(float currentValue);
    }
}
