package intents;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Reads values from a bundle that may be null or hold values of another type: each read falls back to its
 * default instead of throwing.
 */
public final class BundleReader {
    private static final String TAG = "BundleReader";
    private static final String EXTRA_OUTPUT = "output";

    /**
     * May be null; every read checks it first and returns its fallback instead.
     */
    private final Bundle bundle;

    /**
     * Wraps the bundle; a null bundle reads as empty.
     *
     * @param bundle the bundle to read, or null
     */
    public BundleReader(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns the string for the key, or null when it is missing or cannot be read.
     */
    public String getString(String key) {
        if (bundle == null) {
            return null;
        }
        // Bundle reads can throw runtime exceptions when the contents cannot be unparcelled; the
        // error is logged and the fallback returned.
        try {
            return bundle.getString(key);
        } catch (RuntimeException e) {
            Log.error(TAG, "getString exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the string for the key, or null when it is missing or cannot be read (its callers test it for null).
     */
    public String optString(String key) {
        // Gives the same result as getString, null included.
        return getString(key);
    }

    /**
     * Returns the int for the key, or the default when it is missing or cannot be read.
     */
    public int getInt(String key, int defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // The bundle also returns the default when the key holds a value of another type.
            return bundle.getInt(key, defaultValue);
        } catch (RuntimeException e) {
            Log.error(TAG, "getInt exception: " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Returns the long for the key, or 0 when it is missing or cannot be read.
     */
    public long getLong(String key) {
        if (bundle == null) {
            return 0L;
        }
        try {
            // A missing key or a value of another type gives 0 as well, so 0 cannot be told apart
            // from absent.
            return bundle.getLong(key);
        } catch (RuntimeException e) {
            Log.error(TAG, "getLong exception: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Returns the boolean for the key, or false when it is missing or cannot be read.
     */
    public boolean getBoolean(String key) {
        if (bundle == null) {
            return false;
        }
        try {
            return bundle.getBoolean(key);
        } catch (RuntimeException e) {
            Log.error(TAG, "getBoolean exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the value for the key, or null when it is missing or cannot be read.
     */
    public Object get(String key) {
        if (bundle == null) {
            return null;
        }
        try {
            return bundle.get(key);
        } catch (RuntimeException e) {
            Log.error(TAG, "get exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the string list for the key, or an empty list when it is missing or cannot be read.
     */
    public List<String> getStringList(String key) {
        if (bundle == null) {
            return new ArrayList<>();
        }
        try {
            ArrayList<String> list = bundle.getStringArrayList(key);
            // A missing key gives a new empty list, so callers never get null; each fallback list
            // is a fresh mutable one.
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            Log.error(TAG, "getStringList exception: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Returns the keys of the bundle; an absent bundle has none.
     */
    public Set<String> keySet() {
        if (bundle == null) {
            // The empty set refuses changes, so callers must not add to or remove from the result.
            return Collections.emptySet();
        }
        // Unlike the other reads, this one has no exception fallback.
        return bundle.keySet();
    }

    /**
     * Returns the output uri that the caller of a capture intent passed, or null.
     */
    public Object getOutput() {
        // Both names return the same value.
        return getOutputUri();
    }

    /**
     * Returns the output uri that the caller of a capture intent passed, or null.
     */
    public Object getOutputUri() {
        if (bundle == null) {
            return null;
        }
        try {
            // The typed getParcelable overload needs Android 13 (API 33) or later.
            return bundle.getParcelable(EXTRA_OUTPUT, Uri.class);
        } catch (RuntimeException e) {
            Log.error(TAG, "getOutputUri exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the wrapped bundle, which may be null.
     */
    public Bundle getBundle() {
        // Hands out the bundle itself, so callers lose the null and exception fallbacks.
        return bundle;
    }

    /**
     * Returns the wrapped bundle, which may be null.
     */
    public Bundle getInnerBundle() {
        // Same as getBundle.
        return bundle;
    }
}
