/*
 * Routes every read and write through a persist type. The two in-memory types go to their own
 * concurrent maps in MEMORY_STORES. Every other type goes to the SharedPreferences file of that
 * name, opened through an application context that init or getContext binds. Scoped keys take the
 * form name|cameraType|entryType, while feature keys join their parts with "_". Lifecycle calls
 * drive the stores: onCreate empties the till-exit map, onPause stamps the pause time, and
 * onResume clears the on-awhile file once that stamp is more than two minutes old. Backups export
 * keys prefixed with "persistType|", and restored pairs wait in a map until
 * updatePreferencesKeyValue commits them.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.constant.EntryType;
import com.huawei.camera2.api.plugin.constant.PersistType;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.event.GlobalChangeEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera's settings store. Each persist type is a SharedPreferences file: "persist_forever" (kept, backed up,
 * reset by restore), "persist_on_awhile" (reset when the camera was away for a while), "persist_never_restore" (kept
 * through restore). "persist_till_exit" and "persist_never" live in memory only. A key may be scoped by a camera type
 * and an entry type; a read finds what a write with the same scope wrote.
 */
public final class PreferencesUtil {
    private static final String TAG = "PreferencesUtil";

    /**
     * Joins the parts of feature keys, as in "persist_mode_" followed by the entry type. Scoped
     * keys use SCOPE_SEPARATOR instead, so the "|" parts tell the two shapes apart.
     */
    private static final String KEY_SEPARATOR = "_";

    /**
     * Joins name, camera type and entry type in scoped keys, and joins the persist type to the key
     * in backup maps. updatePreferencesKeyValue splits at the first occurrence, and
     * resetModeGroupState matches on "|" followed by the entry type.
     */
    private static final String SCOPE_SEPARATOR = "|";

    /**
     * Separates the numbers in stack text. Stack's toString gives text like "[1, 2]", and the
     * parsers strip its brackets before splitting here.
     */
    private static final String STACK_SEPARATOR = ",";

    /**
     * 2 × 60 × 1000 = 120000 ms, so the camera must stay in the background for more than two
     * minutes before restoreOnAwhileIfNeeded empties the on-awhile file.
     */
    private static final long ON_AWHILE_TIMEOUT_MS = 2 * 60 * 1000L;

    /**
     * This key is kept in the never-restore file, so restoring the default settings does not lose
     * the pause stamp.
     */
    private static final String KEY_LAST_PAUSE_TIME = "last_pause_time";

    private static final String KEY_PERSIST_MODE = "persist_mode";

    private static final String KEY_PERSIST_CAMERA_ID = "persist_camera_id";

    private static final String KEY_PERSIST_CAMERA_ID_PRO_PHOTO_RAW = "persist_camera_id_pro_photo_raw";

    private static final String KEY_LAST_CAMERA_ID = "last_camera_id";

    private static final String KEY_START_CAMERA_ID = "start_camera_id";

    private static final String KEY_MODE_GROUP_STATE = "mode_group_state";

    private static final String KEY_INTEGRATED_MODE_GROUP_STATE = "integrated_mode_group_state";

    private static final String KEY_MODE_VISIBLE = "mode_persist_visible";

    private static final String KEY_MODE_RANK = "mode_rank";

    private static final String KEY_MODE_RANK_PERSIST = "mode_rank_persist";

    private static final String KEY_CUSTOM_MODE_RANK = "custom_mode_rank";

    private static final String KEY_LITE_MODE_RANK = "lite_mode_rank";

    private static final String KEY_SUPPORT_MODES = "support_modes";

    private static final String KEY_MODES_INFO = "modes_info";

    private static final String VALUE_VISIBLE = "visible";

    private static final String VALUE_GONE = "gone";

    private static final String VALUE_TRUE = "true";

    private static final String VALUE_ON = "on";

    /**
     * Returned as the default mode for every entry type except another app's video capture, and
     * compared against by no method here.
     */
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    private static final String BEAUTY_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";

    private static final String LIVE_PHOTO_MODE = "com.huawei.camera2.mode.livephoto.LivePhotoMode";

    /**
     * Holds one map per in-memory persist type, each made on first use. ConcurrentHashMap accepts
     * no null values, which is why a write of null removes the key instead of storing it.
     */
    private static final Map<String, Map<String, String>> MEMORY_STORES = new ConcurrentHashMap<>();

    /**
     * Holds restored backup pairs until updatePreferencesKeyValue writes them. They stay here
     * across calls until a forever-store file can be opened.
     */
    private static final Map<String, String> PENDING_RESTORED_VALUES = new ConcurrentHashMap<>();

    /**
     * Weak keys let an entry go once its activity is no longer reachable. WeakHashMap is not
     * synchronized, so every use locks on the map itself.
     */
    private static final Map<Activity, Rect> CROP_REGIONS = new WeakHashMap<>();

    /**
     * This map is locked the same way as CROP_REGIONS, but on its own monitor.
     */
    private static final Map<Activity, Float> ZOOM_RATIOS = new WeakHashMap<>();

    /**
     * Volatile, so a context bound on one thread is seen by readers on other threads. It holds the
     * application context whenever the passed context supplies one.
     */
    private static volatile Context appContext;

    /**
     * The last preview layout lives only in this field. It is lost when the process ends, and
     * restore does not touch it.
     */
    private static volatile GlobalChangeEvent.PreviewLayoutSizeChanged previewParams;

    private PreferencesUtil() {
    }

    /**
     * Binds the store to the application.
     *
     * @param context a context
     */
    public static void init(Context context) {
        // A null context is ignored. Every non-null call replaces the bound context, so the latest
        // caller wins.
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static Context getContext() {
        // Binds lazily, so static reads work before any activity has called init. If AppUtil also
        // yields null, the context stays null and file-backed calls fall back to defaults or do
        // nothing.
        if (appContext == null) {
            init(AppUtil.getApplicationContext());
        }
        return appContext;
    }

    private static boolean isMemoryType(String persistType) {
        // Any other value, null included, is treated as a file-backed type.
        return PersistType.PERSIST_TILL_EXIT.equals(persistType) || PersistType.PERSIST_NEVER.equals(persistType);
    }

    private static SharedPreferences getPreferences(String persistType) {
        Context context = getContext();
        // A missing context and a null persist type both yield null. Every caller treats that as
        // "nothing stored" on a read and as a skipped write.
        if (context == null || persistType == null) {
            Log.warn(TAG, "no context for preferences " + persistType);
            return null;
        }
        // The persist type is used as the file name, so each type has its own private preferences
        // file.
        return context.getSharedPreferences(persistType, Context.MODE_PRIVATE);
    }

    private static Map<String, String> getMemoryStore(String persistType) {
        // computeIfAbsent on a ConcurrentHashMap creates the map once, even when several threads
        // make their first call together.
        return MEMORY_STORES.computeIfAbsent(persistType, type -> new ConcurrentHashMap<>());
    }

    /**
     * Returns the key of a name scoped by a camera type and an entry type.
     *
     * @param persistType the persist type (the key does not depend on it)
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @return the key
     */
    public static String generatePersistKey(String persistType, String name, int cameraType, int entryType) {
        // persistType does not appear in the key; stores stay apart because each type has its own
        // file or map. Example: name "support_modes", camera type 1 and entry type 0 give
        // "support_modes|1|0".
        return name + SCOPE_SEPARATOR + cameraType + SCOPE_SEPARATOR + entryType;
    }

    /**
     * Reads a value.
     *
     * @param persistType the persist type
     * @param key the key
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readString(String persistType, String key, String defaultValue) {
        // A null key returns the default without touching any store.
        if (key == null) {
            return defaultValue;
        }
        if (isMemoryType(persistType)) {
            String value = getMemoryStore(persistType).get(key);
            // The maps hold no nulls, so a missing key is the only way to get the default here.
            return value == null ? defaultValue : value;
        }
        return readString(getPreferences(persistType), key, defaultValue);
    }

    private static String readString(SharedPreferences preferences, String key, String defaultValue) {
        if (preferences == null || key == null) {
            return defaultValue;
        }
        // If other code stored this key as a non-string type, getString throws ClassCastException,
        // and the value is then reported as absent.
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            Log.warn(TAG, "value of " + key + " is not a string");
            return defaultValue;
        }
    }

    /**
     * Reads a value scoped by a camera type and an entry type.
     *
     * @param persistType the persist type
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readString(String persistType, String name, int cameraType, int entryType,
            String defaultValue) {
        // Builds the same scoped key as the matching writeString overload, so the two always
        // address the same entry of the same store.
        return readString(persistType, generatePersistKey(persistType, name, cameraType, entryType), defaultValue);
    }

    /**
     * Reads a scoped value from given preferences.
     *
     * @param preferences the preferences, the persist type's when null
     * @param persistType the persist type
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readString(SharedPreferences preferences, String persistType, String name, int cameraType,
            int entryType, String defaultValue) {
        String key = generatePersistKey(persistType, name, cameraType, entryType);
        // With no preferences given, the persist type chooses the store, so in-memory types work
        // through this overload too.
        if (preferences == null) {
            return readString(persistType, key, defaultValue);
        }
        // Given preferences are read directly, whatever store the persist type would name.
        return readString(preferences, key, defaultValue);
    }

    /**
     * Reads a scoped value, named by a persist info, from given preferences.
     *
     * @param preferences the preferences, the persist type's when null
     * @param persistInfo the persist type and name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readString(SharedPreferences preferences, PersistInfo persistInfo, int cameraType,
            int entryType, String defaultValue) {
        // A null info returns the default without reading anything.
        if (persistInfo == null) {
            return defaultValue;
        }
        return readString(preferences, persistInfo.getPersistType(), persistInfo.getName(), cameraType, entryType,
                defaultValue);
    }

    /**
     * Reads a "true"/"false" value of the forever store.
     *
     * @param key the key
     * @return true when "true" is stored
     */
    public static boolean readBoolean(String key) {
        // Only the exact text "true" counts. An absent value, "TRUE" or any other text reads as
        // false.
        return VALUE_TRUE.equals(readString(PersistType.PERSIST_FOREVER, key, null));
    }

    /**
     * Writes a value.
     *
     * @param persistType the persist type
     * @param key the key
     * @param value the value; null removes the key
     */
    public static void writeString(String persistType, String key, String value) {
        if (key == null) {
            return;
        }
        if (isMemoryType(persistType)) {
            // The maps take no null values, so a null write deletes the entry instead.
            if (value == null) {
                getMemoryStore(persistType).remove(key);
            } else {
                getMemoryStore(persistType).put(key, value);
            }
            return;
        }
        // File-backed writes through this overload are always asynchronous.
        writeString(getPreferences(persistType), key, value, false);
    }

    private static void writeString(SharedPreferences preferences, String key, String value, boolean isSync) {
        if (preferences == null || key == null) {
            return;
        }
        // A null value removes the key and any other value replaces it, with one editor per write.
        SharedPreferences.Editor editor = value == null ? preferences.edit().remove(key)
                : preferences.edit().putString(key, value);
        // commit writes to disk before returning and blocks the caller. apply updates the
        // in-memory copy at once and writes to disk in the background.
        if (isSync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Takes a value restored from a backup; {@link #updatePreferencesKeyValue()} writes the taken values.
     *
     * @param key the key
     * @param value the value
     */
    public static void writeString(String key, String value) {
        // Pairs with a null key or value are dropped. Nothing reaches a store until
        // updatePreferencesKeyValue runs.
        if (key != null && value != null) {
            PENDING_RESTORED_VALUES.put(key, value);
        }
    }

    /**
     * Writes the values restored from a backup into their stores.
     */
    public static void updatePreferencesKeyValue() {
        SharedPreferences preferences = getPreferences(PersistType.PERSIST_FOREVER);
        // Without a forever file the pending pairs are left in place, so a later call can still
        // write them.
        if (preferences == null || PENDING_RESTORED_VALUES.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : PENDING_RESTORED_VALUES.entrySet()) {
            // A backup key "persistType|key" goes to that type's store, a plain key to the forever store.
            String key = entry.getKey();
            // Example: "persist_forever|support_modes|1|0" splits at the first "|" into the file
            // "persist_forever" and the key "support_modes|1|0", so scoped keys survive the round
            // trip. A key with no "|" gives -1, and substring(0) keeps the whole key for the
            // forever store.
            int separator = key.indexOf(SCOPE_SEPARATOR);
            SharedPreferences store = separator < 0 ? preferences : getPreferences(key.substring(0, separator));
            // Each entry is committed on its own, so every value is on disk before the pending map
            // is cleared.
            store.edit().putString(key.substring(separator + 1), entry.getValue()).commit();
        }
        Log.info(TAG, "restored " + PENDING_RESTORED_VALUES.size() + " preferences");
        // Clearing after the loop means a repeated call does not write the same pairs again.
        PENDING_RESTORED_VALUES.clear();
    }

    /**
     * Writes a value scoped by a camera type and an entry type.
     *
     * @param persistType the persist type
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param value the value; null removes it
     */
    public static void writeString(String persistType, String name, int cameraType, int entryType, String value) {
        writeString(persistType, generatePersistKey(persistType, name, cameraType, entryType), value);
    }

    /**
     * Writes a value into given preferences.
     *
     * @param preferences the preferences, the persist type's when null
     * @param persistType the persist type
     * @param key the key
     * @param value the value; null removes it
     */
    public static void writeString(SharedPreferences preferences, String persistType, String key, String value) {
        if (preferences == null) {
            // With no preferences given, this routes by persist type, so memory types land in
            // their maps.
            writeString(persistType, key, value);
        } else {
            // Given preferences are written asynchronously, whatever the persist type says.
            writeString(preferences, key, value, false);
        }
    }

    /**
     * Writes a scoped value into given preferences.
     *
     * @param preferences the preferences, the persist type's when null
     * @param persistType the persist type
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param value the value; null removes it
     */
    public static void writeString(SharedPreferences preferences, String persistType, String name, int cameraType,
            int entryType, String value) {
        writeString(preferences, persistType, generatePersistKey(persistType, name, cameraType, entryType), value);
    }

    /**
     * Writes a scoped value, named by a persist info, into given preferences.
     *
     * @param preferences the preferences, the persist type's when null
     * @param persistInfo the persist type and name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param value the value; null removes it
     */
    public static void writeString(SharedPreferences preferences, PersistInfo persistInfo, int cameraType,
            int entryType, String value) {
        if (persistInfo != null) {
            writeString(preferences, persistInfo.getPersistType(), persistInfo.getName(), cameraType, entryType,
                    value);
        }
    }

    /**
     * Writes a scoped value named by a persist info.
     *
     * @param persistInfo the persist type and name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     * @param value the value; null removes it
     * @param isSync true to write at once, before returning
     */
    public static void writeString(PersistInfo persistInfo, int cameraType, int entryType, String value,
            boolean isSync) {
        if (persistInfo == null) {
            return;
        }
        String persistType = persistInfo.getPersistType();
        String key = generatePersistKey(persistType, persistInfo.getName(), cameraType, entryType);
        // Memory writes take effect at once, so isSync matters only for file-backed types.
        if (isMemoryType(persistType)) {
            writeString(persistType, key, value);
        } else {
            writeString(getPreferences(persistType), key, value, isSync);
        }
    }

    /**
     * Removes a scoped value.
     *
     * @param persistType the persist type
     * @param name the name
     * @param cameraType the camera type scope
     * @param entryType the entry type scope
     */
    public static void removeKey(String persistType, String name, int cameraType, int entryType) {
        // A null write removes the value from either kind of store.
        writeString(persistType, generatePersistKey(persistType, name, cameraType, entryType), null);
    }

    /**
     * Returns the values of the forever store, for a backup, keyed "persist_forever|key".
     *
     * @return the values, or null without a store
     */
    public static Map<String, ?> getPreferencesMap() {
        return getBackupMap(PersistType.PERSIST_FOREVER);
    }

    /**
     * Each key is prefixed with the persist type and "|"; for example "raw_status" becomes
     * "persist_forever|raw_status". The values keep their stored types, and the result is a new
     * HashMap, so the caller can change it without touching the file.
     */
    private static Map<String, ?> getBackupMap(String persistType) {
        SharedPreferences preferences = getPreferences(persistType);
        if (preferences == null) {
            return null;
        }
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            values.put(persistType + SCOPE_SEPARATOR + entry.getKey(), entry.getValue());
        }
        return values;
    }

    /**
     * Returns the values of the store that restore keeps, for a backup, keyed "persist_never_restore|key".
     *
     * @return the values, or null without a store
     */
    public static Map<String, ?> getNoRestoredPreferencesMap() {
        return getBackupMap(PersistType.PERSIST_NEVER_RESTORE);
    }

    /**
     * Restores the default settings: clears the forever, the on-awhile and the in-memory stores (the never-restore
     * store stays).
     *
     * @param context a context
     */
    public static void restore(Context context) {
        // init comes first, so clear can open the files through the given context.
        init(context);
        // The forever and on-awhile files are cleared with commit, so they are empty on disk
        // before this returns. The never-restore file is left alone.
        clear(PersistType.PERSIST_FOREVER);
        clear(PersistType.PERSIST_ON_AWHILE);
        // This drops the maps of both in-memory types; getMemoryStore makes fresh empty ones on
        // next use.
        MEMORY_STORES.clear();
        Log.info(TAG, "preferences restored to default");
    }

    private static void clear(String persistType) {
        SharedPreferences preferences = getPreferences(persistType);
        if (preferences != null) {
            preferences.edit().clear().commit();
        }
    }

    /**
     * Starts a camera activity's session: the values kept till exit are dropped.
     *
     * @param activity the camera activity
     */
    public static void onCreate(CameraActivity activity) {
        init(activity);
        // Only the till-exit map is emptied when a session starts; the persist-never map is left
        // as it is.
        getMemoryStore(PersistType.PERSIST_TILL_EXIT).clear();
    }

    /**
     * Resumes a camera activity: the on-awhile values are reset when it was away for a while.
     *
     * @param activity the camera activity
     */
    public static void onResume(CameraActivity activity) {
        init(activity);
        // init must come first, so the pause stamp and the on-awhile file can be reached.
        restoreOnAwhileIfNeeded(activity);
    }

    /**
     * Notes when the camera went to the background.
     */
    public static void onPause() {
        // The stamp goes to the never-restore file, so restoring defaults between a pause and a
        // resume does not lose it.
        writeString(PersistType.PERSIST_NEVER_RESTORE, KEY_LAST_PAUSE_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Resets the on-awhile values when the camera was in the background longer than the on-awhile time.
     *
     * @param activity the activity
     */
    public static void restoreOnAwhileIfNeeded(Activity activity) {
        // A missing stamp reads as "0", and pauseTime > 0 skips the check, so a first start clears
        // nothing.
        long pauseTime = SecurityUtil.parseLong(readString(PersistType.PERSIST_NEVER_RESTORE, KEY_LAST_PAUSE_TIME, "0"));
        // Example: paused at 1000000 and resumed at 1150000 gives a gap of 150000, which exceeds
        // 120000, so the file is cleared. Resumed at 1060000 gives 60000, so everything is kept.
        if (pauseTime > 0 && System.currentTimeMillis() - pauseTime > ON_AWHILE_TIMEOUT_MS) {
            Log.info(TAG, "camera was away for a while, reset on-awhile preferences");
            clear(PersistType.PERSIST_ON_AWHILE);
            // Removing the stamp stops a later resume without a fresh pause from clearing the file
            // again; the next onPause writes a new stamp.
            writeString(PersistType.PERSIST_NEVER_RESTORE, KEY_LAST_PAUSE_TIME, null);
        }
    }

    /**
     * Binds the store to an activity's application.
     *
     * @param activity the activity
     */
    public static void applyToActivity(Activity activity) {
        init(activity);
    }

    // ---- modes and cameras of an entry ----

    /**
     * Returns the default mode of an entry type.
     *
     * @param entryType the entry type
     * @return the video mode for another app's video capture (photo mode does not serve it), else the photo mode
     */
    public static String getDefaultMode(int entryType) {
        // Only the exact third-party video entry type gets the video mode; every other entry type,
        // including unknown values, gets the photo mode.
        return entryType == EntryType.CAMERA_ENTRY_VIDEO_3RD ? "com.huawei.camera2.mode.video.VideoMode" : PHOTO_MODE;
    }

    /**
     * Returns the default mode of a camera and entry type: the back camera's may be set by the product.
     *
     * @param isFrontCamera true for the front camera
     * @param entryType the entry type
     * @return the product's default back mode where one is set, else the entry type's default
     */
    public static String getDefaultMode(boolean isFrontCamera, int entryType) {
        // The front camera never asks the product configuration; the back camera takes the
        // product's mode whenever that mode is non-null.
        String backMode = isFrontCamera ? null : CustomConfigurationUtilHelper.getDefaultModeForBackCamera();
        return backMode != null ? backMode : getDefaultMode(entryType);
    }

    /**
     * Writes the mode of an entry type.
     *
     * @param entryType the entry type
     * @param modeName the mode's name
     * @param isSync true to write at once
     */
    public static void writePersistMode(int entryType, String modeName, boolean isSync) {
        // The key is "persist_mode_" followed by the entry type, so entry 0 gives
        // "persist_mode_0". It is written straight into the on-awhile file, so an absence of more
        // than two minutes or a restore resets it.
        writeString(getPreferences(PersistType.PERSIST_ON_AWHILE), KEY_PERSIST_MODE + KEY_SEPARATOR + entryType,
                modeName, isSync);
    }

    /**
     * Reads the mode of an entry type.
     *
     * @param entryType the entry type
     * @param defaultValue the value when none is stored
     * @return the mode's name
     */
    public static String readPersistMode(int entryType, String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_MODE + KEY_SEPARATOR + entryType, defaultValue);
    }

    /**
     * Reads the mode of an entry type given as text.
     *
     * @param entryType the entry type as text
     * @param defaultValue the value when none is stored
     * @return the mode's name
     */
    public static String readPersistMode(String entryType, String defaultValue) {
        // Builds the same key as the int overload whenever the text is that int in decimal; for
        // example "0" reads "persist_mode_0".
        return readString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_MODE + KEY_SEPARATOR + entryType, defaultValue);
    }

    /**
     * Returns the mode of the main entry.
     *
     * @return the mode's name, the default mode when none is stored
     */
    public static String getPersistMode() {
        // With nothing stored, the main entry falls back to the entry-type default, not to the
        // product's back-camera default.
        return readPersistMode(EntryType.CAMERA_ENTRY_MAIN, getDefaultMode(EntryType.CAMERA_ENTRY_MAIN));
    }

    /**
     * Removes the mode of an entry type.
     *
     * @param entryType the entry type
     */
    public static void removePersistModeKey(int entryType) {
        writeString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_MODE + KEY_SEPARATOR + entryType, null);
    }

    /**
     * Sets the mode of an entry type back to the default mode.
     *
     * @param entryType the entry type
     */
    public static void resetToDefaultMode(int entryType) {
        // Uses the entry-type default rather than the product's back-camera mode, and commits at
        // once.
        writePersistMode(entryType, getDefaultMode(entryType), true);
    }

    /**
     * Sets the mode of the main entry back to the default mode.
     */
    public static void resetDefaultMode() {
        resetToDefaultMode(EntryType.CAMERA_ENTRY_MAIN);
    }

    /**
     * Whether the main entry's mode is the live photo mode.
     *
     * @return true for the live photo mode
     */
    public static boolean isLivePhotoPersistMode() {
        // Compares the main entry's kept mode, or its default when none is stored, with the live
        // photo mode name.
        return LIVE_PHOTO_MODE.equals(getPersistMode());
    }

    /**
     * Writes the camera of an entry type.
     *
     * @param entryType the entry type
     * @param cameraId the camera id
     * @param isSync true to write at once
     */
    public static void writePersistCameraId(int entryType, String cameraId, boolean isSync) {
        // The key is "persist_camera_id_" followed by the entry type, in the on-awhile file.
        // getCurrentCameraType reads this value to choose the front or back scope.
        writeString(getPreferences(PersistType.PERSIST_ON_AWHILE), KEY_PERSIST_CAMERA_ID + KEY_SEPARATOR + entryType,
                cameraId, isSync);
    }

    /**
     * Reads the camera of an entry type.
     *
     * @param entryType the entry type
     * @param defaultValue the value when none is stored
     * @return the camera id
     */
    public static String readPersistCameraId(int entryType, String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_CAMERA_ID + KEY_SEPARATOR + entryType,
                defaultValue);
    }

    /**
     * Removes the camera of an entry type.
     *
     * @param entryType the entry type
     */
    public static void removePersistCameraId(int entryType) {
        writeString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_CAMERA_ID + KEY_SEPARATOR + entryType, null);
    }

    /**
     * Writes the camera of an entry type used by the professional photo mode with RAW.
     *
     * @param entryType the entry type
     * @param cameraId the camera id
     * @param isSync true to write at once
     */
    public static void writePersistCameraIdProPhotoRaw(int entryType, String cameraId, boolean isSync) {
        // This key is separate from the plain persist camera key, so the RAW camera and the
        // ordinary camera of an entry are kept apart.
        writeString(getPreferences(PersistType.PERSIST_ON_AWHILE),
                KEY_PERSIST_CAMERA_ID_PRO_PHOTO_RAW + KEY_SEPARATOR + entryType, cameraId, isSync);
    }

    /**
     * Reads the camera of an entry type used by the professional photo mode with RAW.
     *
     * @param entryType the entry type
     * @param defaultValue the value when none is stored
     * @return the camera id
     */
    public static String readPersistCameraIdProPhotoRaw(int entryType, String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, KEY_PERSIST_CAMERA_ID_PRO_PHOTO_RAW + KEY_SEPARATOR + entryType,
                defaultValue);
    }

    /**
     * Writes the camera last used by an entry type.
     *
     * @param entryType the entry type
     * @param cameraId the camera id
     */
    public static void writeLastCameraId(int entryType, String cameraId) {
        // The last camera is kept in the forever file, so only a restore resets it.
        writeString(PersistType.PERSIST_FOREVER, KEY_LAST_CAMERA_ID + KEY_SEPARATOR + entryType, cameraId);
    }

    /**
     * Writes the camera an entry type starts with.
     *
     * @param entryType the entry type
     * @param cameraId the camera id
     * @param cameraTag the tag of that camera
     */
    public static void writeStartCameraId(int entryType, String cameraId, String cameraTag) {
        // Writes two keys that share a prefix. Example: entry 1 with camera "2" sets
        // "start_camera_id_1" to "2" and "start_camera_id_2" to the tag.
        writeString(PersistType.PERSIST_FOREVER, KEY_START_CAMERA_ID + KEY_SEPARATOR + entryType, cameraId);
        // A null camera id removes the entry's key and leaves any tags already written.
        if (cameraId != null) {
            writeString(PersistType.PERSIST_FOREVER, KEY_START_CAMERA_ID + KEY_SEPARATOR + cameraId, cameraTag);
        }
    }

    /**
     * Reads the tag written with a start camera.
     *
     * @param cameraId the camera id
     * @return the tag, or null
     */
    public static String readThirdCameraTag(String cameraId) {
        // Reads the tag key that writeStartCameraId keyed by camera id.
        return readString(PersistType.PERSIST_FOREVER, KEY_START_CAMERA_ID + KEY_SEPARATOR + cameraId, null);
    }

    /**
     * Writes the physical camera of the twins mode.
     *
     * @param cameraId the camera id, null to remove
     */
    public static void writeTwinsPhysicalCameraId(String cameraId) {
        // A null id removes the key, since the write goes through writeString.
        writeString(PersistType.PERSIST_ON_AWHILE, "twins_physical_camera_id", cameraId);
    }

    /**
     * Reads the physical camera of the twins mode.
     *
     * @return the camera id, or null
     */
    public static String readTwinsPhysicalCameraId() {
        return readString(PersistType.PERSIST_ON_AWHILE, "twins_physical_camera_id", null);
    }

    /**
     * Writes the modes an entry type of a camera supports.
     *
     * @param cameraType the camera type
     * @param entryType the entry type
     * @param modes the modes
     */
    public static void writeSupportModes(int cameraType, int entryType, String modes) {
        // Scoped as "support_modes|cameraType|entryType", so every camera and entry pair keeps its
        // own list.
        writeString(PersistType.PERSIST_FOREVER, KEY_SUPPORT_MODES, cameraType, entryType, modes);
    }

    /**
     * Writes information of the modes of an entry type.
     *
     * @param entryType the entry type
     * @param key the information's key
     * @param value the information
     */
    public static void writePersistModesInfo(int entryType, String key, String value) {
        // Example: key "k" and entry 0 give "modes_info_k_0".
        writeString(PersistType.PERSIST_FOREVER, KEY_MODES_INFO + KEY_SEPARATOR + key + KEY_SEPARATOR + entryType, value);
    }

    /**
     * Reads information of the modes of an entry type.
     *
     * @param entryType the entry type
     * @param key the information's key
     * @return the information, or null
     */
    public static String readPersistModesInfo(int entryType, String key) {
        return readString(PersistType.PERSIST_FOREVER, KEY_MODES_INFO + KEY_SEPARATOR + key + KEY_SEPARATOR + entryType,
                null);
    }

    // ---- mode groups ----

    /**
     * Returns the key of the state of a mode group.
     *
     * @param modeGroupName the mode group
     * @return the key
     */
    public static String getModeGroupStateKey(String modeGroupName) {
        // resetModeGroupState relies on this "mode_group_state" prefix to find the keys it
        // removes.
        return KEY_MODE_GROUP_STATE + KEY_SEPARATOR + modeGroupName;
    }

    private static int getEntryType(Context context) {
        // Non-activity contexts, null included, count as the main entry.
        return context instanceof Activity ? ActivityUtil.getCameraEntryType((Activity) context)
                : EntryType.CAMERA_ENTRY_MAIN;
    }

    private static int getCurrentCameraType(int entryType) {
        String cameraId = readPersistCameraId(entryType, null);
        // The camera id comes from the on-awhile file. With no id stored, or an id CameraUtil does
        // not call front, the back camera type is used.
        return cameraId != null && CameraUtil.isFrontCamera(cameraId) ? CameraType.CAMERA_FRONT : CameraType.CAMERA_BACK;
    }

    /**
     * Keeps a mode as the state of its group, for the current camera of the context's entry.
     *
     * @param modeName the mode
     * @param context the activity's context
     * @param isSync true to write at once
     */
    public static void persistModeGroupState(String modeName, Context context, boolean isSync) {
        int entryType = getEntryType(context);
        PersistInfo info = new PersistInfo();
        info.setPersistType(PersistType.PERSIST_ON_AWHILE);
        info.setName(getModeGroupStateKey(modeName));
        // The group key is built from the mode name itself, scoped by the entry's current camera
        // type and entry type, and the stored value is that same mode name. Example: mode M on the
        // front camera of entry 0 writes "mode_group_state_M|<front type>|0".
        writeString(info, getCurrentCameraType(entryType), entryType, modeName, isSync);
    }

    /**
     * Reads the state of a mode group for a camera type given as text.
     *
     * @param modeGroupName the mode group
     * @param cameraType the camera type as text
     * @param entryType the entry type
     * @return the mode, or null
     */
    public static String getModeGroupState(String modeGroupName, String cameraType, int entryType) {
        // The camera type text is parsed with SecurityUtil.parseInt before the scoped read.
        return getModeGroupStateByCameraType(modeGroupName, SecurityUtil.parseInt(cameraType), entryType);
    }

    /**
     * Reads the state of a mode group for a camera type.
     *
     * @param modeGroupName the mode group
     * @param cameraType the camera type
     * @param entryType the entry type
     * @return the mode, or null
     */
    public static String getModeGroupStateByCameraType(String modeGroupName, int cameraType, int entryType) {
        // This reads the scoped key that persistModeGroupState writes. Camera and entry types that
        // do not match return null.
        return readString(PersistType.PERSIST_ON_AWHILE, getModeGroupStateKey(modeGroupName), cameraType, entryType,
                null);
    }

    /**
     * Drops the states of the mode groups of the context's entry.
     *
     * @param context the activity's context
     */
    public static void resetModeGroupState(Context context) {
        int entryType = getEntryType(context);
        SharedPreferences preferences = getPreferences(PersistType.PERSIST_ON_AWHILE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Example: entry 2 gives the suffix "|2", so "mode_group_state_X|1|2" is removed and
        // "mode_group_state_X|1|0" is kept. Integrated group keys start with "integrated_", so
        // they stay.
        String suffix = SCOPE_SEPARATOR + entryType;
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(KEY_MODE_GROUP_STATE) && key.endsWith(suffix)) {
                editor.remove(key);
            }
        }
        // All removals share one editor and one apply, so they land together.
        editor.apply();
    }

    /**
     * Keeps the mode of an integrated mode group.
     *
     * @param modeGroupName the mode group
     * @param modeName the mode
     * @param context the activity's context
     */
    public static void persistIntegratedModeGroupState(String modeGroupName, String modeName, Context context) {
        // The entry type is taken from the context here but passed in explicitly by the reader, so
        // the writer and reader must refer to the same entry for the keys to match.
        writeString(PersistType.PERSIST_ON_AWHILE,
                KEY_INTEGRATED_MODE_GROUP_STATE + KEY_SEPARATOR + modeGroupName + KEY_SEPARATOR + getEntryType(context),
                modeName);
    }

    /**
     * Reads the mode of an integrated mode group.
     *
     * @param modeGroupName the mode group
     * @param entryType the entry type
     * @return the mode, or null
     */
    public static String getIntegratedModeGroupState(String modeGroupName, int entryType) {
        return readString(PersistType.PERSIST_ON_AWHILE,
                KEY_INTEGRATED_MODE_GROUP_STATE + KEY_SEPARATOR + modeGroupName + KEY_SEPARATOR + entryType, null);
    }

    /**
     * Returns the name of a setting as kept for the mode of an entry type.
     *
     * @param name the setting's name
     * @param entryType the entry type
     * @return the name joined with the entry's mode
     */
    public static String getPersistNameByMode(String name, int entryType) {
        // Example: name "n" with entry 0 keeping mode M gives "n_M". With no mode kept, the
        // entry-type default mode is used.
        return name + KEY_SEPARATOR + readPersistMode(entryType, getDefaultMode(entryType));
    }

    /**
     * Whether beauty is on in a mode, front or back.
     *
     * @param modeName the mode
     * @param isFront whether the front camera is meant
     * @return true when the mode's beauty level is set above 0
     */
    public static boolean isBeautyOpenedInMode(String modeName, Boolean isFront) {
        // A null isFront counts as back, because Boolean.TRUE.equals(null) is false.
        int cameraType = Boolean.TRUE.equals(isFront) ? CameraType.CAMERA_FRONT : CameraType.CAMERA_BACK;
        String level = readString(PersistType.PERSIST_FOREVER, "beauty_level_" + modeName, cameraType,
                EntryType.CAMERA_ENTRY_MAIN, null);
        // A missing level gives false; otherwise the parsed level must exceed 0.
        return level != null && SecurityUtil.parseInt(level) > 0;
    }

    /**
     * Whether switching to a mode should switch the current mode to the beauty mode that is active.
     *
     * @param modeName the target mode
     * @return true when the target is the beauty mode and the beauty mode is the kept state of its group
     */
    public static boolean shouldRefreshCurrentModeToActiveBeauty(String modeName) {
        // Only the front camera and the main entry are checked, for the group named after the
        // beauty mode.
        return BEAUTY_MODE.equals(modeName) && BEAUTY_MODE.equals(getModeGroupStateByCameraType(BEAUTY_MODE,
                CameraType.CAMERA_FRONT, EntryType.CAMERA_ENTRY_MAIN));
    }

    /**
     * Marks a mode visible in the mode list.
     *
     * @param modeName the mode
     */
    public static void setModePersistVisible(String modeName) {
        writeString(PersistType.PERSIST_FOREVER, KEY_MODE_VISIBLE + KEY_SEPARATOR + modeName, VALUE_VISIBLE);
    }

    /**
     * Marks a mode gone from the mode list.
     *
     * @param modeName the mode
     */
    public static void setModePersistGone(String modeName) {
        writeString(PersistType.PERSIST_FOREVER, KEY_MODE_VISIBLE + KEY_SEPARATOR + modeName, VALUE_GONE);
    }

    /**
     * Whether a mode is visible in the mode list (it is unless marked gone).
     *
     * @param modeName the mode
     * @return true when visible
     */
    public static boolean isModePersistVisible(String modeName) {
        // Only a stored "gone" hides a mode; an absent value or any other text counts as visible.
        return !VALUE_GONE.equals(readString(PersistType.PERSIST_FOREVER, KEY_MODE_VISIBLE + KEY_SEPARATOR + modeName,
                VALUE_VISIBLE));
    }

    /**
     * Writes the rank of a mode.
     *
     * @param modeName the mode
     * @param rank the rank
     */
    public static void writePersistRank(String modeName, String rank) {
        writeString(PersistType.PERSIST_FOREVER, KEY_MODE_RANK + KEY_SEPARATOR + modeName, rank);
    }

    /**
     * Reads the rank of a mode.
     *
     * @param modeName the mode
     * @param defaultValue the value when none is stored
     * @return the rank
     */
    public static String readPersistRank(String modeName, String defaultValue) {
        return readString(PersistType.PERSIST_FOREVER, KEY_MODE_RANK + KEY_SEPARATOR + modeName, defaultValue);
    }

    /**
     * Removes the rank of a mode.
     *
     * @param modeName the mode
     */
    public static void removePersistRank(String modeName) {
        writeString(PersistType.PERSIST_FOREVER, KEY_MODE_RANK + KEY_SEPARATOR + modeName, null);
    }

    /**
     * Notes whether the user has ranked the modes.
     *
     * @param isPersist true when ranked
     */
    public static void setModeRankPersist(boolean isPersist) {
        // String.valueOf gives "true" or "false", which isModeRankPersist compares with
        // VALUE_TRUE.
        writeString(PersistType.PERSIST_FOREVER, KEY_MODE_RANK_PERSIST, String.valueOf(isPersist));
    }

    /**
     * Whether the user has ranked the modes.
     *
     * @return true when ranked
     */
    public static boolean isModeRankPersist() {
        return VALUE_TRUE.equals(readString(PersistType.PERSIST_FOREVER, KEY_MODE_RANK_PERSIST, null));
    }

    /**
     * Writes the user's rank of the modes, of the docked window or of the full window.
     *
     * @param rank the rank
     * @param isDockWindow whether the docked window is meant
     */
    public static void writePersistCustomModeRank(String rank, boolean isDockWindow) {
        // The boolean becomes part of the key, giving "custom_mode_rank_true" or
        // "custom_mode_rank_false", so the two window kinds keep separate ranks.
        writeString(PersistType.PERSIST_FOREVER, KEY_CUSTOM_MODE_RANK + KEY_SEPARATOR + isDockWindow, rank);
    }

    /**
     * Reads the user's rank of the modes, of the docked window or of the full window.
     *
     * @param defaultValue the value when none is stored
     * @param isDockWindow whether the docked window is meant
     * @return the rank
     */
    public static String readPersistCustomModeRank(String defaultValue, boolean isDockWindow) {
        return readString(PersistType.PERSIST_FOREVER, KEY_CUSTOM_MODE_RANK + KEY_SEPARATOR + isDockWindow,
                defaultValue);
    }

    /**
     * Writes the rank of the modes of the lite mode list.
     *
     * @param rank the rank
     */
    public static void persistLiteModeRank(String rank) {
        writeString(PersistType.PERSIST_FOREVER, KEY_LITE_MODE_RANK, rank);
    }

    // ---- zoom ----

    /**
     * Keeps the zoom of an activity: its crop region and ratio.
     *
     * @param activity the activity
     * @param cropRegion the crop region, null to forget
     * @param zoomRatio the zoom ratio, null to forget
     */
    public static void writeZoomParam(Activity activity, Rect cropRegion, Float zoomRatio) {
        // The crop region and the ratio are handled separately; a null for either forgets only
        // that half.
        writeCropRegion(activity, cropRegion);
        synchronized (ZOOM_RATIOS) {
            if (zoomRatio == null) {
                ZOOM_RATIOS.remove(activity);
            } else {
                ZOOM_RATIOS.put(activity, zoomRatio);
            }
        }
    }

    /**
     * Keeps the crop region of an activity.
     *
     * @param activity the activity
     * @param cropRegion the crop region, null to forget
     */
    public static void writeCropRegion(Activity activity, Rect cropRegion) {
        synchronized (CROP_REGIONS) {
            if (cropRegion == null) {
                CROP_REGIONS.remove(activity);
            } else {
                // The region is copied, so later changes to the caller's Rect do not change the
                // kept one.
                CROP_REGIONS.put(activity, new Rect(cropRegion));
            }
        }
    }

    /**
     * Returns the crop region kept for an activity.
     *
     * @param activity the activity
     * @return the crop region, or null
     */
    public static Rect readCropRegion(Activity activity) {
        synchronized (CROP_REGIONS) {
            Rect rect = CROP_REGIONS.get(activity);
            // The region is copied on read too, so a caller cannot change the kept region through
            // the result.
            return rect == null ? null : new Rect(rect);
        }
    }

    /**
     * Returns the zoom ratio kept for an activity.
     *
     * @param activity the activity
     * @return the zoom ratio, or null
     */
    public static Float readZoomRatio(Activity activity) {
        synchronized (ZOOM_RATIOS) {
            // Float is immutable, so the kept object is returned directly.
            return ZOOM_RATIOS.get(activity);
        }
    }

    /**
     * Writes the default zoom value (the zoom ratio in percent).
     *
     * @param value the value
     */
    public static void writeDefaultZoomValue(String value) {
        writeString(PersistType.PERSIST_FOREVER, "default_zoom_value", value);
    }

    /**
     * Reads the default zoom value (the zoom ratio in percent).
     *
     * @return the value, the product's default when none is stored
     */
    public static int readDefaultZoomValue() {
        String value = readString(PersistType.PERSIST_FOREVER, "default_zoom_value", null);
        // With nothing stored, the product's default is returned; otherwise the stored text is
        // parsed.
        return value == null ? CustomConfigurationUtil.ZOOM_DEFAULT_VALUE : SecurityUtil.parseInt(value);
    }

    // ---- preview ----

    /**
     * Keeps the last preview layout.
     *
     * @param params the preview layout
     */
    public static void writePersistPreviewParams(GlobalChangeEvent.PreviewLayoutSizeChanged params) {
        // The layout is only assigned to the volatile field and is never written to a file.
        previewParams = params;
    }

    /**
     * Returns the last preview layout.
     *
     * @return the preview layout, or null
     */
    public static GlobalChangeEvent.PreviewLayoutSizeChanged readPersistPreviewParams() {
        return previewParams;
    }

    // ---- quick start ----

    /**
     * Keeps the capture size of the back camera of the main entry, for the quick start.
     *
     * @param size the capture size
     * @param characteristics the camera's characteristics
     * @param activity the activity
     */
    public static void persistQuickStartLastCaptureSize(String size, SilentCameraCharacteristics characteristics,
            Activity activity) {
        // Front cameras and entries other than main are ignored, so only the back camera of the
        // main entry is ever kept.
        if (CameraUtil.isFrontCamera(characteristics) || !ActivityUtil.isEntryMain(activity)) {
            return;
        }
        // The key is always scoped to the back camera and the main entry, whatever the activity's
        // own values are.
        writeString(PersistType.PERSIST_FOREVER, "quick_start_last_capture_size", CameraType.CAMERA_BACK,
                EntryType.CAMERA_ENTRY_MAIN, size);
    }

    /**
     * Keeps the capture size of the photo mode of the back camera of the main entry, for the quick start.
     *
     * @param size the capture size
     * @param characteristics the camera's characteristics
     * @param activity the activity
     */
    public static void persistQuickStartMainCaptureSize(String size, SilentCameraCharacteristics characteristics,
            Activity activity) {
        if (CameraUtil.isFrontCamera(characteristics) || !ActivityUtil.isEntryMain(activity)) {
            return;
        }
        writeString(PersistType.PERSIST_FOREVER, "quick_start_main_capture_size", CameraType.CAMERA_BACK,
                EntryType.CAMERA_ENTRY_MAIN, size);
    }

    /**
     * Keeps a photo resolution for the quick start.
     *
     * @param size the capture size
     * @param characteristics the camera's characteristics
     * @param preferences the function's preferences (unused: the quick start has its own)
     * @param activity the activity
     */
    public static void persistResolutionForQuickStart(String size, SilentCameraCharacteristics characteristics,
            SharedPreferences preferences, Activity activity) {
        // Only the last capture size is written.
        persistQuickStartLastCaptureSize(size, characteristics, activity);
    }

    /**
     * Reads the capture size kept for the quick start.
     *
     * @param cameraType the camera type
     * @param entryType the entry type
     * @param defaultValue the value when none is stored
     * @return the capture size
     */
    public static String readQuickStartLastCaptureSize(int cameraType, int entryType, String defaultValue) {
        return readString(PersistType.PERSIST_FOREVER, "quick_start_last_capture_size", cameraType, entryType,
                defaultValue);
    }

    /**
     * Reads the photo mode capture size kept for the quick start.
     *
     * @param cameraType the camera type
     * @param entryType the entry type
     * @param defaultValue the value when none is stored
     * @return the capture size
     */
    public static String readQuickStartMainCaptureSize(int cameraType, int entryType, String defaultValue) {
        return readString(PersistType.PERSIST_FOREVER, "quick_start_main_capture_size", cameraType, entryType,
                defaultValue);
    }

    /**
     * Reads the capture size of the back camera of the main entry.
     *
     * @param defaultValue the value when none is stored
     * @return the capture size
     */
    public static String readPersistBackCaptureSize(String defaultValue) {
        // Reads the same back and main scope that persistQuickStartLastCaptureSize writes.
        return readQuickStartLastCaptureSize(CameraType.CAMERA_BACK, EntryType.CAMERA_ENTRY_MAIN, defaultValue);
    }

    // ---- stacks kept as text ----

    /**
     * Fills a stack with the longs of a comma separated text.
     *
     * @param stack the stack
     * @param text the text
     */
    public static void constructStackFromString(Stack<Long> stack, String text) {
        // A null or empty input does nothing. The stack is not cleared first, so parsed values are
        // pushed on top of its current contents.
        if (stack == null || text == null || text.isEmpty()) {
            return;
        }
        // Example: "[3, 5, 8]" loses its brackets, splits into "3", " 5" and " 8", and pushes 3, 5
        // and 8, leaving 8 on top, which is the order Stack's own toString wrote them in. Blank
        // parts are skipped.
        for (String part : text.replace("[", "").replace("]", "").split(STACK_SEPARATOR)) {
            if (!part.trim().isEmpty()) {
                stack.push(SecurityUtil.parseLong(part.trim()));
            }
        }
    }

    /**
     * Fills a stack with the floats of a comma separated text.
     *
     * @param stack the stack
     * @param text the text
     */
    public static void constructFloatStackFromString(Stack<Float> stack, String text) {
        if (stack == null || text == null || text.isEmpty()) {
            return;
        }
        for (String part : text.replace("[", "").replace("]", "").split(STACK_SEPARATOR)) {
            if (!part.trim().isEmpty()) {
                // A part that is not a float is logged and skipped; for example "[1.5, x]" pushes
                // only 1.5.
                try {
                    stack.push(Float.parseFloat(part.trim()));
                } catch (NumberFormatException e) {
                    Log.warn(TAG, "not a float: " + part);
                }
            }
        }
    }

    // ---- smart assistant, kept for the activity's entry ----

    private static String smartKey(Activity activity, String name) {
        // A null activity counts as the main entry. Example: name "smart_keep_card_ui" with entry
        // 0 gives "smart_keep_card_ui_0".
        return name + KEY_SEPARATOR + (activity == null ? EntryType.CAMERA_ENTRY_MAIN
                : ActivityUtil.getCameraEntryType(activity));
    }

    /**
     * Writes the smart assistant's action.
     *
     * @param activity the activity
     * @param action the action's status
     */
    public static void writeSmartAssistantAction(Activity activity, int action) {
        // The status number is converted to an action name by SmartAssistantUtil before it is
        // stored as text.
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_action"),
                SmartAssistantUtil.statusToActionName(action));
    }

    /**
     * Reads the smart assistant's action.
     *
     * @param activity the activity
     * @return the action's name, or null
     */
    public static String readSmartAssistantAction(Activity activity) {
        return readString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_action"), null);
    }

    /**
     * Writes whether the smart assistant changed the mode.
     *
     * @param activity the activity
     * @param value "true" or "false"
     */
    public static void writeSmartAssistantChangeMode(Activity activity, String value) {
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_change_mode"), value);
    }

    /**
     * Reads whether the smart assistant changed the mode.
     *
     * @param activity the activity
     * @return "true", "false" or null
     */
    public static String readSmartAssistantChangeMode(Activity activity) {
        return readString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_change_mode"), null);
    }

    /**
     * Writes the smart assistant's zoom.
     *
     * @param activity the activity
     * @param zoom the zoom
     */
    public static void writeSmartAssistantZoom(Activity activity, String zoom) {
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_zoom"), zoom);
    }

    /**
     * Reads the smart assistant's zoom.
     *
     * @param activity the activity
     * @return the zoom, or null
     */
    public static String readSmartAssistantZoom(Activity activity) {
        return readString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_zoom"), null);
    }

    /**
     * Writes whether the user left a scene of the smart assistant.
     *
     * @param activity the activity
     * @param scene the scene
     * @param value "true" or "false"
     */
    public static void writeSmartAssistantModeExit(Activity activity, int scene, String value) {
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_mode_exit_" + scene), value);
    }

    /**
     * Reads whether the user left a scene of the smart assistant.
     *
     * @param activity the activity
     * @param scene the scene
     * @return "true", "false" or null
     */
    public static String readSmartAssistantModeExit(Activity activity, int scene) {
        return readString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_mode_exit_" + scene),
                null);
    }

    /**
     * Writes whether the smart assistant keeps its card shown.
     *
     * @param activity the activity
     * @param value "true" or "false"
     */
    public static void writeSmartKeepCardUi(Activity activity, String value) {
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_keep_card_ui"), value);
    }

    /**
     * Reads whether the smart assistant keeps its card shown.
     *
     * @param activity the activity
     * @return "true", "false" or null
     */
    public static String readSmartKeepCardUi(Activity activity) {
        return readString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_keep_card_ui"), null);
    }

    /**
     * Drops what the smart assistant kept for the activity.
     *
     * @param activity the activity
     */
    public static void restoreSmartAssistantMode(Activity activity) {
        // Each null write removes one of the four keys for the activity's entry.
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_action"), null);
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_change_mode"), null);
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_assistant_zoom"), null);
        writeString(PersistType.PERSIST_ON_AWHILE, smartKey(activity, "smart_keep_card_ui"), null);
    }

    /**
     * Writes the AI switch of a camera.
     *
     * @param cameraId the camera id
     * @param value "on" or "off"
     */
    public static void setAiSwitchOn(int cameraId, String value) {
        // Any camera id other than CAMERA_BACK_ID writes the front key.
        writeString(PersistType.PERSIST_FOREVER, cameraId == ConstantValue.CAMERA_BACK_ID
                ? ConstantValue.KEY_AI_SWITCH_BACK : ConstantValue.KEY_AI_SWITCH_FRONT, value);
    }

    // ---- flags and values of single features ----

    private static String readNeverRestore(String key, String defaultValue) {
        // The never-restore file survives restore, so values written through these helpers outlast
        // a reset to defaults.
        return readString(PersistType.PERSIST_NEVER_RESTORE, key, defaultValue);
    }

    private static void writeNeverRestore(String key, String value) {
        writeString(PersistType.PERSIST_NEVER_RESTORE, key, value);
    }

    /**
     * Writes the camera permission state of the last start.
     *
     * @param status the state
     */
    public static void setLastStatusCameraPermission(int status) {
        writeNeverRestore("last_status_camera_permission", String.valueOf(status));
    }

    /**
     * Reads the camera permission state of the last start.
     *
     * @param defaultValue the value when none is stored
     * @return the state
     */
    public static int getLastStatusCameraPermission(int defaultValue) {
        String value = readNeverRestore("last_status_camera_permission", null);
        // With nothing stored, the caller's default is returned; otherwise the stored text is
        // parsed.
        return value == null ? defaultValue : SecurityUtil.parseInt(value);
    }

    /**
     * Notes that the low battery dialog was shown, or not.
     *
     * @param context a context
     * @param isShown whether it was shown
     */
    public static void setLowBatteryDialogHasShownFlag(Context context, boolean isShown) {
        // Rebinds the context on every call, as init does for any non-null context.
        init(context);
        writeString(PersistType.PERSIST_ON_AWHILE, "low_battery_dialog_shown", String.valueOf(isShown));
    }

    /**
     * Whether the low battery dialog was shown.
     *
     * @param context a context
     * @return true when shown
     */
    public static boolean hasLowBatteryDialogShown(Context context) {
        init(context);
        // The flag lives in the on-awhile file, so it reads false again after more than two
        // minutes in the background.
        return VALUE_TRUE.equals(readString(PersistType.PERSIST_ON_AWHILE, "low_battery_dialog_shown", null));
    }

    /**
     * Notes the time the camera got too hot.
     */
    public static void setOverHotCurrentTime() {
        writeNeverRestore("over_hot_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Returns the time the camera got too hot.
     *
     * @return the time in milliseconds, 0 when never
     */
    public static long getOverHotCurrentTime() {
        // A missing time reads as "0".
        return SecurityUtil.parseLong(readNeverRestore("over_hot_time", "0"));
    }

    /**
     * Whether the user agreed to the plugin market's terms.
     *
     * @param context a context
     * @return true when agreed
     */
    public static boolean getPluginMarketAgreeState(Context context) {
        init(context);
        return VALUE_TRUE.equals(readNeverRestore("plugin_market_agree", null));
    }

    /**
     * Whether the front mirror is on.
     *
     * @return true when on
     */
    public static boolean isFrontMirrorOn() {
        // Only the exact text "on" counts, read from the front camera and main entry scope.
        return VALUE_ON.equals(readString(PersistType.PERSIST_FOREVER, "mirror_extension", CameraType.CAMERA_FRONT,
                EntryType.CAMERA_ENTRY_MAIN, null));
    }

    /**
     * Writes whether the watch is allowed once.
     *
     * @param value "true" or "false"
     */
    public static void writeWatchBeforeAllowOnce(String value) {
        writeNeverRestore("watch_allow_once", value);
    }

    /**
     * Whether the watch was allowed once.
     *
     * @return true when allowed
     */
    public static boolean isWatchBeforeAllowOnce() {
        return VALUE_TRUE.equals(readNeverRestore("watch_allow_once", null));
    }

    /**
     * Writes whether the slide tip was shown, of the horizontal or the vertical slide.
     *
     * @param isHorizontal whether the horizontal slide is meant
     * @param isShown whether it was shown
     */
    public static void writeSlideTipShown(boolean isHorizontal, boolean isShown) {
        // The boolean becomes part of the key: "slide_tip_shown_true" or "slide_tip_shown_false".
        writeNeverRestore("slide_tip_shown_" + isHorizontal, String.valueOf(isShown));
    }

    /**
     * Whether the slide tip was shown.
     *
     * @param isHorizontal whether the horizontal slide is meant
     * @return true when shown
     */
    public static boolean isSlideTipShown(boolean isHorizontal) {
        return VALUE_TRUE.equals(readNeverRestore("slide_tip_shown_" + isHorizontal, null));
    }

    /**
     * Reads whether the bokeh (portrait blur) is on.
     *
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readBokenValue(String defaultValue) {
        // The key is "bokeh_value" in the on-awhile file.
        return readString(PersistType.PERSIST_ON_AWHILE, "bokeh_value", defaultValue);
    }

    /**
     * Writes the portrait blur state.
     *
     * @param value the state
     */
    public static void persistPortraitBlurStatus(String value) {
        // This plain key is separate from the front and back keys of the three-argument overload.
        writeString(PersistType.PERSIST_ON_AWHILE, "portrait_blur_status", value);
    }

    /**
     * Reads the portrait blur state.
     *
     * @param defaultValue the value when none is stored
     * @return the state
     */
    public static String readPortraitBlurStatus(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "portrait_blur_status", defaultValue);
    }

    /**
     * Writes the portrait blur state of the front or the back camera.
     *
     * @param isFrontCamera true for the front camera
     * @param context the caller's context, which the preferences are read through when none is set yet
     * @param value the state
     */
    public static void persistPortraitBlurStatus(boolean isFrontCamera, Context context, String value) {
        // Binds only when no context is bound yet, unlike the methods that call init on every
        // call.
        if (appContext == null) {
            init(context);
        }
        writeString(PersistType.PERSIST_ON_AWHILE, portraitBlurKey(isFrontCamera), value);
    }

    /**
     * Reads the portrait blur state of the front or the back camera.
     *
     * @param isFrontCamera true for the front camera
     * @param context the caller's context, which the preferences are read through when none is set yet
     * @param defaultValue the value when none is stored
     * @return the state
     */
    public static String readPortraitBlurStatus(boolean isFrontCamera, Context context, String defaultValue) {
        if (appContext == null) {
            init(context);
        }
        return readString(PersistType.PERSIST_ON_AWHILE, portraitBlurKey(isFrontCamera), defaultValue);
    }

    private static String portraitBlurKey(boolean isFrontCamera) {
        // Gives "portrait_blur_status_front" or "portrait_blur_status_back", both distinct from
        // the plain "portrait_blur_status" key.
        return "portrait_blur_status" + KEY_SEPARATOR + (isFrontCamera ? "front" : "back");
    }

    /**
     * Writes the RAW switch.
     *
     * @param value "on" or "off"
     */
    public static void writeRawStatus(String value) {
        writeString(PersistType.PERSIST_FOREVER, "raw_status", value);
    }

    /**
     * Reads the RAW switch.
     *
     * @param defaultValue the value when none is stored
     * @return "on" or "off"
     */
    public static String readRawStatus(String defaultValue) {
        return readString(PersistType.PERSIST_FOREVER, "raw_status", defaultValue);
    }

    /**
     * Writes the option of an AR material tab.
     *
     * @param tab the tab
     * @param option the option
     */
    public static void writeArMaterialOption(String tab, String option) {
        // Example: tab "t" gives "ar_material_option_t".
        writeString(PersistType.PERSIST_ON_AWHILE, "ar_material_option_" + tab, option);
    }

    /**
     * Writes the option of the current AR material.
     *
     * @param option the option
     */
    public static void writeArMaterialOption(String option) {
        writeString(PersistType.PERSIST_ON_AWHILE, "ar_material_option", option);
    }

    /**
     * Reads the option of an AR material tab.
     *
     * @param tab the tab
     * @param defaultValue the value when none is stored
     * @return the option
     */
    public static String readArMaterialOption(String tab, String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "ar_material_option_" + tab, defaultValue);
    }

    /**
     * Reads the option of the current AR material.
     *
     * @param defaultValue the value when none is stored
     * @return the option
     */
    public static String readArMaterialOption(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "ar_material_option", defaultValue);
    }

    /**
     * Writes the path of the current AR material.
     *
     * @param path the path
     */
    public static void writeArMaterialPath(String path) {
        writeString(PersistType.PERSIST_ON_AWHILE, "ar_material_path", path);
    }

    /**
     * Drops the AR group mode's materials.
     */
    public static void clearArGroupMode() {
        // The prefix "ar_material_" covers the current option, every per-tab option and the path.
        clearOnAwhileKeysStartingWith("ar_material_");
    }

    /**
     * Same as {@link #clearArGroupMode()}.
     */
    public static void clearARGroupMode() {
        clearArGroupMode();
    }

    /**
     * Drops the AR material options of an entry type.
     *
     * @param entryType the entry type
     */
    public static void clearArPersistOption(int entryType) {
        Log.debug(TAG, "clear AR options of entry " + entryType);
        // The prefix "ar_material_option" covers the current option and every per-tab option, but
        // not the path key.
        clearOnAwhileKeysStartingWith("ar_material_option");
    }

    private static void clearOnAwhileKeysStartingWith(String prefix) {
        SharedPreferences preferences = getPreferences(PersistType.PERSIST_ON_AWHILE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Removals are collected on one editor and applied once after the loop.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Writes the option of the current MivoVia material.
     *
     * @param option the option
     */
    public static void writeMivoViaMaterialOption(String option) {
        // Kept in the on-awhile file, like the AR material keys.
        writeString(PersistType.PERSIST_ON_AWHILE, "mivovia_material_option", option);
    }

    /**
     * Reads the option of the current MivoVia material.
     *
     * @param defaultValue the value when none is stored
     * @return the option
     */
    public static String readMivoViaMaterialOption(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "mivovia_material_option", defaultValue);
    }

    /**
     * Writes the path of the current MivoVia material.
     *
     * @param path the path
     */
    public static void writeMivoViaMaterialPath(String path) {
        writeString(PersistType.PERSIST_ON_AWHILE, "mivovia_material_path", path);
    }

    /**
     * Reads the path of the MivoVia music.
     *
     * @param defaultValue the value when none is stored
     * @return the path
     */
    public static String readMivoViaMusicPath(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "mivovia_music_path", defaultValue);
    }

    /**
     * Writes the resolution of the AR cosplay mode.
     *
     * @param modeName the mode
     * @param resolution the resolution
     */
    public static void writeArCosplayResolution(String modeName, String resolution) {
        // Kept per mode in the forever file, so only a restore resets it.
        writeString(PersistType.PERSIST_FOREVER, "ar_cosplay_resolution_" + modeName, resolution);
    }

    /**
     * Same as {@link #writeArCosplayResolution(String, String)}.
     *
     * @param modeName the mode
     * @param resolution the resolution
     */
    public static void writeARCosplayResolution(String modeName, String resolution) {
        writeArCosplayResolution(modeName, resolution);
    }

    /**
     * Reads the resolution of the AR cosplay mode.
     *
     * @param modeName the mode
     * @param defaultValue the value when none is stored
     * @return the resolution
     */
    public static String readArCosplayResolution(String modeName, String defaultValue) {
        return readString(PersistType.PERSIST_FOREVER, "ar_cosplay_resolution_" + modeName, defaultValue);
    }

    /**
     * Same as {@link #readArCosplayResolution(String, String)}.
     *
     * @param modeName the mode
     * @param defaultValue the value when none is stored
     * @return the resolution
     */
    public static String readARCosplayResolution(String modeName, String defaultValue) {
        return readArCosplayResolution(modeName, defaultValue);
    }

    /**
     * Writes the state of the IxdeZo (dual view) mode.
     *
     * @param modeName the mode
     * @param status the state
     */
    public static void writeIxdeZoStatus(String modeName, String status) {
        // Kept per mode in the on-awhile file.
        writeString(PersistType.PERSIST_ON_AWHILE, "ixdezo_status_" + modeName, status);
    }

    /**
     * Reads the state of the IxdeZo (dual view) mode.
     *
     * @param modeName the mode
     * @return the state, or null
     */
    public static String readIxdeZoStatus(String modeName) {
        return readString(PersistType.PERSIST_ON_AWHILE, "ixdezo_status_" + modeName, null);
    }

    /**
     * Writes the audio state of the IxdeZo (dual view) mode.
     *
     * @param modeName the mode
     * @param status the state
     */
    public static void writeIxdeZoAudioStatus(String modeName, String status) {
        writeString(PersistType.PERSIST_ON_AWHILE, "ixdezo_audio_status_" + modeName, status);
    }

    /**
     * Reads the audio state of the IxdeZo (dual view) mode.
     *
     * @param modeName the mode
     * @return the state, or null
     */
    public static String readIxdeZoAudioStatus(String modeName) {
        return readString(PersistType.PERSIST_ON_AWHILE, "ixdezo_audio_status_" + modeName, null);
    }

    /**
     * Writes the state of the recording timer.
     *
     * @param state the state
     */
    public static void writeTimerTextViewState(String state) {
        // Till-exit values live in memory; onCreate and restore empty them.
        writeString(PersistType.PERSIST_TILL_EXIT, "timer_text_view_state", state);
    }

    /**
     * Reads the state of the recording timer.
     *
     * @return the state, or null
     */
    public static String readTimerTextViewState() {
        return readString(PersistType.PERSIST_TILL_EXIT, "timer_text_view_state", null);
    }

    /**
     * Writes the state of the coil animation.
     *
     * @param state the state
     */
    public static void writeCoilAnimationState(String state) {
        writeString(PersistType.PERSIST_TILL_EXIT, "coil_animation_state", state);
    }

    /**
     * Reads the state of the coil animation.
     *
     * @return the state, or null
     */
    public static String readCoilAnimationState() {
        return readString(PersistType.PERSIST_TILL_EXIT, "coil_animation_state", null);
    }

    /**
     * Writes whether recording was paused when saved and resumed.
     *
     * @param state the state
     */
    public static void writeInSaveResumeState(String state) {
        writeString(PersistType.PERSIST_TILL_EXIT, "in_save_resume_state", state);
    }

    /**
     * Reads whether recording was paused when saved and resumed.
     *
     * @return the state, "false" until one is written
     */
    public static String readInSaveResumeState() {
        // Returns "false" until a state is written in this session.
        return readString(PersistType.PERSIST_TILL_EXIT, "in_save_resume_state", "false");
    }

    /**
     * Writes whether the camera is being switched while recording.
     *
     * @param state the state
     */
    public static void writeInSwitchCameraState(String state) {
        writeString(PersistType.PERSIST_TILL_EXIT, "in_switch_camera_state", state);
    }

    /**
     * Writes whether the pause button is grey.
     *
     * @param state the state
     */
    public static void writePauseBtnGrayState(String state) {
        writeString(PersistType.PERSIST_TILL_EXIT, "pause_btn_gray_state", state);
    }

    /**
     * Reads whether the pause button is grey.
     *
     * @return the state, or null
     */
    public static String readPauseBtnGrayState() {
        return readString(PersistType.PERSIST_TILL_EXIT, "pause_btn_gray_state", null);
    }

    /**
     * Writes the time of the last camera switch while recording.
     *
     * @param time the time in milliseconds
     */
    public static void writeLastSwitchTime(String time) {
        writeString(PersistType.PERSIST_TILL_EXIT, "last_switch_time", time);
    }

    /**
     * Reads the time of the last camera switch while recording.
     *
     * @return the time, "0" when none
     */
    public static String readLastSwitchTime() {
        // Returns "0" until a time is written in this session.
        return readString(PersistType.PERSIST_TILL_EXIT, "last_switch_time", "0");
    }

    /**
     * Writes whether the recording sound was played.
     *
     * @param state the state
     */
    public static void writePlaySoundState(String state) {
        writeString(PersistType.PERSIST_TILL_EXIT, "play_sound_state", state);
    }

    /**
     * Reads whether the recording sound was played.
     *
     * @return the state, or null
     */
    public static String readPlaySoundState() {
        return readString(PersistType.PERSIST_TILL_EXIT, "play_sound_state", null);
    }

    /**
     * Writes the index of the mode tab bar.
     *
     * @param index the index
     */
    public static void writeModeTabBarIndex(String index) {
        // The index is kept as text in the on-awhile file.
        writeString(PersistType.PERSIST_ON_AWHILE, "mode_tab_bar_index", index);
    }

    /**
     * Reads the index of the mode tab bar.
     *
     * @param defaultValue the value when none is stored
     * @return the index
     */
    public static String readModeTabBarIndex(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "mode_tab_bar_index", defaultValue);
    }

    /**
     * Writes the map of the mode tab bar's indexes.
     *
     * @param indexes the map as text
     */
    public static void writeModeTabBarMapIndex(String indexes) {
        writeString(PersistType.PERSIST_ON_AWHILE, "mode_tab_bar_map_index", indexes);
    }

    /**
     * Reads the map of the mode tab bar's indexes.
     *
     * @param defaultValue the value when none is stored
     * @return the map as text
     */
    public static String readModeTabMapIndex(String defaultValue) {
        return readString(PersistType.PERSIST_ON_AWHILE, "mode_tab_bar_map_index", defaultValue);
    }

    /**
     * Writes whether the page turning tip of the more modes page is to be shown.
     *
     * @param value the value
     */
    public static void writeMoreModePageTurningTip(String value) {
        // Kept in the never-restore file, so a restore of defaults leaves it.
        writeNeverRestore("more_mode_page_turning_tip", value);
    }

    /**
     * Reads whether the page turning tip of the more modes page is to be shown.
     *
     * @param defaultValue the value when none is stored
     * @return the value
     */
    public static String readMoreModePageTurningTip(String defaultValue) {
        return readNeverRestore("more_mode_page_turning_tip", defaultValue);
    }

    /**
     * Writes the newly installed mode.
     *
     * @param modeName the mode
     */
    public static void writeNewMode(String modeName) {
        writeNeverRestore("new_mode", modeName);
    }

    /**
     * Reads the newly installed mode.
     *
     * @return the mode, or null
     */
    public static String readNewMode() {
        return readNeverRestore("new_mode", null);
    }

    /**
     * Writes whether the new mode was shown.
     *
     * @param value "true" or "false"
     */
    public static void writeHasShownNewMode(String value) {
        writeNeverRestore("has_shown_new_mode", value);
    }

    /**
     * Reads whether the new mode was shown.
     *
     * @return "true", "false" or null
     */
    public static String readHasShownNewMode() {
        return readNeverRestore("has_shown_new_mode", null);
    }

    /**
     * Writes whether the second display was opened for the first time.
     *
     * @param value "true" or "false"
     */
    public static void writeIsFirstAccessBaliSecondDisplay(String value) {
        writeNeverRestore("first_access_second_display", value);
    }

    /**
     * Reads whether the second display was opened for the first time.
     *
     * @return "true", "false" or null
     */
    public static String readIsFirstAccessBaliSecondDisplay() {
        return readNeverRestore("first_access_second_display", null);
    }

    /**
     * Writes the id of a JPEG not saved yet.
     *
     * @param id the id
     */
    public static void writeUnSavedJpegId(String id) {
        // Kept in the never-restore file, so it survives a restore.
        writeNeverRestore("unsaved_jpeg_id", id);
    }

    /**
     * Reads the id of a JPEG not saved yet.
     *
     * @return the ids, or an empty string
     */
    public static String readUnSavedJpegId() {
        return readNeverRestore("unsaved_jpeg_id", "");
    }

    /**
     * Writes the id of a JPEG to delete.
     *
     * @param id the id
     */
    public static void writeDeleteJpegId(String id) {
        writeNeverRestore("delete_jpeg_id", id);
    }

    /**
     * Reads the id of a JPEG to delete.
     *
     * @return the ids, or an empty string
     */
    public static String readDeleteJpegId() {
        return readNeverRestore("delete_jpeg_id", "");
    }
}
