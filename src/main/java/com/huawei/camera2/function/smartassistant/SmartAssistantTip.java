package com.huawei.camera2.function.smartassistant;

import norrato.ModeIconTable;

/**
 * Resources that the smart assistant shows for an action status: its icon, its name and its tip, as listed in
 * {@link ModeIconTable}. A status with no entry gives 0 for each.
 */
public final class SmartAssistantTip {
    private static final String TAG = "SmartAssistantTip";
    /**
     * Positions inside one ModeIconTable row: icon, then name, then tip.
     */
    private static final int ICON_INDEX = 0;
    private static final int NAME_INDEX = 1;
    private static final int TIP_INDEX = 2;

    private SmartAssistantTip() {
    }

    /**
     * Gets the icon of the action status.
     *
     * @param status the action status
     * @return the drawable resource id, or 0 when the status has none
     */
    public static int getIconResId(int status) {
        return getResId(status, ICON_INDEX);
    }

    /**
     * Gets the name of the action status.
     *
     * @param status the action status
     * @return the string resource id, or 0 when the status has none
     */
    public static int getNameResId(int status) {
        return getResId(status, NAME_INDEX);
    }

    /**
     * Gets the tip text of the action status.
     *
     * @param status the action status
     * @return the string resource id, or 0 when the status has none
     */
    public static int getTipStringId(int status) {
        return getResId(status, TIP_INDEX);
    }

    private static int getResId(int status, int index) {
        // A status with no entry gives 0 before its row is read.
        if (!ModeIconTable.hasIcons(status)) {
            return 0;
        }
        int[] resIds = ModeIconTable.getIcons(status);
        // A null row, or one shorter than the index, gives 0 rather than throwing. For example, a
        // row of length 2 gives 0 for the tip.
        return resIds != null && resIds.length > index ? resIds[index] : 0;
    }
}
