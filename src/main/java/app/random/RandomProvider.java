/*
 * Chooses the kotlin Random implementation by Android API level: SystemRandomSource when the level
 * is 34 or higher or cannot be determined, FallbackRandomSource otherwise. The level is read once,
 * by reflection, when the nested holder class is first initialized.
 */
package app.random;

import random.FallbackRandomSource;
import platform.BaseRandomSource;
import random.SystemRandomSource;

import kotlin.jvm.JvmField;
import kotlin.random.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RandomProvider extends BaseRandomSource {
    @NotNull
    @Override
    public final Random provideRandom() {
        Integer sdkInt = SdkVersion.sdkInt;
        // Example: a device reporting 33 gets the fallback. Off Android the lookup fails, sdkInt
        // is null, and the system source is used.
        return sdkInt == null || sdkInt >= 34 ? new SystemRandomSource() : new FallbackRandomSource();
    }

    private static final class SdkVersion {
        @JvmField
        @Nullable
        public static final Integer sdkInt;

        /**
         * Reads Build.VERSION.SDK_INT by reflection. Stays null when it cannot be read or is not positive.
         */
        static {
            Integer deviceSdkInt;
            try {
                deviceSdkInt = (Integer) Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            } catch (Throwable unused) {
                deviceSdkInt = null;
            }
            sdkInt = deviceSdkInt != null && deviceSdkInt > 0 ? deviceSdkInt : null;
        }
    }
}
