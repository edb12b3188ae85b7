/*
 * Holds the measured geometry of a dot indicator and builds per-dot coordinate tables from it. Dot
 * count, sizes, gap and scroll offset must be set first. initForwardLayout then fills startCoords
 * and endHeights from itemWidth, dotStep and gap, and initEndLayout fills endCoords and
 * startHeights from itemHeight, dotSize and scrollOffset. Getters that take isHorizontal pick the
 * first pair when it is true and the second when it is false. Table getters mirror the dot index
 * under rtl and return 0 for a missing table or row, and rtl also decides which column or RectF
 * edge an accessor uses.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

class IndicatorLayoutState {

    /**
     * These are column indexes into the three-column rows. LEFT_SIDE and HEIGHT_TOP both mean
     * column 1, RIGHT_SIDE and HEIGHT_BOTTOM both mean column 2, and column 0 is written as a
     * literal.
     */
    private static final int LEFT_SIDE = 1;
    private static final int RIGHT_SIDE = 2;
    private static final int HEIGHT_TOP = 1;
    private static final int HEIGHT_BOTTOM = 2;
    private static final int NO_OFFSET = 0;
    private static final int TRAIL_COUNT = 3;
    private static final int DEFAULT_DOT_COUNT = 3;
    private static final float SCALE_FACTOR_DEFAULT = 2.0f;
    private static final float MAX_DOT_SIZE = 8.0f;
    private static final float MIN_DOT_SIZE = 0.0f;
    private static final int NO_SELECTION = -1;
    private static final int ZERO_INDEX = 0;

    private float trackLength;
    private float dotRadius;
    private float dotStep;
    private float dotSize;
    private float itemWidth;
    private float itemHeight;
    private int gap;
    private int paddingStart;
    private int paddingEnd;
    private int paddingTop;
    private int scrollOffset;
    private int dotCount;
    private int selectedIndex = NO_SELECTION;
    private boolean rtl;
    private boolean animating;
    private RectF dotBounds = new RectF();
    private RectF viewBounds = new RectF();

    /**
     * Per-dot x positions read by findHitDotIndex. The array is held by reference, so
     * setDotPosition writes show in the caller's array and in copies.
     */
    private float[] dotPositions;
    /**
     * Each row holds one dot's three values. Until an init method or setter supplies a table,
     * every getter on it returns 0.
     */
    private float[][] startCoords;
    private float[][] endCoords;
    private float[][] startHeights;
    private float[][] endHeights;
    private int startIndex;
    /**
     * Created on the first putScale, so isScaleMapEmpty treats a null map and an empty map alike.
     */
    private ConcurrentHashMap<Integer, Float> scaleMap;

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ConcurrentHashMap<Integer, Float> getScaleMap() {
        return scaleMap;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isRtl() {
        return rtl;
    }

    public float getEndCoordX(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endCoords, index)) {
            return 0f;
        }
        return endCoords[index][0];
    }

    public boolean isScaleMapEmpty() {
        return !(scaleMap != null && scaleMap.size() != ZERO_INDEX);
    }

    /**
     * Picks a column by where dot from sits relative to dot to. A dot after the target reads
     * column 2 in LTR and column 1 in RTL, a dot before it reads the reverse, and the target
     * itself reads column 0. The comparison uses the unmirrored indexes. With the
     * initForwardLayout example in LTR, 2→0 reads 54, 0→2 reads 14 and 1→1 reads 34.
     */
    public float getStartCoordForMove(int from, int to) {
        int index = resolveIndex(from);
        if (isOutOfBounds(startCoords, index)) {
            return 0f;
        }
        if (from > to) {
            return startCoords[index][rtl ? LEFT_SIDE : RIGHT_SIDE];
        }
        if (from < to) {
            return startCoords[index][rtl ? RIGHT_SIDE : LEFT_SIDE];
        }
        return startCoords[index][0];
    }

    /**
     * Example: itemWidth 20 with dotStep 4 gives 6, and itemHeight 16 with dotSize 4 also gives 6.
     */
    public float getCenterOffset(boolean isHorizontal) {
        return isHorizontal ? (itemWidth / SCALE_FACTOR_DEFAULT) - dotStep : (itemHeight - dotSize) / SCALE_FACTOR_DEFAULT;
    }

    public float[] getCoordsFor(boolean isHorizontal, int index) {
        return isHorizontal ? getStartPositions(index) : getEndPositions(index);
    }

    /**
     * Uses endHeights when horizontal and startHeights otherwise. In LTR, step is column 0 and
     * offset is column 1, and RTL swaps them. Both distances must be strictly under one eighth of
     * the gap between step and offset. Example: an LTR row (10, 30) gives a threshold of 2.5, so y
     * must lie in (7.5, 12.5) and x in (27.5, 32.5).
     */
    public boolean isPointInDot(boolean isHorizontal, int index, float y, float x) {
        float step = getStepFor(isHorizontal, index);
        float offset = getHeightOffset(isHorizontal, index);
        float dx = Math.abs(step - y);
        float dy = Math.abs(offset - x);
        float threshold = Math.abs(offset - step) / MAX_DOT_SIZE;

        return (Float.compare(dx, threshold) < 0) && (Float.compare(dy, threshold) < 0);
    }

    /**
     * Reads column 2 of the mirrored endCoords row in LTR and column 1 in RTL. getEndCoordX reads
     * column 0, and getEndCoordAlt reads the remaining side column.
     */
    public float getEndCoordY(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endCoords, index)) {
            return 0f;
        }
        return endCoords[index][rtl ? 1 : 2];
    }

    public float getEndCoordForMove(int from, int to) {
        int index = resolveIndex(from);
        if (isOutOfBounds(endCoords, index)) {
            return 0f;
        }
        if (from > to) {
            return endCoords[index][rtl ? LEFT_SIDE : RIGHT_SIDE];
        }
        if (from < to) {
            return endCoords[index][rtl ? RIGHT_SIDE : LEFT_SIDE];
        }
        return endCoords[index][0];
    }

    public float getEndCoordAlt(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endCoords, index)) {
            return 0f;
        }
        return endCoords[index][rtl ? RIGHT_SIDE : LEFT_SIDE];
    }

    public float getHeightOffset(boolean isHorizontal, int index) {
        return isHorizontal ? getEndHeightLeft(index) : getStartHeightSide(index);
    }

    public float getStartHeightSide(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(startHeights, index)) {
            return 0f;
        }
        return startHeights[index][rtl ? 0 : HEIGHT_TOP];
    }

    public float getHeightFor(boolean isHorizontal, int index) {
        return isHorizontal ? getEndHeight(index) : getStartHeight(index);
    }

    private void ensureViewBounds() {
        if (viewBounds == null) {
            viewBounds = new RectF();
        }
    }

    private boolean isOutOfBounds(float[][] arr, int index) {
        return arr == null || index < 0 || index >= arr.length;
    }

    /**
     * Example: with 5 dots, 0 becomes 4. An out-of-range input stays out of range (−1 becomes 5),
     * and isOutOfBounds then turns it into a 0 result.
     */
    private int resolveIndex(int index) {
        return rtl ? dotCount - 1 - index : index;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getGap() {
        return gap;
    }

    public void putScale(int pos, float value) {
        if (scaleMap == null) {
            scaleMap = new ConcurrentHashMap<>();
        }
        scaleMap.put(pos, value);
    }

    /**
     * startPadding lands on viewBounds.left in LTR and viewBounds.right in RTL, and rightPadding
     * takes the other edge. rtl is read at call time, so setRtl must come first.
     */
    public void setPadding(float startPadding, float topPadding,
                           float rightPadding, float bottomPadding) {
        setRightBound(startPadding);
        setTopBound(topPadding);
        setLeftBound(rightPadding);
        setBottomBound(bottomPadding);
    }

    public void removeScale(int index) {
        if (scaleMap != null) {
            scaleMap.remove(index);
        }
    }

    /**
     * Needs dotCount ≥ 1, because row 0 is written unconditionally. Example: leftOffset 0,
     * itemHeight 16, dotSize 4, scrollOffset 2 and three dots give startHeights (0,16,8),
     * (6,22,14), (12,28,20). The endCoords columns come out as 8, 14, 20 for column 0, 2, 8, 20
     * for column 1, and 8, 20, 26 for column 2.
     */
    public void initEndLayout(float leftOffset) {
        endCoords = new float[dotCount][TRAIL_COUNT];
        startHeights = new float[dotCount][TRAIL_COUNT];

        // first item
        startHeights[0][1] = leftOffset + itemHeight;
        startHeights[0][0] = leftOffset;
        startHeights[0][HEIGHT_BOTTOM] = leftOffset + itemHeight / 2;

        endCoords[0][1] = leftOffset + dotSize / 2;
        endCoords[0][0] = leftOffset + itemHeight / 2;
        endCoords[0][HEIGHT_BOTTOM] = leftOffset + itemHeight / 2;

        for (int idx = 1; idx < dotCount; idx++) {
            startHeights[idx][0] = startHeights[idx - 1][0] + scrollOffset + dotSize;
            startHeights[idx][1] = startHeights[idx - 1][1] + scrollOffset + dotSize;
            startHeights[idx][HEIGHT_BOTTOM] = startHeights[idx - 1][HEIGHT_BOTTOM] + scrollOffset + dotSize;

            endCoords[idx][1] = endCoords[idx - 1][1] + scrollOffset + dotSize;
            endCoords[idx][0] = leftOffset + (scrollOffset * idx) + (idx * dotSize) + itemHeight / 2;
            endCoords[idx][HEIGHT_BOTTOM] = leftOffset + (scrollOffset * idx) + ((idx - 1) * dotSize)
                    + itemHeight + dotSize / 2;

            // Special handling for the last item
            if (idx == dotCount - 1) {
                // Replaces the stepped value with the centre; in the example, 14 becomes 20.
                endCoords[idx][1] = endCoords[idx][0];
            }
        }
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public float getStartHeight(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(startHeights, index)) {
            return 0f;
        }
        return startHeights[index][HEIGHT_BOTTOM];
    }

    public float getEndHeightSide(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endHeights, index)) {
            return 0f;
        }
        return endHeights[index][rtl ? HEIGHT_TOP : 0];
    }

    public float getEndHeight(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endHeights, index)) {
            return 0f;
        }
        return endHeights[index][HEIGHT_BOTTOM];
    }

    public RectF getDotBounds() {
        return dotBounds;
    }

    public void setStartCoords(float[][] coords) {
        startCoords = coords;
    }

    public float getTopBound() {
        return viewBounds != null ? viewBounds.top : 0f;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public float[][] getEndHeights() {
        return endHeights;
    }

    /**
     * Returns true without comparing when either table or the target is null, or when the target's
     * length is not dotCount. Otherwise every dot except selected must lie within 1 of its
     * expected value, and a gap of exactly 1 still matches. Example: expected 40 matches 40.8 but
     * not 41.2.
     */
    public boolean matchesPositions(boolean isHorizontal, int selected, float[] target) {
        if (startCoords != null && endCoords != null
                && target != null && target.length == dotCount) {
            for (int i = 0; i < dotCount; i++) {
                if (selected != i) {
                    float pos = isHorizontal ? getStartCoordForMove(i, selected)
                            : getEndCoordForMove(i, selected);
                    if (Math.abs(pos - target[i]) > 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public float getEndHeightLeft(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(endHeights, index)) {
            return 0f;
        }
        return endHeights[index][rtl ? 0 : HEIGHT_TOP];
    }

    /**
     * Each entry is the column that getStartCoordForMove picks for dot i relative to selected.
     */
    public float[] getStartPositions(int selected) {
        float[] coords = new float[dotCount];
        for (int i = 0; i < dotCount; i++) {
            coords[i] = getStartCoordForMove(i, selected);
        }
        return coords;
    }

    public float[] getEndPositions(int selected) {
        float[] coords = new float[dotCount];
        for (int i = 0; i < dotCount; i++) {
            coords[i] = getEndCoordForMove(i, selected);
        }
        return coords;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getDotCount() {
        return dotCount;
    }

    public float getTrackLength() {
        return trackLength;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    public float getEndHeightOther(int index) {
        index = resolveIndex(index);
        if (isOutOfBounds(startHeights, index)) {
            return 0f;
        }
        return startHeights[index][rtl ? 1 : 0];
    }

    public void setStartIndex(int index) {
        this.startIndex = index;
    }

    public void setEndCoords(float[][] coords) {
        endCoords = coords;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public float getDotStep() {
        return dotStep;
    }

    public float getStepFor(boolean isHorizontal, int index) {
        return isHorizontal ? getEndHeightSide(index) : getEndHeightOther(index);
    }

    public void setDotPositions(@NonNull float[] positions) {
        dotPositions = positions;
    }

    public void setDotPosition(int index, float value) {
        if (dotPositions != null && index >= 0 && index < dotPositions.length) {
            dotPositions[index] = value;
        }
    }

    public RectF getViewBounds() {
        return viewBounds;
    }

    public void setItemWidth(float width) {
        itemWidth = width;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int padding) {
        paddingTop = padding;
    }

    public float[] getPositionsFor(boolean isHorizontal, int selected) {
        float[] coords = new float[dotCount];
        for (int i = 0; i < dotCount; i++) {
            coords[i] = isHorizontal ? getStartCoordForMove(i, selected) : getEndCoordForMove(i, selected);
        }
        return coords;
    }

    /**
     * A count of 0 or less is ignored, so the earlier value stays, which is 0 if no valid count
     * was ever set.
     */
    public void setDotCount(int count) {
        if (count > 0) {
            dotCount = count;
        }
    }

    public float[][] getStartHeights() {
        return startHeights;
    }

    public void setStartHeights(float[][] heights) {
        startHeights = heights;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public float[][] getEndCoords() {
        return endCoords;
    }

    public float[][] getStartCoords() {
        return startCoords;
    }

    /**
     * Scalars are copied, and both RectF are copied field by field into the copy's own objects.
     * The tables and dotPositions are shared by reference, so writes to their elements show in
     * both. paddingEnd, paddingTop, animating and scaleMap keep their defaults in the copy.
     */
    public IndicatorLayoutState copy() {
        IndicatorLayoutState copy = new IndicatorLayoutState();
        copy.setStartIndex(getStartIndex());
        copy.setPaddingStart(getPaddingStart());
        copy.setDotPositions(getDotPositions());
        copy.setDotRadius(getDotRadius());
        copy.setDotStep(getDotStep());
        copy.setTrackLength(getTrackLength());
        copy.setSelectedIndex(getSelectedIndex());
        copy.setRtl(isRtl());
        copy.setDotCount(getDotCount());
        copy.setItemWidth(getItemWidth());
        copy.setDotSize(getDotSize());
        copy.setScrollOffset(getScrollOffset());
        copy.setGap(getGap());
        copy.setStartCoords(getStartCoords());
        copy.setEndCoords(getEndCoords());
        copy.setEndHeights(getEndHeights());
        copy.setStartHeights(getStartHeights());
        copy.setItemHeight(getItemHeight());
        if (getDotBounds() != null && copy.getDotBounds() != null) {
            copy.getDotBounds().left = getDotBounds().left;
            copy.getDotBounds().top = getDotBounds().top;
            copy.getDotBounds().right = getDotBounds().right;
            copy.getDotBounds().bottom = getDotBounds().bottom;
        }
        if (getViewBounds() != null && copy.getViewBounds() != null) {
            copy.getViewBounds().left = getViewBounds().left;
            copy.getViewBounds().top = getViewBounds().top;
            copy.getViewBounds().right = getViewBounds().right;
            copy.getViewBounds().bottom = getViewBounds().bottom;
        }
        return copy;
    }

    public float getDotRadius() {
        return dotRadius;
    }

    public void setEndHeights(float[][] heights) {
        endHeights = heights;
    }

    public void setTrackLength(float length) {
        trackLength = length;
    }

    public void setDotSize(float size) {
        dotSize = size;
    }

    public float getDotSize() {
        return dotSize;
    }

    public float getBottomBound() {
        return viewBounds != null ? viewBounds.bottom : 0f;
    }

    /**
     * Returns viewBounds.right in LTR and viewBounds.left in RTL, and getRightBound returns the
     * mirror.
     */
    public float getLeftBound() {
        if (viewBounds != null) {
            return rtl ? viewBounds.left : viewBounds.right;
        }
        return 0f;
    }

    public float getRightBound() {
        if (viewBounds != null) {
            return rtl ? viewBounds.right : viewBounds.left;
        }
        return 0f;
    }

    public void setPaddingStart(int padding) {
        paddingStart = padding;
    }

    public void setPaddingEnd(int padding) {
        paddingEnd = padding;
    }

    /**
     * Changing rtl between this call and getLeftBound makes the getter read the other edge.
     */
    public void setLeftBound(float value) {
        ensureViewBounds();
        if (rtl) {
            viewBounds.left = value;
        } else {
            viewBounds.right = value;
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setTopBound(float top) {
        ensureViewBounds();
        viewBounds.top = top;
    }

    public void setDotRadius(float radius) {
        dotRadius = radius;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public void setItemHeight(float height) {
        itemHeight = height;
    }

    public void setDotStep(float step) {
        dotStep = step;
    }

    public void setRightBound(float value) {
        ensureViewBounds();
        if (rtl) {
            viewBounds.right = value;
        } else {
            viewBounds.left = value;
        }
    }

    public void clearScales() {
        if (scaleMap != null) {
            scaleMap.clear();
        }
    }

    /**
     * Copies into the held RectF, so an object obtained earlier from getDotBounds sees the change.
     */
    public void setDotBounds(float left, float top, float right, float bottom) {
        if (dotBounds == null) {
            dotBounds = new RectF();
        }
        dotBounds.left = left;
        dotBounds.top = top;
        dotBounds.right = right;
        dotBounds.bottom = bottom;
    }

    public void setDotBounds(RectF bounds) {
        if (bounds == null) {
            return;
        }
        if (dotBounds == null) {
            dotBounds = new RectF();
        }
        dotBounds.left = bounds.left;
        dotBounds.top = bounds.top;
        dotBounds.right = bounds.right;
        dotBounds.bottom = bounds.bottom;
    }

    public void setBottomBound(float value) {
        ensureViewBounds();
        viewBounds.bottom = value;
    }

    /**
     * Needs dotCount ≥ 1, and each dot advances by gap + 2 × dotStep. Example: startOffset 10,
     * itemWidth 20, dotStep 4, gap 6 and three dots give endHeights (10,30,20), (24,44,34),
     * (38,58,48). The startCoords columns come out as 20, 34, 48 for column 0, 14, 28, 48 for
     * column 1 (centre on the last dot), and 20, 40, 54 for column 2.
     */
    public void initForwardLayout(float startOffset) {
        startCoords = new float[dotCount][TRAIL_COUNT];
        endHeights = new float[dotCount][TRAIL_COUNT];

        // first item
        endHeights[0][0] = startOffset;
        endHeights[0][1] = startOffset + itemWidth;
        endHeights[0][HEIGHT_BOTTOM] = (endHeights[0][1] + startOffset) / 2;

        startCoords[0][1] = startOffset + dotStep;
        startCoords[0][0] = startOffset + itemWidth / 2;
        startCoords[0][HEIGHT_BOTTOM] = startOffset + itemWidth / 2;

        float step = dotStep * 2;
        for (int cur = 1; cur < dotCount; cur++) {
            endHeights[cur][0] = endHeights[cur - 1][0] + gap + step;
            endHeights[cur][1] = endHeights[cur - 1][1] + gap + step;
            endHeights[cur][HEIGHT_BOTTOM] = endHeights[cur - 1][HEIGHT_BOTTOM] + gap + step;

            startCoords[cur][1] = startCoords[cur - 1][1] + gap + step;
            startCoords[cur][0] = startOffset + (gap * cur) + (cur * step) + itemWidth / 2;
            startCoords[cur][HEIGHT_BOTTOM] = startOffset + (gap * cur) + ((cur - 1) * step) + itemWidth + dotStep;

            if (cur == dotCount - 1) {
                startCoords[cur][1] = startCoords[cur][0];
            }
        }
    }

    /**
     * Holds the caller's RectF itself, so the bound setters modify that object.
     */
    public void setViewBounds(@NonNull RectF bounds) {
        this.viewBounds = bounds;
    }

    public float[] getDotPositions() {
        return dotPositions;
    }
}
