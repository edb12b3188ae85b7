/*
 * Lays out the scale lines of a circular zoom dial. calDotOffsets turns the big-dot zoom values of
 * the ZoomDataManager into angles and splits each gap between neighbouring big dots into equal
 * small steps. It then fades and enables the LongLine children of the bound CircleZoomBarInner,
 * gives them sweep angles and labels, and builds a per-line angle map. initZoomBarInner must be
 * called first, because calDotOffsets and the angle-map methods return early while no bar is
 * bound. The percentage methods rescale the stored full-ratio angles for a partial dial, and the
 * big-dot and small-dot zoom maps feed doForZoom, which vibrates when the zoom value crosses or
 * lands on a mark.
 */
package com.huawei.camera2.ui.render.zoom.circlezoom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleZoomDataManager {
    /**
     * Multiples of the bar's average angle that updateView uses as the label window: this one for
     * the normal area, MAX_MARGIN for the large area.
     */
    private static final int DEFALUT_MIN = 3;
    private static final float FRONT_MIN_ALPHA = 0.4f;
    public static final int INVALID_INDEX = -1;
    private static final int MAX_MARGIN = 5;
    /**
     * Added to totalDotCount and halved to find the line where the fade outside the zoom range
     * turns around; see initLongLineAlpha.
     */
    private static final int MAX_MIDCOUNT = 111;
    private static final float MID_ALPHA = 0.0059f;
    private static final float MIN_ALPHA = 0.2f;
    private static final String TAG = "CircleZoomDataManager";
    /**
     * Cap on how many LongLine children get an alpha, and the line index that initNumberAngleMap
     * places at a full 360 degrees.
     */
    private static final int ZOOM_CHILD_COUNT = 110;
    /**
     * Step width of the segment last found by initNumberAngleMap and shared between its calls. For
     * a line past the last big dot, no segment matches and the field keeps the previous value,
     * which the tail formula then ignores.
     */
    private float averageAngle;
    private CircleZoomBarInner circleZoomBarInner;
    private List<LongLine> bigDotViews = new ArrayList<>();
    /**
     * Child index of each big dot. Index 0 is the start of the dial and each segment appends its
     * last dot, so the list is ascending with one entry per big zoom value.
     */
    private List<Integer> bigDotIndexes = new ArrayList<>(0);
    private List<Float> bigDotOffsets = new ArrayList<>(0); // displayed  bigdot offsets
    private List<Float> standardBigDotOffsets = new ArrayList<>(0); // big dot offsets when full zoom ratio.
    /**
     * Maps a big dot's displayed offset angle, taken when its label was built, to its zoom value;
     * doForZoom checks these values for the mid vibration.
     */
    private HashMap<Float, Float> bigDotZoomMap = new HashMap<>();
    /**
     * Maps the angle of each small dot to its zoom value and is rebuilt by initSmallDotZoomMap;
     * small dots that end on the same angle share one entry.
     */
    private HashMap<Float, Float> smallDotZoomMap = new HashMap<>();
    /**
     * Angle of every dot in order, so position n holds the angle of dot n;
     * initCircleViewShowContent hands these out to the touchable lines.
     */
    private List<Float> dotAngle = new ArrayList<>(0);
    /**
     * Zoom value from the previous doForZoom call, used to detect a mark crossed between two
     * calls.
     */
    private float preZoomValue;
    private List<Float> smallDotAngle = new ArrayList<>(0);
    /**
     * One step width per segment, in the same order as the gaps between bigDotIndexes entries.
     */
    private List<Float> smallDotsRealWidths = new ArrayList<>(0);
    /**
     * Number of dots laid out, counting the start dot at index 0; it equals the last big dot index
     * plus one.
     */
    private int totalDotCount;
    private ZoomDataManager zoomDataManager;
    /**
     * Current angle per line index. It starts equal to standardNumberAngleMaps and is rewritten by
     * initNumberAngleMaps(float) for a partial dial.
     */
    private HashMap<Integer, Float> numberAngleMaps = new HashMap<>();
    /**
     * Angle per line index at the full ratio. Only initNumberAngleMap writes it, so it stays the
     * base for rescaling.
     */
    private HashMap<Integer, Float> standardNumberAngleMaps = new HashMap<>();

    public CircleZoomDataManager(@NonNull ZoomDataManager manager) {
        zoomDataManager = manager;
    }

    /**
     * Init totalDotCount, bigDotOffsets, smallDotAngle, smallDotsRealWidths
     *
     * @param startLineAngle  the start Line Angle of one segment
     * @param startAngle      the angle the small dots of this segment start from
     * @param averageAngle    average small line angle
     * @param endLineAngle    the start Line Angle of the next segment
     */
    private void initDotData(float startLineAngle, float startAngle, float averageAngle,
                             float endLineAngle) {
        float endAngle = endLineAngle;
        float totalAngle = endAngle - startAngle;
        // Whole segment is split into equal steps; the cast truncates, e.g. totalAngle 30 with
        // averageAngle 4 gives 7 steps of about 4.29 each. A segment narrower than averageAngle
        // still gets a single step, ending on the next big dot.
        int stepDotCount = Math.max(1, (int) (totalAngle / averageAngle));
        // Records the real step width of this segment; initNumberAngleMap multiplies it by the
        // step count to find where later segments begin.
        smallDotsRealWidths.add(totalAngle / stepDotCount);
        // Only the inner steps become small dots; step 0 is the previous big dot and the last step
        // is the end big dot added below.
        for (int i = 1; i < stepDotCount; i++) {
            float realAngle = startAngle + (totalAngle * i) / stepDotCount;
            smallDotAngle.add(realAngle);
            dotAngle.add(realAngle);
        }
        bigDotOffsets.add(endAngle);
        standardBigDotOffsets.add(endAngle);
        dotAngle.add(endAngle);
        // Worked example: starting from totalDotCount 1 with 7 steps, the count becomes 8 and big
        // dot index 7 is added, so dots 1 to 6 are small and dotAngle position 7 holds endAngle.
        totalDotCount += stepDotCount;
        bigDotIndexes.add(totalDotCount - 1);
    }

    /**
     * Handle scale line alpha.
     * Lines inside the zoom range are opaque and touchable; the remaining lines
     * fade from FRONT_MIN_ALPHA toward the middle of the remaining range.
     */
    private void initLongLineAlpha() {
        if (circleZoomBarInner == null) {
            return;
        }
        int preCount = totalDotCount;
        int nextStartCount = preCount + MAX_MIDCOUNT;
        int midCount = nextStartCount / 2;
        Log.info(TAG, "totalDotCount: " + preCount + " midCount： " + midCount);
        int count = 0;
        for (int i = 0; i < circleZoomBarInner.getChildCount(); i++) {
            View line = circleZoomBarInner.getChildAt(i);
            // Only LongLine children are counted, so count is the scale line index, not the child
            // index; lines from ZOOM_CHILD_COUNT on are left alone.
            if (line instanceof LongLine && count < ZOOM_CHILD_COUNT) {
                LongLine location = (LongLine) line;
                float alpha;
                Context context = circleZoomBarInner.getContext();
                if (count < preCount) {
                    alpha = 1f;
                    setAlpha(context, line, alpha);
                    location.setFrontAlpha(alpha);
                    // Touchable lines are the ones initCircleViewShowContent gives angles from
                    // dotAngle, so the first totalDotCount lines receive the dot angles.
                    location.setTouchable(true);
                } else if (count <= midCount) {
                    alpha = FRONT_MIN_ALPHA - (count - preCount) * MID_ALPHA;
                    setAlpha(context, location, alpha);
                    location.setFrontAlpha(alpha);
                    location.setTouchable(false);
                } else {
                    alpha = FRONT_MIN_ALPHA - (ZOOM_CHILD_COUNT - count) * MID_ALPHA;
                    setAlpha(context, line, alpha);
                    location.setFrontAlpha(alpha);
                }
                count++;
            }
        }
    }

    /**
     * init numbers angle
     *
     * @param index scale line index
     */
    private void initNumberAngleMap(int index) {
        if (circleZoomBarInner == null) {
            return;
        }
        // Finds the segment holding this line, where bigDotIndexes[i] <= index < bigDotIndexes[i +
        // 1]. A big dot belongs to the segment it starts, so its step offset is 0.
        int objectIndex = 0;
        for (int i = 0; i < bigDotIndexes.size() - 1; i++) {
            if (bigDotIndexes.get(i) <= index && index < bigDotIndexes.get(i + 1)) {
                objectIndex = i;
                averageAngle = smallDotsRealWidths.get(objectIndex);
                break;
            }
        }
        float minusAngle = 0;
        // Adds up the full widths of the segments before this one, each step width times its step
        // count.
        for (int j = 0; j < objectIndex; j++) {
            minusAngle += smallDotsRealWidths.get(j) * (bigDotIndexes.get(j + 1) - bigDotIndexes.get(j));
        }
        float itemAngle = averageAngle * (index - bigDotIndexes.get(objectIndex)) + minusAngle;
        float maxAngle = circleZoomBarInner.getLineAngel(zoomDataManager);
        // The last big dot is pinned to maxAngle so rounding in the sums cannot move the end of
        // the range.
        if (index == bigDotIndexes.get(bigDotIndexes.size() - 1)) {
            itemAngle = maxAngle;
        }
        float lineAngle = (360 - maxAngle) / (ZOOM_CHILD_COUNT - bigDotIndexes.get(bigDotIndexes.size() - 1));

        if (index > bigDotIndexes.get(bigDotIndexes.size() - 1)) {
            itemAngle = lineAngle * (index - bigDotIndexes.get(bigDotIndexes.size() - 1)) + maxAngle;
        }
        // Both maps get the same full-ratio angle; numberAngleMaps is rescaled later while the
        // standard copy is kept.
        numberAngleMaps.put(index, itemAngle);
        standardNumberAngleMaps.put(index, itemAngle);
    }

    /**
     * init Variables when recalculate.
     */
    private void initVariables() {
        // Fresh lists rather than clear(), so lists returned by the getters before this call keep
        // their old contents.
        bigDotIndexes = new ArrayList<>(10);
        smallDotsRealWidths = new ArrayList<>(10);
        bigDotOffsets = new ArrayList<>(10);
        standardBigDotOffsets = new ArrayList<>(10);
        smallDotAngle = new ArrayList<>(10);
        dotAngle = new ArrayList<>(10);
        // Sets the start angle to 0.
        totalDotCount = 1;
        // Index 0 is a big dot at angle 0, so each segment starts from the previous big dot and
        // bigDotIndexes always has an entry for the lookups.
        bigDotIndexes.add(0);
        bigDotOffsets.add(0f);
        standardBigDotOffsets.add(0f);
        dotAngle.add(0f);
    }

    private void setAlpha(Context context, final View view, final float alpha) {
        // The alpha is applied only when the bar's context is an Activity, posted to its UI
        // thread; otherwise the view keeps its alpha while callers still set the front alpha.
        if (context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) context,
                () -> view.setAlpha(alpha));
        }
    }

    /**
     * calDotOffsets
     *
     * @param percentage percentage
     */
    public void calDotOffsets(float percentage) {
        if (zoomDataManager == null || circleZoomBarInner == null) {
            Log.error(TAG, "zoomDataManager " + zoomDataManager + " circleZoomBarInner " + circleZoomBarInner);
            return;
        }
        float maxAngle = circleZoomBarInner.getLineAngel(zoomDataManager);
        Log.info(TAG, "scaleLineAngel " + maxAngle);
        // Resets the lists before the loops append to them; without it, a second call would add a
        // second dial's worth of dots.
        initVariables();
        float currentAngle = 0;
        float nextAngle = 0;
        // This local shadows the field and holds the bar's target step width, which initDotData
        // only approximates.
        float averageAngle = circleZoomBarInner.getAverageAngle();
        if (!AppUtil.isLayoutDirectionRtl()) {
            // Builds one segment per gap between neighbouring zoom values, starting at the first,
            // with the last value pinned to maxAngle. With fewer than two values no segment is
            // built and only the start dot remains.
            for (int i = 1; i < zoomDataManager.getBigDotZoomValues().size(); i++) {
                nextAngle = (i == zoomDataManager.getBigDotZoomValues().size() - 1) ?
                    maxAngle : CircleZoomUtil.zoomToAngle(zoomDataManager.getBigDotZoomValues().get(i),
                    zoomDataManager, maxAngle);
                initDotData(currentAngle, currentAngle, averageAngle, nextAngle);
                currentAngle = nextAngle;
            }
        } else {
            // Right-to-left walks the values backwards from the second-to-last, so the first zoom
            // value is pinned to maxAngle; getBigDotZoomValueIndexByBigDotOffsetIndex mirrors
            // offsets back to value indexes.
            for (int i = zoomDataManager.getBigDotZoomValues().size() - 2; i >= 0; i--) {
                nextAngle = (i == 0) ? maxAngle : CircleZoomUtil.zoomToAngle(
                    zoomDataManager.getBigDotZoomValues().get(i), zoomDataManager, maxAngle);
                initDotData(currentAngle, currentAngle, averageAngle, nextAngle);
                currentAngle = nextAngle;
            }
        }
        // Alpha runs first because it marks the touchable lines that initCircleViewShowContent
        // then gives angles to.
        initLongLineAlpha();
        initCircleViewShowContent(percentage);
    }

    public void doForZoom(float value, Context context) {
        // compareAndSet(0, current) succeeds only while the counter holds 0 and writes back the
        // value just read, so this works as a check that no vibration task is pending.
        if (VibrateUtil.getVibrateTaskNum().compareAndSet(0, VibrateUtil.getVibrateTaskNum().get())) {
            List<Float> midVibrateZoom = new ArrayList<>(bigDotZoomMap.values());
            List<Float> smallVibrateZoom = new ArrayList<>(smallDotZoomMap.values());
            // Big-dot marks are tested before small ones, so crossing a big dot gives the mid
            // vibration and sound but never the small vibration as well.
            if (handleSlideVibration(value, midVibrateZoom)) {
                VibrateUtil.doMidZoom();
                SoundClips.playSoundWithOptions(context, 11, true);
            } else if (handleSlideVibration(value, smallVibrateZoom)) {
                VibrateUtil.doSmallZoom();
            }
        }
        // Updated on every call, even while a vibration is pending, so a crossing missed then is
        // not reported later.
        preZoomValue = value;
    }

    public List<Float> getBigDotOffsets() {
        return bigDotOffsets;
    }

    public List<LongLine> getBigDotViews() {
        return bigDotViews;
    }

    public HashMap<Float, Float> getBigDotZoomMap() {
        return bigDotZoomMap;
    }

    /**
     * Get the corresponding data index of the big point mark offset.
     *
     * @param bigDotIndex bigDotIndex
     * @return Return the data index. -1 is returned for an invalid index.
     */
    public int getBigDotZoomValueIndexByBigDotOffsetIndex(int bigDotIndex) {
        if (bigDotOffsets == null || zoomDataManager == null || zoomDataManager.getBigDotZoomValues() == null) {
            return INVALID_INDEX;
        }
        // Worked example: with 5 offsets in a right-to-left layout, offset 0 maps to zoom value 4
        // and offset 4 maps to value 0.
        int ret = bigDotIndex;
        if (AppUtil.isLayoutDirectionRtl()) {
            ret = bigDotOffsets.size() - 1 - bigDotIndex;
        }
        int size = zoomDataManager.getBigDotZoomValues().size();
        // Both the raw and the mirrored index must fall inside the zoom value list.
        if (bigDotIndex < size && ret < size && ret >= 0) {
            return ret;
        }
        return INVALID_INDEX;
    }

    public float getClosestBigDotOffset(float offset, ZoomDataManager zoomDataManager) {
        if (circleZoomBarInner == null) {
            return 0;
        }
        float offsetStandard = circleZoomBarInner.getAverageAngle();
        // Returns the first big dot in list order that lies within one average step of the offset,
        // not necessarily the nearest. It returns 0, the start angle, when none qualifies.
        for (int i = 0; i < bigDotOffsets.size(); i++) {
            int index = getBigDotZoomValueIndexByBigDotOffsetIndex(i);
            if (index == INVALID_INDEX) {
                continue;
            }
            if (zoomDataManager.getBigDotZoomValues().get(index) > 10.0f) {
                // Do Not automatically step to these bigDot which's value is greater than 10.00
                continue;
            }
            float bigDotOffset = bigDotOffsets.get(i);
            if (Math.abs(offset - bigDotOffset) < offsetStandard) {
                return bigDotOffsets.get(i);
            }
        }
        return 0;
    }

    public HashMap<Integer, Float> getNumberAngleMaps() {
        return numberAngleMaps;
    }

    public List<Float> getSmallDotAngle() {
        return smallDotAngle;
    }

    public int getTotalCount() {
        return totalDotCount;
    }

    public int getTotalDotCount() {
        return totalDotCount;
    }

    /**
     * Init bigdot offsets
     */
    public void initBigDotOffsets(float percentage) {
        if (bigDotOffsets == null || standardBigDotOffsets == null) {
            return;
        }
        if (bigDotOffsets.size() != standardBigDotOffsets.size()) {
            return;
        }
        // Scales from the full-ratio copy each time, so calls do not compound: a standard offset
        // of 120 with percentage 0.5 gives 60, whatever was shown before.
        for (int i = 0; i < bigDotOffsets.size(); i++) {
            bigDotOffsets.set(i, standardBigDotOffsets.get(i) * percentage);
        }
    }

    /**
     * Init Scale Line Angel Grow.
     */
    public void initNumberAngleMaps() {
        if (circleZoomBarInner == null) {
            return;
        }
        // Children with an index above ZOOM_CHILD_COUNT continue the tail spacing past 360
        // degrees.
        for (int i = 0; i < circleZoomBarInner.getChildCount(); i++) {
            initNumberAngleMap(i);
        }
    }

    /**
     * Init Scale Line Angel Grow.
     */
    public void initNumberAngleMaps(float percentage) {
        if (circleZoomBarInner == null || bigDotIndexes == null || bigDotIndexes.isEmpty() ) {
            return;
         }
        int lineCount = circleZoomBarInner.getChildCount();
        // Worked example: 111 lines with the last big dot at 40 give middleIndex 75. At percentage
        // 0.5, with the last big dot's standard angle at 200, midZoomAngle is (360 + 100) / 2 =
        // 230, halfway between the scaled end of the range and the full circle.
        int middleIndex = (lineCount + bigDotIndexes.get(bigDotIndexes.size() - 1)) / 2;
        float midZoomAngle = (360 + standardNumberAngleMaps.getOrDefault(bigDotIndexes.get(bigDotIndexes.size() - 1), 0f)
                * percentage) / 2;
        // At the full ratio, the middle line keeps its standard angle instead of the midpoint.
        if (Float.compare(percentage, 1f) == 0) {
            numberAngleMaps.put(middleIndex, standardNumberAngleMaps.getOrDefault(middleIndex, 0f));
        } else {
            numberAngleMaps.put(middleIndex, midZoomAngle);
        }
        float averageAngel = circleZoomBarInner.getAverageAngle();
        float divideAverageAngel = averageAngel / 2;
        float startZoomVlue;
        // Lines before the middle take their scaled standard angle. Any that would pass
        // midZoomAngle, or come within half a step below it, are parked on midZoomAngle so they
        // stack there.
        for (int i = 0; i < middleIndex; i++){
            startZoomVlue = standardNumberAngleMaps.getOrDefault(i, 0f) * percentage;
            if (Float.compare(startZoomVlue, midZoomAngle) > 0
                    || Float.compare(midZoomAngle - startZoomVlue, divideAverageAngel) < 0){
                numberAngleMaps.put(i, midZoomAngle);
            } else {
                numberAngleMaps.put(i, startZoomVlue);
            }
        }
        float backZoomValue;
        // Walks back from the second-to-last line, so the last line's current angle is the anchor
        // and must already be set, normally by initNumberAngleMaps(). Each line sits the scaled
        // standard gap before its neighbour; for example, a gap of 2.29 at 0.5 moves it 1.14 back.
        // Lines that fall below midZoomAngle or come within half a step above it are parked there.
        for (int i = circleZoomBarInner.getChildCount() - 1 - 1; i > middleIndex; i--) {
            float differenceValue = standardNumberAngleMaps.getOrDefault(i + 1, 0f) - standardNumberAngleMaps.getOrDefault(i, 0f);
            backZoomValue = numberAngleMaps.getOrDefault(i + 1, 0f) - differenceValue * percentage;
            if (Float.compare(backZoomValue, midZoomAngle) < 0
                    || Float.compare(backZoomValue - midZoomAngle, divideAverageAngel) < 0){
                numberAngleMaps.put(i, midZoomAngle);
            } else {
                numberAngleMaps.put(i, backZoomValue);
            }
        }
    }

    /**
     * initSmallDotZoomMap
     *
     * @param percentage  percentage
     * @param zoomDataManager zoomDataManager
     */
    public void initSmallDotZoomMap(float percentage, ZoomDataManager zoomDataManager) {
        if (zoomDataManager == null || numberAngleMaps == null || bigDotIndexes == null) {
            return;
        }
        smallDotZoomMap = new HashMap<>();
        float angle;
        // Angle span the scaled range covers, passed to the offset-to-zoom conversion so that
        // angles from the rescaled map give matching zoom values.
        float realPercentangel = CircleZoomUtil.getLineAngel(zoomDataManager) * percentage;
        for (Map.Entry<Integer, Float> entry : numberAngleMaps.entrySet()) {
            int index = entry.getKey();
            angle = entry.getValue();
            // Keeps only small dots inside the zoom range: lines from totalDotCount on lie beyond
            // the last big dot, and big dots are covered by bigDotZoomMap.
            if (index >= totalDotCount || bigDotIndexes.contains(index)) {
                continue;
            }

            float smallDotZoomValue = CircleZoomUtil.offset2ZoomValue(angle, zoomDataManager, realPercentangel);
            smallDotZoomMap.put(angle, smallDotZoomValue);
        }
    }

    public void initZoomBarInner(CircleZoomBarInner zoomBarInner) {
        circleZoomBarInner = zoomBarInner;
    }

    /**
     * Set the rotation for the longLine in CircleZoom.
     *
     * @param rotation rotation
     */
    public void setBigDotViewsRotation(int rotation) {
        if (bigDotViews == null || bigDotViews.isEmpty()) {
            return;
        }
        for (LongLine longLine : bigDotViews) {
            longLine.setLongLineByRotation(rotation);
        }
    }

    /**
     * Update title and detail of the long lines which will show in circle zoom bar.
     *
     * @param offset      the middle of the long line
     * @param isLargeArea if true, the titles and details will be displayed in a wide
     *                    range.
     * @param showAll     if true, the headers and details of all long lines are displayed.
     */
    public void updateView(float offset, boolean isLargeArea, boolean showAll) {
        Context context = null;
        if (circleZoomBarInner != null) {
            context = circleZoomBarInner.getContext();
        }
        if (showAll) {
            for (int i = 0; i < bigDotViews.size(); i++) {
                boolean showDetailFlag = CircleZoomUtil.showDetail(i, bigDotViews.size(), context);
                bigDotViews.get(i).setTextVisible(showDetailFlag);
            }
            return;
        }
        // Views and offsets are paired by position, so a size mismatch skips the update.
        if (bigDotViews == null || bigDotViews.size() <= 0 || bigDotViews.size() != bigDotOffsets.size()) {
            Log.error(TAG, "bigDotViews is null or empty.");
            return;
        }
        // Worked example: with an average angle of 3, the window is 15 degrees for the large area
        // and 9 otherwise.
        float range = isLargeArea ? MAX_MARGIN : DEFALUT_MIN;
        boolean needLabel = false;
        float margin = range * circleZoomBarInner.getAverageAngle();
        for (int i = 0; i < bigDotOffsets.size(); i++) {
            float bigDotOffset = bigDotOffsets.get(i);
            if (Math.abs(offset - bigDotOffset) < margin) {
                needLabel = true;
                // Every big dot inside the window gets setTextInvisible, passing true only when
                // the offset sits exactly on that dot.
                bigDotViews.get(i).setTextInvisible(MathUtil.floatEqual(offset, bigDotOffset));
            }
        }
        // When no big dot is near, the default detail visibility from CircleZoomUtil.showDetail is
        // restored.
        if (!needLabel) {
            for (int i = 0; i < bigDotViews.size(); i++) {
                boolean showDetailFlag = CircleZoomUtil.showDetail(i, bigDotViews.size(), context);
                bigDotViews.get(i).setTextVisible(showDetailFlag);
            }
        }
    }

    private boolean handleSlideVibration(float value, List<Float> allVibrateData) {
        for (Float zoomOffset : allVibrateData) {
            if (MathUtil.floatEqual(preZoomValue, value)) {
                continue;
            }
            float spacesPre = preZoomValue - zoomOffset;
            float spacesNext = value - zoomOffset;
            // A negative product means the previous and current values lie on opposite sides of
            // the mark: pre 1.8, value 2.1 and mark 2.0 give -0.2 * 0.1 < 0. Leaving a mark
            // exactly gives 0, so only arriving on it or passing it fires.
            if (spacesNext * spacesPre < 0
                || MathUtil.floatEqual(value, zoomOffset)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Render the data for big dots.
     *
     * @param bigDot        bigDot
     * @param bigDotIndex   bigDotIndex
     * @param bigDotView    bigDotView
     * @param percentage percentage
     */
    private void initBigDotLongViewTitle(LongLine bigDot, int bigDotIndex, LongLine bigDotView, float percentage) {
        // The offset index is mirrored in right-to-left layouts, so the title shows the zoom value
        // that sits at this angle.
        int bigDotZoomValueIndex = getBigDotZoomValueIndexByBigDotOffsetIndex(bigDotIndex);
        if (bigDotZoomValueIndex == INVALID_INDEX) {
            return;
        }
        if (bigDotIndex < 0 || bigDotIndex >= bigDotOffsets.size()) {
            return;
        }
        float bigDotZoomValue = zoomDataManager.getBigDotZoomValues().get(bigDotZoomValueIndex);
        // Keyed by the offset at this moment; a later initBigDotOffsets changes the offsets but
        // not these keys.
        bigDotZoomMap.put(bigDotOffsets.get(bigDotIndex), bigDotZoomValue);
        String title, detail;
        Float bigDotValue = ZoomUtils.getValueWithRound(bigDotZoomValue);
        title = ZoomUtils.getZoomTextLocale(bigDotValue, percentage);
        detail = "";
        Context context = null;
        if (circleZoomBarInner != null) {
            context = circleZoomBarInner.getContext();
        }
        if (CircleZoomUtil.showDetail(bigDotIndex, bigDotOffsets.size(), context)) {
            detail = ZoomUtils.getZoomDetailTextLocale(bigDotValue, context);
        }
        bigDotView.setLongLine(title, detail);
        // bigDotViews is filled in bigDotIndexes order, matching bigDotOffsets by position as
        // updateView requires.
        bigDotViews.add(bigDot);
    }

    /**
     * Handle big and small marks. The factors that determine the marks include
     * the zoom ratio.
     */
    private void initCircleViewShowContent(float percentage) {
        if (zoomDataManager == null || circleZoomBarInner == null) {
            Log.error(TAG, "zoomDataManager " + zoomDataManager + "circleZoomBarInner " + circleZoomBarInner);
            return;
        }
        LongLine longLine;
        int index = 0;
        // Both collections are rebuilt from scratch on each layout.
        bigDotViews.clear();
        bigDotZoomMap.clear();
        int childCount = circleZoomBarInner.getChildCount();
        Log.info(TAG, "circleZoomBarInner childCount " + circleZoomBarInner.getChildCount());
        for (int i = 0; i < childCount; i++) {
            View child = circleZoomBarInner.getChildAt(i);
            if (child instanceof LongLine) {
                longLine = (LongLine) child;
                // Touchable lines take the next dot angle in turn, so dot n goes to the n-th
                // touchable line.
                if (longLine.getTouchable()) {
                    if (index < dotAngle.size()) {
                        longLine.setSweepAngle(dotAngle.get(index));
                        index++;
                    }
                }
            }
            // A line at a big-dot index is reset by setNormalLine once for each earlier entry and
            // then labelled; every other LongLine ends as a normal line.
            for (int k = 0, size = bigDotIndexes.size(); k < size; k++) {
                if (child instanceof LongLine) {
                    longLine = (LongLine) child;
                    if (i == bigDotIndexes.get(k)) {
                        initBigDotLongViewTitle(longLine, k, longLine, percentage);
                        break;
                    } else {
                        (longLine).setNormalLine();
                    }
                }
            }
        }
        // Runs last because it reads bigDotIndexes and the step widths built by calDotOffsets.
        initNumberAngleMaps();
    }
}
