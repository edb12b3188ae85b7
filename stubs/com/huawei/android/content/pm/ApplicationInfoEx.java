/*
 * Stand-in for com.huawei.android.content.pm.ApplicationInfoEx, the phone platform's application info extension.
 */
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

/**
 * Application info queries, answered by the platform.
 */
public final class ApplicationInfoEx {
    private ApplicationInfoEx() {
    }

    /**
     * Returns the version codes of the application's split APKs. The platform keeps no version code per split: the
     * splits are installed with their base, so each gets the application's version code.
     *
     * @param info the application info
     * @return the codes, in the order of the split names
     */
    public static int[] getSplitVersionCodes(ApplicationInfo info) {
        int count = info.splitNames == null ? 0 : info.splitNames.length;
        int[] codes = new int[count];
        java.util.Arrays.fill(codes, (int) info.longVersionCode);
        return codes;
    }
}
