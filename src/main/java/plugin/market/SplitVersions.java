/*
 * Looks up a split APK's version code by its name and checks whether a string is in an array.
 */
package plugin.market;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import com.huawei.android.content.pm.ApplicationInfoEx;

public final class SplitVersions {
    /**
     * Finds splitName's index in the app's splitNames and reads the code at the same index from
     * ApplicationInfoEx.getSplitVersionCodes. Returns 0 when there are no splits or the name is
     * not found.
     */
    public static long getSplitVersionCode(@NonNull Context context,
            @NonNull final String splitName) {
        long versionCode = 0;
        ApplicationInfo ai = context.getApplicationInfo();
        String[] splits = ai.splitNames;
        int num = splits == null ? 0 : splits.length;

        for (int i = 0; i < num; ++i) {
            if (splits[i].equals(splitName)) {
                versionCode = ApplicationInfoEx.getSplitVersionCodes(ai)[i];
                break;
            }
        }

        return versionCode;
    }

    /**
     * Scans the array with equals on each entry, so a null s gives false.
     */
    public static boolean containsString(String s, @NonNull String[] sArray) {
        boolean result = false;
        for (String entry : sArray) {
            if (entry.equals(s)) {
                result = true;
                break;
            }
        }

        return result;
    }
}
