/*
 * Stand-in for com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem of the maker's UI kit: the responsive column
 * grid that sizes content to the window.
 */
package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * A responsive grid: a window under 600 dp wide has 4 columns, under 840 dp 8, else 12, between side margins and
 * with gutters between the columns. The column type says how wide a content block is: type 0 spans the whole grid;
 * any other type is a centred block of 4, 6 or 8 columns (on 4, 8 or 12).
 */
public class HwColumnSystem {
    private static final float SMALL_WIDTH_DP = 600f;

    private static final float MEDIUM_WIDTH_DP = 840f;

    private static final int SMALL_COLUMNS = 4;

    private static final int MEDIUM_COLUMNS = 8;

    private static final int LARGE_COLUMNS = 12;

    private static final int MEDIUM_BLOCK_COLUMNS = 6;

    private static final float SMALL_MARGIN_DP = 16f;

    private static final float LARGE_MARGIN_DP = 24f;

    private static final float GUTTER_DP = 16f;

    private int columnType;

    private int totalColumns;

    private int margin;

    private int gutter;

    private float singleColumnWidth;

    /**
     * Creates the grid of the context's display for column type 0.
     *
     * @param context the context
     */
    public HwColumnSystem(Context context) {
        this(context, 0);
    }

    /**
     * Creates the grid of the context's display for the given column type.
     *
     * @param context the context
     * @param columnType the column type
     */
    public HwColumnSystem(Context context, int columnType) {
        this.columnType = columnType;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        compute(metrics.widthPixels, metrics.density);
    }

    /**
     * Sets the column type.
     *
     * @param columnType the column type
     */
    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    /**
     * Recomputes the grid for a window size.
     *
     * @param context the context
     * @param width the window width in pixels
     * @param height the window height in pixels
     * @param density the display density
     */
    public void updateConfigation(Context context, int width, int height, float density) {
        compute(width, density);
    }

    private void compute(int widthPixels, float density) {
        float widthDp = widthPixels / density;
        if (widthDp < SMALL_WIDTH_DP) {
            totalColumns = SMALL_COLUMNS;
        } else if (widthDp < MEDIUM_WIDTH_DP) {
            totalColumns = MEDIUM_COLUMNS;
        } else {
            totalColumns = LARGE_COLUMNS;
        }
        margin = Math.round((totalColumns == SMALL_COLUMNS ? SMALL_MARGIN_DP : LARGE_MARGIN_DP) * density);
        gutter = Math.round(GUTTER_DP * density);
        singleColumnWidth = Math.max(0f,
                (widthPixels - 2f * margin - (totalColumns - 1) * gutter) / totalColumns);
    }

    private int blockColumns() {
        if (columnType == 0) {
            return totalColumns;
        }
        if (totalColumns == SMALL_COLUMNS) {
            return SMALL_COLUMNS;
        }
        return totalColumns == MEDIUM_COLUMNS ? MEDIUM_BLOCK_COLUMNS : MEDIUM_COLUMNS;
    }

    private int widthOf(int columns) {
        return Math.round(columns * singleColumnWidth + (columns - 1) * gutter);
    }

    /**
     * Returns the number of columns of the grid.
     *
     * @return 4, 8 or 12
     */
    public int getTotalColumnCount() {
        return totalColumns;
    }

    /**
     * Returns the side margin.
     *
     * @return the margin in pixels
     */
    public int getMargin() {
        return margin;
    }

    /**
     * Returns the gutter between columns.
     *
     * @return the gutter in pixels
     */
    public int getGutter() {
        return gutter;
    }

    /**
     * Returns the width of one column.
     *
     * @return the width in pixels
     */
    public float getSingleColumnWidth() {
        return singleColumnWidth;
    }

    /**
     * Returns the width suggested for a block of the column type.
     *
     * @return the width in pixels
     */
    public int getSuggestWidth() {
        return widthOf(blockColumns());
    }

    /**
     * Returns the widest a block may be: all the columns of the grid.
     *
     * @return the width in pixels
     */
    public int getMaxColumnWidth() {
        return widthOf(totalColumns);
    }
}
