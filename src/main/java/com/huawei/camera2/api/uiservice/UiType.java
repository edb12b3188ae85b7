/*
 * Lists device UI layouts and parses one back from its ordinal written as text, so reordering the
 * constants changes which constant a given string yields.
 */
package com.huawei.camera2.api.uiservice;

import java.util.Arrays;

/**
 * UiType
 *
 */
public enum UiType {
    PHONE, LAND_PAD, TAH_FULL, CAR_DISPLAY, BAL_FOLD, ALT_FOLD, PORTRAIT_PAD, ALT_MULTI_WINDOW;

    private static boolean matchesOrdinal(String type, UiType uiType) {
        return String.valueOf(uiType.ordinal()).equals(type);
    }

    /**
     * For example, "3" gives CAR_DISPLAY, while null, "03" or "9" match nothing and fall back to
     * PHONE.
     */
    public static UiType parseString(String string) {
        return Arrays.stream(values())
                .filter(uiType -> matchesOrdinal(string, uiType))
                .findAny()
                .orElse(PHONE);
    }
}
