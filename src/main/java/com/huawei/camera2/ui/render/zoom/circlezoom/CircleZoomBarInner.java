/*
 * Lays out a set of zoom tick-mark children around a tilted circle, or along a flat row for the
 * landscape UI types, for a given swipe angle. On the first onLayout, updateLongLines generates
 * and appends the LongLine children; every layout after that asks the listener for the swipe angle
 * and passes it to layoutChildren. layoutChildren positions each tick with doLayout, restacks
 * depth by scale in changeZ, then shortens titles and sets alpha from each line's show angle. The
 * "center" red line and the "center_detail" text are placed apart from the ticks. initStateManager
 * must supply the listener, the number-angle map and the detent list before any positioning
 * happens, and setUiType switches the geometry and mirrors the detents.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.FadingEdgeHelper;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * circle view.
 *
 */
public class CircleZoomBarInner extends FrameLayout {
    public static final int SPECIAL_POINT = 1;
    private static final String TAG = CircleZoomBarInner.class.getSimpleName();
    private static final float AVERAGE = 2.0F;
    private static final float RED_TAG_RIM_OFFSET = 1.3F;
    private static final float TAH_LINE_SPACING = AppUtil.dpToPixel(7.5F);
    /** Zoom detail text red margin. */
    private static final int DETAIL_TEXT_MARGIN = AppUtil.dpToPixel(5.5F);
    /** Zoom detail text red margin for 270. */
    private static final int DETAIL_TEXT_MARGIN_270 = AppUtil.dpToPixel(9);
    /** Zoom detail text red margin for 180. */
    private static final int DETAIL_TEXT_MARGIN_180 = AppUtil.dpToPixel(10);
    /** Fading edge length default 100 dp. */
    private static final int FADING_EDGE_LENGTH = 100;
    /**
     * Degrees between adjacent ticks. getLineAngel multiplies it by 50, so the full zoom range
     * from NIN_ZOOM to MAX_ZOOM spans 150 degrees.
     */
    private static final int AVERAGE_ANGLE = 3;
    /** Padding of ZoomBarInner view. */
    private static final int PADDING = 20;
    /** zoom count is 110. */
    private static final int ZOOM_CHILD_COUNT = 110;
    private static final int TWO = 2;
    private static final int LAYOUT_RELATIONSHIP_PARENT = 0;
    /** Zoom view and parent relationship none. */
    private static final int LAYOUT_RELATIONSHIP_NONE = -1;
    /** Default index. */
    private static final int INDEX = -1;
    /** The x-axis is tilted by default. */
    private static final double ROTATE_X = 1.308996938995747;
    // Scale given to the center view while the children are sorted by scale.
    private static final float SCALE_CENTER = 0.5F;
    /** View layer thickness Offset. */
    private static final float POISITION_Z = 0.1F;

    /**
     * Upper end of the logarithmic zoom scale; NIN_ZOOM is the lower end.
     */
    private static final int MAX_ZOOM = 100;
    /**
     * Scales lie in 0..1, so their difference is multiplied before the int cast in changeZ;
     * otherwise 0.6 against 0.5 would truncate to 0 instead of 100000.
     */
    private static final int SCALE_SORT = 1000000;
    // Red line height offset and highlight line distance.
    private static final float HALF_SHORT_LINE_LENGTH = 2.5F;
    private static final double NIN_ZOOM = 0.5D;
    /**
     * Added in doLayout so that a tick whose step equals the current angle lands at k = 270, where
     * sin is -1: the lowest, frontmost point with full scale.
     */
    private static final float START_ANGLE = 270F;
    /**
     * Smallest scale, reached at the back of the circle where sin k is 1; it is used as a scale
     * even though it is named alpha.
     */
    private static final float FINAL_ALPHA = 0.2F;
    /**
     * Alpha given to lines behind the circle in non-landscape layouts; landscape uses 0 instead.
     */
    private static final float PHONE_ALPHA = 0.8F;
    /**
     * The center view's z. It sits above the sorted children, whose z grows by only 0.1 per child.
     */
    private static final int MAX_Z = 30;
    private static final double CALCULATION_COEFFICIENT = 0.0798D;
    /**
     * Compensation factor in getLineAngel is OFFSET_MODE_ZOOM minus CALCULATION_COEFFICIENT times
     * log2(max) - log2(0.5); for a max of 10 that is 1.6098 - 0.0798 * 4.3219, about 1.265.
     */
    private static final double OFFSET_MODE_ZOOM = 1.6098D;

    /** The value of the red tab under the zoom column where it changes with different screens. */
    private int redLineTop;
    /** Whether the long line children have been added. */
    private boolean addChildCheck;
    /** Marking strategy for different scenarios. */
    private UiType uiType;
    /** Force Adjust the coefficient of the height offset of the view. */
    private int zoomHeightAdjust;
    /** View Vector Panel slide offset in the Y-axis direction. */
    private int childTranslateY;
    /** View Vector Panel slide offset in the X-axis direction. */
    private int childTranslateX;
    /** Calculated maximum zoom mapping angle. */
    private float maxZoomDotAngle;
    /** Key-value pairs for numerical angles. */
    private HashMap<Integer, Float> numberAngleMaps;
    /** Detent View List. */
    private List<LongLine> bigDotViews;
    /** Detent coordinate list. */
    private List<CoordinatePoint> dotCoordinateList;
    /** Callback of the zoom bar. */
    private ZoomBarOperateCallBack listener;
    /**
     * Recomputed on every doLayout as half the measured width minus mPadding.
     */
    private float mRadius;
    /**
     * Zero until initStateManager runs; gives the default step per tick and the landscape spacing
     * unit.
     */
    private float averageAngle;
    /**
     * Only set when the new zoom is supported; otherwise it stays 0 and the radius is the full
     * half width.
     */
    private int mPadding;
    /**
     * Tilt of the circle. doLayout multiplies vertical offsets by its cosine: about 0.259 for
     * ROTATE_X, and about 0 for the landscape value of PI / 2, which flattens every tick onto one
     * row.
     */
    private double rotateX;
    /** The fading background is displayed according to the location. */
    private final FadingEdgeHelper fadingEdgeHelper = new FadingEdgeHelper();

    /**
     * ZoomBarInner constructor.
     *
     * @param context the context
     */
    public CircleZoomBarInner(@NonNull Context context) {
        super(context);
        rotateX = ROTATE_X;
        zoomHeightAdjust = AppUtil.dpToPixel(82);
        childTranslateY = 0;
        childTranslateX = 0;
        addChildCheck = false;
        numberAngleMaps = new HashMap<>();
        bigDotViews = new ArrayList<>();
        dotCoordinateList = new ArrayList<>();
        // Custom drawing order and padding apply only on the new zoom path.
        if (UiUtil.isNewZoomSupported()) {
            mPadding = AppUtil.dpToPixel(PADDING);
            setChildrenDrawingOrderEnabled(true);
        }
        // Clipping is off so that scaled lines and titles placed outside the bounds still draw.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Returns the constant, not the averageAngle field, so the value is fixed even before
     * initStateManager.
     */
    public float getAverageAngle() {
        return AVERAGE_ANGLE;
    }

    /**
     * get Line angle.
     *
     * @param dataManager dataManager
     * @return line angle
     */
    public float getLineAngel(ZoomDataManager dataManager) {
        // Maps the zoom range onto the 150 degree sweep on a log2 scale, with 0.5 at 0 degrees and
        // 100 at 150 degrees. For min 1 and max 10: range 7.644, totalRatio 0.565, minRatio 0.131,
        // maxAngle 65.2, times the compensation 1.265 gives about 82.5 degrees.
        float totalAngle = getAverageAngle() * 50.0F;
        double minLog = Math.log(NIN_ZOOM) / Math.log(TWO);
        double maxLog = Math.log(MAX_ZOOM) / Math.log(TWO);
        double rangeLog = maxLog - minLog;
        double maxValueLog = Math.log(dataManager.getMaxValue()) / Math.log(TWO);
        float totalRatio = (float) ((maxValueLog - minLog) / rangeLog);
        double minValueLog = Math.log(dataManager.getMinValue()) / Math.log(TWO);
        float minRatio = (float) ((minValueLog - minLog) / rangeLog);
        // Equivalent to 150 * (log2(max) - log2(min)) / range, the angle between the min and max
        // zoom ticks.
        double maxAngle = totalRatio * totalAngle - totalAngle * minRatio;
        // Angle compensation value.
        return (float) (maxAngle * (OFFSET_MODE_ZOOM - CALCULATION_COEFFICIENT *
                (MathUtil.log(dataManager.getMaxValue(), 2) - MathUtil.log(NIN_ZOOM, 2))));
    }

    /**
     * Top y of the center red line, written by initZoomCenterRedLine during layout; it stays 0
     * before the first layout.
     */
    public int getRedLineTop() {
        return redLineTop;
    }

    /**
     * A laid-out tick position, compared by exact doubles so controlVirtualDotVisibility can find
     * two ticks placed on the same spot.
     */
    private static class CoordinatePoint {
        private final double coordinateX;
        private final double coordinateY;

        CoordinatePoint(double coordinateX, double coordinateY) {
            this.coordinateX = coordinateX;
            this.coordinateY = coordinateY;
        }

        @Override
        public boolean equals(@Nullable Object object) {
            if (object instanceof CoordinatePoint) {
                CoordinatePoint point = (CoordinatePoint) object;
                // Double.compare rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
                // consistent with the Objects.hash used in hashCode.
                return Double.compare(coordinateX, point.coordinateX) == 0
                        && Double.compare(coordinateY, point.coordinateY) == 0;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(coordinateX, coordinateY);
        }
    }

    /**
     * initialization state machine control class.
     *
     * @param listener callback for ScopeBar
     * @param dataManager dataManager
     * @param numberAngleMaps map that stores the number and angle of the scale correspondence.
     * @param bigDotViews stores the corresponding relationship and scout animation.
     */
    public void initStateManager(ZoomBarOperateCallBack listener, ZoomDataManager dataManager,
            HashMap<Integer, Float> numberAngleMaps, List<LongLine> bigDotViews) {
        // The map and list are stored by reference, so later changes the caller makes to them are
        // seen here. A null listener leaves updateLongLines adding children without ever
        // positioning them.
        this.listener = listener;
        // Get Maximum zoom mapping angle.
        this.maxZoomDotAngle = getLineAngel(dataManager);
        this.bigDotViews = bigDotViews;
        this.numberAngleMaps = numberAngleMaps;
        this.averageAngle = getAverageAngle();
        // Uniformity angle view display.
        transformBigDotsToMirrorPosIfNeeded();
    }

    /**
     * set UiType.
     *
     * @param uiType IN ui marked type
     */
    public void setUiType(UiType uiType) {
        this.uiType = uiType;
        // Initialize the twill corner.
        this.rotateX = isLayoutLandScape() ? Math.PI / TWO : ROTATE_X;
        // Differentiate between horizontal and vertical screen display logic.
        transformBigDotsToMirrorPosIfNeeded();
    }

    /**
     * add views and generate long line.
     *
     * @param views views
     */
    public void addViews(List<LongLine> views) {
        // A null list is logged and ignored.
        if (views == null) {
            Log.error(TAG, "views is null");
            return;
        }
        for (View child : views) {
            // Appends each child, index -1, with layout requests suppressed; this runs from
            // onLayout, so a request here would schedule another pass. Child order becomes the
            // tick index used in doLayout.
            addViewInLayout(child, INDEX, CircleZoomUtil.getParams(), true);
        }
    }

    /**
     * changes the virtual state of the first view to invisible.
     *
     * @param child view
     * @param point child coordinate point
     */
    private void controlVirtualDotVisibility(View child, CoordinatePoint point) {
        // The first child to claim a coordinate this frame stays visible and any later child on
        // the same point becomes GONE; for example, two ticks whose steps map to the same angle.
        // The list is cleared in layoutChildren on each frame. With a null list, visibility is not
        // touched.
        if (dotCoordinateList != null) {
            // Get the current position of the Coordinates and determine whether there is another view in this position.
            boolean isSameCoordinate = dotCoordinateList.contains(point);
            if (isSameCoordinate) {
                child.setVisibility(GONE);
            } else {
                // Place the coordinates of each mark in the list.
                dotCoordinateList.add(point);
                child.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Linear scan; returns the first child tagged "center", or null.
     */
    private View centerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ("center".equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Computes the red line's bottom edge, top. In portrait it adds (mRadius - zoomHeightAdjust) *
     * cos(rotateX), the same term that puts the front tick (sin = -1) at its y, so the bottom sits
     * offset plus heightOffset below the front tick's center. In landscape it is based only on
     * nearBy and the child height.
     */
    private void initZoomCenterRedLine(int radiusH, double angle, View child, int childW,
            int childH) {
        int offset = AppUtil.dpToPixel(HALF_SHORT_LINE_LENGTH);
        int heightOffset = AppUtil.dpToPixel(RED_TAG_RIM_OFFSET);
        int top = getMeasuredHeight() - radiusH;
        if (isLayoutLandScape()) {
            top = top - offset + childH - heightOffset;
        } else {
            top = top + (int) ((mRadius - zoomHeightAdjust) * angle) + offset + heightOffset;
        }
        // The 16dp fallback is applied after top is computed, so it changes only redLineTop, not
        // the landscape bottom.
        if (childH == 0 && uiType == UiType.PHONE) {
            childH = AppUtil.dpToPixel(16);
        }
        redLineTop = top - childH;
        int left = (getMeasuredWidth() / TWO) - (childW / TWO);
        int right = (getMeasuredWidth() / TWO) + (childW / TWO);
        child.layout(left, redLineTop, right, top);
    }

    /**
     * initialize the platform number and rotation angle of the current screenbar.
     *
     * @param child view
     */
    private void initZoomCenterDetailText(View child) {
        // Runs only after a red line has been laid out. If "center_detail" comes before "center"
        // in child order, it uses the previous frame's redLineTop. It only acts on PHONE with
        // equivalent focus shown; otherwise the child keeps its last bounds.
        if (redLineTop != 0) {
            if (uiType == UiType.PHONE) {
                // Detect whether to turn off the equivalent focal length.
                if (!CircleZoomUtil.isIgnoreEquivalentFocus(getContext())) {
                    int w = CircleZoomUtil.RED_DETAIL_W;
                    int top = redLineTop - CircleZoomUtil.RED_DETAIL_H - DETAIL_TEXT_MARGIN;
                    int bottom = redLineTop - DETAIL_TEXT_MARGIN;
                    int left = (getMeasuredWidth() / TWO) - (w / TWO);
                    int right = (getMeasuredWidth() / TWO) + (w / TWO);
                    // The cast truncates the rotation; only exactly 90, 180 and 270 shift the
                    // text, so for example -90 takes the default branch.
                    switch ((int) child.getRotation()) {
                        case 180:
                            top -= DETAIL_TEXT_MARGIN_180;
                            bottom -= DETAIL_TEXT_MARGIN_180;
                            break;
                        case 90:
                            top -= DETAIL_TEXT_MARGIN_270;
                            bottom -= DETAIL_TEXT_MARGIN_270;
                            left -= DETAIL_TEXT_MARGIN;
                            right -= DETAIL_TEXT_MARGIN;
                            break;
                        case 270:
                            top -= DETAIL_TEXT_MARGIN_270;
                            bottom -= DETAIL_TEXT_MARGIN_270;
                            left += DETAIL_TEXT_MARGIN;
                            right += DETAIL_TEXT_MARGIN;
                            break;
                        default:
                            break;
                    }
                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * judge that it's now in landscape layout.
     *
     * @return true if landscape layout
     */
    private boolean isLayoutLandScape() {
        // These two UI types use the flat row layout and the mirrored detents.
        return uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD;
    }

    /**
     * judge that the sweep angel is not avaiable.
     *
     * @param sweepAngle sweepAngle
     * @return true if sweep angel not avaiable
     */
    private boolean isSweepAngelNotAvaiable(float sweepAngle) {
        // Accepts sweeps from -90 to maxZoomDotAngle + 90; with a max angle of 82.5 that is -90 to
        // 172.5. A null map is rejected because doLayout reads it.
        if (numberAngleMaps == null) {
            return true;
        }
        // Checking angle compensation.
        if (Float.isNaN(sweepAngle)) {
            Log.error(TAG, "sweepAngle isNaN  " + sweepAngle);
            return true;
        }
        return sweepAngle < -90.0F
                || sweepAngle > maxZoomDotAngle + 90.0F;
    }

    /**
     * calcultate the x-coordinate of children.
     *
     * @param view view
     * @param currentX the current x-coordinate
     * @param cosK the angle of this line
     * @param t angle
     * @return the x-coordinate of children
     */
    private double layoutChildCoordinateX(View view, float currentX, double cosK, float t) {
        // Portrait puts the tick at center - mRadius * cos k. Landscape converts the show angle's
        // distance from 270 into spacing steps. At 264, |84| - 90 = -6, which is -2 steps, so x =
        // center + 15dp; at 276, x = center - 15dp.
        double layoutX;
        if (!isLayoutLandScape()) {
            layoutX = currentX - mRadius * cosK;
        } else {
            // In landscape, views other than LongLine get x 0.
            if (!(view instanceof LongLine)) {
                return 0;
            }
            float showAngle = unifyShowAngle(t);
            float centerLeftDistance = Math.abs(showAngle - 180) - 90.0F;
            double pointNumber = (double) centerLeftDistance / averageAngle;
            layoutX = currentX - TAH_LINE_SPACING * pointNumber;
        }
        return layoutX;
    }

    /**
     * Change scale and show angle.
     *
     * @param currentAngle currentAngle
     * @param view view
     * @param step step
     * @param sinK sinK
     */
    private void setScaleAndSweepAngle(float currentAngle, View view, float step, double sinK) {
        // Scale depends on the position on the circle; 0.4 is the scale adjustment parameter.
        float finalAlpha = (float) ((1.0 - sinK) * 0.4F + FINAL_ALPHA);
        // Landscape rows keep full size. Elsewhere, for example, sin 0 gives scale 0.6 and sin -1
        // gives 1.0.
        if (isLayoutLandScape()) {
            finalAlpha = 1.0F;
        }
        // Update the scale of the zoombarInner view.
        if (!Float.isNaN(finalAlpha)) {
            view.setScaleX(finalAlpha);
            view.setScaleY(finalAlpha);
        }
        if (view instanceof LongLine) {
            LongLine mark = (LongLine) view;
            // Update titles.
            if (!Float.isNaN(finalAlpha) && mark.getTitleTextView() != null) {
                // The title is scaled only horizontally.
                mark.getTitleTextView().setScaleX(finalAlpha);
            }
            // Equals k from doLayout; it is normalized and stored as the show angle read later by
            // the alpha, title and z steps.
            float angle = START_ANGLE - step + currentAngle;
            float rotateAngle = unifyShowAngle(angle);
            mark.setShowAngle(rotateAngle);
        }
    }

    /**
     * Applies the mirror check to every detent in bigDotViews.
     */
    private void transformBigDotsToMirrorPosIfNeeded() {
        for (int i = 0; i < bigDotViews.size(); i++) {
            transformChildToMirrorPosIfNeeded(bigDotViews.get(i));
        }
    }

    /**
     * Flips reversed to true in landscape and back to false elsewhere; newReverseLayout runs only
     * when the flag actually changes.
     */
    private void transformChildToMirrorPosIfNeeded(LongLine line) {
        if (line != null) {
            boolean isReversed;
            if (isLayoutLandScape() && !line.isReversed()) {
                isReversed = true;
            } else {
                if (isLayoutLandScape() || !line.isReversed()) {
                    return;
                }
                isReversed = false;
            }
            line.setReversed(isReversed);
            line.newReverseLayout();
        }
    }

    /**
     * The control span is 360 degrees of continuous rows from 0 degrees.
     *
     * @param sourceAngle the angle before conversion
     * @return Angle after unified calculation
     */
    private float unifyShowAngle(float sourceAngle) {
        // Java % keeps the sign, so 360 is added first: -30 becomes 330, and 725 becomes 5.
        return (sourceAngle % 360.0F + 360.0F) % 360.0F;
    }

    /**
     * Modify the height of the long line when entering the zoom page selected by the tag mark.
     */
    public void initHeight() {
        // Detents found in bigDotViews get the long style and every other tick gets the normal
        // style; the center line is skipped.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LongLine && !"center".equals(child.getTag())) {
                LongLine mark = (LongLine) child;
                if (bigDotViews.contains(mark)) {
                    // Selected detent marks.
                    Log.info(TAG, "big dot has been set,so continue");
                    mark.setLongLine();
                } else {
                    mark.setNormalLine();
                }
            }
        }
    }

    /**
     * Process Ui-specify value setting logic.
     *
     * @param child view
     * @param alpha alpha used when the line is behind
     */
    private void changeAlphaWhenMoveBehind(View child, float alpha) {
        if (child instanceof LongLine) {
            LongLine mark = (LongLine) child;
            // Show angles of 180 or more are the front half of the circle; smaller ones are
            // behind.
            if (Float.compare(mark.getShowAngle(), 180) >= 0) {
                mark.setAlphaFrontAlpha();
            } else {
                mark.setBackAlpha(alpha);
            }
        }
    }

    /**
     * change alpha when move behind.
     */
    private void changeAlphaWhenMoveBehindFromUiType() {
        // Lines behind use alpha 0 in landscape and PHONE_ALPHA elsewhere.
        float alpha;
        if (isLayoutLandScape()) {
            alpha = 0;
        } else {
            alpha = PHONE_ALPHA;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!"center".equals(child.getTag())) {
                changeAlphaWhenMoveBehind(child, alpha);
            }
        }
    }

    /**
     * change child translate Z.
     */
    private void changeZ() {
        // Sorts children by ascending scaleY, so smaller, farther ticks get lower z (0.1, 0.2,
        // ...) and draw under nearer ones. The center view's temporary 0.5 scale only decides
        // where it falls in that numbering. Afterwards its scale is restored and its z is raised
        // to MAX_Z.
        float currentY;
        // Keep track of the root view of the center.
        View centerView = centerView();
        if (centerView != null) {
            // Temporarily set the scale of the center view to 0.5 for sorting; it is restored below.
            currentY = centerView.getScaleY();
            centerView.setScaleY(SCALE_CENTER);
        } else {
            currentY = 1;
        }
        // Defining the zoombar to the level layer button sort.
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            viewList.add(getChildAt(i));
        }
        Collections.sort(viewList, new Comparator<View>() {
            @Override
            // The compare function rounds up floating-point data errors, magnified by 1,000,000.
            public int compare(View view1, View view2) {
                // Differences below one millionth truncate to 0; the sort is stable, so those
                // children keep child order.
                return (int) (SCALE_SORT * (view1.getScaleY() - view2.getScaleY()));
            }
        });

        // Change the translational distance of the child view of each zoombarinner in the z-axis.
        float curZ = this.POISITION_Z;
        float increaseZ = this.POISITION_Z;
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setZ(curZ);
            curZ += increaseZ;
        }
        if (centerView != null) {
            centerView.setScaleY(currentY);
            centerView.setZ(MAX_Z);
        }
    }

    /**
     * hide the title of view when move to behind.
     *
     * @param view view to be hidden
     * @param showDetail showDetail
     */
    private void hideChildViewTitleWhenMoveToBehind(LongLine view, boolean showDetail) {
        // Only state changes act: a long line moving behind is shortened, and a short line
        // returning to the front is restored, with showDetail.
        float showAngle = view.getShowAngle();
        if (showAngle < 180 && !view.isShortLine()) {
            view.setLongLineShort();
        } else if (showAngle >= 180 && view.isShortLine()) {
            view.resumeLongLine(showDetail);
        }
    }

    /**
     * child layout.
     *
     * @param offsetValue offset value
     */
    public void layoutChildren(float offsetValue) {
        // Order matters: doLayout writes the scales and show angles, and changeZ and the title and
        // alpha steps then read them. Running those steps first would use the previous frame's
        // values.
        if (isSweepAngelNotAvaiable(offsetValue)) {
            // Does not execute Invalid data.
            return;
        }

        // Each frame refresh needs to reset the recorded coordinates.
        if (dotCoordinateList != null) {
            dotCoordinateList.clear();
        }
        doLayout(offsetValue);
        changeZ();
        for (int index = 0; index < bigDotViews.size(); index++) {
            hideChildViewTitleWhenMoveToBehind(bigDotViews.get(index),
                    CircleZoomUtil.showDetail(index, bigDotViews.size(), getContext()));
        }
        changeAlphaWhenMoveBehindFromUiType();
    }

    /**
     * child layout logical.
     *
     * @param currentAngle the current angle
     */
    private void doLayout(float currentAngle) {
        // nearBy is the baseline offset from the bottom edge used for the ticks and the red line.
        int childCount = getChildCount();
        if (childCount == 0) {
            // No children to lay out.
            return;
        }
        // Defines the specified distance and position.
        int nearBy = AppUtil.dpToPixel(46.5F);
        // Vertical compression factor of the circle; see rotateX.
        double angle = Math.cos(rotateX);
        mRadius = ((float) getMeasuredWidth() / TWO) - mPadding;
        float currentX = (float) getMeasuredWidth() / TWO;
        // Control to get the position of each view before moving in the incremental for loop.
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            // Settings for each zoombarinner in the view canvas Angle and scale.
            View child = getChildAt(i);
            // Get childeren onmeasure Height and width Width.
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            if ("center".equals(child.getTag())) {
                // Draw the equivalent view of the red tag value.
                initZoomCenterRedLine(nearBy, angle, child, childW, childH);
                if (listener != null) {
                    listener.initBigTextLayout();
                }
                // End centeriview.
            } else if ("center_detail".equals(child.getTag())) {
                initZoomCenterDetailText(child);
                // Ends the details.
            } else {
                // Items on the non-center ray start layout.
                // Gets the longline current travel offset and canvas rotation angle.
                float step = numberAngleMaps.getOrDefault(index, index * averageAngle);
                // A tick whose step equals currentAngle gets k = 270. For example, a step of 12 at
                // currentAngle 12 puts that tick at the front center.
                float k = START_ANGLE - step + currentAngle;
                double cosK = Math.cos((k * Math.PI) / 180);
                double sinK = Math.sin((k * Math.PI) / 180);
                // Calculate the x-coordinate of children.
                double layoutX = layoutChildCoordinateX(child, currentX, cosK, k);
                // Layout the view of the height position layout.
                double layoutY = (double) getMeasuredHeight() - nearBy
                        - (((double) mRadius - zoomHeightAdjust) * sinK) * angle;
                // Visibility is decided before layout; ticks made GONE are still given bounds.
                controlVirtualDotVisibility(child, new CoordinatePoint(layoutX, layoutY));
                // Centers the child on (layoutX, layoutY); both translate offsets are 0 in this
                // class.
                child.layout((int) (layoutX - (childW / TWO) + childTranslateX),
                        (int) (layoutY - (childH / TWO) + childTranslateY),
                        (int) (layoutX + (childW / TWO) + childTranslateX),
                        (int) (layoutY + (childH / TWO) + childTranslateY));
                // Rotate the canvas for positioning.
                setScaleAndSweepAngle(currentAngle, child, step, sinK);
                index++;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout child placement is replaced entirely by this class's own layout.
        updateLongLines();
    }

    /**
     * update long line.
     */
    public void updateLongLines() {
        // Avoid dynamic view creation when onlayout is called repeatedly..
        // The inner view dynamically renders the view shortly after the view's initialization.
        if (!addChildCheck) {
            // The first pass generates and appends the lines; the flag keeps later onLayout calls
            // from adding them again.
            Log is = Log.begin(TAG, "childViews onLayout");
            addViews(CircleZoomUtil.generateLongLine(getContext()));
            is.end();
            addChildCheck = true;
        }

        // Without a listener no swipe angle is available, so the children stay unpositioned.
        if (listener != null) {
            layoutChildren(listener.getSwipeAngle());
        }
    }

    /**
     * only called when the view will be draw, the view is not removed from hierarchy and is not hidden,
     * but it might be recycled due to scrolling outside the parent's bounds.
     *
     * @param canvas which is used to draw children
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The helper wraps the normal child drawing so the fading edges are applied around it.
        fadingEdgeHelper.dispatchDraw(canvas, new Runnable() {
            @Override
            public void run() {
                CircleZoomBarInner.super.dispatchDraw(canvas);
            }
        });
    }

    /**
     * set fading edge left and right . which FADING_EDGE_LENGTH  is 100 dp
     *
     * @param widthMeasureSpec width measure spec
     * @param heightMeasureSpec height measure spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set the fading background on both sides; FADING_EDGE_LENGTH is 100dp.
        fadingEdgeHelper.setFadingRect(AppUtil.dpToPixel(FADING_EDGE_LENGTH),
                getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Reports whether updateLongLines has already added the generated lines.
     */
    public boolean isAddChildCheck() {
        return addChildCheck;
    }

    /**
     * Judgment size problem for Loading View.
     *
     * @return true if the size is valid; false if not valid
     */
    public boolean isChildViewValid() {
        // Returns false if any non-center LongLine still has zero measured width or height. With
        // no children yet, it returns true.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LongLine && !"center".equals(child.getTag())) {
                LongLine view = (LongLine) child;
                Log.info(TAG, "child width " + view.getMeasuredWidth() + " child height "
                        + view.getMeasuredHeight());
                // A child with zero width or height has not been measured yet.
                if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

}
