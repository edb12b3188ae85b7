package com.huawei.camera2.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

import java.util.Locale;

/**
 * A vertical zoom bar with a wave scale, plus and minus buttons and value labels.
 */
public class WaveVerticalBar extends RelativeLayout implements View.OnClickListener, Rotatable, ScaleBar.MovingListener,
        ScaleBar.ScaleValueChangedListener {
    private static final String TAG = WaveVerticalBar.class.getSimpleName();
    /**
     * Zero marks an unset sub-mid or third-mid value, and drawText hides any label whose value is
     * zero.
     */
    private static final float INVALID_VALUE = 0.0F;
    private static final int TEXT_TO_BAR_MARGIN = AppUtil.getDimensionPixelSize(R.dimen.zoom_bar_text_to_bar_margin);
    private static final int TEXT_WIDTH = AppUtil.getDimensionPixelSize(R.dimen.zoom_scale_bar_wide_text_width);
    private static final int TEXT_PADDING = AppUtil.getDimensionPixelSize(R.dimen.zoom_toast_text_padding);
    private static final int TEXT_SIZE = AppUtil.getDimensionPixelSize(R.dimen.quick_setting_text_size);
    private static final int TEXT_LINE_SPACE_SIZE = AppUtil.getDimensionPixelSize(R.dimen.quick_setting_item_line_space);
    /**
     * Vertical offset of the labels inside the text container: half the difference between the
     * scroll height and the bar height. For example, a 300 px scroll height and a 260 px bar
     * height give 20 px, so the max label sits 20 px below the container top.
     */
    private int textTopToTopBottomMargin = (AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_scroll_height) - AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_height)) / 2;
    static protected final float PLUS_MINUS_CLICK_STEP = 0.1F;
    protected float valueMax;
    protected float valueMin;
    protected float valueMid;
    protected float valueSubMid = INVALID_VALUE;
    protected float valueThirdMid = INVALID_VALUE;
    protected float valueStep;
    protected int valuePlusMinusStepDiff;
    protected RangeConfiguration rangeConfiguration;

    private RelativeLayout waveSeekBar;
    private ScaleBar scaleBar;
    private RotateImageView minusImage;
    private FrameLayout waveBarTextContainer;
    private Paint mTextPaint;
    
    private RotateImageView plusImage;
    
    private AdjustRotateTextView textMax;
    private AdjustRotateTextView textMid;
    private AdjustRotateTextView textSubMid;
    private AdjustRotateTextView textThirdMid;
    private AdjustRotateTextView textMin;
    private int barHeight;
    private boolean isTrackingTouch;

    /**
     * Whether the vertical bar is fade after some time.
     */
    protected boolean fadeAbility = true;

    private ScaleBar.MovingListener movingListener;

    private float ratio = 0.5f;
    private float backWideZoomValue = 0f;
    private String wideText = "";
    private int wideTextSize = TEXT_SIZE;
    private int wideTextLine = 0;
    private Rect rect = new Rect();
    /**
     * @param context the Context the view is running in, through which it can access the current theme, resources, etc
     */
    public WaveVerticalBar(Context context) {
        super(context);
        initPath();
        initView(context);
    }

    /**
     * @param context the Context the view is running in, through which it can access the current theme, resources, etc
     * @param attrs the attributes of the XML tag that is inflating the view
     */
    public WaveVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPath();
        initView(context);
    }

    /**
     * @param context the Context the view is running in, through which it can access the current theme, resources, etc
     * @param attrs the attributes of the XML tag that is inflating the view
     * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond what is included
     *            in the theme).
     */
    public WaveVerticalBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPath();
        initView(context);
    }

    private void initView(Context context) {
        Log.w(TAG, "initView");
        LayoutInflater.from(context).inflate(R.layout.new_wave_vertical_bar, this, true);
        waveSeekBar = (RelativeLayout) findViewById(R.id.wave_zoom_seekbar);
        scaleBar = (ScaleBar) findViewById(R.id.scale_seek_bar);
        
        minusImage = (RotateImageView) findViewById(R.id.minus_button);
        plusImage = (RotateImageView) findViewById(R.id.plus_button);
        waveBarTextContainer = (FrameLayout) findViewById(R.id.wave_bar_text_container);
        textMax = (AdjustRotateTextView) findViewById(R.id.text_max);
        // The value fields are still zero during construction, so these labels read "0x" until the
        // pre-draw pass in initText rewrites them with the real values.
        textMax.setText(String.format(Locale.getDefault(), "%dx", Math.round(valueMax)));
        textMax.setVisibility(View.INVISIBLE);
        textMid = (AdjustRotateTextView) findViewById(R.id.text_mid);
        textMid.setText(String.format(Locale.getDefault(), "%dx", Math.round(valueMid)));
        textMid.setVisibility(View.INVISIBLE);
        textSubMid = (AdjustRotateTextView) findViewById(R.id.text_subMid);
        textSubMid.setText(String.format(Locale.getDefault(), "%dx", Math.round(valueSubMid)));
        textSubMid.setVisibility(View.INVISIBLE);
        textThirdMid = (AdjustRotateTextView) findViewById(R.id.text_thirdMid);
        textThirdMid.setText(String.format(Locale.getDefault(), "%dx", Math.round(valueThirdMid)));
        textThirdMid.setVisibility(View.INVISIBLE);

        final float deviceDensity = getContext().getResources().getDisplayMetrics().density;
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        Typeface typeface = Util.getLKTypeFace(getContext());
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        }
        mTextPaint.setShadowLayer(1.5F * deviceDensity, 0, 0, Color.argb(102, 0, 0, 0));

        // Splits the wide label on whitespace or hyphens so that each piece can go on its own
        // line.
        String[] wideSubText = getContext().getString(R.string.wide).split("[\\s-]");
        if(wideSubText.length > 1) {
            boolean containLink = getContext().getString(R.string.wide).contains("-");
            // When the source string has a hyphen, every piece but the last gets one appended, so
            // "Ultra-Wide" becomes "Ultra-" and "Wide" and then "Ultra-\nWide", which is two
            // lines.
            if(containLink) {
                for(int index = 0, count = wideSubText.length; index < count - 1; index++) {
                    wideSubText[index] = wideSubText[index] + "-";
                }
            }
        }
        StringBuilder buffer = new StringBuilder();
        // The line count is kept for drawText, which shifts a multi-line label up to centre it.
        wideTextLine = wideSubText.length;
        for(int index = 0; index < wideTextLine; index++) {
            buffer.append(wideSubText[index]);
            if(index != wideTextLine - 1) {
                buffer.append("\n");
            }
        }
        wideText = buffer.toString();
        // Shrinks the text size until the pieces fit TEXT_WIDTH with the given padding and line
        // spacing.
        wideTextSize = UIUtil.refitTextSize(mTextPaint, wideSubText, TEXT_WIDTH, TEXT_PADDING, TEXT_SIZE,
                TEXT_LINE_SPACE_SIZE, TEXT_LINE_SPACE_SIZE, TEXT_LINE_SPACE_SIZE);

        Log.d(TAG, "wideTextSize = " + wideTextSize);

        textMin = (AdjustRotateTextView) findViewById(R.id.text_min);
        textMin.setText(String.format(Locale.getDefault(), "%dx", Math.round(valueMin)));
        textMin.setVisibility(View.INVISIBLE);
        Log.d(TAG, "initView textMax = " + textMax + " textMid = " + textMid + " textSubMid = " + textSubMid
                + " textThirdMid = " + textThirdMid + " textMin = " + textMin);
        if (typeface != null) {
            textMax.setTypeface(typeface);
            textMid.setTypeface(typeface);
            textSubMid.setTypeface(typeface);
            textThirdMid.setTypeface(typeface);
            textMin.setTypeface(typeface);
        }
        scaleBar.setMovingListener(this);
        // Queues a one-shot label layout for the first draw. At this point the range values are
        // not set yet.
        initText();
    }

    /**
     * Gets the scale bar.
     *
     * @return ScaleBar
     */
    public ScaleBar getScaleBar() {
        return scaleBar;
    }

    /**
     * Gets the raw y.
     *
     * @return the raw y
     */
    public int getRawYPosition() {
        float pos = scaleBar.getPosition();
        // Converts the scale bar's local thumb position into this view's coordinates by adding the
        // tops of the wave seek bar and the scale bar.
        return (int) (waveSeekBar.getTop() + pos + scaleBar.getTop());
    }

    public float getPosition() {
        return scaleBar.getPosition();
    }

    /**
     * Gets the raw min y.
     *
     * @return the raw min y
     */
    public int getRawYMinPosition() {
        float pos = scaleBar.getMinPosition();
        return (int) (waveSeekBar.getTop() + pos + scaleBar.getTop());
    }

    /**
     * Gets the raw max y.
     *
     * @return the raw max y
     */
    public int getRawYMaxPosition() {
        float pos = scaleBar.getMaxPosition();
        return (int) (waveSeekBar.getTop() + pos + scaleBar.getTop());
    }

    /**
     * Gets the raw mid position.
     *
     * @return the raw mid position
     */
    public int getRawYMidPosition() {
        // Uses half of barHeight rather than the scale bar's own mid position. barHeight comes
        // from init or setAlignTop, so it is zero before either runs.
        return waveSeekBar.getTop() + scaleBar.getTop() + (barHeight / 2);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Brackets the step in one-action start and stop so the scale bar treats the click as a
        // single action.
        scaleBar.setOneActionStart();
        if (view == minusImage) {
            setValueByStep(-PLUS_MINUS_CLICK_STEP);
        } else if (view == plusImage) {
            setValueByStep(PLUS_MINUS_CLICK_STEP);
        }
        scaleBar.setOneActionStop();
    }

    /**
     * Initializes the Vertical Bar.
     *
     * @param height the height of the bar
     * @param minValue the minimum value of the bar
     * @param midValue the half value of the bar
     * @param maxValue the max value of the bar
     * @param minusImageDescription the content description of the minus button
     * @param plusImageDescription the content description of the plus button
     * @param valueChangedFormatDescription the content description of the value changed
     * @param accessibilityFlag the accessibility flag
     * @param defaultValue the default value of the bar
     * @param step the step value of the bar
     * @param plusMinusButtonStepDiff the step difference between tick and minus button
     * @param progressDrawable the progress drawable (optional)
     * @param thumbDrawable the thumb drawable (optional)
     * @param titleText the title text
     * @param uiType the ui type: HALF value or MAX value
     * @param startUpVisible the startUpVisible of this bar
     * @param defaultVisible the default visible of this bar
     */
    public void init(int height, float minValue, float midValue, float subMidValue, float thirdMidValue, float maxValue,
            String minusImageDescription, String plusImageDescription, String valueChangedFormatDescription,
            int accessibilityFlag, float defaultValue, float step, int plusMinusButtonStepDiff, Drawable progressDrawable,
            Drawable minusDrawable, Drawable plusDrawable, Drawable thumbDrawable, String titleText, int uiType,
            boolean startUpVisible, boolean defaultVisible, boolean fadeAbility, RangeConfiguration rangeConfiguration) {
        // The sub-mid and third-mid values must be stored before delegating, because the other
        // init passes them on to scaleBar.init.
        valueSubMid = subMidValue;
        valueThirdMid = thirdMidValue;
        Log.d(TAG, "init set valueSubMid = " + subMidValue + "set valueThirdMid = " + thirdMidValue);
        this.init(height, minValue, midValue, maxValue, minusImageDescription, plusImageDescription,
                valueChangedFormatDescription, accessibilityFlag, defaultValue, step, plusMinusButtonStepDiff,
                progressDrawable, minusDrawable, plusDrawable, thumbDrawable, titleText, uiType,
                startUpVisible, defaultVisible, fadeAbility, rangeConfiguration);
        // Re-queues the label layout so that the labels pick up the new range on the next draw.
        initText();
    }

    /**
     * init the mid and max of the wave value.
     * @param height the height of the bar
     * @param minValue the min value of the wave
     * @param midValue the mid value of the wave
     * @param maxValue the max value of the wave
     * @param minusImageDescription the content description of the minus button
     * @param plusImageDescription the content description of the plus button
     * @param valueChangedFormatDescription the content description of the value changed
     * @param accessibilityFlag the accessibility flag
     * @param defaultValue the default value of the bar
     * @param step the step value of the bar
     * @param plusMinusButtonStepDiff the step difference between tick and minus button
     * @param progressDrawable the progress drawable (optional)
     * @param minusDrawable the minus button drawable (optional)
     * @param plusDrawable the plus button drawable (optional)
     * @param thumbDrawable the thumb drawable (optional)
     * @param titleText the title text
     * @param uiType the ui type: HALF value or MAX value
     * @param startUpVisible  the startUpVisible of this bar
     * @param defaultVisible the default visible of this bar
     */
    public void init(int height, float minValue, float midValue, float maxValue,
                     String minusImageDescription, String plusImageDescription, String valueChangedFormatDescription,
                     int accessibilityFlag, float defaultValue, float step, int plusMinusButtonStepDiff,
                     Drawable progressDrawable, Drawable minusDrawable, Drawable plusDrawable, Drawable thumbDrawable,
                     String titleText, int uiType, boolean startUpVisible, boolean defaultVisible, boolean fadeAbility, RangeConfiguration rangeConfiguration) {
        Log.d(TAG, "init minValue = " + minValue);
        this.rangeConfiguration = rangeConfiguration;
        this.fadeAbility = fadeAbility;
        valueMin = minValue;
        valueMid = midValue;
        valueMax = maxValue;
        valueStep = step;
        barHeight = height;
        valuePlusMinusStepDiff = plusMinusButtonStepDiff;
        Log.d(TAG, "scaleBar height = " + height);
        // rangeConfiguration is dereferenced here, so this path needs it to be non-null.
        scaleBar.setBarHeight(height);
        scaleBar.setStretchByWidth(rangeConfiguration.getStretchByWidth());
        scaleBar.setOriginMinValue(valueMin);
        scaleBar.setMinValue(valueMin);
        scaleBar.setMidValue(midValue);
        scaleBar.setSubMidValue(valueSubMid);
        scaleBar.setThirdMidValue(valueThirdMid);
        scaleBar.setOriginMaxValue(valueMax);
        scaleBar.setMaxValue(valueMax);
        scaleBar.setValueStep(valueStep);
        scaleBar.setCurrentValue(defaultValue);
        scaleBar.setValueDescription(valueChangedFormatDescription);
        scaleBar.setValueDescriptionType(accessibilityFlag);
        scaleBar.setScaleValueChangedListener(this);
        scaleBar.setMenuConfiguration(rangeConfiguration);
        scaleBar.init(0, rangeConfiguration.getNeedStopUpMid());
        // set button resource
        if (minusDrawable != null && minusImage != null) {
            minusImage.setImageDrawable(minusDrawable);
        }
        if (plusDrawable != null && plusImage != null) {
            plusImage.setImageDrawable(plusDrawable);
        }
        // set click listener
        if (minusImage != null) {
            minusImage.setOnClickListener(this);
            minusImage.setContentDescription(minusImageDescription);
        }
        if (plusImage != null) {
            plusImage.setOnClickListener(this);
            plusImage.setContentDescription(plusImageDescription);
        }
        // Registers this view again after scaleBar.init has run.
        scaleBar.setMovingListener(this);
    }

    public void setBackWideZoomValue(float value) {
        this.backWideZoomValue = value;
    }
    
    private void initText(){
        ViewTreeObserver observer = textMax.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so each initText call lays out the labels
                // only once. Returning true lets that frame draw.
                textMax.getViewTreeObserver().removeOnPreDrawListener(this);
                // Floats are compared with a tolerance. When min equals mid, only the end labels
                // are shown. When max equals mid, the mid label is dropped but the sub-mid and
                // third-mid labels stay.
                if (Math.abs(valueMin - valueMid) < 0.00001f) {
                    Log.d(TAG, "drawText go with path 1");
                    textMax.setVisibility(View.VISIBLE);
                    textMin.setVisibility(View.VISIBLE);
                    textMid.setVisibility(View.INVISIBLE);
                    textSubMid.setVisibility(View.INVISIBLE);
                    textThirdMid.setVisibility(View.INVISIBLE);
                    drawText(valueMax, textTopToTopBottomMargin, textMax);
                    // The min label sits the same margin above the container bottom as the max
                    // label sits below its top.
                    drawText(valueMin, waveBarTextContainer.getHeight() - textTopToTopBottomMargin, textMin);
                } else if (Math.abs(valueMax - valueMid) < 0.00001f) {
                    Log.d(TAG, "drawText go with path 2");
                    textMax.setVisibility(View.VISIBLE);
                    textMin.setVisibility(View.VISIBLE);
                    textMid.setVisibility(View.INVISIBLE);
                    textSubMid.setVisibility(View.VISIBLE);
                    textThirdMid.setVisibility(View.VISIBLE);
                    drawText(valueMax, textTopToTopBottomMargin, textMax);
                    drawText(valueMin, waveBarTextContainer.getHeight() - textTopToTopBottomMargin, textMin);
                    // The sub-mid and third-mid positions come from the scale bar, so they are
                    // offset by the same top margin as the max label.
                    drawTextWithValueEqualCheck(valueSubMid, textTopToTopBottomMargin + scaleBar.getSubMidPosition(), textSubMid);
                    drawTextWithValueEqualCheck(valueThirdMid, textTopToTopBottomMargin + scaleBar.getThirdMidPosition(), textThirdMid);
                } else {
                    Log.d(TAG, "drawText go with else");
                    textMax.setVisibility(View.VISIBLE);
                    textMin.setVisibility(View.VISIBLE);
                    textMid.setVisibility(View.VISIBLE);
                    textSubMid.setVisibility(View.VISIBLE);
                    textThirdMid.setVisibility(View.VISIBLE);
                    drawText(valueMax, textTopToTopBottomMargin, textMax);
                    drawText(valueMin, waveBarTextContainer.getHeight() - textTopToTopBottomMargin, textMin);
                    drawTextWithValueEqualCheck(valueMid, textTopToTopBottomMargin + scaleBar.getMidPosition(), textMid);
                    drawTextWithValueEqualCheck(valueSubMid, textTopToTopBottomMargin + scaleBar.getSubMidPosition(), textSubMid);
                    drawTextWithValueEqualCheck(valueThirdMid, textTopToTopBottomMargin + scaleBar.getThirdMidPosition(), textThirdMid);
                }
                return true;
            }
        });
    }

    private void drawTextWithValueEqualCheck(float targetValue, float targetPosition, AdjustRotateTextView textView) {
        // Uses exact equality. A label that falls on an end value is hidden so that it does not
        // overlap the max or min label.
        if (targetValue == valueMin || targetValue == valueMax) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            drawText(targetValue, targetPosition, textView);
        }
    }

    private void drawText(float targetValue, float targetPosition, AdjustRotateTextView textView) {
        // Values outside the range, and zero, hide the label instead of drawing it.
        if (targetValue < valueMin || targetValue > valueMax || targetValue == INVALID_VALUE) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            Log.d(TAG, "drawText value =" + targetValue + " position = " + targetPosition + "textView = " + textView);
            // Values below 1 keep one decimal, so 0.6 reads "0.6x". Larger values are rounded, so
            // 2.5 reads "3x". In right-to-left layouts the "x" comes first.
            if(targetValue < 1.0f) {
                // The localized wide text replaces the number only when a positive
                // backWideZoomValue has been set and matches this value.
                if(backWideZoomValue > 0f && Math.abs(targetValue - backWideZoomValue) < 0.00001 && wideText != null && wideText.length() > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wideTextSize);
                    textView.setText(wideText);
                    if(wideTextLine > 1) {
                        mTextPaint.getTextBounds(wideText, 0, wideText.length(), rect);
                        // Moves a multi-line label up by half of its extra height so that the
                        // block stays centred. With two lines, a 30 px bound height and 6 px
                        // spacing, the shift is 18 px.
                        targetPosition -= (wideTextLine -1) * (rect.height() + TEXT_LINE_SPACE_SIZE) / 2.0f;
                    }
                } else {
                    if (UIUtil.isLayoutDirectionRTL(getContext())) {
                        textView.setText(String.format(Locale.getDefault(), "x%.1f", targetValue));
                    } else {
                        textView.setText(String.format(Locale.getDefault(), "%.1fx", targetValue));
                    }
                }
            } else {
                if (UIUtil.isLayoutDirectionRTL(getContext())) {
                    textView.setText(String.format(Locale.getDefault(), "x%d", Math.round(targetValue)));
                } else {
                    textView.setText(String.format(Locale.getDefault(), "%dx", Math.round(targetValue)));
                }
            }
            // Centres the view on the target position. The position is truncated to whole pixels
            // first.
            textView.setY((int) targetPosition - textView.getHeight() / 2f);
        }
    }

    /**
     * Sets the value to.
     *
     * @param newValue the new value
     */
    public void setValueTo(float newValue) {
        this.setValueTo(newValue, true);
    }

    /**
     * set vertical bar value.
     * @param newValue the new value
     * @param needShow need to show wave bar if this flag is true otherwise don't show wave bar
     */
    public void setValueTo(float newValue, boolean needShow) {
        this.setValueTo(newValue, needShow, false);
    }

    /**
     * Sets the value to
     *
     * @param newValue the new value
     * @param needShow should show Vertical Bar or not
     * @param isFromHAL update from HAL
     */
    public void setValueTo(float newValue, boolean needShow, boolean isFromHAL) {
        // HAL updates pass false as the second argument of the scale bar's setValueTo. All other
        // callers pass true.
        scaleBar.setValueTo(newValue, !isFromHAL);
        if (needShow) {
            if (getVisibility() != View.VISIBLE) {
                show();
            }
            // Restarts the fade on every shown update, so the bar stays visible while values keep
            // arriving.
            fade();
        }
    }

    public void updateDirection(boolean isLeft) {
        if (isLeft) {
            // Moving the bar and buttons to one side puts the text container on the other side of
            // the scale bar.
            addDirectionLeftRule(minusImage);
            addDirectionLeftRule(plusImage);
            addDirectionLeftRule(scaleBar);
            addDirectionRightToRule(waveBarTextContainer);
        } else {
            addDirectionRightRule(minusImage);
            addDirectionRightRule(plusImage);
            addDirectionRightRule(scaleBar);
            addDirectionLeftToRule(waveBarTextContainer);
        }

        scaleBar.setDirection(isLeft);
    }

    /**
     * need to change layout params, add scalebar to text right rule and remove ,text to scalebar left rule.
     * @param v text for mid , max, min
     */
    private void addDirectionLeftToRule(View v) {
        if (v != null) {
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.addRule(RelativeLayout.LEFT_OF, scaleBar.getId());
            // Only the margin facing the scale bar is kept. The other is zeroed so that no margin
            // is left from the opposite side.
            layoutParams.rightMargin = TEXT_TO_BAR_MARGIN;
            layoutParams.leftMargin = 0;
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * set layout params add scalebar to text left rule and remove ,text to scalebar right rule.
     * @param v text for mid , max, min
     */
    private void addDirectionRightToRule(View v) {
        if (v != null) {
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, scaleBar.getId());
            layoutParams.leftMargin = TEXT_TO_BAR_MARGIN;
            layoutParams.rightMargin = 0;
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * need to change layout params left rule and remove right rule.
     * @param v progressing bar, plus button, minus button
     */
    private void addDirectionLeftRule(View v) {
        if (v != null) {
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * need to change layout params right rule and remove left rule.
     * @param v progressing bar, plus button, minus button
     */
    private void addDirectionRightRule(View v) {
        if (v != null) {
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            v.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fades the Vertical Bar.
     */
    public void fade() {
        // Fading requires the moving listener to be a ZoomVerticalBar. Nothing happens when
        // fadeAbility is off.
        if (fadeAbility){
            ((ZoomVerticalBar) movingListener).onStartAnimation();
         }
    }

    @Override
    public void onScaleValueChanged(float currentValue, int lineNum, int index, boolean needReport) {
        // The value is reported to the configuration only when the scale bar asks for it, and it
        // is reported as a string.
        if(needReport && rangeConfiguration != null){
            rangeConfiguration.changeValue(String.valueOf(currentValue));
        }
    }

    /**
     * ChangedMenuConfiguration.
     * @param menuConfig MenuConfiguration
     */
    public void changed(MenuConfiguration menuConfig) {
        scaleBar.changed(menuConfig);
        if (menuConfig.isVisible()) {
            show();
        } else {
            hide();
        }
    }

    /**
     * Hide the wave bar with animation.
     */
    public void hide() {
       ((ZoomVerticalBar) movingListener).hide();
    }

    /**
     * Show the wave bar with default animation.
     */
    public void show() {
        ((ZoomVerticalBar) movingListener).show();
    }

    /**
     * add offset to current value of vertical bar.
     * @param offset add offset to current value of vertical bar
     */
    public void setValueBy(float offset) {
        // The offset is relative to the scale bar's current value, and the change goes through the
        // showing setValueTo overload.
        setValueTo(getCurrentValue() + offset);
    }

    /**
     * add offset to current value of vertical bar after internal click event happened.
     * @param offset add offset to current value of vertical bar
     */
    public void setValueByStep(float offset) {
        // After the step, the listener is given the new thumb position in this view's coordinates.
        setValueBy(offset);
        ((ZoomVerticalBar) movingListener).updateViews(getRawYPosition());
    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
        // The tracking flag is cleared before the listener runs, so listener code sees the touch
        // as ended.
        isTrackingTouch = false;
        movingListener.onStopTouching(scaleBar);
        fade();
    }

    /**
     * @return the value of the Vertical Bar
     */
    public float getValue() {
        return scaleBar.getValue();
    }

    /**
     * @return the current value of the Vertical Bar
     */
    public float getCurrentValue() {
        return scaleBar.getCurrentValue();
    }

    @Override
    public void onStartMoving(ScaleBar scaleBar) {
    }

    @Override
    public void onStartTouching(ScaleBar scaleBar) {
        // The flag is set and the fade is cancelled so that the bar does not fade while a finger
        // is on it.
        isTrackingTouch = true;
        movingListener.onStartTouching(scaleBar);
        cancelFade();
    }

    /**
     * @return whether the Vertical Bar is tracking touches
     */
    public boolean getIsTrackingTouch() {
        return this.isTrackingTouch;
    }

    /**
     * @param motionEvent MotionEvent
     * @return if this event need to be handled
     */
    @Override
    public boolean isHandleEvent(MotionEvent motionEvent) {
        if(getVisibility() == View.VISIBLE && motionEvent != null) {
            // A move with more than one pointer is refused, which leaves pinch gestures to other
            // handlers.
            if(motionEvent.getAction() == MotionEvent.ACTION_MOVE && motionEvent.getPointerCount() > 1) {
                return false;
            }
            return true;
        }
        // A hidden bar, or a null event, is never handled.
        return false;
    }

    @Override
    public void moving(ScaleBar scaleBar, float value) {
        // The scale value is replaced by the raw y position before it is forwarded.
        movingListener.moving(scaleBar, getRawYPosition());
    }

    /**
     * Cancels the fade.
     */
    public void cancelFade() {
        if (fadeAbility) {
            ((ZoomVerticalBar) movingListener).onClearAnimation();
        }
    }

    /**
     * set scale moving listener.
     * @param movingListener1 set scale moving listener
     */
    public void setScaleMovingListener(ScaleBar.MovingListener movingListener1) {
        movingListener = movingListener1;
    }

    /**
     * Set action started to disable view animation
     * for OneAction logic.
     */
    public void setOneActionStart() {
        scaleBar.setOneActionStart();
    }

    /**
     * set one action stop to enable view animation
     * for OneAction logic.
     */
    public void setOneActionStop() {
        scaleBar.setOneActionStop();
    }

    /**
     * reset fade animator.
     */
    public void resetFade() {
        if (getVisibility() == View.VISIBLE) {
            cancelFade();
            ((ZoomVerticalBar) movingListener).showWithOutAnimation();
            fade();
        }
    }

    /**
     * set display ratio of wave bar, will adjust rect of wave bar which is visible to user (generally < 1.0f).
     * @param ratio display ratio of wave bar
     */
    public void setRatio(float ratio) {
        // Only redraws are needed, because the ratio is read in dispatchDraw.
        this.ratio = ratio;
        postInvalidate();
    }

    private Path path;

    private void initPath() {
        if(null == path) {
            this.path = new Path();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is skipped until both buttons exist.
        if(null != plusImage && null != minusImage) {
            int top = plusImage.getTop();
            int bottom = minusImage.getBottom();
            int height = bottom - top;
            // When aligned to the top, the clip is based on the whole view height instead of the
            // span from the plus button to the minus button.
            if(isAlignTop){
                height = getHeight();
            }
            path.reset();
            // Clips the children to a band centred vertically. With a height of 400 and a ratio of
            // 0.5, a 200 px band is drawn from the centre minus 100 to the centre plus 100.
            RectF rect = new RectF(0, getHeight() / 2.0f - (ratio * height) / 2.0f, getMeasuredWidth(), getHeight() / 2.0f + (ratio * height) / 2.0f);
            path.addRect(rect, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.INTERSECT);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        if (null != textMid) {
            textMid.setOrientation(degree,animation);
        }
        if (null != textMax) {
            textMax.setOrientation(degree,animation);
        }
        if (null != textMin) {
            textMin.setOrientation(degree,animation);
        }
        if (null != textSubMid) {
            textSubMid.setOrientation(degree,animation);
        }
        if (null != textThirdMid) {
            textThirdMid.setOrientation(degree,animation);
        }
        invalidate();
    }

    /**
     * get the area of the plate(grey bar).
     *
     * @return the area of the plate(grey bar).
     */
    public Rect getShownRect() {
        if( scaleBar != null && scaleBar.isShown()) {
            return UIUtil.getLocationOnScreen(scaleBar);
        }
        return null;
    }
    private boolean isAlignTop = false;
    /**
     * The margin and barHeight are changed here, so call this before the label pre-draw pass runs
     * to keep the labels and getRawYMidPosition consistent.
     */
    public void setAlignTop(boolean align){
        this.isAlignTop = align;
        if(align){
            textTopToTopBottomMargin = (AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_back_seek_bar_scroll_height) -
                    AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_back_seek_bar_height)) / 2;
            LayoutParams waveSeekBarLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    AppUtil.getDimensionPixelSize(2131362402));
            waveSeekBarLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            waveSeekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            waveSeekBar.setLayoutParams(waveSeekBarLayoutParams);

            LayoutParams waveBarTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_back_seek_bar_scroll_height));
            waveBarTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            waveBarTextParams.addRule(RelativeLayout.LEFT_OF, R.id.scale_seek_bar);
            waveBarTextParams.rightMargin = AppUtil.getDimensionPixelSize(R.dimen.zoom_bar_text_to_bar_margin);
            waveBarTextContainer.setLayoutParams(waveBarTextParams);

            LayoutParams params = new LayoutParams(AppUtil.getDimensionPixelSize(R.dimen.wave_bar_scroll_height),
                    AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_back_seek_bar_height));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scaleBar.setLayoutParams(params);

            // barHeight is kept equal to the scale bar height set just above.
            barHeight = AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_back_seek_bar_height);
        }else{
            textTopToTopBottomMargin = (AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_scroll_height) - AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_height)) / 2;
            LayoutParams waveSeekBarLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    AppUtil.getDimensionPixelSize(2131361919));
            waveSeekBarLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            waveSeekBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            waveSeekBar.setLayoutParams(waveSeekBarLayoutParams);

            LayoutParams waveBarTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_scroll_height));
            waveBarTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            waveBarTextParams.addRule(RelativeLayout.LEFT_OF, R.id.scale_seek_bar);
            waveBarTextParams.rightMargin = AppUtil.getDimensionPixelSize(R.dimen.zoom_bar_text_to_bar_margin);
            waveBarTextContainer.setLayoutParams(waveBarTextParams);

            LayoutParams params = new LayoutParams(AppUtil.getDimensionPixelSize(R.dimen.wave_bar_scroll_height),
                    AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_height));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            scaleBar.setLayoutParams(params);

            // This mirrors the top-aligned branch, using the default seek bar dimensions.
            barHeight = AppUtil.getDimensionPixelSize(R.dimen.wave_zoom_seek_bar_height);
        }
    }
}
