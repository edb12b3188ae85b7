/*
 * Builds one tick of a circular zoom scale as a ConstraintLayout inflated from a layout resource.
 * Its parts are a thin line view plus a title and a detail text inside a title container, all held
 * in a child group. Callers switch the tick between a long form (title shown, 10 dp line) and a
 * normal form (title gone, 5 dp line) and set its reversed flag. They then call newReverseLayout
 * or setLongLineByRotation to reorder title and line and recompute margins, gravity and padding.
 * The orientation cached by setLongLineByRotation is reused by newReverseLayout,
 * layoutPaddingByOrientation and the margin helpers, so rotation should be set before those run.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.shortcut.AltProductUtil;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;

import java.util.Objects;

/**
 * Reports itself to DotData as a virtual dot whose title is the text last passed to setTitle.
 */
public class LongLine extends ConstraintLayout implements DotData {
    /**
     * long line width in dp.
     */
    public static final float LONG_LINE_WIDTH = 1.5f;

    /**
     * normal line height in dp.
     */
    public static final int NORMAL_LINE_HEIGHT = 5;

    /**
     * long line height in dp.
     */
    public static final int LONG_LINE_HEIGHT = 10;

    /**
     * Black with alpha 0x33, used as the shadow color for the line and both texts.
     */
    private static final int SHADOW_COLOR = 0x33000000;

    /**
     * -1 clears a constraint and 0 anchors to the parent, the same values as ConstraintLayout's
     * UNSET and PARENT_ID.
     */
    private static final int CONSTRAINT_NULL = -1;
    private static final int CONSTRAINT_PARENT = 0;

    /**
     * Pixel values are converted once, when the class loads; these two paddings are chosen by
     * orientation in layoutPaddingByOrientation and setLongLineByRotation.
     */
    private static final int LAYOUT_PADDING_VERTICAL = AppUtil.dpToPixel(35);
    private static final int LAYOUT_PADDING_HORIZON = AppUtil.dpToPixel(47);

    /**
     * The plain pair is used when isIgnoreEquivalentFocus is true, and the _NEW and _ALTA values
     * otherwise; see getTextMarginBottom.
     */
    private static final int TEXT_MARGIN_BOTTOM_VERTICAL = AppUtil.dpToPixel(8);
    private static final int TEXT_MARGIN_BOTTOM_VERTICAL_NEW = AppUtil.dpToPixel(6);
    private static final int TEXT_MARGIN_BOTTOM_HORIZON = AppUtil.dpToPixel(20);
    private static final int TEXT_MARGIN_BOTTOM_HORIZON_NEW = AppUtil.dpToPixel(11);
    private static final int TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN = AppUtil.dpToPixel(8);
    private static final int TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN_NEW = AppUtil.dpToPixel(5);
    private static final int TEXT_MARGIN_BOTTOM_VERTICAL_ALTA = AppUtil.dpToPixel(2);
    private static final int TITLE_TEXT_MARGIN_TOP = AppUtil.dpToPixel(4);
    private static final int TITLE_CONTAINER_WIDTH = AppUtil.dpToPixel(40);

    // This is the visible long line or normal sub line.
    private TextView zoomLongLineView;
    private TextView titleTextView;
    private TextView detailTextView;
    private ViewGroup longChildGroup;
    private ShadowLayout lineContainer;
    private FrameLayout titleContainer;

    /**
     * Read by newReverseLayout, setLongLineByRotation and the padding helper; setReversed alone
     * changes no layout until one of those runs.
     */
    private boolean isReversed = false;
    private boolean isTouchable;
    private String title;

    private float frontAlpha = 1f;
    /**
     * Only a flag for callers; setting it changes no view.
     */
    private boolean isShortLine = false;

    /**
     * Stored for callers and not used by any layout code here.
     */
    private float sweepAngle;
    private float showAngle;

    /**
     * Last raw orientation given to setLongLineByRotation, before any folded-state shift; it
     * starts at 0 (upright).
     */
    private int cacheOrientation = 0;

    public LongLine(Context context) {
        super(context);
        init(null);
    }

    public LongLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LongLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init(attrs);
    }

    /**
     * Picks the title container's margin on the side facing the line, where orientation % 180 ==
     * 90 means sideways (90 or 270). Example: 270 gives 90, so 20 dp in ignore mode or 11 dp
     * otherwise. 180 gives 0, so 8 dp in ignore mode, or else 2 dp in display mode 1 and 6 dp in
     * any other mode.
     */
    private int getTextMarginBottom(int orientation) {
        boolean isIgnoreEquivalentFocus = CircleZoomUtil.isIgnoreEquivalentFocus(getContext());
        int orientationModuleValue = orientation % 180;

        if (isIgnoreEquivalentFocus) {
            return (orientationModuleValue == 90) ? TEXT_MARGIN_BOTTOM_HORIZON
                    : TEXT_MARGIN_BOTTOM_VERTICAL;
        }

        return (orientationModuleValue == 90) ? TEXT_MARGIN_BOTTOM_HORIZON_NEW
                : (AppUtil.getDisplayMode() == 1) ? TEXT_MARGIN_BOTTOM_VERTICAL_ALTA
                : TEXT_MARGIN_BOTTOM_VERTICAL_NEW;
    }

    /**
     * Inflates the layout into this view and caches its children; setTitleContainerWidth must run
     * after titleContainer is found. Clipping is turned off so the text shadows and the rotated
     * title can draw past the view's bounds.
     */
    private void init(AttributeSet attrs) {
        setClipChildren(false);
        setClipToPadding(false);
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.camera_circle_zoom_view, this);
        zoomLongLineView = (TextView) rootView.findViewById(R.id.circle_zoom_long_line);
        titleTextView = (TextView) rootView.findViewById(R.id.circle_zoom_title);
        titleContainer = (FrameLayout) rootView.findViewById(R.id.circle_title_container);
        detailTextView = (TextView) rootView.findViewById(R.id.circle_detail);
        setTitleContainerWidth();
        lineContainer = (ShadowLayout) rootView.findViewById(R.id.circle_zoom_line_container);
        longChildGroup = (ViewGroup) rootView.findViewById(R.id.long_child_group);
        zoomLongLineView.setShadowLayer(AppUtil.dpToPixel(2), 0f, 0f, SHADOW_COLOR);
        titleTextView.setShadowLayer(AppUtil.dpToPixel(2), 0f, 0f, SHADOW_COLOR);
        detailTextView.setShadowLayer(AppUtil.dpToPixel(1), 0f, 0f, SHADOW_COLOR);
        titleTextView.setTypeface(TypefaceUtil.getBoldTypeface());
    }

    /**
     * Applies the values chosen by setLongLineByRotation. When isReverseLayout is set, the given
     * margin goes on top (the side facing the line) and a fixed 8 dp goes on the bottom; otherwise
     * the given margin goes on the bottom. Outside ignore mode, the top margin comes from
     * layoutDetailTextView instead.
     */
    private void layoutAllParams(int gravity, ConstraintLayout.LayoutParams layoutParams,
                                 int titleContainerTopDownMargin,
                                 int paddingValue, boolean isReverseLayout) {
        if (CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            titleTextView.setGravity(gravity);
        } else {
            titleTextView.setGravity(Gravity.CENTER);
            detailTextView.setGravity(Gravity.CENTER);
            layoutDetailTextView(layoutParams);
        }

        if (isReverseLayout) {
            layoutParams.topMargin = titleContainerTopDownMargin;
            layoutParams.bottomMargin = TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN;
        } else {
            if (CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
                layoutParams.topMargin = TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN;
            }
            layoutParams.bottomMargin = titleContainerTopDownMargin;
        }

        // Reassigning the params makes the changed margins take effect in the next layout pass.
        titleContainer.setLayoutParams(layoutParams);
        layoutPaddingByIsReversed(paddingValue);
    }

    /**
     * Sets the title container's top margin: 5 dp in display mode 1, otherwise 0 when upright (0
     * or 180) and 8 dp when sideways. It then adjusts the title text's own margin.
     */
    private void layoutDetailTextView(ConstraintLayout.LayoutParams layoutParams) {
        layoutParams.topMargin = (AppUtil.getDisplayMode() == 1)
                ? TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN_NEW
                : ((cacheOrientation % 180 == 0) ? 0 : TITLE_CONTAINER_DEFAULT_TOPDOWN_MARGIN);
        setTitleTextViewMargin();
    }

    /**
     * Pads the child group on the side where the line is pinned: the top when reversed, the bottom
     * otherwise (see newReverseLayout).
     */
    private void layoutPaddingByIsReversed(int paddingValue) {
        if (isReversed()) {
            longChildGroup.setPadding(0, paddingValue, 0, 0);
        } else {
            longChildGroup.setPadding(0, 0, 0, paddingValue);
        }
    }

    /**
     * An empty detail hides the view and tags it INVISIBLE; setTitleTextViewMargin reads the tag,
     * not the visibility. Any other value, null included, clears the tag and sets the text but
     * leaves visibility unchanged, so a view hidden earlier stays hidden until setDetailVisible
     * shows it.
     */
    private void setDetailText(String detail) {
        if (Objects.equals(detail, "")) {
            detailTextView.setVisibility(View.INVISIBLE);
            detailTextView.setTag(View.INVISIBLE);
        } else {
            detailTextView.setTag(null);
            detailTextView.setText(detail);
        }
    }

    /**
     * Keeps the visibility and the INVISIBLE tag in step so that later margin checks agree with
     * what is shown.
     */
    private void setDetailVisible(boolean visible) {
        if(!visible){
            detailTextView.setVisibility(View.INVISIBLE);
            detailTextView.setTag(View.INVISIBLE);
        }else {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setTag(null);
        }
    }

    /**
     * Gives the title container a fixed 40 dp width, but only outside ignore mode; it runs from
     * init, before the first layout.
     */
    private void setTitleContainerWidth() {
        if (CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            return;
        }

        if (!(titleContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        layoutParams.width = TITLE_CONTAINER_WIDTH;
    }

    /**
     * Adds 4 dp above the title only when the detail is tagged hidden and the cached orientation
     * is sideways. Example: 270 with an empty detail gives 4 dp, while 0 or any shown detail gives
     * 0.
     */
    private void setTitleTextViewMargin() {
        if (!(titleTextView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
        // The tag is compared with the boxed View.INVISIBLE; a null tag counts as shown.
        boolean isShowDetailText = !Objects.equals(detailTextView.getTag(), View.INVISIBLE);

        if (isShowDetailText || cacheOrientation % 180 != 90) {
            layoutParams.topMargin = 0;
        } else {
            // detail text hidden at 90 or 270 degrees
            layoutParams.topMargin = TITLE_TEXT_MARGIN_TOP;
        }
    }

    public TextView getDetailTextView() {
        return detailTextView;
    }

    @Override
    public String getDotTitle() {
        return title;
    }

    public float getShowAngle() {
        return showAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public String getTitle() {
        return title;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public boolean getTouchable() {
        return isTouchable;
    }

    public TextView getZoomLongLineView() {
        return zoomLongLineView;
    }

    public boolean isReversed() {
        return isReversed;
    }

    public boolean isShortLine() {
        return isShortLine;
    }

    @Override
    public boolean isVirtualDot() {
        return true;
    }

    /**
     * layoutPadding By Orientation.
     * @return layout Padding Value
     */
    public int layoutPaddingByOrientation() {
        return (cacheOrientation == 0 || cacheOrientation == 180)
                ? (AltProductUtil.isAltaFolded() ? LAYOUT_PADDING_HORIZON : LAYOUT_PADDING_VERTICAL)
                : (AltProductUtil.isAltaFolded() ? LAYOUT_PADDING_VERTICAL : LAYOUT_PADDING_HORIZON);
    }

    /**
     * newReverseLayout.
     */
    void newReverseLayout() {
        // Reorders title and line inside the child group. Reversed pins the line to the parent top
        // with the title below it; otherwise the title is pinned to the top and placed above the
        // line, which is pinned to the bottom. It returns with no change if a view is missing or
        // does not have ConstraintLayout params.
        if (longChildGroup == null || titleContainer == null
                || lineContainer == null) {
            return;
        }

        if (!(titleContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams)
                || !(lineContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }

        ConstraintLayout.LayoutParams titleLayoutParams =
                (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        ConstraintLayout.LayoutParams lineContainerLayoutParams =
                (ConstraintLayout.LayoutParams) lineContainer.getLayoutParams();
        if (isReversed) {
            // Removing and re-adding moves each view to the end of the child list, so the
            // later-added view is drawn on top.
            longChildGroup.removeView(lineContainer);
            longChildGroup.addView(lineContainer);
            longChildGroup.removeView(titleContainer);
            longChildGroup.addView(titleContainer);
            // Old anchors are cleared to -1 before the new ones are set, so only the constraints
            // for the new order remain.
            titleLayoutParams.topToTop = CONSTRAINT_NULL;
            titleLayoutParams.bottomToTop = CONSTRAINT_NULL;
            lineContainerLayoutParams.bottomToBottom = CONSTRAINT_NULL;
            titleLayoutParams.bottomToBottom = CONSTRAINT_PARENT;
            titleLayoutParams.topToBottom = lineContainer.getId();
            lineContainerLayoutParams.topToTop = CONSTRAINT_PARENT;
        } else {
            longChildGroup.removeView(titleContainer);
            longChildGroup.addView(titleContainer);
            longChildGroup.removeView(lineContainer);
            longChildGroup.addView(lineContainer);
            titleLayoutParams.bottomToBottom = CONSTRAINT_NULL;
            titleLayoutParams.topToBottom = CONSTRAINT_NULL;
            lineContainerLayoutParams.topToTop = CONSTRAINT_NULL;
            titleLayoutParams.topToTop = CONSTRAINT_PARENT;
            titleLayoutParams.bottomToTop = lineContainer.getId();
            lineContainerLayoutParams.bottomToBottom = CONSTRAINT_PARENT;
        }

        // After the params are reapplied and a relayout is requested, setLongLineByRotation
        // recomputes margins, padding and gravity for the new order at the cached orientation.
        titleContainer.setLayoutParams(titleLayoutParams);
        lineContainer.setLayoutParams(lineContainerLayoutParams);
        longChildGroup.requestLayout();
        longChildGroup.invalidate();
        setLongLineByRotation(cacheOrientation);
    }

    /**
     * Undoes setLongLineShort: the title goes back to full opacity, the detail to 0.6 only if
     * asked, and the short flag is cleared.
     */
    public void resumeLongLine(boolean isSetDetailAlpha) {
        titleTextView.setAlpha(1f);
        if (isSetDetailAlpha) {
            detailTextView.setAlpha(0.6f);
        }
        setShortLine(false);
    }

    /**
     * setAlphaFrontAlpha.
     */
    public void setAlphaFrontAlpha() {
        // frontAlpha is whatever setFrontAlpha last stored, 1 by default.
        setAlpha(frontAlpha);

        if (!CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            detailTextView.setAlpha(0.6f);
        }
    }

    /**
     * setBackAlpha.
     * @param alpha
     *      alpha.
     */
    public void setBackAlpha(float alpha) {
        this.setAlpha(alpha);
    }

    public void setFrontAlpha(float alpha) {
        frontAlpha = alpha;
    }

    /**
     * setLongLine.
     */
    public void setLongLine() {
        // Padding follows the cached orientation, unlike the two-argument overload, which always
        // uses the vertical padding.
        layoutPaddingByIsReversed(layoutPaddingByOrientation());

        if (titleContainer != null) {
            titleContainer.setVisibility(View.VISIBLE);
        }
        zoomLongLineView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPixel(LONG_LINE_WIDTH), AppUtil.dpToPixel(LONG_LINE_HEIGHT)));
        setShortLine(false);
    }

    public void setLongLine(String title, String detail) {
        layoutPaddingByIsReversed(LAYOUT_PADDING_VERTICAL);

        if (titleContainer != null) {
            titleContainer.setVisibility(View.VISIBLE);
        }

        zoomLongLineView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPixel(LONG_LINE_WIDTH), AppUtil.dpToPixel(LONG_LINE_HEIGHT)));
        setTitle(title, detail);
        setShortLine(false);
    }

    /**
     * setLongLineByRotation.
     * @param orientation
     *      orientation.
     */
    public void setLongLineByRotation(int orientation) {
        // Stores the raw orientation before the folded shift, so later calls reuse the unshifted
        // value.
        cacheOrientation = orientation;
        titleContainer.setRotation(AltProductUtil.adjustRotation(orientation));
        if (titleContainer == null) {
            return;
        }

        if (!(titleContainer.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) {
            return;
        }

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        // When folded, the angle is shifted by -270 mod 360: 0 becomes 90, 90 becomes 180, 180
        // becomes 270 and 270 becomes 0.
        orientation = AltProductUtil.isAltaFolded() ? ((orientation - 270) + 360) % 360 : orientation;
        int textBottomMargin = getTextMarginBottom(orientation);

        int gravity = Gravity.CENTER;
        int paddingValue = LAYOUT_PADDING_VERTICAL;
        boolean isReverseLayout = false;
        // Only 90 and 270 get side gravity, horizontal padding and the reversed margins; 0, 180
        // and any other value keep centered text, vertical padding and the non-reversed margins.
        // At 270 the text aligns right (left when reversed), and at 90 it does the opposite.
        if (orientation == 270) {
            gravity = isReversed ? Gravity.LEFT : Gravity.RIGHT;
            paddingValue = LAYOUT_PADDING_HORIZON;
            isReverseLayout = isReversed;
        } else if (orientation == 90) {
            isReverseLayout = isReversed;
            gravity = isReversed ? Gravity.RIGHT : Gravity.LEFT;
            paddingValue = LAYOUT_PADDING_HORIZON;
        }

        layoutAllParams(gravity, layoutParams, textBottomMargin, paddingValue, isReverseLayout);
    }

    /**
     * Hides both texts through alpha only, so the layout and the title space stay in place.
     */
    public void setLongLineShort() {
        titleTextView.setAlpha(0f);
        detailTextView.setAlpha(0f);

        setShortLine(true);
    }

    /**
     * setNormalLine.
     */
    public void setNormalLine() {
        // The title container becomes GONE and the padding is removed, so only the 5 dp line takes
        // space.
        if (titleContainer != null) {
            titleContainer.setVisibility(View.GONE);
        }
        longChildGroup.setPadding(0, 0, 0, 0);
        zoomLongLineView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dpToPixel(LONG_LINE_WIDTH), AppUtil.dpToPixel(NORMAL_LINE_HEIGHT)));

        setShortLine(true);
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    public void setShortLine(boolean shortLine) {
        isShortLine = shortLine;
    }

    public void setShowAngle(float showAngle) {
        this.showAngle = showAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    /**
     * The title is always hidden. The detail is GONE in ignore mode; otherwise it is made
     * INVISIBLE only when visible is false and left unchanged when true. Unlike setDetailVisible,
     * this leaves the detail tag unchanged.
     */
    public void setTextInvisible(boolean visible) {
        titleTextView.setVisibility(View.INVISIBLE);
        if (CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            detailTextView.setVisibility(View.GONE);
        } else if (!visible) {
            detailTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In ignore mode the detail is always GONE; otherwise setDetailVisible updates both the
     * visibility and the tag.
     */
    public void setTextVisible(boolean detailVisible) {
        titleTextView.setVisibility(View.VISIBLE);
        if (CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            detailTextView.setVisibility(View.GONE);
        } else {
            setDetailVisible(detailVisible);
        }
    }

    /**
     * The detail text is applied only outside ignore mode; in ignore mode setTextVisible and
     * setTextInvisible keep the detail view GONE.
     */
    public void setTitle(String title, String detail) {
        this.title = title;
        titleTextView.setText(title);

        if (!CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
            setDetailText(detail);
        }
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }
}
