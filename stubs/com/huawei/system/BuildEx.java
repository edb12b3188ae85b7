/*
 * Stand-in for com.huawei.system.BuildEx, the phone platform's build information extension (system flavour).
 */
package com.huawei.system;

import android.os.Build;

/**
 * Build information of the platform.
 */
public final class BuildEx {
    /**
     * The build's display name, as the platform's.
     */
    public static final String DISPLAY = Build.DISPLAY;

    private BuildEx() {
    }
}
