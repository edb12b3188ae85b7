/*
 * Turns single-finger drags near the screen edges into zoom changes on a wrapped WaveVerticalBar,
 * and keeps the zoom-ratio lists and the bar's left or right side in step with device orientation.
 * setEvent sends each touch to a down, move or up handler. The down handler stores the start
 * point, the bar position and the response area it was in. Later moves use those stored values to
 * decide whether the gesture counts as a drag, show the bar, and move the scale bar by the offset
 * from the start point. Orientation changes set the side the bar and switcher are aligned to,
 * which also decides which edge area accepts landscape drags.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ZoomVerticalBar extends ConflictableRelativeLayout implements Rotatable, ScaleBar.MovingListener,
        SeekBarController {
    private static final String TAG = "OSGI_NCAM_" + ZoomVerticalBar.class.getSimpleName();
    /**
     * Multiplied by screen width to give the height of a 4:3 preview, used for the landscape
     * response areas; a 1080 px width gives 1440 px.
     */
    private static final float FOUR_TO_THREE_RATIO = 4 / 3.f;
    /**
     * Ceiling on |dx|/|dy| for a move to count as vertical: horizontal drift must stay under 45%
     * of vertical drift, which is about 24 degrees from vertical.
     */
    private static final float TAN_45 = 0.45f;
    /**
     * Screen width is split into fifths: the left response strip is the first fifth and the right
     * strip starts after four fifths, so 1080 px gives x < 216 and x > 864.
     */
    private static final int ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR = 5;
    /**
     * Numerator over the divisor of six: the landscape bottom strip starts five sixths down the
     * 4:3 preview.
     */
    private static final int ZOOM_VIRTICAL_RESPONSE_AREA_BOTTOM_DENOMINATOR = 5;
    /**
     * Numerator over the divisor of five: the landscape RIGHT_AREA starts four fifths across the
     * screen.
     */
    private static final int ZOOM_HORIZONTAL_RESPONSE_AREA_RIGHT_DENOMINATOR = 4;
    /**
     * Area codes returned by isCurveBarArea; NO_AREA (0) means the touch is outside every response
     * strip, and the move handler tests against the literal 0 for it.
     */
    private static final int NO_AREA = 0;
    private static final int LEFT_AREA = 1;
    private static final int RIGHT_AREA = 2;
    private static final int HORI_LEFT_AREA = 3;
    private static final int HORI_RIGHT_AREA = 4;
    private static final int VERTICAL_LEFT_AREA = 5;
    private static final int VERTICAL_RIGHT_AREA = 6;
    /**
     * The 4:3 preview height is split into sixths: HORI_LEFT_AREA is the top sixth and
     * HORI_RIGHT_AREA is the bottom sixth.
     */
    private static final int ZOOM_VIRTAICAL_RESPONSE_AREA_DIVISOR = 6;
    /**
     * Minimum travel in pixels before a move counts as a slide and before the hidden bar is shown.
     */
    private static final int moveMindisstance = AppUtil.getDimensionPixelSize(R.dimen.focus_control_area);
    protected WaveVerticalBar waveVerticalBar;
    protected AdjustRotateTextView zoomRatioShowCenter;
    protected RotateSwitcherView rotateSwitcherView;
    protected LinearLayout dotContainerLl;
    protected ClipZoomRatioLinearLayout clipZoomRatioLinearLayout;
    protected RelativeLayout flSwitcher;
    protected LinearLayout textLayout;
    /**
     * True when the wave bar and switcher are aligned to the parent's left edge; only the
     * orientation runnables change it, and the landscape LEFT_AREA/RIGHT_AREA choice depends on
     * it.
     */
    protected boolean isLeft = false;
    protected static final int ZOOM_BAR_CHANGE_POSITION_TIME_DIFF = 100;
    protected static final int ZOOM_VERTICAL_BAR_WIDTH = AppUtil.getDimensionPixelSize
            (R.dimen.zoom_vertical_bar_width);
    /**
     * When false, drags only tell visibleListener to show and never move the bar.
     */
    private boolean isEnabled = true;
    /**
     * Reported by getPriority; show() drops it to 0 while the superclass show runs, then sets it
     * to 1.
     */
    protected int priority = 1;
    /**
     * Raw screen coordinates at ACTION_DOWN; every drag offset is measured from them.
     */
    private float downX;
    private float downY;
    /**
     * Latest raw move coordinates; x1/y1 below hold the last accepted sample that the slide and
     * slope checks compare against.
     */
    private float x2;
    private float y2;
    private float x1;
    private float y1;
    /**
     * Area of the current move point; downDirection keeps the area of the down point for the whole
     * gesture.
     */
    private int direction;
    private int downDirection;
    /**
     * True once a drag is accepted; it stays set until ACTION_UP or ACTION_CANCEL, and while set
     * the area and slope checks are skipped.
     */
    private boolean isMoving = false;
    /**
     * Set by setTwoFingerHandleFlag and cleared on the next ACTION_DOWN; while set, every move is
     * ignored.
     */
    private boolean twoFingerHandlingFlag = false;
    protected SeekBarController.VisibleListener visibleListener;
    private boolean movable;
    /**
     * Wave bar position at ACTION_DOWN; onMovingBy receives it with the total offset, so a drag is
     * measured from the start of the gesture rather than added up per event.
     */
    private float scaleBarPostionWhenDown;
    /**
     * Whether ACTION_DOWN landed in a response area; gestures that did not are ignored until one
     * is already moving.
     */
    private boolean isCurveArea;
    /**
     * True for orientation 0 or 180, where y travel drives the bar; false for 90 and 270.
     */
    private boolean isOrientationVertical = true;
    private int mOrientation = 0;
    /**
     * Distinct nonzero zoom values in input order; dotChoice holds the same values reversed, or
     * nothing when there is only one.
     */
    protected List<Float> ratioChoice = new ArrayList<>();
    protected List<Float> dotChoice = new ArrayList<>();
    /**
     * Click-only mode: drags only notify visibleListener, and setValueBy is ignored.
     */
    protected boolean mOnlySupportClick = false;
    private UserActionService userActionService;
    /**
     * Zoom value of the last choice tagged "wide"; it keeps its old value when a new list has no
     * such entry.
     */
    protected float backWideZoomValue = 0;

    public ZoomVerticalBar(Context context) {
        super(context);
        initView(context);
    }

    public ZoomVerticalBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A null list is ignored and keeps both lists. Zero values are skipped, and duplicates are
     * dropped by Float equality. Dots are built by adding to the front, so input 0, 1, 2, 2, 5
     * gives ratioChoice [1, 2, 5] and dot list [5, 2, 1].
     */
    public void setRatioChoice(List<ZoomChoice> choiceRatio) {
        if (choiceRatio == null) {
            return;
        }
        ratioChoice.clear();
        List<Float> dotTmpList = new ArrayList<>();
        for (ZoomChoice entry : choiceRatio) {
            if (entry.getZoomValue() != 0) {
                if (!ratioChoice.contains(entry.getZoomValue())) {
                    ratioChoice.add(entry.getZoomValue());
                }
                if (!dotTmpList.contains(entry.getZoomValue())) {
                    dotTmpList.add(0, entry.getZoomValue());
                }
                if ("wide".equals(entry.getZoomLensTag())) {
                    backWideZoomValue = entry.getZoomValue();
                    if (waveVerticalBar != null) {
                        waveVerticalBar.setBackWideZoomValue(entry.getZoomValue());
                    }
                }
            }
        }
        Log.d(TAG, "setRatioChoice ratioChoice = " + ratioChoice);
        // When checkListEquals reports the new dot list matches the current one, the dot layout is
        // left as it is.
        if (CollectionUtil.checkListEquals(dotChoice, dotTmpList)) {
            return;
        }
        dotChoice = dotTmpList;
        // A single zoom value shows no dots, so the list is emptied and the layout hook below is
        // not called.
        if (dotChoice.size() == 1) {
            Log.d(TAG, "dotChoice size 1 clear");
            dotChoice.clear();
        }
        if (dotChoice.size() != 0) {
            updateChoiceDotLayout();
        }
        Log.d(TAG, "setRatioChoice dotChoice = " + dotChoice);
    }

    /**
     * Subclass hook for rebuilding the dot views; called only with a non-empty dotChoice.
     */
    protected void updateChoiceDotLayout() {

    }

    /**
     * Multi-touch events are never consumed here. The result is true only for a move the handler
     * took or for an up that ends an accepted drag.
     */
    public boolean setEvent(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return handleActionDown(event);
            case MotionEvent.ACTION_UP:
                return handleActionUp();
            case MotionEvent.ACTION_MOVE:
                return handleActionMove(event);
            // isNeedSetOneActionStop returns false, so a cancel only clears isMoving and does not
            // call the scale bar's onUp.
            case MotionEvent.ACTION_CANCEL:
                if (isNeedSetOneActionStop()) {
                    setOneActionStop();
                }
                isMoving = false;
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns a constant false, so neither the up nor the cancel path calls setOneActionStop.
     */
    private boolean isNeedSetOneActionStop() {
        return false;
    }

    /**
     * The scale bar gets onUp if a drag was accepted, or if the bar is visible and the touch began
     * in a response area. The event is reported as consumed only in the first case.
     */
    private boolean handleActionUp() {
        if (isMoving || waveVerticalBar.getVisibility() == VISIBLE && downDirection != NO_AREA) {
            waveVerticalBar.getScaleBar().onUp();
        }
        movable = false;
        if (isNeedSetOneActionStop()) {
            setOneActionStop();
        }
        direction = NO_AREA;
        if (isMoving) {
            isMoving = false;
            return true;
        }
        return false;
    }

    /**
     * Marks the current gesture as handled by two fingers, so the rest of its single-finger moves
     * are ignored until the next ACTION_DOWN.
     */
    public void setTwoFingerHandleFlag() {
        twoFingerHandlingFlag = true;
    }

    /**
     * Before a drag is accepted, x1/y1 still hold the down point, so the slide and slope checks
     * measure from there. After acceptance the offsets are always taken from downX/downY.
     */
    private boolean handleActionMove(MotionEvent event) {
        if ((!isCurveArea && !isMoving) || twoFingerHandlingFlag) {
            return false;
        }
        y2 = event.getRawY();
        x2 = event.getRawX();
        // Nothing happens until travel passes moveMindisstance on either axis.
        if (!isMoving && !isSliding()) {
            return false;
        }
        // On the first qualifying move, the current point is classified. At least one of the down
        // and current points must lie in an area. Gestures starting in a vertical edge strip, or
        // in landscape LEFT/RIGHT, must also be steep: dx 20 with dy 60 gives 0.33 and passes,
        // while dx 40 with dy 60 gives 0.67 and is rejected.
        if (!isMoving) {
            direction = isCurveBarArea(x2, y2);
            if (direction == 0 && downDirection == 0) {
                return false;
            }
            if ((downDirection == VERTICAL_LEFT_AREA || downDirection == VERTICAL_RIGHT_AREA || downDirection ==
                    LEFT_AREA || downDirection == RIGHT_AREA) && !isVerticalSliding()) {
                return false;
            }
        }
        // The bar is shown in portrait after vertical travel of at least the minimum. In landscape
        // it is shown after horizontal travel of at least the minimum, for any gesture that began
        // in LEFT_AREA, or after vertical travel of at least the minimum from RIGHT_AREA.
        if ((isMoving || direction != 0) && ((isOrientationVertical && Math.abs(y2 - downY) >= moveMindisstance) ||
                (!isOrientationVertical && Math.abs(x2 - downX) >= moveMindisstance) || (!isOrientationVertical &&
                (downDirection == LEFT_AREA || (downDirection == RIGHT_AREA && Math.abs(y2 - downY) >=
                        moveMindisstance))))) {
            // Disabled or click-only: the listener is asked to show the bar, but the gesture is
            // not taken.
            if (!isEnabled || mOnlySupportClick) {
                if (visibleListener != null) {
                    visibleListener.onVisible(true);
                }
                return false;
            }
            cancelFade();
            if (waveVerticalBar.getVisibility() != VISIBLE) {
                show();
            }
        }
        // Set to true right before the check below, so that check in effect depends only on the
        // bar being visible.
        movable = true;
        // The move goes on unless the bar is visible and the finger has passed from one response
        // area into a different one; in that case the move is not consumed.
        if (isMoving || waveVerticalBar.getVisibility() != VISIBLE || downDirection == direction || downDirection
                == NO_AREA || direction == 0) {
            if (waveVerticalBar.getVisibility() == VISIBLE && movable) {
                if (isMoving) {
                    // Portrait, and landscape drags from the edge strips, use y travel; the top
                    // and bottom landscape strips use x travel. The sign is flipped at 270 so that
                    // a +50 px x move passes +50 at 90 and -50 at 270.
                    if (isOrientationVertical || (!isOrientationVertical && (downDirection == LEFT_AREA ||
                            downDirection == RIGHT_AREA))) {
                        waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (y2 - downY));
                    } else {
                        if (mOrientation == 270) {
                            waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (downX - x2));
                        } else {
                            waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (x2 - downX));
                        }
                    }
                } else {
                    // On the first move, the scale bar moves and the drag is accepted only when
                    // the finger is still in the area it went down in; otherwise the bar is only
                    // shown.
                    if (downDirection == direction) {
                        if (isOrientationVertical || (!isOrientationVertical && (downDirection == LEFT_AREA ||
                                downDirection == RIGHT_AREA))) {
                            waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (y2 - downY));
                        } else {
                            if (mOrientation == 270) {
                                waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (downX - x2));
                            } else {
                                waveVerticalBar.getScaleBar().onMovingBy(scaleBarPostionWhenDown, (x2 - downX));
                            }

                        }
                        isMoving = true;
                    }
                }
                // Keeps subclass decorations aligned with the thumb's new raw Y.
                updateViews(waveVerticalBar.getRawYPosition());
            }
            // The last sample moves only when x changed by at least 0.01 px, so later slide and
            // slope checks measure from the last move that had horizontal travel.
            if (Math.abs(x2 - x1) >= 0.01f) {
                x1 = x2;
                y1 = y2;
            }
            // Consumed even when the bar was only shown and not moved.
            return true;
        }
        return false;
    }

    /**
     * Records the start point and bar position, and classifies the area. Only a down inside a
     * response area starts one action on the wave bar. Returns false so the down is never consumed
     * here.
     */
    private boolean handleActionDown(MotionEvent event) {
        twoFingerHandlingFlag = false;
        downY = event.getRawY();
        downX = event.getRawX();
        scaleBarPostionWhenDown = waveVerticalBar.getPosition();
        y1 = downY;
        x1 = downX;
        movable = false;
        direction = isCurveBarArea(downX, downY);
        downDirection = direction;
        if (direction == 0) {
            isCurveArea = false;
        } else {
            isCurveArea = true;
            setOneActionStart();
        }
        return false;
    }

    /**
     * The first matching test wins. In portrait, x is checked against the outer fifths of the
     * width. In landscape, y is checked against the top and bottom sixths of the 4:3 preview,
     * which starts at the preview top margin, and then against the edge strip on the bar's current
     * side. Example: width 1080 and top 200 give HORI_LEFT for y in (200, 440) and HORI_RIGHT for
     * y in (1400, 1640). getContext() must be an Activity or the cast throws.
     */
    private int isCurveBarArea(float x, float y) {
        int mainViewPageMarginTop = UIUtil.get4ToPreviewTop((Activity) getContext());
        return isOrientationVertical && (x < AppUtil.getScreenWidth() / (float) ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR)
                ? VERTICAL_LEFT_AREA : isOrientationVertical && (x > AppUtil.getScreenWidth() *
                (float) (ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR - 1) / ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR) ?
                VERTICAL_RIGHT_AREA : !isOrientationVertical && (y < (mainViewPageMarginTop + AppUtil
                .getScreenWidth() * FOUR_TO_THREE_RATIO / ZOOM_VIRTAICAL_RESPONSE_AREA_DIVISOR)) && (y >
                mainViewPageMarginTop) ? HORI_LEFT_AREA : !isOrientationVertical && (y < (mainViewPageMarginTop +
                AppUtil.getScreenWidth() * FOUR_TO_THREE_RATIO)) && (y > (mainViewPageMarginTop + AppUtil
                .getScreenWidth() * FOUR_TO_THREE_RATIO * ZOOM_VIRTICAL_RESPONSE_AREA_BOTTOM_DENOMINATOR /
                ZOOM_VIRTAICAL_RESPONSE_AREA_DIVISOR)) ? HORI_RIGHT_AREA : !isOrientationVertical && isLeft && x <
                AppUtil.getScreenWidth() / (float) ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR ? LEFT_AREA :
                !isOrientationVertical && !isLeft && x > (AppUtil.getScreenWidth() *
                (float) ZOOM_HORIZONTAL_RESPONSE_AREA_RIGHT_DENOMINATOR / ZOOM_HORIZONTAL_RESPONSE_AREA_DIVISOR) ?
                RIGHT_AREA : NO_AREA;
    }

    /**
     * If dy is 0 the ratio is Infinity, or NaN when dx is also 0, and both results compare false,
     * so these moves never count as vertical.
     */
    private boolean isVerticalSliding() {
        float absK = (Math.abs(x2 - x1) / Math.abs(y2 - y1));
        return absK < TAN_45;
    }

    /**
     * Strictly greater than the minimum on at least one axis, measured from the last accepted
     * sample.
     */
    private boolean isSliding() {
        return Math.abs(y2 - y1) > moveMindisstance || Math.abs(x2 - x1) > moveMindisstance;
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Inflates the layout and binds the child views, applies the custom typeface when one is
     * available, and sets the wave bar's bottom margin. A landscape product uses a fixed
     * dimension; otherwise the existing margin goes through AppUtil.toBaseDimension. It then
     * aligns to the side in isLeft, which is false at construction, so the bar starts on the
     * right.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_zoom_ratio_bar, this, true);
        waveVerticalBar = (WaveVerticalBar) findViewById(R.id.zoom_wave_bar);
        rotateSwitcherView = (RotateSwitcherView) findViewById(R.id.up_rotate_buttons_parent);
        textLayout = (LinearLayout) findViewById(R.id.text_layout);
        flSwitcher = (RelativeLayout) findViewById(R.id.fl_switcher);
        zoomRatioShowCenter = (AdjustRotateTextView) findViewById(R.id.zoom_ratio_show_center);
        dotContainerLl = (LinearLayout) findViewById(R.id.zoom_ratio_dot_container_ll);
        clipZoomRatioLinearLayout = (ClipZoomRatioLinearLayout) findViewById(R.id.clip_layout);
        Typeface typeface = Util.getLKTypeFace(context);
        if (typeface != null) {
            zoomRatioShowCenter.setTypeface(typeface);
        }
        if (waveVerticalBar != null) {
            waveVerticalBar.setScaleMovingListener(ZoomVerticalBar.this);
            RelativeLayout.LayoutParams lp = (LayoutParams) waveVerticalBar.getLayoutParams();
            int margin = CustomConfigurationUtil.isLandScapeProduct() ? AppUtil.getDimensionPixelSize(R.dimen
                    .zoom_vertical_bottom_land_margin) : AppUtil.toBaseDimension(lp.bottomMargin);
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, margin);
            waveVerticalBar.setLayoutParams(lp);
            updateDirection(isLeft);
        }
    }

    /**
     * Moves the bar and switcher to one edge, then tells the wave bar. refresh() is posted to the
     * switcher's queue so it runs after the new layout params are applied rather than during this
     * call.
     */
    private void updateDirection(final boolean isLeft) {
        if (isLeft) {
            addDirectionLeftRule(waveVerticalBar);
            addDirectionLeftRule(flSwitcher);
        } else {
            addDirectionRightRule(waveVerticalBar);
            addDirectionRightRule(flSwitcher);
        }
        flSwitcher.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        waveVerticalBar.updateDirection(isLeft);
    }

    /**
     * The opposite rule is removed first; a RelativeLayout child aligned to both parent edges
     * would span the parent.
     */
    private void addDirectionLeftRule(View view) {
        if (view != null) {
            RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            view.setLayoutParams(lp);
        }
    }

    private void addDirectionRightRule(View view) {

        if (view != null) {
            RelativeLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Subclass hook given the thumb's raw Y; called after layout, value changes, scale bar moves
     * and drag steps.
     */
    protected void updateViews(int y) {
    }

    /**
     * Null or unchanged text is skipped. Otherwise setText is posted to the view's queue, so the
     * text changes later and not during this call.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    protected void updateTextIfNeeded(final TextView textView, String content) {
        if (content != null && !content.contentEquals(textView.getText())) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(content);
                }
            });
        }
    }

    /**
     * Centers the switcher vertically on the midpoint of the bar's raw Y range and keeps its
     * horizontal bounds. Min 100, max 900 and height 200 give top 400 and bottom 600, using
     * integer division.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int midMinAndMax = (waveVerticalBar.getRawYMaxPosition() + waveVerticalBar.getRawYMinPosition()) / 2;
        flSwitcher.layout(flSwitcher.getLeft(), midMinAndMax - flSwitcher.getMeasuredHeight() / 2, flSwitcher
                .getRight(), flSwitcher.getMeasuredHeight() / 2 + midMinAndMax);
        updateViews(waveVerticalBar.getRawYPosition());
    }

    /**
     * Initialize values
     *
     * @param barHeight            bar height
     * @param minValue             value minimum
     * @param midValue             value mid
     * @param maxValue             value maximum
     * @param minusDescription     description of the minus end
     * @param plusDescription      description of the plus end
     * @param valueDescription     description of the value
     * @param valueDescriptionType value display type
     * @param currentValue         current value
     * @param stepValue            value step
     * @param plusMinusStepDiff    step difference of plus and minus
     * @param progress             progress drawable
     * @param minusDrawable        minus drawable
     * @param plusDrawable         plus drawable
     * @param thumbDrawable        thumb drawable
     * @param titleString          title in string
     * @param minMaxUiType         which ui will be used
     * @param tipVisibility        tip view visibility
     * @param levelVisibility      level icon visibility
     * @param fadeAbility          fade or not
     * @param rangeConfiguration   RangeConfiguration
     * @param userActionService    user action service
     */
    public void init(int barHeight, float minValue, float midValue, float maxValue, String minusDescription,
                     String plusDescription, String valueDescription, int valueDescriptionType, float currentValue,
                     float stepValue, int plusMinusStepDiff, Drawable progress, Drawable minusDrawable,
                     Drawable plusDrawable, Drawable thumbDrawable, String titleString, int minMaxUiType,
                     boolean tipVisibility, boolean levelVisibility, boolean fadeAbility,
                     RangeConfiguration rangeConfiguration, UserActionService userActionService) {
        waveVerticalBar.init(barHeight, minValue, midValue, maxValue, minusDescription, plusDescription,
                valueDescription, valueDescriptionType, currentValue, stepValue, plusMinusStepDiff, progress,
                minusDrawable, plusDrawable, thumbDrawable, titleString, minMaxUiType, tipVisibility,
                levelVisibility, fadeAbility, rangeConfiguration);

        // Registers the hide-on-menu callback with the given service; removeUserActionCallback
        // detaches it from the same stored service.
        addUserActionCallback(userActionService);
    }

    /**
     * Initialize values
     *
     * @param barHeight            bar height
     * @param minValue             value minimum
     * @param midValue             value mid
     * @param subMidValue          value sub mid
     * @param thirdMidValue        value third mid
     * @param maxValue             value maximum
     * @param minusDescription     description of the minus end
     * @param plusDescription      description of the plus end
     * @param valueDescription     description of the value
     * @param valueDescriptionType value display type
     * @param currentValue         current value
     * @param stepValue            value step
     * @param plusMinusStepDiff    step difference of plus and minus
     * @param progress             progress drawable
     * @param minusDrawable        minus drawable
     * @param plusDrawable         plus drawable
     * @param thumbDrawable        thumb drawable
     * @param titleString          title in string
     * @param minMaxUiType         which ui will be used
     * @param tipVisibility        tip view visibility
     * @param levelVisibility      level icon visibility
     * @param fadeAbility          fade or not
     * @param rangeConfiguration   RangeConfiguration
     * @param userActionService    user action service
     */
    public void init(int barHeight, float minValue, float midValue, float subMidValue, float thirdMidValue,
                     float maxValue, String minusDescription, String plusDescription, String valueDescription,
                     int valueDescriptionType, float currentValue, float stepValue, int plusMinusStepDiff,
                     Drawable progress, Drawable minusDrawable, Drawable plusDrawable, Drawable thumbDrawable,
                     String titleString, int minMaxUiType, boolean tipVisibility, boolean levelVisibility,
                     boolean fadeAbility, RangeConfiguration rangeConfiguration,
                     UserActionService userActionService) {
        // Same as the shorter init, but also forwards the sub-mid and third-mid values to the wave
        // bar.
        waveVerticalBar.init(barHeight, minValue, midValue, subMidValue, thirdMidValue, maxValue, minusDescription,
                plusDescription, valueDescription, valueDescriptionType, currentValue, stepValue, plusMinusStepDiff,
                progress, minusDrawable, plusDrawable, thumbDrawable, titleString, minMaxUiType, tipVisibility,
                levelVisibility, fadeAbility, rangeConfiguration);
        addUserActionCallback(userActionService);
    }

    /**
     * The service is kept so removeUserActionCallback can detach the callback later. It is
     * dereferenced at once, so a null service throws here.
     */
    private void addUserActionCallback(UserActionService userActionService) {
        this.userActionService = userActionService;
        this.userActionService.addActionCallback(userActionCallback);
    }

    public void removeUserActionCallback() {
        if (userActionService != null) {
            userActionService.removeActionCallback(userActionCallback);
        }
    }

    public void setValueTo(float value, boolean needShow) {
            waveVerticalBar.setValueTo(value, needShow);
    }

    public void setValueTo(float value, boolean needShow, boolean isFromHAL) {
        waveVerticalBar.setValueTo(value, needShow, isFromHAL);
    }

    /**
     * Passes the changed menu configuration to the wave bar.
     *
     * @param menuConfiguration the changed menu configuration
     */
    public void changed(MenuConfiguration menuConfiguration) {
        waveVerticalBar.changed(menuConfiguration);
    }

    @Override
    public void setEnable(boolean enabled) {
        this.isEnabled = enabled;
    }

    @Override
    public boolean isHandleEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void setVisibleListener(SeekBarController.VisibleListener visibleListener) {
        if (this.visibleListener == null) {
            this.visibleListener = visibleListener;
        }
    }

    @Override
    public void setDisableSlideListener(DisableSlideListener listener) {
        // do nothing now, as the horizontal wave bar
    }

    @Override
    public void setFrontCameraView(boolean isFrontCamera) {
    }

    @Override
    public void setValueChange(int value, boolean isAnimate) {
        // do nothing now, as the horizontal wave bar
    }

    @Override
    public void slideBy(float step) {
    }

    @Override
    public void setOnlySupportClick(boolean onlySupportClick) {
        mOnlySupportClick = onlySupportClick;
    }

    /**
     * Get whether zoom is enabled or not.
     *
     * @return true if zoom enabled
     */
    public boolean isZoomEnabled() {
        return this.isEnabled;
    }

    @Override
    public void show() {
        setPriority(0);
        super.show();
        onStartShowAnimation();
        setPriority(1);
    }

    /**
     * Same priority handling as show(), but the show-animation hook is not called.
     */
    public void showWithOutAnimation() {
        setPriority(0);
        super.show();
        setPriority(1);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            waveVerticalBar.setVisibility(VISIBLE);
        } else {
            cancelFade();
            setNeedShow(false);
            waveVerticalBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each value getter reads the wave bar's field directly and returns 0 when there is no wave
     * bar.
     */
    public float getValueMin() {
        float min = 0;
        if (waveVerticalBar != null) {
            min = waveVerticalBar.valueMin;
        } else {
            Log.d(TAG, "getValueMin, waveVerticalBar is null");
        }

        return min;
    }

    public float getValueMax() {
        float max = 0;
        if (waveVerticalBar != null) {
            max = waveVerticalBar.valueMax;
        } else {
            Log.d(TAG, "getValueMax, waveVerticalBar is null");
        }

        return max;
    }

    public float getValueMid() {
        float mid = 0;
        if (waveVerticalBar != null) {
            mid = waveVerticalBar.valueMid;
        } else {
            Log.d(TAG, "getValueMid, waveVerticalBar is null");
        }

        return mid;
    }

    public float getValueSubMid() {
        float subMid = 0;
        if (waveVerticalBar != null) {
            subMid = waveVerticalBar.valueSubMid;
        } else {
            Log.d(TAG, "getValueMid, waveVerticalBar is null");
        }
        return subMid;
    }

    public float getValueThirdMid() {
        float thirdMid = 0;
        if (waveVerticalBar != null) {
            thirdMid = waveVerticalBar.valueThirdMid;
        } else {
            Log.d(TAG, "getValueMid, waveVerticalBar is null");
        }
        return thirdMid;
    }

    public float getValueStep() {
        float step = 0;
        if (waveVerticalBar != null) {
            step = waveVerticalBar.valueStep;
        } else {
            Log.d(TAG, "getValueStep, waveVerticalBar is null");
        }

        return step;
    }

    @Override
    public void setValueBy(float offset) {
        if (!mOnlySupportClick) {
            waveVerticalBar.setValueBy(offset);
            updateViews(waveVerticalBar.getRawYPosition());
        }
    }

    protected void cancelFade() {
        waveVerticalBar.cancelFade();
    }

    @Override
    public void onStopTouching(ScaleBar scaleBar) {
    }

    @Override
    public void onStartMoving(ScaleBar scaleBar) {
    }

    @Override
    public void moving(ScaleBar scaleBar, float rawY) {
        updateViews((int) rawY);
    }

    @Override
    public void onStartTouching(ScaleBar scaleBar) {
        updateViews(waveVerticalBar.getRawYPosition());
    }

    @Override
    public void setOneActionStart() {
        waveVerticalBar.setOneActionStart();
    }

    @Override
    public void setOneActionStop() {
        waveVerticalBar.setOneActionStop();
    }

    @Override
    public void setActionListener(ActionListener actionListener) {

    }

    protected void onStartAnimation() {

    }

    protected void onStartShowAnimation() {
    }

    protected void onClearAnimation() {
    }

    /**
     * Sets the orientation for UI to show.
     *
     * @param orientation The orientation to set
     * @param animation   true if do the orientation animation, false otherwise
     */
    @Override
    public void setOrientation(int orientation, boolean animation) {
        if (zoomRatioShowCenter != null) {
            zoomRatioShowCenter.setOrientation(orientation, animation);
        }
        if (orientation == 0 || orientation == 90 || orientation == 180 || orientation == 270) {
            resetOrientateAnimation();
            mOrientation = orientation;
        }

        if (orientation == 0 || orientation == 180) {
            isOrientationVertical = true;
            boolean changeTo = UIUtil.isLayoutDirectionRTL(getContext());
            if (changeTo != isLeft) {
                animation_0.run();
            }
        } else if (orientation == 270) {
            isOrientationVertical = false;
            if (!isLeft) {
                animation_270.run();
            }
        } else if (orientation == 90) {
            isOrientationVertical = false;
            if (isLeft) {
                animation_90.run();
            }
        }
    }

    /**
     * Subclass hooks: endOrientateAnimation runs after every side switch, and refresh is posted
     * after each alignment change.
     */
    protected void beginOrientateAnimation() {
    }

    protected void endOrientateAnimation() {
    }

    protected void refresh() {
    }

    /**
     * Each side-switch runnable sets isLeft, realigns the views and calls endOrientateAnimation;
     * this one takes the side from the layout direction.
     */
    private Runnable animation_0 = new Runnable() {
        @Override
        public void run() {
            isLeft = UIUtil.isLayoutDirectionRTL(getContext());
            updateDirection(isLeft);
            endOrientateAnimation();
        }
    };

    /**
     * Used at 270 degrees; puts the bar on the left.
     */
    private Runnable animation_270 = new Runnable() {
        @Override
        public void run() {
            isLeft = true;
            updateDirection(isLeft);
            endOrientateAnimation();
        }
    };

    /**
     * Used at 90 degrees; puts the bar on the right.
     */
    private Runnable animation_90 = new Runnable() {
        @Override
        public void run() {
            isLeft = false;
            updateDirection(isLeft);
            endOrientateAnimation();
        }
    };

    /**
     * Removes any queued copies of the three side-switch runnables from this view's message queue.
     */
    protected void resetOrientateAnimation() {
        this.removeCallbacks(animation_90);
        this.removeCallbacks(animation_270);
        this.removeCallbacks(animation_0);
    }

    /**
     * Hides the bar when the level-1 pro menu is clicked with a true parameter; the parameter is
     * unboxed as a Boolean, so any other non-null type would throw.
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (UserActionService.UserAction.ACTION_CLICK_PRO_LEVEL_1_MENU == action) {
                if (param != null && (boolean) param) {
                    hide();
                }
            }
        }
    };
}
