/*
 * Reads plugin attributes from a manifest BundleReader, keyed by the plugin tag plus a fixed
 * suffix such as "_displayName" or "_icon". Integer entries are resource ids resolved through the
 * given Resources, and DEFAULT_VALUE means the key is absent. String entries are returned with
 * their final character removed, or as they are for categories. Missing keys are logged as
 * warnings and reported as an empty Optional, an empty list or 0.
 */
package plugin.market;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import intents.BundleReader;

import java.util.ArrayList;
import java.util.Optional;

public final class ManifestFields {

    private static final String LOG_TAG = String
            .join("_", "PluginMarket", ManifestFields.class.getSimpleName());

    /**
     * Also the fallback passed to getInt, so a stored id of 0 cannot be told apart from a missing
     * key.
     */
    public static final int DEFAULT_VALUE = 0;

    private ManifestFields() {
    }

    public static Optional<String> getBriefDescription(@NonNull BundleReader bundle,
            @NonNull String tag, @NonNull Resources resources) {
        return getResourceString(bundle, tag + "_briefDescription", resources);
    }

    /**
     * Returns a list holding the single category string, or an empty list when the key is absent.
     */
    public static ArrayList<String> getCategories(@NonNull BundleReader bundle,
            @NonNull String tag) {
        ArrayList<String> categories = new ArrayList<>(1);
        String key = tag + "_category";
        String value = bundle.getString(key);
        if (value == null) {
            PluginLog.warn(LOG_TAG, key + " is not found in plugin manifest.");
        }

        Optional.ofNullable(value).ifPresent(categories::add);
        return categories;
    }

    public static Optional<String> getDisplayName(@NonNull BundleReader bundle,
            @NonNull String tag, @NonNull Resources resources) {
        return getResourceString(bundle, tag + "_displayName", resources);
    }

    public static Optional<Drawable> getIcon(@NonNull BundleReader bundle, @NonNull String tag,
            @NonNull Resources resources, @NonNull Resources.Theme theme) {
        String key = tag + "_icon";
        int value = bundle.getInt(key, DEFAULT_VALUE);
        if (value != DEFAULT_VALUE) {
            return Optional.of(resources.getDrawable(value, theme));
        } else {
            PluginLog.warn(LOG_TAG, key + " is not found in plugin manifest.");
            return Optional.empty();
        }
    }

    /**
     * Drops the last character before parsing, e.g. "2048" followed by one letter gives 2048. A
     * one-character value leaves an empty string, which fails to parse and gives 0, as does a
     * missing or empty entry.
     */
    public static long getPackageSize(@NonNull BundleReader bundle, @NonNull String tag) {
        String key = tag + "_packageSize";
        String value = bundle.getString(key);
        if (value != null && value.length() != 0) {
            try {
                return Long.parseLong(value.substring(0, value.length() - 1));
            } catch (NumberFormatException ignored) {
                PluginLog.warn(LOG_TAG, key + " format is error.");
                return 0L;
            }
        } else {
            PluginLog.warn(LOG_TAG, key + " is not found in plugin manifest.");
            return 0L;
        }
    }

    /**
     * Strips the final character like getPackageSize, so "1.2.0" plus one suffix character gives
     * "1.2.0"; a one-character value yields a present but empty string.
     */
    public static Optional<String> getVersionName(@NonNull BundleReader bundle,
            @NonNull String tag) {
        String key = tag + "_versionName";
        String value = bundle.getString(key);
        String versionName;
        if (value != null && value.length() != 0) {
            versionName = value.substring(0, value.length() - 1);
        } else {
            PluginLog.warn(LOG_TAG, key + " is not found in plugin manifest.");
            versionName = null;
        }

        return Optional.ofNullable(versionName);
    }

    /**
     * Shared by getBriefDescription and getDisplayName; only a non-zero id is passed to getString.
     */
    private static Optional<String> getResourceString(@NonNull BundleReader bundle,
            @NonNull String key, @NonNull Resources resources) {
        int resId = bundle.getInt(key, DEFAULT_VALUE);
        if (resId != DEFAULT_VALUE) {
            return Optional.of(resources.getString(resId));
        } else {
            PluginLog.warn(LOG_TAG, key + " is not found in plugin manifest.");
            return Optional.empty();
        }
    }
}
