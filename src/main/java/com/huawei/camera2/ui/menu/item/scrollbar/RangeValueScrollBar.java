/*
 * Horizontal scale bar for a numeric range that turns each position into display text through a
 * ShownValueTranslator. A drag on the inner ScaleBar calls moving, which shows the text as a
 * center tip, reports changed values to the scroll-bar listener with true, and moves a floating
 * title over the thumb. A touch swaps the static title for the floating one, and the first move
 * after touch-down enters horizontal-bar immersion mode, which touch-up leaves. While attached,
 * the view is registered on the bus, and full-screen narrow events rebuild the bar for the new
 * margin from its current range and value. A translator must be set before touch callbacks arrive,
 * and setValue does nothing without one.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import app.beauty.ModeRequestHelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.ScaleBar;
import com.huawei.camera2.ui.element.WaveHorizontalBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import org.greenrobot.eventbus.Subscribe;

public class RangeValueScrollBar extends WaveHorizontalBar implements ScrollBarInterface {
    private static final String TAG = RangeValueScrollBar.class.getSimpleName();

    private static final float SCALE_BAR_OFFSET = 47.0f;

    private static final float MINUS_ONE = -1f;
    /**
     * Gap kept clear at each end of the bar when clamping the floating title.
     */
    private static final int TITLE_MARGIN_START_END_MIN = AppUtil.dpToPixel(16);

    /**
     * Static title shown while the bar is not being touched.
     */
    private TextView waveTittle;
    /**
     * Floating title that tracks the thumb during a touch.
     */
    private TextView followTittle;
    private ShownValueTranslator shownValueTranslator;
    private OnScrollBarChangedListener onScrollBarChangeListener;

    /**
     * Starts at -1 so the first move to any other value counts as a change.
     */
    private float currentValue = MINUS_ONE;
    private int originalPaddingLeft;
    private int originalPaddingRight;
    private int originalPaddingBottom;
    private int originalPaddingTop;
    /**
     * Margin width from the last full-screen narrow event; resetLayout narrows the bar by twice
     * this value, the title clamp pulls in by it, and restoreDefaultLayout sets it back to 0.
     */
    private int titleMargin;
    /**
     * Keeps attach and detach from registering or unregistering on the bus twice.
     */
    private boolean isHasRegister = false;
    /**
     * Set on the first move of a touch so immersion mode is entered only once per gesture.
     */
    private boolean isHasEnterImmersionMode = false;
    /**
     * Cleared by resetLayout so the next setValue passes false to setValueTo on its first call.
     */
    private boolean isNeedShow = true;

    private UiServiceInterface uiService =
            ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
    private Bus bus;

    /**
     * Creates an instance.
     *
     * @param context context
     */
    public RangeValueScrollBar(Context context) {
        super(context);
        initTheBus();
        // The height resource is read as dp and converted to pixels.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                AppUtil.dpToPixel(getResources().getInteger(R.integer.wave_view_group_height))));
        setBackgroundColor(UiUtil.getBackgroundColor(true));

        // Record the origin padding.
        originalPaddingLeft = getPaddingLeft();
        originalPaddingBottom = getPaddingBottom();
        originalPaddingTop = getPaddingTop();
        originalPaddingRight = getPaddingRight();
    }

    /**
     * Creates an instance that shows values through the given translator.
     *
     * @param context context
     * @param translator translates a bar value to the text shown
     */
    public RangeValueScrollBar(Context context, ShownValueTranslator translator) {
        this(context);
        setShownValueTranslator(translator);
    }

    /**
     * The bus comes from a BusController context, or from the base context of a ContextWrapper; a
     * wrapper whose base is not a controller leaves bus null without a log, and only a context
     * that is not a wrapper is logged.
     */
    private void initTheBus() {
        Context context = getContext();
        if (bus != null) {
            return;
        }
        if (context instanceof BusController) {
            bus = ((BusController) context).getBus();
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof BusController) {
                bus = ((BusController) baseContext).getBus();
            }
        } else {
            Log.debug(TAG, "Please check the type of context");
        }
    }

    /**
     * Returns line spacing, extra side padding and the narrow-event margin to their defaults.
     */
    private void restoreDefaultLayout() {
        setLineSpaceRatio(1);
        setPaddingLeftRight(0);
        titleMargin = 0;
    }

    @Override
    public void changed(@NonNull MenuConfiguration configuration) {
        scaleBar.changed(configuration);
    }

    /**
     * Hides this view.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Form taking each property on its own: they are gathered into a {@link RangeValueScrollBarPro}.
     */
    public void init(int barHeight, int rank, Float minSize, Float midSize, Float maxSize, String minusDescription,
            String plusDescription, String valueDescription, int valueDescriptionType, Float currentValue,
            float stepValue, int diffValue, Drawable minusDrawable, Drawable plusDrawable, String title,
            boolean isStretchByWidth, MenuConfiguration menuConfiguration) {
        // Gathers the arguments into a property object so both init forms go through the same
        // path.
        RangeValueScrollBarPro property = new RangeValueScrollBarPro();
        property.setBarHeight(barHeight);
        property.setRank(rank);
        property.setMinSize(minSize);
        property.setMidSize(midSize);
        property.setMaxSize(maxSize);
        property.setMinusDescription(minusDescription);
        property.setPlusDescription(plusDescription);
        property.setValueDescription(valueDescription);
        property.setValueDescriptionType(valueDescriptionType);
        property.setCurrentValue(currentValue);
        property.setStepValue(stepValue);
        property.setDiffValue(diffValue);
        property.setMinusDrawable(minusDrawable);
        property.setPlusDrawable(plusDrawable);
        property.setTitle(title);
        property.setStretchByWidth(isStretchByWidth);
        property.setMenuConfiguration(menuConfiguration);
        init(property);
    }

    public void init(@NonNull RangeValueScrollBarPro scrollProperty) {
        super.init(scrollProperty, false);
        // The title is applied only once initView has inflated the title view.
        if (waveTittle != null) {
            waveTittle.setText(scrollProperty.getTitle());
        }
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaches the layout to this view; waveSeekBar and scaleBar are inherited fields filled
        // from it.
        mInflater.inflate(R.layout.range_value_set_bar, this, true);
        waveTittle = findViewById(R.id.wave_tittle);
        followTittle = findViewById(R.id.wave_tittle_follow);
        followTittle.setTextColor(UiUtil.getProductThemeColor());
        waveSeekBar = findViewById(R.id.wavesbar);
        scaleBar = findViewById(R.id.tab_beauty_scaler);
        scaleBar.setNeedDoMirrorInRtlLanguage(false);
        scaleBar.setToVerticalLayout(false);
        // Makes this view the ScaleBar's moving listener, so drags come back through moving,
        // onStartTouching and onStopTouching.
        scaleBar.setMovingListener(this);
        setOnTouchEvent(waveSeekBar);
    }

    @Override
    public void moving(ScaleBar scaleBar, float float1) {
        if (scaleBar == null) {
            return;
        }
        // Reset by onStartTouching and onStopTouching, so each touch enters immersion mode on its
        // first move only.
        if (!isHasEnterImmersionMode) {
            // enter immersionMode,make all other button invisible
            isHasEnterImmersionMode = true;
            Log.debug(TAG, "enterImmersionMode");
            ActivityUtil.getCameraEnvironment(getContext())
                    .get(UiServiceInterface.class)
                    .enterImmersionMode(UiServiceInterface.ImmersionMode.HORIZONTAL_BAR);
        }

        float curValue = scaleBar.getValue();
        // Throws if no translator has been set.
        String showValue = shownValueTranslator.getShowValue(curValue);
        if (uiService != null) {
            uiService.showCenterTip(String.valueOf(showValue), TipType.BEAUTY_LEVEL);
        }

        // Only a value different from the last one is reported, and only then is the floating
        // title's text refreshed; its position is updated on every move.
        if (onScrollBarChangeListener != null && currentValue != curValue) {
            onScrollBarChangeListener.onScrollBarValueChanged(String.valueOf(curValue), true);
            followTittle.setText(showValue);
        }
        updataFollowTittleLocation();
        currentValue = curValue;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler is a sticky subscriber, so registering delivers the last posted narrow event
        // at once and the bar lays out for the current margin.
        if (!isHasRegister) {
            bus.register(this);
            isHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isHasRegister) {
            bus.unregister(this);
            isHasRegister = false;
        }
        // Posted so the reset runs from the message queue after detaching has finished.
        post(this::restoreDefaultLayout);
    }

    /**
     * Handles the full screen narrow event.
     *
     * @param event message
     */
    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        Log.info(TAG, "onFullScreenNarrowEvent " + event.getMarginWidth());
        // The new margin feeds both the width in resetLayout and the floating title's clamp.
        titleMargin = event.getMarginWidth();
        resetLayout();
    }

    @Override
    public void onStartTouching(@NonNull ScaleBar scaleBar) {
        // Clearing the flag lets the next move enter immersion mode again.
        isHasEnterImmersionMode = false;
        waveTittle.setVisibility(GONE);
        updataFollowTittleLocation();
        followTittle.setVisibility(VISIBLE);

        float curValue = scaleBar.getValue();
        String showValue = shownValueTranslator.getShowValue(curValue);
        if (uiService != null) {
            uiService.showCenterTip(String.valueOf(showValue), TipType.BEAUTY_LEVEL);
        }

    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
        isHasEnterImmersionMode = false;

        // exit immersionMode,make all other button visible
        Log.debug(TAG, "exitImmersionMode");
        // Leaves immersion mode even if no move happened during this touch.
        ActivityUtil.getCameraEnvironment(getContext())
                .get(UiServiceInterface.class)
                .exitImmersionMode(UiServiceInterface.ImmersionMode.HORIZONTAL_BAR);
        waveTittle.setVisibility(VISIBLE);
        followTittle.setVisibility(GONE);

        if (uiService != null) {
            uiService.hideCenterTip();
        }
    }

    public void resetLayout() {
        Log.debug(TAG, "scaleBar reset layout ");
        int scaleBarHeight;
        int scaleBarWidth;
        // Fold products with a full display use the screen width less the minimum side padding;
        // landscape products use the single-button dimension less twice the margin; all others
        // subtract both the margin and the side padding from the screen width.
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            scaleBarWidth = AppUtil.getScreenWidth() - AppUtil.getDimensionPixelSize(
                    R.dimen.bottom_view_padding_start_end_min) * 2;
        } else if (ProductTypeUtil.isLandScapeProduct()) {
            scaleBarWidth = AppUtil.getDimensionPixelSize(R.dimen.menu_single_button_height) - titleMargin * 2;
        } else {
            scaleBarWidth = AppUtil.getScreenWidth() - titleMargin * 2 - AppUtil.getDimensionPixelSize(
                    R.dimen.bottom_view_padding_start_end_min) * 2;
        }
        scaleBarHeight = AppUtil.getDimensionPixelSize(R.dimen.sticker_control_py_scale_bar_item_length);
        int stepCount;
        if (scaleBarHeight != 0) {
            // Integer division: a 1000 px bar with 30 px items gives 33 steps, and a zero item
            // length gives 0 steps instead of dividing by zero.
            stepCount = scaleBarWidth / scaleBarHeight;
        } else {
            stepCount = 0;
        }
        Log.debug(TAG, "stepCount= " + stepCount);
        RangeValueScrollBarPro property = new RangeValueScrollBarPro();
        // The computed width is what goes in as the bar height.
        property.setBarHeight(scaleBarWidth);
        property.setRank(0);
        // Minimum and middle both take the range minimum, and the inherited maximum is kept.
        property.setMinSize(valueMin);
        property.setMidSize(valueMin);
        property.setMaxSize(valueMax);
        property.setStretchByWidth(false);
        property.setCurrentValue(getCurrentValue());
        // set the slide step
        if (stepCount != 0) {
            // With range 0 to 100 and 33 steps the step is about 3.03; with 0 steps it is left at
            // the property's default of 0.
            property.setStepValue((valueMax - valueMin) / stepCount);
        }

        property.setValueDescriptionType(0);
        property.setDiffValue(0);
        init(property, false);
        // Makes the following setValue pass false to setValueTo on its first call after the
        // rebuild.
        isNeedShow = false;
        setValue(String.valueOf(getCurrentValue()));
        this.invalidate();
        if (scaleBar != null) {
            scaleBar.invalidate();
        }
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        this.onScrollBarChangeListener = listener;
    }

    /**
     * Sets the padding for this view.
     *
     * @param paddingLeftRight padding width for the left and right sides
     */
    public void setPaddingLeftRight(int paddingLeftRight) {
        // Extra padding is added equally to both sides on top of the captured base padding, while
        // top and bottom stay at their base values.
        setPadding(originalPaddingLeft + paddingLeftRight,
                originalPaddingTop,
                originalPaddingRight + paddingLeftRight,
                originalPaddingBottom);
    }

    /**
     * Sets ruler value ruler translator.
     *
     * @param shownValueTranslatorParam ShownValueTranslator
     */
    public void setShownValueTranslator(ShownValueTranslator shownValueTranslatorParam) {
        this.shownValueTranslator = shownValueTranslatorParam;
    }

    /**
     * Sets the line spaceRatio.
     *
     * @param lineSpaceRatio the line space ratio
     */
    public void setLineSpaceRatio(float lineSpaceRatio) {
        scaleBar.setLineSpaceRatio(lineSpaceRatio);
    }

    /**
     * Sets the operation title.
     *
     * @param title title
     */
    public void setTitle(String title) {
        if (title != null) {
            waveTittle.setText(title);
        }
    }

    @Override
    public void setValue(String value) {
        // Without a translator there is no display text, so the call is ignored entirely.
        if (shownValueTranslator == null) {
            return;
        }
        try {
            // Parsing comes before any view change, so a string such as "abc" leaves the bar
            // untouched and only goes to the error helper.
            float floatValue = Float.valueOf(value);
            followTittle.setText(shownValueTranslator.getShowValue(floatValue));
            // The first call after resetLayout passes false to setValueTo and sets the flag again;
            // later calls pass true.
            if (!isNeedShow) {
                setValueTo(Float.valueOf(value), false);
                isNeedShow = true;
            } else {
                setValueTo(Float.valueOf(value), true);
            }

            setValueTo(floatValue, true);
            // False marks this change as coming from code, not from the user.
            onScrollBarChangeListener.onScrollBarValueChanged(value, false);
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = this.getParent();
        // Reported as shown only when VISIBLE is requested, the parent is a View and that parent
        // is shown on screen; any other case is reported as hidden.
        if (parent instanceof View && visibility == View.VISIBLE && ((View)parent).isShown()) {
            onScrollBarChangeListener.onScrollBarShown(true);
        } else {
            onScrollBarChangeListener.onScrollBarHidden(true);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    private void updataFollowTittleLocation() {
        // Centers the title over the thumb: position 200, bar left 40 and title width 60 give an x
        // of 210; the integer division of the width drops half a pixel for odd widths.
        float curValue = scaleBar.getPosition() + scaleBar.getLeft() - followTittle.getWidth() / 2;
        // Clamped between the end margin and the bar's right edge in window coordinates, less the
        // margin, half the title width and the narrow-event margin.
        float numberStartPos = MathUtil.clamp(curValue, TITLE_MARGIN_START_END_MIN,
                DevkitUiUtil.getLocationInWindow(scaleBar).right - TITLE_MARGIN_START_END_MIN
                        - followTittle.getWidth() / 2 - titleMargin);
        followTittle.setX(numberStartPos);
    }

    /** the translater of ruler value */
    public interface ShownValueTranslator {
        /** Use for translate the ScaleBar value to String */
        String getShowValue(float value);
    }
}
