package com.huawei.pluginmarket.model.cloud.utils;

import com.huawei.camera2.utils.Log;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.secure.android.common.intent.SafeBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Manifest metadata util.
 */
public class MetadataUtil {
    private static final String TAG = "PluginMarket_" + MetadataUtil.class.getSimpleName();

    private static final String LOG_POSTFIX = " is not found in plugin manifest.";

    private static final String BRIEF_DESCRIPTION = "_briefDescription";

    private static final String CATEGORY = "_category";

    private static final String DISPLAY_NAME = "_displayName";

    private static final String ICON = "_icon";

    private static final String PACKAGE_SIZE = "_packageSize";

    private static final String VERSION_CODE = "_versionCode";

    private static final String VERSION_NAME = "_versionName";

    private MetadataUtil() {
    }

    /**
     * Get brief description from metadata.
     *
     * @param metadata         manifest metadata
     * @param packageName      package name of plugin
     * @param pluginResources  resource of plugin
     * @return Optional&lt;String&gt;
     */
    public static Optional<String> getBriefDesc(@NonNull SafeBundle metadata,
        @NonNull String packageName,
        @NonNull Resources pluginResources) {
        // Metadata keys are the package name plus a suffix, e.g. "com.example_displayName".
        return readStringFromResource(metadata, packageName + BRIEF_DESCRIPTION, pluginResources);
    }

    /**
     * Get category from metadata.
     *
     * @param metadata      manifest metadata
     * @param packageName   package name of plugin
     * @return List&lt;String&gt;
     */
    public static List<String> getCategory(@NonNull SafeBundle metadata,
        @NonNull String packageName) {
        // Splits the comma-separated value and trims each entry, so "a, b" gives ["a", "b"]. An
        // empty value gives [""], and a missing key gives an empty list.
        List<String> list = new ArrayList<>(1);
        readSimpleStringFromBundle(metadata,
            packageName + CATEGORY).ifPresent(value -> {
                // Guard only; ifPresent never passes null.
                if (value == null) {
                    return;
                }

                String[] categories = value.split(",");
                for (String category : categories) {
                    list.add(category.trim());
                }
            });
        return list;
    }

    /**
     * Get displayed name from metadata.
     *
     * @param metadata         manifest metadata
     * @param packageName      package name of plugin
     * @param pluginResources  resource of plugin
     * @return Optional&lt;String&gt;
     */
    public static Optional<String> getDisplayName(@NonNull SafeBundle metadata,
        @NonNull String packageName,
        @NonNull Resources pluginResources) {
        return readStringFromResource(metadata, packageName + DISPLAY_NAME, pluginResources);
    }

    /**
     * Get icon from metadata.
     *
     * @param metadata         manifest metadata
     * @param packageName      package name of plugin
     * @param pluginResources  resource of plugin
     * @param theme            theme of plugin
     * @return Optional&lt;Drawable&gt;
     */
    public static Optional<Drawable> getIcon(@NonNull SafeBundle metadata,
        @NonNull String packageName,
        @NonNull Resources pluginResources,
        @NonNull Resources.Theme theme) {
        return readDrawableFromResource(metadata, packageName + ICON, pluginResources, theme);
    }

    /**
     * Get package size value from bundle.
     *
     * @param metadata    manifest metadata
     * @param packageName package name of plugin
     * @return long
     */
    public static long getPackageSize(@NonNull SafeBundle metadata, @NonNull String packageName) {
        return readLongFromBundle(metadata, packageName + PACKAGE_SIZE);
    }

    /**
     * Get version name from metadata.
     *
     * @param metadata    manifest metadata
     * @param packageName package name of plugin
     * @return Optional&lt;String&gt;
     */
    public static Optional<String> getVersionName(@NonNull SafeBundle metadata,
        @NonNull String packageName) {
        return readSpecialStringFromBundle(metadata, packageName + VERSION_NAME);
    }

    private static Optional<Drawable> readDrawableFromResource(@NonNull SafeBundle bundle,
        @NonNull String keyName,
        @NonNull Resources resources,
        @NonNull Resources.Theme theme) {
        // A missing key reads as 0, which is treated the same as no resource id.
        int id = bundle.getInt(keyName);
        if (id != 0) {
            return Optional.of(resources.getDrawable(id, theme));
        }
        Log.warn(TAG, keyName + LOG_POSTFIX);
        return Optional.empty();
    }

    private static long readLongFromBundle(@NonNull SafeBundle bundle, @NonNull String keyName) {
        // The value is read as a string, not a number, because the stored text carries one
        // trailing character that is cut off before parsing.
        String metaValue = bundle.getString(keyName);
        // Returns 0 both when the key is missing and when the value is malformed, so callers
        // cannot tell these cases from a real size of 0.
        if (metaValue == null || metaValue.length() == 0) {
            Log.warn(TAG, keyName + LOG_POSTFIX);
            return 0;
        }

        try {
            // the stored value ends with one extra character that is not part of the number
            return Long.parseLong(metaValue.substring(0, metaValue.length() - 1));
        } catch (NumberFormatException e) {
            Log.warn(TAG, keyName + " format is error.");
            return 0;
        }
    }

    private static Optional<String> readSimpleStringFromBundle(@NonNull SafeBundle bundle,
        @NonNull String keyName) {
        String metaValue = bundle.getString(keyName);
        if (metaValue == null) {
            Log.warn(TAG, keyName + LOG_POSTFIX);
        }
        return Optional.ofNullable(metaValue);
    }

    /**
     * Missing and empty values both become Optional.empty(). Otherwise the last character is
     * dropped, e.g. "1.0.0a" becomes "1.0.0", and a one-character value becomes "".
     */
    private static Optional<String> readSpecialStringFromBundle(@NonNull SafeBundle bundle,
        @NonNull String keyName) {
        String metaValue = bundle.getString(keyName);
        if (metaValue == null || metaValue.length() == 0) {
            Log.warn(TAG, keyName + LOG_POSTFIX);
            metaValue = null;
        } else {
            // drop the extra trailing character of the stored value
            metaValue = metaValue.substring(0, metaValue.length() - 1);
        }
        return Optional.ofNullable(metaValue);
    }

    private static Optional<String> readStringFromResource(@NonNull SafeBundle bundle,
        @NonNull String keyName,
        @NonNull Resources resources) {
        // A resource id of 0 means the key is absent or unset.
        int id = bundle.getInt(keyName);
        if (0 != id) {
            return Optional.of(resources.getString(id));
        }
        Log.warn(TAG, keyName + LOG_POSTFIX);
        return Optional.empty();
    }
}
