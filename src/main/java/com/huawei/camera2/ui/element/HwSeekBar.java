/*
 * Inflates a seek bar layout with a title, a drag tip, a level label and minus/plus controls, and
 * maps a float range from a RangeConfiguration onto integer progress steps. init must run after
 * construction: it parses min, mid, max and step, sets the bar's max to the step count, installs a
 * TwoSectionSeekBarController, and then lays out and shows or hides the surrounding views. Drags,
 * plus/minus clicks and setValueTo all reach the bar as progress. onProgressChanged turns progress
 * back into min + progress * step and reports it through rangeConfiguration.changeValue. The
 * current float value also feeds the accessibility description, which show refreshes and a
 * finished drag updates.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.IllegalFormatException;
import java.util.Locale;

public class HwSeekBar extends ConflictableLayout implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, SeekBarController {
    /**
     * Screen width, read once when the class is initialised. The tip and level position math
     * treats it as the full bar length.
     */
    private static final int BAR_LENGTH = AppUtil.getScreenWidth();
    /**
     * Added before the int cast in setValueTo so the value rounds to the nearest step, e.g. 2.6
     * steps becomes 3.1 and then 3.
     */
    private static final double STEP_BIAS = 0.5;

    /**
     * Thumb width in dp. It is subtracted from the bar length to get the thumb's travel, and it is
     * used to centre the labels over the thumb.
     */
    private static final int THUMB_WIDTH = 28;
    private static final int LEVEL_TIP_WIDTH = 42;
    /**
     * Level label width in dp. The label is shifted by (28 - 20) / 2 = 4 dp so that it sits
     * centred under the thumb.
     */
    private static final int LEVEL_TEXTVIEW_WIDTH = 20;
    /**
     * Paddings are applied on both sides of the bar
     */
    private static final int LAYOUT_TWO_SIDES = 2;
    /**
     * -1 is never a real progress, so the first callback, even one at progress 0, is reported
     * through changeValue.
     */
    private static final int INIT_OLD_PROCESS = -1;
    private static final String TAG = "HwSeekBar";
    protected XaxisSeekBar seekBar;
    protected RelativeLayout titleLayout;
    protected TextView titleTextView;
    protected RangeConfiguration rangeConfiguration;
    protected TwoSectionSeekBarController twoSectionController;
    protected boolean isFadeAbility = true;
    /**
     * Last progress reported through changeValue, so repeated callbacks at the same progress are
     * not reported again.
     */
    private int oldProgress = INIT_OLD_PROCESS;
    private boolean isTipExist = true;
    private int priority = 1;
    private Context context;
    private RelativeLayout seekBarLayout;

    private TextView minusText;
    private TextView plusText;
    private RotateImageView minusImage;
    private RotateImageView plusImage;
    private TextView tipTextView;
    private TextView levelTextView;
    private RelativeLayout tipLayout;
    private String minusDescription;
    private String plusDescription;
    private float valueMax;
    private float valueMin;
    private float valueCurrent;
    private float valueStep;
    private float valueMid;
    /**
     * Number of steps one minus or plus click moves the value.
     */
    private int valuePlusMinusStepDiff;
    private int valueDescriptionType;
    private String valueDescription;
    /**
     * Bar max, as set by init. The position updates divide by it, so it must be positive before
     * they run.
     */
    private int stepCount;

    /**
     * Views are inflated and bound at once, but every range value stays zero until init is called.
     */
    public HwSeekBar( Context context ) {
        super(context);
        this.context = context;
        bindViewsOnBar(context);
    }

    /**
     * Inflates seek_bar_container into this view, caches the child views, and registers this
     * object as the bar's change listener and as both images' click listener.
     */
    private void bindViewsOnBar(Context context) {
        LayoutInflater.from(context).inflate(R.layout.seek_bar_container, this, true);
        titleLayout = findViewById(R.id.seek_bar_title_layout);
        titleTextView = findViewById(R.id.seek_bar_title_text);
        tipLayout = findViewById(R.id.seek_bar_tip_layout);
        tipTextView = findViewById(R.id.seek_bar_tip_text_view);
        seekBarLayout = findViewById(R.id.seek_bar_layout);
        minusText = findViewById(R.id.seek_bar_val_text_minus);
        plusText = findViewById(R.id.seek_bar_val_text_plus);
        minusImage = findViewById(R.id.seek_bar_val_image_minus);
        plusImage = findViewById(R.id.seek_bar_val_image_plus);
        seekBar = findViewById(R.id.seekbar);
        levelTextView = findViewById(R.id.width_level_text_view);
        seekBar.setOnSeekBarChangeListener(this);
        plusImage.setOnClickListener(this);
        minusImage.setOnClickListener(this);
    }

    /**
     * @param minMaxUiType 0 hides min and max, 1 shows them as icons, 2 shows them as text.
     * @param minusIcon minus icon drawable when minMaxUiType is 1
     * @param plusIcon plus icon drawable when minMaxUiType is 1
     * @param valueMin minimum value
     * @param valueMax maximum value
     */
    private void initMinMaxUiElements(int minMaxUiType, Drawable minusIcon, Drawable plusIcon, int valueMin, int valueMax) {
        switch (minMaxUiType) {
            case 1:
                minusText.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                // Icons are replaced only when both are given; otherwise the layout's own images
                // stay in place.
                if (minusIcon != null && plusIcon != null) {
                    minusImage.setImageDrawable(minusIcon);
                    plusImage.setImageDrawable(plusIcon);
                }
                break;
            case 2:
                minusImage.setVisibility(View.GONE);
                plusImage.setVisibility(View.GONE);
                // Min and max are shown as localised integers. init passes truncated values, so a
                // min of 0.5 shows as 0.
                minusText.setText(LocalizeUtil.getLocalizeNumber(valueMin));
                plusText.setText(LocalizeUtil.getLocalizeNumber(valueMax));
                break;
            case 0:
                minusText.setVisibility(View.GONE);
                plusText.setVisibility(View.GONE);
                minusImage.setVisibility(View.GONE);
                plusImage.setVisibility(View.GONE);
                break;
            default:
                Log.debug(TAG, "wrong min max display ui type");
                break;
        }
    }

    /**
     * Needs rangeConfiguration, so init calls it only after storing the configuration. If the
     * parent does not use RelativeLayout params, nothing is changed.
     */
    private void initSeekBarLayoutParams() {
        ViewGroup.LayoutParams lp = seekBarLayout.getLayoutParams();
        if (!(lp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
        // In the tab bar the layout is centred vertically with a fixed width and an end margin
        // from a resource, and the bar's own margins and padding are zeroed. Everywhere else the
        // layout is pinned to the bottom.
        if (Location.TAB_BAR == rangeConfiguration.getLocation()) {
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.width = AppUtil.getDimensionPixelSize(R.dimen.tablet_volume_bar_width);
            // On tablets the same width resource is passed through toBaseDimension and replaces
            // the width set above.
            if (AppUtil.isTabletProduct()) {
                params.width = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.tablet_volume_bar_width));
            }
            params.setMarginEnd(context.getResources().getInteger(R.integer.tab_bar_padding_end));
            ViewGroup.LayoutParams seekParams = seekBar.getLayoutParams();
            if (seekParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams seekLayoutParams = (RelativeLayout.LayoutParams) seekParams;
                seekLayoutParams.setMarginStart(0);
                seekLayoutParams.setMarginEnd(0);
                seekBar.setLayoutParams(seekLayoutParams);
                seekBar.setPadding(0, 0, 0, 0);
            }
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        seekBarLayout.setLayoutParams(params);
    }

    private void initSeekBarUiElements(Drawable progressDrawable, Drawable thumbDrawable) {
        // Truncates, so a range that does not divide evenly loses its top, e.g. min 0, max 10,
        // step 3 gives 3 steps and a top value of 9.
        stepCount = (int) ((valueMax - valueMin) / valueStep);
        // Mid value scaled to a step index, e.g. min 0, max 10, mid 5 and 20 steps gives 10. An
        // absent mid is parsed as 0.
        int midProgress = (int) (((valueMid - valueMin) / (valueMax - valueMin)) * stepCount);
        twoSectionController = new TwoSectionSeekBarController(midProgress, stepCount);
        seekBar.setTwoSectionController(twoSectionController);

        seekBar.setMax(stepCount);
        // Truncated rather than rounded, unlike setValueTo, e.g. current 2.9 with step 1 starts at
        // progress 2.
        int currentProgress = (int) ((valueCurrent - valueMin) / valueStep);
        seekBar.setProgress(currentProgress);

        /* Set progress drawable */
        seekBar.setProgressDrawable(progressDrawable);
        // Reads the bounds the new progress drawable reports and applies them back to it.
        Rect seekBarProgressDrawableRect = seekBar.getProgressDrawable().getBounds();
        seekBar.getProgressDrawable().setBounds(seekBarProgressDrawableRect);

        /* Set thumb drawable */
        if (thumbDrawable != null) {
            seekBar.setThumb(thumbDrawable);
            // The thumb offset is zeroed only when a custom thumb is supplied.
            seekBar.setThumbOffset(0);
        }
    }

    /**
     * The tip always starts hidden. isTipExist only allows it to appear during a drag. The level
     * label is forced gone when not wanted and otherwise keeps its layout visibility.
     */
    private void initTipAndLevelUiElements(boolean isTipExist, boolean isLevelTextViewVisible) {
        this.isTipExist = isTipExist;
        tipLayout.setVisibility(View.GONE);
        if (!isLevelTextViewVisible) {
            levelTextView.setVisibility(View.GONE);
        }
    }

    private void initTitleUiElements(String title) {
        if (title != null) {
            titleTextView.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    protected void bindViews(Context context) {
        bindViewsOnBar(context);
    }

    public void changed( @NonNull MenuConfiguration model) {
        if (model.isVisible()) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void hide() {
        // Disabling the bar means a hidden bar ignores input; show enables it again.
        super.hide();
        seekBar.setEnabled(false);
    }

    /**
     * If any number fails to parse, it logs and returns before any UI setup, but fields parsed
     * before the failure are already overwritten.
     */
    public void init( @NonNull RangeConfiguration rangeConfiguration, float valueCurrent) {
        this.rangeConfiguration = rangeConfiguration;
        isFadeAbility = rangeConfiguration.getFadeAbility();
        try {
            valueMin = Float.parseFloat(rangeConfiguration.getSeekBarMinSize());
            // The mid value is optional and defaults to 0.
            valueMid = rangeConfiguration.getSeekBarMidSize() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarMidSize());
            valueMax = Float.parseFloat(rangeConfiguration.getSeekBarMaxSize());
            minusDescription = rangeConfiguration.getMinusDescription();
            plusDescription = rangeConfiguration.getPlusDescription();
            valueDescription = rangeConfiguration.getValueDescription();
            valueDescriptionType = rangeConfiguration.getValueDescriptionType();
            this.valueCurrent = valueCurrent;
            valueStep = Float.parseFloat(rangeConfiguration.getSeekBarStepValue());
            valuePlusMinusStepDiff = Integer.parseInt(rangeConfiguration.getSeekBarDiffValue());
            minusImage.setContentDescription(minusDescription);
            plusImage.setContentDescription(plusDescription);
        } catch (NumberFormatException e) {
            Log.error(TAG, " number parse exception " + e.getMessage());
            return;
        }
        // These range checks only log; setup continues with whatever values were parsed.
        if (valueMin >= valueMax) {
            Log.error(TAG, "maxValue must greater than minValue");
        }
        if (valueCurrent < valueMin || valueCurrent > valueMax) {
            Log.error(TAG, "currentValue must less than maxValue and greater than minValue");
        }
        if (valueStep <= 0) {
            Log.error(TAG, "stepValue must be greater than zero");
        }
        // The bar is set up first because it sets stepCount and the two-section controller, which
        // the later progress and touch callbacks depend on.
        initSeekBarUiElements(rangeConfiguration.getProgressDrawable(), rangeConfiguration.getThumbDrawable());
        initSeekBarLayoutParams();
        initMinMaxUiElements(rangeConfiguration.getMinMaxUiType(), rangeConfiguration.getMinusDrawable(),
                rangeConfiguration.getPlusDrawable(), (int) valueMin, (int) valueMax);
        initTitleUiElements(rangeConfiguration.getTitle());
        initTipAndLevelUiElements(rangeConfiguration.getTipVisibility(), rangeConfiguration.getLevelVisibility());
    }

    @Override
    public void onClick( View view) {
        int valueDiff;
        // Matched by identity against the two images bound in bindViewsOnBar.
        if (view == minusImage) {
            valueDiff = -valuePlusMinusStepDiff;
        } else if (view == plusImage) {
            valueDiff = valuePlusMinusStepDiff;
        } else {
            Log.debug(TAG, "Please check the view to click");
            return;
        }
        // Moves the value by the configured number of steps, e.g. a diff of 2 with step 0.5
        // changes it by 1.0 either way.
        setValueByStep( valueDiff );
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouchEvent) {
        // Skipped only when the label is GONE; updateLevelTextView itself goes on only when the
        // label is VISIBLE.
        if (levelTextView.getVisibility() != View.GONE) {
            updateLevelTextView(progress);
        }
        if (isTipExist) {
            // Has an effect only while the tip layout is visible, which is during a drag.
            updateLevelTipTextView(progress);
        }
        if (progress != oldProgress) {
            oldProgress = progress;
            if (rangeConfiguration != null) {
                // Reported value is min + progress * step, e.g. min -2, step 0.5 and progress 3
                // gives "-0.5".
                rangeConfiguration.changeValue(String.valueOf(valueMin + progress * valueStep));
            }
        }
        // When fading is off, a programmatic progress change also brings the bar back into view.
        if (!isTouchEvent && !isFadeAbility) {
            show();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // prevent other seekbar move when drag
        twoSectionController.setOneActionStart();
        // The tip is shown and the title hidden for the length of the drag.
        if (isTipExist) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // enable other seekbar move when drag
        twoSectionController.setOneActionStop();
        // The value is recomputed from the final progress so the description matches where the
        // thumb stopped.
        valueCurrent = valueMin + (this.seekBar.getProgress() * valueStep);
        updateContentDescription();
        tipLayout.setVisibility(View.GONE);
        if (this.seekBarLayout == null) {
            return;
        }
        // Moves focus to the layout and sends an accessibility-focus event so a screen reader
        // reads the refreshed description.
        this.seekBarLayout.requestFocus();
        this.seekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    @Override
    public void setActionListener(SeekBarController.ActionListener listener) {
        /* do nothing by default */
    }

    @Override
    public void setDisableSlideListener(DisableSlideListener listener) {
        /* do nothing by default */
    }

    @Override
    public void setEnable(boolean enable) {
        /* do nothing by default */
    }

    @Override
    public void setFrontCameraView(boolean isFrontCameraView) {
        /* do nothing by default */
    }

    @Override
    public void setOneActionStart() {
        // twoSectionController is created in init, so these calls depend on init having run.
        twoSectionController.setOneActionStart();
    }

    @Override
    public void setOneActionStop() {
        twoSectionController.setOneActionStop();
    }

    @Override
    public void setOnlySupportClick(boolean onlySupportClick) {
        /* do nothing by default */
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * @param valueStep  it is relative count of 'valueStep' to change value. e.g.:-2 means minus two 'valueStep' count
     * @param isUserTrigger set progress by user or not.
     */
    @Override
    public void setValueChange( int valueStep, boolean isUserTrigger) {
        // do nothing by default
    }

    /**
     * @param diffValue relative value to cur value to change value
     */
    @Override
    public void setValueBy(float diffValue) {
        // Relative to valueCurrent, which changes only when setValueTo succeeds or a drag ends.
        setValueTo(valueCurrent + diffValue);
    }


    /**
     * @param diffStep relative valueStep to change
     */
    public void setValueByStep(int diffStep) {
        // Steps are converted to a value, e.g. diffStep -2 with step 0.5 gives -1.0.
        setValueBy(diffStep * valueStep);
    }

    /**
     * Clamps to [min, max] and rounds to a step, e.g. min 0, max 10, step 1 and value 12 gives 10
     * and progress 10. valueCurrent keeps the clamped value, not the value snapped to a step.
     */
    public void setValueTo(float value) {
        float rightValue = value;
        if (rightValue < valueMin) {
            rightValue = valueMin;
        }
        if (rightValue > valueMax) {
            rightValue = valueMax;
        }
        int progress = (int) ((rightValue - valueMin) / valueStep + STEP_BIAS);
        // valueCurrent is updated only when setTwoSectionProgress returns true.
        if (seekBar.setTwoSectionProgress(progress)) {
            this.valueCurrent = rightValue;
        }
    }

    @Override
    public void show() {
        super.show();
        // The description is refreshed before the bar is enabled, so it reflects the latest
        // valueCurrent.
        updateContentDescription();
        seekBar.setEnabled(true);
    }

    @Override
    public void slideBy(float diffValue) {
        /* do nothing by default */
    }

    protected void updateContentDescription() {
        try {
            if (valueDescription != null) {
                // The type picks the format argument: 1 passes the value as an int string, 2 as an
                // int, 3 as a float, and anything else as a float string. Locale.ENGLISH keeps a
                // dot as the decimal mark. A mismatched pattern is caught and logged, and the old
                // description stays.
                switch (valueDescriptionType) {
                    case 1:
                        seekBarLayout.setContentDescription(String.format(Locale.ENGLISH, valueDescription, String.valueOf((int) valueCurrent)));
                        break;
                    case 2:
                        seekBarLayout.setContentDescription(String.format(Locale.ENGLISH, valueDescription, (int) valueCurrent));
                        break;
                    case 3:
                        seekBarLayout.setContentDescription(String.format(Locale.ENGLISH, valueDescription, valueCurrent));
                        break;
                    default:
                        seekBarLayout.setContentDescription(String.format(Locale.ENGLISH, valueDescription, String.valueOf(valueCurrent)));
                        break;
                }
            }
        } catch (IllegalFormatException e) {
            Log.error(TAG, "illegale string format:" + e.getMessage());
        }
    }

    protected void updateLevelTextView(int progress) {
        if (levelTextView.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams lp = levelTextView.getLayoutParams();
        if (!(lp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
        params.removeRule(RelativeLayout.ALIGN_LEFT);
        params.removeRule(RelativeLayout.ALIGN_START);
        // The thumb's travel is the bar length minus two dimension resources applied on each side
        // and minus the thumb width, scaled by progress / stepCount. The multiplication happens
        // first, so for example 1000 px of travel at progress 5 of 20 gives 250 px.
        int barStartToTipStartDis = (BAR_LENGTH - AppUtil.getDimensionPixelSize(2131167206) * LAYOUT_TWO_SIDES
                - AppUtil.getDimensionPixelSize(2131167207) * LAYOUT_TWO_SIDES
                - Util.dpToPixel(THUMB_WIDTH, context)) * progress / stepCount;
        // The two side dimensions are added back, turning the travel offset into a start margin
        // measured from the bar's edge.
        int tipStartMargin = AppUtil.getDimensionPixelSize(2131167206) + barStartToTipStartDis;
        int levelStartToTextViewStartDis = AppUtil.getDimensionPixelSize(2131167207) + tipStartMargin;
        int marginStart = levelStartToTextViewStartDis + Util.dpToPixel(THUMB_WIDTH - LEVEL_TEXTVIEW_WIDTH, context) / 2;
        params.addRule(RelativeLayout.ALIGN_START);
        params.setMarginStart(marginStart);
        levelTextView.setLayoutParams(params);
        // The label shows the step index, not the mapped value.
        levelTextView.setText(LocalizeUtil.getLocalizeNumber(progress));
    }

    protected void updateLevelTipTextView(int progress) {
        if (tipLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams lp = tipTextView.getLayoutParams();
        if (!(lp instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lp;
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        int barStartToTipStartDis = (BAR_LENGTH - AppUtil.getDimensionPixelSize(2131167206) * LAYOUT_TWO_SIDES
                - AppUtil.getDimensionPixelSize(2131167207) * LAYOUT_TWO_SIDES
                - Util.dpToPixel(THUMB_WIDTH, context)) * progress / stepCount;
        int tipStartMargin = AppUtil.getDimensionPixelSize(2131167206) + barStartToTipStartDis;
        int levelStartToTextViewStartDis = AppUtil.getDimensionPixelSize(2131167207) + tipStartMargin;
        // Unlike the level label, the tip is shifted back by half of half the thumb width: 14 dp
        // converted to pixels, then halved.
        int marginStart = levelStartToTextViewStartDis - Util.dpToPixel(THUMB_WIDTH / 2, context) / 2;
        params.addRule( RelativeLayout.ALIGN_PARENT_START );
        params.setMarginStart( marginStart );
        tipTextView.setLayoutParams( params );
        tipTextView.setText(LocalizeUtil.getLocalizeNumber(progress));
    }
}
