/*
 * Content provider that lets callers read and write a fixed set of camera preference keys. Each
 * public key maps, through a lazily filled static table, to a persist policy, stored setting key,
 * scope and mode, which getData and update hand to PreferencesUtil. query serves either one key
 * taken from the last path segment or several keys named in the projection, each as a one-row
 * cursor. update stores the String values found in ContentValues. onCreate only schedules
 * background initialisation and returns immediately.
 */
package com.huawei.camera2.controller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.util.ArrayMap;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import mivovia.material.HwCameraAdapterWrap;

import java.util.Iterator;

public class PreferenceProvider extends ContentProvider {
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = "PreferenceProvider";
    /**
     * Static and shared by every instance; it stays empty until the first getData or update call
     * fills it.
     */
    private static final ArrayMap<String, PreferenceItem> itemMap = new ArrayMap<>();
    /**
     * match returns -1 for any URI not added in the constructor.
     */
    private UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * Holds the four arguments passed unchanged to PreferencesUtil.readString and writeString for
     * one public key.
     */
    private static final class PreferenceItem {
        int mode;
        String persistPolicy;
        int scope;
        String settingKey;

        /**
         * The short form defaults scope to 3 and mode to 55, the values used by most entries in
         * the table.
         */
        PreferenceItem(String persistPolicy2, String settingKey2) {
            this.persistPolicy = persistPolicy2;
            this.settingKey = settingKey2;
            this.scope = 3;
            this.mode = 55;
        }

        PreferenceItem(int scope2, String persistPolicy2, String settingKey2, int mode2) {
            this.persistPolicy = persistPolicy2;
            this.settingKey = settingKey2;
            this.scope = scope2;
            this.mode = mode2;
        }
    }

    public PreferenceProvider() {
        // Code 2 is the bare quickcamera path, a multi-key query driven by the projection. Code 1
        // covers quickcamera/<key> and current_mode, where the last segment is the key; for
        // example, quickcamera/flash_mode gives flash_mode and current_mode gives current_mode.
        this.uriMatcher.addURI("com.huawei.camera.preferenceprovider", "quickcamera", 2);
        this.uriMatcher.addURI("com.huawei.camera.preferenceprovider", "quickcamera/*", 1);
        this.uriMatcher.addURI("com.huawei.camera.preferenceprovider", "current_mode", 1);
    }

    private static void initItemMap() {
        // Fills the table only while it is empty, so every later call from getData or update
        // returns at once.
        if (itemMap.size() == 0) {
            Log begin = Log.begin(TAG, "initMenuItemKeyMap");
            itemMap.put("rapid_setting", new PreferenceItem(3, "persist_forever", "rapid_setting_extension", 48));
            itemMap.put("mute_switch", new PreferenceItem("persist_forever", "mute_extension"));
            itemMap.put("camera_id", new PreferenceItem(3, "persist_on_awhile", "cameraid", 48));
            itemMap.put("gps_switch", new PreferenceItem("persist_forever", "location_extension"));
            itemMap.put("flash_mode", new PreferenceItem(2, "persist_forever", "single_capture_flash_extension", 55));
            itemMap.put("storage_location", new PreferenceItem("persist_forever", "storage_location_extension"));
            itemMap.put("front_flash_level", new PreferenceItem("persist_forever", "front_flash_level"));
            itemMap.put("modes_icon_id", new PreferenceItem("persist_never_restore", "modes_icon_id"));
            itemMap.put("modes_title_id", new PreferenceItem("persist_never_restore", "modes_title_id"));
            itemMap.put("modes_name", new PreferenceItem("persist_never_restore", "modes_name"));
            itemMap.put("reset_default_mode", new PreferenceItem("persist_on_awhile", "reset_default_mode"));
            // update writes current_mode through this entry, while getData reads it through
            // readPersistMode instead.
            itemMap.put("current_mode", new PreferenceItem(3, "persist_on_awhile", "mode_name", 48));
            begin.end();
        }
    }

    @Override
    @SuppressFBWarnings({ "SIC_INNER_SHOULD_BE_STATIC_ANON" })
    public final boolean onCreate() {
        Log.debug(TAG, "PreferenceProvider is Created");
        // Initialisation runs on the single-thread executor rather than in onCreate: it sets the
        // app context, touches the camera ability and its characteristics, then runs the constant
        // static init.
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                CameraScene.setThreadPriority(true);
                Log begin = Log.beginTrace(PreferenceProvider.TAG, "AppUtil.setContext");
                AppUtil.setContext(PreferenceProvider.this.getContext());
                begin.end();
                Log begin2 = Log.beginTrace(PreferenceProvider.TAG, "CameraAbilityInterface.init()");
                HwCameraAdapterWrap.getCameraAbility();
                HwCameraAdapterWrap.getCameraAbility().getLogicalBackCameraId();
                HwCameraAdapterWrap.getCameraAbility().preGetAllCharacteristics();
                begin2.end();
                Log begin3 = Log.beginTrace(PreferenceProvider.TAG, "ConstantValue.staticInit");
                ConstantValue.staticInit();
                begin3.end();
            }
        });
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] values;
        if (uri == null) {
            return null;
        }
        switch (this.uriMatcher.match(uri)) {
            case 1:
                // A one-column cursor named after the key carries a single row; an unknown key
                // yields an empty string.
                String key = uri.getLastPathSegment();
                String data = getData(key);
                Log.debug(TAG, "query single key: " + key + ":" + data);
                MatrixCursor matrixCursor2 = new MatrixCursor(new String[]{key});
                matrixCursor2.addRow(new String[]{data});
                return matrixCursor2;
            case 2:
                // Each projection name becomes a column and its value goes into one shared row;
                // unknown names give empty strings.
                if (projection != null) {
                    MatrixCursor matrixCursor = new MatrixCursor(projection);
                    values = new String[projection.length];
                    StringBuffer stringBuffer2 = new StringBuffer(16);
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = getData(projection[i]);
                        stringBuffer2.append(projection[i]);
                        stringBuffer2.append(":");
                        stringBuffer2.append(values[i]);
                        stringBuffer2.append("__");
                    }
                    Log.debug(TAG, "query multi keys: " + stringBuffer2.toString());
                    matrixCursor.addRow(values);
                    return matrixCursor;
                }
                Log.debug(TAG, "query multi keys,but no params!");
                return null;
            default:
                Log.debug(TAG, "query no match!");
                return null;
        }
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            Log.debug(TAG, "update key,but no params");
            return 0;
        }
        // Both URI forms are accepted, but the path segment is never read: only the ContentValues
        // keys decide what is written.
        int match = this.uriMatcher.match(uri);
        if (match != 1 && match != 2) {
            return 0;
        }
        Iterator<String> it = values.keySet().iterator();
        StringBuffer stringBuffer = new StringBuffer(16);
        while (it.hasNext()) {
            String next = it.next();
            Object value = values.get(next);
            // only string values are stored
            if (value instanceof String) {
                String stringValue = (String) value;
                // The table and the preferences are initialised before each lookup, so update
                // works even if getData has never run.
                initItemMap();
                PreferencesUtil.init(getContext());
                PreferenceItem preferenceItem = itemMap.get(next);
                if (preferenceItem == null) {
                    Log.error(TAG, "saveData wrong input : " + next);
                } else if ("reset_default_mode".equals(next)) {
                    PreferencesUtil.resetDefaultMode();
                } else {
                    // gps_switch is also copied into the system setting when a context exists, and
                    // is then written like any other key.
                    if ("gps_switch".equals(next)) {
                        if (getContext() != null) {
                            SecurityUtil.putSetting(getContext(), "gps_switch", stringValue);
                        }
                        ValueUtil.debugLog("update gps_switch: ", stringValue, TAG);
                    }
                    PreferencesUtil.writeString(preferenceItem.persistPolicy, preferenceItem.settingKey, preferenceItem.scope, preferenceItem.mode, stringValue);
                }
                // Every String entry is logged, including unknown keys that were not stored.
                stringBuffer.append(next);
                stringBuffer.append(":");
                stringBuffer.append(stringValue);
                stringBuffer.append("__");
            }
        }
        Log.debug(TAG, "update keys: " + stringBuffer.toString());
        // Returns 1 for any matching URI, even when no value was stored.
        return 1;
    }

    private String getData(String key) {
        initItemMap();
        PreferencesUtil.init(getContext());
        PreferenceItem preferenceItem = itemMap.get(key);
        if (preferenceItem == null) {
            Log.error(TAG, "getData wrong input : " + key);
            return "";
        }
        // The null default means a key with nothing stored returns null on the plain path at the
        // end.
        String val = PreferencesUtil.readString(preferenceItem.persistPolicy, preferenceItem.settingKey, preferenceItem.scope, preferenceItem.mode, null);
        // mute_switch yields only "on" or "off"; it is "off" whenever mute is unsupported,
        // whatever value is stored.
        if ("mute_switch".equals(key)) {
            if (CustomConfigurationUtil.isMuteSupported(this.getContext())) {
                int ringerMode = ((AudioManager) this.getContext().getSystemService("audio")).getRingerMode();
                // silent and vibrate ringer modes count as muted
                if (ringerMode == 0 || ringerMode == 1 || "on".equals(val)) {
                    return "on";
                }
            }
            return "off";
        }
        if ("current_mode".equals(key)) {
            // The stored value is ignored here; when no mode is persisted the photo-mode class
            // name is returned.
            return PreferencesUtil.readPersistMode(48, "com.huawei.camera2.mode.photo.PhotoMode");
        }
        if ("modes_icon_id".equals(key) || "modes_title_id".equals(key) || "modes_name".equals(key)) {
            return PreferencesUtil.readPersistModesInfo(48, key);
        }
        // Reading gps_switch pushes the stored value back into the system setting so the two stay
        // in step.
        if ("gps_switch".equals(key) && getContext() != null && val != null) {
            SecurityUtil.putSetting(getContext(), "gps_switch", val);
        }
        return val;
    }

    @Override
    public final String getType(Uri uri) {
        // The provider declares no MIME type; getType, insert and delete do nothing and return
        // null or 0.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
