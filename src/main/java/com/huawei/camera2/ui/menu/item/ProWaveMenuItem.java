/*
 * Shows a horizontal scale bar for a numeric range setting, with either minus/plus image buttons
 * or min/max text labels at its ends. initView reads the range limits, step and current value from
 * a RangeConfigurationImpl and sets up the ScaleBar. From then on the bar reports each value
 * change to onScaleValueChanged. That method writes the value back to the last configuration
 * passed to changed(). In label mode it also shows a value bubble positioned under the touch
 * point, plus a center tip, and a fade animation later swaps the bubble back for the min/max
 * labels. While a touch is in progress the UI service is put into immersion mode once, and it is
 * released when the touch stops.
 */
package com.huawei.camera2.ui.menu.item;

import app.beauty.ModeRequestHelper;

import app.camera.halffold.LogUtil;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.element.ScaleBar;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class ProWaveMenuItem extends RelativeLayout
        implements ConfigurationView, MenuConfiguration.MenuConfigurationChangeListener,
        ScaleBar.MovingListener, SeekBarController, View.OnClickListener,
        ScaleBar.ScaleValueChangedListener {
    private static final String TAG = "ProWaveMenuItem";
    private static final int SEMI_CIRCLE_DEGREE = 180;
    private static final int HALF_MEASURED = 2;

    /**
     * Its start listener shows the value text and hides the labels. Its end listener reverses
     * that, so cancelling or finishing it decides which of the two remains visible.
     */
    private AnimatorSet valueFadeOutAnim;
    /**
     * True only in label mode, when the configuration supplies both minus and plus strings. Value
     * changes then display the number; in icon mode they only update the configuration.
     */
    private boolean isNeedShowSeekBarValue = false;
    protected TextView minText;
    protected TextView maxText;
    protected TextView valueText;
    private RotateImageView minusImage;
    private RotateImageView plusImage;
    private View waveSeekBar;
    private ScaleBar scaleBar;
    /**
     * Ensures enterImmersionMode is called once per touch gesture. It is cleared when a touch
     * starts and when it stops.
     */
    private boolean isHasEnterImmersionMode = false;
    private UiServiceInterface uiService = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
    /**
     * Size of one button step in value units. setValueByStep multiplies it by a step count. It is
     * not assigned in this class, so it stays 0.0 unless set elsewhere.
     */
    protected float valueStep;

    /**
     * Number of steps one minus or plus press moves. It is not assigned in this class, so it stays
     * 0 unless set elsewhere.
     */
    protected int valuePlusMinusStepDiff;

    private MenuConfiguration menuConfiguration;
    protected RangeConfiguration rangeConfiguration;

    public ProWaveMenuItem(Context context) {
        this(context, null);
    }

    public ProWaveMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProWaveMenuItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ProWaveMenuItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.pro_menu_item_wave_seek_bar, this, true);
        this.waveSeekBar = findViewById(R.id.wave_seek_bar);
        this.scaleBar = findViewById(R.id.wave_scale_bar);
        this.valueText = findViewById(R.id.valueText);
        this.valueText.setTextColor(UiUtil.getProductThemeColor());
        this.minText = findViewById(R.id.minText);
        this.maxText = findViewById(R.id.maxText);
        this.minusImage = findViewById(R.id.minusImage);
        this.plusImage = findViewById(R.id.plusImage);
        this.minusImage.setOnClickListener(this);
        this.plusImage.setOnClickListener(this);
        this.scaleBar.setToVerticalLayout(false);
        this.scaleBar.setMovingListener(this);
        setOnTouchEvent(this.waveSeekBar);
        initValueFadeOutAnimation();
    }

    /**
     * Apply change for menuConfiguration
     *
     * @param waveMenuItem menu item
     * @param menuConfiguration menuConfiguration
     */
    public static void applyChange(ProWaveMenuItem waveMenuItem,
                                   MenuConfiguration menuConfiguration) {
        // Moves the bar to the configuration's value inside one action start/stop pair. A value
        // that is not a float is logged and the bar keeps its position.
        waveMenuItem.setScaleBarValueFromConfig(menuConfiguration);
    }

    private void initValueFadeOutAnimation() {
        this.valueFadeOutAnim = UiUtil.getAnimatorSetWithInterpolate(R.interpolator.alpha_enter_interpolate
                , R.interpolator.alpha_exit_interpolate);
        this.valueFadeOutAnim.setTarget(this);
        this.valueFadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setSeekBarTextVisibility(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setSeekBarTextVisibility(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void initView(RangeConfigurationImpl rangeConfiguration) {
        // Label mode needs both strings. If either is null the item switches to icon mode, hides
        // all three texts and uses the configuration's drawables on the buttons.
        if (rangeConfiguration.getMinusString() != null && rangeConfiguration.getPlusString() != null) {
            this.minText.setText(rangeConfiguration.getMinusString());
            this.maxText.setText(rangeConfiguration.getPlusString());
            this.minusImage.setVisibility(View.GONE);
            this.plusImage.setVisibility(View.GONE);
            this.isNeedShowSeekBarValue = true;
        } else {
            this.minText.setVisibility(View.GONE);
            this.maxText.setVisibility(View.GONE);
            this.valueText.setVisibility(View.GONE);
            this.isNeedShowSeekBarValue = false;
            this.minusImage.setImageDrawable(rangeConfiguration.getMinusDrawable());
            this.plusImage.setImageDrawable(rangeConfiguration.getPlusDrawable());
        }
    }

    private void setScaleBarValueFromConfig(MenuConfiguration menuConfiguration) {
        setOneActionStart();
        try {
            this.scaleBar.setValueTo(Float.parseFloat(menuConfiguration.getValue()));
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }
        setOneActionStop();
    }

    @SuppressFBWarnings("SF_SWITCH_FALLTHROUGH")
    private void setOnTouchEvent(View view) {
        // Consumes every touch on the given view by returning true. Work is done only on
        // ACTION_UP, wrapped in the scale bar's one-action start/stop.
        view.setOnTouchListener((view1, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int diff = 0;
                this.scaleBar.setOneActionStart();
                if (view1 == this.minusImage) {
                    diff = -this.valuePlusMinusStepDiff;
                    setValueByStep(diff);
                } else if (view1 == this.plusImage) {
                    diff = this.valuePlusMinusStepDiff;
                    setValueByStep(diff);
                } else {
                    Log.error(TAG, "Please check view to touch");
                }
                this.scaleBar.setOneActionStop();
            }
            return true;
        });
    }

    private void setSeekBarTextVisibility(boolean show) {
        this.maxText.setVisibility(show ? View.GONE : View.VISIBLE);
        this.minText.setVisibility(show ? View.GONE : View.VISIBLE);
        this.valueText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * show seek bar next to value and play fade out animation
     */
    private void showSeekBarValue() {
        updateContentDescription();
        // If the value text has not been measured yet, it starts transparent.
        // updateSeekBarValueLayout makes it opaque once it can be positioned, which avoids a flash
        // at the old spot.
        boolean isViseVersa = this.valueText.getMeasuredWidth() != 0;
        // Cancelling ends the running fade and its end listener hides the value. The text is
        // therefore made visible again right after, and the animation restarts from the beginning
        // on each change.
        if (this.valueFadeOutAnim != null && this.valueFadeOutAnim.isRunning()) {
            this.valueFadeOutAnim.cancel();
        }
        setSeekBarTextVisibility(true);
        this.valueText.setAlpha(isViseVersa ? 1.0F : 0.0F);
        if (this.valueFadeOutAnim != null) {
            this.valueFadeOutAnim.start();
        }
    }

    /**
     * Set the current text any position along the ScaleBar but guard against overshooting the edge
     * of the view.
     * @param progress progress
     * @param point point of touch screen
     */
    private void updateSeekBarValueLayout(int progress, int point) {
        // Until layout has measured the text, the call is re-posted to this view's queue and tried
        // again. The value stays transparent in the meantime.
        int viewWidth = this.valueText.getMeasuredWidth();
        if (viewWidth == 0) {
            Log.debug(TAG, "to wait text width valid");
            post(() -> {
                updateSeekBarValueLayout(progress, point);
            });
            return;
        }
        this.valueText.setAlpha(1.0F);

        int screenWidth = AppUtil.getScreenWidth();
        int leftClip = AppUtil.getDimensionPixelSize(R.dimen
                .pro_mode_text_margin);
        int rightClip = screenWidth - leftClip - viewWidth;
        // The bubble is centred under tick point+1 and shifted by the side margin, then clamped
        // between the margin and the screen width minus the margin and the text width. For
        // example, with a unit of 10, point 9, text width 40, margin 24 and screen 1080:
        // 100-20+24=104, which lies inside [24,1016] and is kept.
        int newLeft = AppUtil.getDimensionPixelSize(R.dimen.seek_bar_unit_width) * (point + 1) - viewWidth / HALF_MEASURED;
        newLeft = newLeft + AppUtil.getDimensionPixelSize(R.dimen.pro_mode_text_margin);
        newLeft = (newLeft < leftClip) ? leftClip : newLeft;
        newLeft = (newLeft > rightClip) ? rightClip : newLeft;
        ViewGroup.LayoutParams scaleBarValueLayoutParams = this.valueText.getLayoutParams();
        if (scaleBarValueLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) scaleBarValueLayoutParams;
            marginLayoutParams.setMarginStart(newLeft);
            this.valueText.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void changed(@NonNull MenuConfiguration option) {
        this.scaleBar.changed(option);
        // Kept so later bar movements are written back to this configuration with changeValue.
        this.menuConfiguration = option;
        post(new GiveUpDraftAction(6, this, option));
    }

    public float getCurrentValue() {
        return this.scaleBar.getCurrentValue();
    }

    @Override
    public void hide() {
    }

    @Override
    public void hideMoreView(ConfigurationView activeView) {
    }

    /**
     * Only range configurations are handled, and the value is then cast to RangeConfigurationImpl.
     * Missing strings default to min 0, max 0, step 1 and value 0. A parse failure stops at that
     * field: values parsed before it are kept, and the rest, the step included, keep their initial
     * 0.
     */
    @Override
    public void initView(ConfigurationView activeView,
                         OptionView optionView, MenuConfiguration configuration) {
        float minValueTemp = 0;
        float maxValueTemp = 0;
        float valueStepTemp = 0;
        float currentValue = 0;
        if (!(configuration instanceof RangeConfiguration)) {
            return;
        }
        RangeConfigurationImpl rangeConfiguration = (RangeConfigurationImpl) configuration;
        initView(rangeConfiguration);
        try {
            minValueTemp = rangeConfiguration.getSeekBarMinSize() == null ? 0 :
                    Float.parseFloat(rangeConfiguration.getSeekBarMinSize());
            maxValueTemp = rangeConfiguration.getSeekBarMaxSize() == null ? 0 :
                    Float.parseFloat(rangeConfiguration.getSeekBarMaxSize());
            valueStepTemp = rangeConfiguration.getSeekBarStepValue() == null ? 1
                    : Float.parseFloat(rangeConfiguration.getSeekBarStepValue());
            currentValue = rangeConfiguration.getValue() == null ? 0 :
                    Float.parseFloat(rangeConfiguration.getValue());
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }

        this.scaleBar.setBarHeight(AppUtil.getDimensionPixelSize(R.dimen.wave_scale_bar_height));
        this.scaleBar.setStretchByWidth(rangeConfiguration.getStretchByWidth());
        this.scaleBar.setOriginMinValue(minValueTemp);
        this.scaleBar.setMinValue(minValueTemp);
        // The middle value is set to the minimum, so the bar's midpoint coincides with its lower
        // end.
        this.scaleBar.setMidValue(minValueTemp);
        this.scaleBar.setOriginMaxValue(maxValueTemp);
        this.scaleBar.setMaxValue(maxValueTemp);
        this.scaleBar.setValueStep(valueStepTemp);
        this.scaleBar.setCurrentValue(currentValue);
        this.scaleBar.setValueDescription(rangeConfiguration.getValueDescription());
        this.scaleBar.setValueDescriptionType(rangeConfiguration.getValueDescriptionType());
        this.scaleBar.setScaleValueChangedListener(this);
        this.scaleBar.setMenuConfiguration(configuration);
        this.scaleBar.init(1);
        this.scaleBar.setNeedDoMirrorInRtlLanguage(true);
    }

    @Override
    public boolean isHandleEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void moving(ScaleBar scaleBar, float value) {
        // Immersion mode is requested on the first moving callback of a gesture, not at
        // touch-down, so a tap without dragging does not enter it.
        if (!this.isHasEnterImmersionMode) {
            this.isHasEnterImmersionMode = true;
            Log.debug(TAG, "enterImmersionMode");
            ActivityUtil.getCameraEnvironment(getContext())
                    .get(UiServiceInterface.class).enterImmersionMode(UiServiceInterface.ImmersionMode.PRO_MENU_MF_BAR);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.scaleBar.setOneActionStart();
        this.scaleBar.setOneActionStop();
    }

    @Override
    public void onClick(View view) {
        int diff = 0;
        this.scaleBar.setOneActionStart();
        if (view == this.minusImage) {
            // A press moves the value by valueStep times valuePlusMinusStepDiff, added to or taken
            // away from the current value. For example, a step of 50 with a diff of 2 moves it by
            // 100. The scale bar clamps the result through setValueTo.
            diff = -this.valuePlusMinusStepDiff;
            setValueByStep(diff);
        } else if (view == this.plusImage) {
            diff = this.valuePlusMinusStepDiff;
            setValueByStep(diff);
        } else {
            Log.error(TAG, "Please check view to click");
        }
        this.scaleBar.setOneActionStop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling also fires the end listener. The value text is then set to INVISIBLE so
        // nothing from the last change shows on reattach.
        if (this.valueFadeOutAnim != null) {
            this.valueFadeOutAnim.cancel();
        }
        this.valueText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScaleValueChanged(float value, int progress, int point, boolean showTip) {
        if (this.menuConfiguration != null) {
            // The configuration receives the value as Float.toString text, for example "5500.7".
            this.menuConfiguration.changeValue(String.valueOf(value));
        }
        // Display happens only in label mode and when the bar asks for a tip. The value is
        // truncated to an int, so 5500.7 shows "5500K" beside the bar and "5500" in the center
        // tip.
        if (this.isNeedShowSeekBarValue && showTip) {
            LogUtil.debugFloat("MWB: ", value, TAG);
            this.valueText.setText(LocalizeUtil.getLocalizeString("%d", (int) value) + "K");
            if(this.uiService != null) {
                this.uiService.showCenterTip(LocalizeUtil.getLocalizeString("%d", (int) value),
                        TipType.PRO_MENU_THREE);
            }
            showSeekBarValue();
            // Runs after showSeekBarValue so the text is already visible when its margin is set.
            // If it is not measured yet, the layout retries later.
            updateSeekBarValueLayout(progress, point);
        }
    }

    @Override
    public void onStartMoving(ScaleBar scaleBar) {
    }

    @Override
    public void onStartTouching(ScaleBar scaleBar) {
        this.isHasEnterImmersionMode = false;
    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
        Log.debug(TAG, "exitImmersionMode");
        this.isHasEnterImmersionMode = false;
        // Immersion mode is exited on every touch stop, even when no move entered it. The center
        // tip shown during dragging is removed here as well.
        ActivityUtil.getCameraEnvironment(getContext())
                .get(UiServiceInterface.class).exitImmersionMode(UiServiceInterface.ImmersionMode.PRO_MENU_MF_BAR);
        if(uiService != null) {
            uiService.hideCenterTip();
        }
    }

    @Override
    public void setActionListener(ActionListener listener) {
    }

    @Override
    public void setDisableSlideListener(DisableSlideListener listener) {
    }

    @Override
    public void setEnable(boolean visible) {
    }

    @Override
    public void setFrontCameraView(boolean isFrontCameraView) {
    }

    @Override
    public void setOneActionStart() {
        this.scaleBar.setOneActionStart();

    }

    @Override
    public void setOneActionStop() {
        this.scaleBar.setOneActionStop();
    }

    @Override
    public void setOnlySupportClick(boolean onlySupportClick) {
    }

    public void setSeekBarAlpha(float alpha) {
        // Alpha changes are ignored until the value text has been measured, which keeps it from
        // appearing before it is positioned.
        if (this.valueText.getMeasuredWidth() == 0) {
            return;
        }
        this.valueText.setAlpha(alpha);
    }

    @Override
    public void setValueBy(float diff) {
        // The step is relative to the bar's current value, not to the configuration's stored
        // value.
        setValueTo(getCurrentValue() + diff);
    }

    public void setValueByStep(int valuePlusMinusStepDiff) {
        setValueBy(this.valueStep * valuePlusMinusStepDiff);
    }

    @Override
    public void setValueChange(int progressDiff, boolean fromInside) {
    }

    public void setValueTo(float targetValue) {
        this.scaleBar.setValueTo(targetValue);
    }

    @Override
    public void showMoreView(ConfigurationView activeView) {
    }

    @Override
    public void slideBy(float slideOffset) {
    }

    protected void updateContentDescription() {
        boolean isValid = this.scaleBar != null && this.valueText != null;
        // Screen readers announce the displayed value text on both the wave seek bar and the scale
        // bar. Nothing happens if any of these views is null.
        if (this.waveSeekBar != null && isValid) {
            this.waveSeekBar.setContentDescription(this.valueText.getText());
            this.scaleBar.setContentDescription(this.valueText.getText());
        }
    }
}
