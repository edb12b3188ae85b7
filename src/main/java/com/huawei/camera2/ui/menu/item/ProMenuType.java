package com.huawei.camera2.ui.menu.item;

/**
 * Int codes for the layout kinds of professional-mode menu items. Level 1 is the top bar and level
 * 2 is the bar under it.
 */
public class ProMenuType {
    /** Level 1 bar, single image icon */
    public static final int LEVEL1_SINGLE_IMAGE = 0;
    /** Level 1 bar, double text icon */
    public static final int LEVEL1_DOUBLE_TEXT = 1;
    /** Level 2 bar, scale image item */
    public static final int LEVEL2_SCALE_IMAGE = 2;
    /** Level 2 bar, scale text item */
    public static final int LEVEL2_SCALE_TEXT = 3;
    /** Level 2 bar */
    public static final int LEVEL2_BAR = 4;
}
