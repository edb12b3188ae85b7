package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved state of the watermark texts, one per process: texts the user or the services set
 * (steps, altitude, custom text, weather) kept in shared preferences by key, the pending location
 * text, and whether the user has agreed to the watermark privacy notice.
 */
public final class HealthStore {
    private static final String TAG = "WM_HealthStore";

    private static final String PREFS_NAME = "watermark_text_store";

    private static final String KEY_PRIVACY_MODE = "privacy_mode";

    /**
     * This is volatile so that the double-checked creation below never hands another thread a
     * half-built store.
     */
    private static volatile HealthStore instance;

    /**
     * The preferences holding the texts; callers lock on this store when reading them.
     */
    public SharedPreferences preferences;

    /**
     * This is kept in memory only, not in preferences, so it is lost with the process.
     */
    private String locationTextWithKeyName;

    private HealthStore(Context context) {
        // This holds the application context, so the process-wide store never keeps an activity
        // alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store of this process, created on first use.
     *
     * @param context any context
     * @return the store
     */
    public static HealthStore getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored.
        if (instance == null) {
            synchronized (HealthStore.class) {
                if (instance == null) {
                    instance = new HealthStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * The text saved under a key.
     *
     * @param key the key, such as "HEALTH_USER_STEP_TAG"
     * @return the text, or null when none is saved
     */
    public synchronized String getValue(String key) {
        // The null default tells an absent key apart from a saved empty text.
        return preferences.getString(key, null);
    }

    /**
     * Saves a text under a key; a null text removes it.
     *
     * @param key the key
     * @param value the text
     */
    public synchronized void setValue(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Removing the key makes getValue return null again, matching a key that was never set.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply writes to disk later, but the new value is visible to getValue at once.
        editor.apply();
    }

    /**
     * The location text the user picked, shown instead of the located address until it is used.
     *
     * @return the text, or null
     */
    public synchronized String getLocationTextWithKeyName() {
        return locationTextWithKeyName;
    }

    /**
     * Sets the location text the user picked.
     *
     * @param text the text, null to clear it
     */
    public synchronized void setLocationTextWithKeyName(String text) {
        locationTextWithKeyName = text;
    }

    /**
     * Whether the user has agreed to the watermark privacy notice (location, steps and weather
     * may then be used).
     *
     * @return true when agreed
     */
    public synchronized boolean isPrivacyMode() {
        // Until the user has agreed, the default is false, i.e. not agreed.
        return preferences.getBoolean(KEY_PRIVACY_MODE, false);
    }

    /**
     * Saves whether the user has agreed to the watermark privacy notice.
     *
     * @param privacyMode true when agreed
     */
    public synchronized void setPrivacyMode(boolean privacyMode) {
        preferences.edit().putBoolean(KEY_PRIVACY_MODE, privacyMode).apply();
    }
}
