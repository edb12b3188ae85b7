/*
 * A camera menu row that maps an integer range from a RangeConfiguration onto a SeekBar, shifting
 * values by the minimum so bar progress runs from zero to max minus min. initView reads the
 * configuration's end labels and bounds, shows either text labels or icon drawables at the ends,
 * and installs a listener that snaps progress to the step and writes the result back through
 * changeValue. In text mode, user drags also show a floating value label placed over the thumb,
 * which an animator set then fades out. update and changed put outside values back onto the bar on
 * the UI thread, and both rely on minValue having been set by initView. When a bus is given, the
 * constructor registers the item and recolors the bar background as its position relative to the
 * preview changes.
 */
package com.huawei.camera2.ui.menu.item;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;

/**
 * ProSeekBarMenuItem.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
public class ProSeekBarMenuItem extends RelativeLayout implements MenuConfiguration.MenuConfigurationChangeListener,
        ConfigurationView {

    private static final String TAG = "OSGI_NCAM_" + ProSeekBarMenuItem.class.getSimpleName();
    private static final int SEEK_BAR_VALUE_WIDTH = 42;
    /**
     * Thumb width in dp; half of it, converted to pixels, is taken off each end of the screen when
     * the label's travel length is computed.
     */
    private static final int THUMBBALL_WIDTH = 10;
    /**
     * Gap in dp between an end icon and the thumb's outermost position, also converted with
     * dpToPixel in updateSeekBarValueLayout.
     */
    private static final int SEEK_BAR_THUMBBALL_OFFSET = 16;
    protected final LayoutInflater inflater;
    protected TextView minText;
    protected TextView maxText;
    protected TextView mValueText;
    protected SeekBar seekBar;
    /**
     * Parsed in initView; bar progress is always the value minus minValue, so min 3 and max 10
     * give progress 0 to 7.
     */
    protected int maxValue;
    protected int minValue;
    /**
     * Stays 1 until initView parses the configured step; onProgressChanged divides by it when
     * snapping.
     */
    protected int stepValue = 1;

    protected ImageView minView;
    protected ImageView maxView;
    RelativeLayout seekBarLayout;
    protected RangeConfiguration optionConfiguration;

    /**
     * True only when both the minus and plus strings exist; it gates the floating value label
     * during drags.
     */
    protected boolean needShowSeekBarValue = false;
    private AnimatorSet mValueFadeOutAnim;

    /**
     * constructor
     * @param context context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     * @param paramBus bus
     */
    public ProSeekBarMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, Bus paramBus) {
        // createView must run before the bus block, because the position listener below uses
        // seekBarLayout, which createView assigns.
        super(context, attrs, defStyleAttr, defStyleRes);
        this.inflater = LayoutInflater.from(context);
        createView();
        // The constructors without a bus pass null here, so those instances skip registration and
        // background recoloring.
        if (paramBus != null) {
            paramBus.register(this);
            PositionRelativeToPreviewUpdater mOpInsidePreview = new PositionRelativeToPreviewUpdater();
            mOpInsidePreview.bus(paramBus).setListener(seekBarLayout,
                    new PositionRelativeToPreviewUpdater.OnPositionChanged() {
                @Override
                public void onChanged(boolean isInsidePreview) {
                    seekBarLayout.setBackgroundColor(UIUtil.getBackgroundColor(isInsidePreview));
                }
            }).start();
        }
    }

    /**
     * constructor
     * @param context
     * @param paramBus
     */
    public ProSeekBarMenuItem(Context context, Bus paramBus) {
        this(context, null, 0, 0, paramBus);
    }
    /**
     * constructor
     * @param context context
     * @param attrs
     */
    public ProSeekBarMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * constructor
     * @param context context
     * @param attrs
     * @param defStyleAttr
     */
    public ProSeekBarMenuItem(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, null);
    }

    /**
     * create the view
     */
    private void createView() {
        // Inflating with this as the root attaches the layout to this item and returns this, so
        // the cast holds and the lookups below search this item's own children.
        RelativeLayout layoutMenuItem = (RelativeLayout) inflater.inflate(R.layout.menu_item_pro_seekbar, this);

        seekBarLayout = layoutMenuItem.findViewById(R.id.layout_seekbar);
        minText = layoutMenuItem.findViewById(R.id.seekbar_text_min);
        maxText = layoutMenuItem.findViewById(R.id.seekbar_text_max);
        mValueText = layoutMenuItem.findViewById(R.id.seekbar_text_number);
        seekBar = layoutMenuItem.findViewById(R.id.seek_bar);
        minView = layoutMenuItem.findViewById(R.id.minus_icon);
        maxView = layoutMenuItem.findViewById(R.id.plus_icon);

        // The fade animator is built once per item; showSeekBarValue cancels and restarts it on
        // each drag step.
        initValueFadeOutAnimation();
    }

   /**
    * initialize the view
    */
    @Override
    public void initView(ConfigurationView upLevelConfigurationView, OptionView upLevelOptionView,
            MenuConfiguration menuConfiguration) {
        // Any other configuration type leaves the view as inflated, with no bounds and no
        // listener.
        if (!(menuConfiguration instanceof RangeConfiguration)) {
            return ;
        }
        optionConfiguration = (RangeConfiguration) menuConfiguration;
        String mMinString = optionConfiguration.getMinusString();
        String mMaxString = optionConfiguration.getPlusString();
        // Both strings are needed for text mode; if either is null the ends show drawables instead
        // and the value label stays hidden.
        if (mMinString == null || mMaxString == null) {
            minText.setVisibility(View.GONE);
            maxText.setVisibility(View.GONE);
            mValueText.setVisibility(View.GONE);
            needShowSeekBarValue = false;
            minView.setVisibility(View.VISIBLE);
            maxView.setVisibility(View.VISIBLE);
            minView.setImageDrawable(optionConfiguration.getMinusDrawable());
            maxView.setImageDrawable(optionConfiguration.getPlusDrawable());
        } else {
            minView.setVisibility(View.GONE);
            maxView.setVisibility(View.GONE);
            minText.setVisibility(View.VISIBLE);
            maxText.setVisibility(View.VISIBLE);
            needShowSeekBarValue = true;

            setShowingMinValue(mMinString);
            setShowingMaxValue(mMaxString);
        }
        // set max, min and step value
        try {
            // If any parse throws, the method returns before the listener is installed, though
            // fields parsed before the failure keep their new values.
            minValue = Integer.parseInt(optionConfiguration.getSeekBarMinSize());
            maxValue = Integer.parseInt(optionConfiguration.getSeekBarMaxSize());
            stepValue = Integer.parseInt(optionConfiguration.getSeekBarStepValue());
            // Example: min 3 and max 10 give a range of 7, so the bar runs 0 to 7 and a current
            // value of 5 becomes progress 2.
            int range = maxValue - minValue;
            // A zero or negative range logs and returns without setting the bar's max or
            // installing the listener.
            if (range <= 0) {
                Log.e(TAG, "max value of seekbar is smaller than min");
                return;
            }
            seekBar.setMax(range);
            setLKTypeFace();
            int progress = Integer.parseInt(menuConfiguration.getValue());
            // SeekBar clamps progress to 0..max, so a value outside the bounds pins the thumb at
            // an end.
            seekBar.setProgress(progress - minValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "min ,max or default value of seekbar is not int value");
            return;
        }

        updateContentDescription();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateContentDescription();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Snaps to the step: progress is divided by step, rounded with roundFloatToInt,
                // multiplied back and offset by min; with min 3, step 2 and progress 4 the value
                // is 3 + 2*2 = 7. This runs for programmatic progress changes too, so update and
                // changed also reach changeValue.
                int newValue = minValue + Util.roundFloatToInt((float) progress / stepValue) * stepValue;
                menuConfiguration.changeValue(String.valueOf(newValue));
                if (needShowSeekBarValue && fromUser) {
                    // Only a user drag in text mode shows the floating label, with the value
                    // followed by "K".
                    mValueText.setText(newValue + "K");
                    showSeekBarValue();
                    updateSeekBarValueLayout(newValue);
                }

            }
        });
    }

    private  void initValueFadeOutAnimation(){
        mValueFadeOutAnim = AppUtil.getAnimatorSetWithInterpolate(R.animator.menu_item_center_value_fade_out,
                R.interpolator.cubic_bezier_33_0_67_1);
        mValueFadeOutAnim.setTarget(this);
        mValueFadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The label is visible while the fade runs and removed from layout when it ends.
                mValueText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel also reaches onAnimationEnd, so a cancelled fade hides the label
                // as well.
                mValueText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * set the menu item's alpha
     * @param alpha
     */
    public void setSeekBarAlpha(float alpha) {
        mValueText.setAlpha(alpha);
    }

    private void showSeekBarValue() {
        updateContentDescription();
        // A drag that arrives mid-fade cancels the old run so the next one starts again from full
        // opacity.
        if(mValueFadeOutAnim != null && mValueFadeOutAnim.isRunning()){
            mValueFadeOutAnim.cancel();
        }
        // Set after the cancel, because the cancel's end callback has just hidden the label.
        mValueText.setVisibility(View.VISIBLE);
        mValueText.setAlpha(1f);
        if (mValueFadeOutAnim != null){
            mValueFadeOutAnim.start();
        }
    }

    private void updateSeekBarValueLayout(int valueNumber) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Thumb travel length is the screen width minus, on each side, icon width plus thumb
        // offset plus half a thumb; at 3x density with 100px icons and a 1080px screen that is
        // 1080 - 2*(100 + 48 + 15) = 754.
        int seekBarLengthBetweenMaxAndMinThumbball = AppUtil.getScreenWidth()
                - 2 * ((AppUtil.getDimensionPixelSize(R.dimen.menu_item_minus_and_plus_icon_width) +
                        AppUtil.dpToPixel(SEEK_BAR_THUMBBALL_OFFSET) + AppUtil.dpToPixel(THUMBBALL_WIDTH) / 2));
        // Float division keeps fractions until the final cast; with 754px of travel, min 3, max 10
        // and value 5 the margin is (int)(100 + 754/7*2) = 315.
        int margin = (int) (AppUtil.getDimensionPixelSize(R.dimen.menu_item_minus_and_plus_icon_width) + seekBarLengthBetweenMaxAndMinThumbball
                / ((float) (maxValue - minValue)) * (valueNumber - minValue));
        lp.setMarginStart(margin);
        mValueText.setLayoutParams(lp);
    }


    /**
     * Clamps a margin to 0 through screen width minus the label's measured width, so the label
     * stays on screen.
     */
    private int checkValueInvalid(int centeredMargin) {
        if(centeredMargin < 0){
            centeredMargin = 0;
        }

        if(centeredMargin > AppUtil.getScreenWidth() - mValueText.getWidth()){
            centeredMargin = AppUtil.getScreenWidth() - mValueText.getWidth();
        }

        return centeredMargin;
    }

    @Override
    public void showMoreView(ConfigurationView upLevelConfigurationView) {
    }

    @Override
    public void hideMoreView(ConfigurationView upLevelConfigurationView) {
    }

    private void setShowingMinValue(String mShowedValue) {
        minText.setText(mShowedValue);
    }

    private void setShowingMaxValue(String mShowedValue) {
        maxText.setText(mShowedValue);
    }

    /**
     * Only the end labels get this typeface; a null typeface leaves the defaults in place.
     */
    private void setLKTypeFace() {
        Typeface typeface = Util.getProLKTypeFace(getContext());
        if (typeface != null) {
            minText.setTypeface(typeface);
            maxText.setTypeface(typeface);
        }
    }

    /**
     * Casts the context to Activity, so the item must be built with an Activity context; before
     * initView, minValue is 0 and the value is used as raw progress.
     */
    public void update(final String value) {
        ActivityUtil.runOnUiThread((Activity)this.getContext(), new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    try {
                        seekBar.setProgress(Integer.parseInt(value) - minValue);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "update value is not right");
                    }
                }
            }
        });
    }

    @Override
    public void changed(final MenuConfiguration mMenuConfiguration) {
        // The resulting progress change runs the seek listener, if installed, which calls
        // changeValue again with the snapped value.
        ActivityUtil.runOnUiThread((Activity) this.getContext(), new Runnable() {
            @Override
            public void run() {
                if (null != seekBar) {
                    try {
                        int progress = Integer.parseInt(mMenuConfiguration.getValue());
                        seekBar.setProgress(progress - minValue);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "update value is not right");
                    }
                }
            }
        });
    }

    /**
     * Both views get whatever text the value label last showed, so screen readers announce the
     * most recent drag value.
     */
    protected void updateContentDescription() {
        if (seekBarLayout != null && seekBar != null && mValueText != null) {
            seekBarLayout.setContentDescription(mValueText.getText());
            seekBar.setContentDescription(mValueText.getText());
        }
    }

}
