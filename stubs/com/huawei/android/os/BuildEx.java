/*
 * Stand-in for com.huawei.android.os.BuildEx, the phone platform's build information extension.
 */
package com.huawei.android.os;

import android.os.Build;

/**
 * Build information of the platform. This platform has no vendor extension level (0) and no vendor device id.
 */
public final class BuildEx {
    /**
     * The build's display name, as the platform's.
     */
    public static final String DISPLAY = Build.DISPLAY;

    private BuildEx() {
    }

    /**
     * Returns the vendor's unique device id.
     *
     * @return "" as this platform has none
     */
    public static String getUDID() {
        return "";
    }

    /**
     * Version information.
     */
    public static final class VERSION {
        /**
         * The vendor extension API level: 0, this platform has no vendor extensions.
         */
        public static final int EMUI_SDK_INT = 0;

        private VERSION() {
        }
    }
}
