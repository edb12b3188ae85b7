/*
 * Exposes a few camera settings to other processes through a content provider backed by the app's
 * shared preferences. Public names such as mute_switch are translated to internal preference keys
 * through a fixed map. query returns a one-row cursor, and update writes each ContentValues entry.
 * The flash key is stored per camera, so reads and writes of flash_mode are keyed by the camera id
 * currently stored under the key that camera_id maps to. On read, mute and flash values are
 * normalized.
 */
package com.huawei.camera.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;

import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PreferenceProvider extends ContentProvider {
    private static final String TAG = "CAMERA3_" + PreferenceProvider.class.getSimpleName();

    /**
     * Lists the only public names that resolve; any other name looks up null here.
     */
    private static final HashMap<String, String> mMenuItemKeyMap =
            new HashMap<String, String>();
    static {
        mMenuItemKeyMap.put("mute_switch", "menu_item_mute_key");
        mMenuItemKeyMap.put("camera_id", "keep_on_awhile_external_capture_intent_false_menu_item_camera_id_key");
        mMenuItemKeyMap.put("gps_switch", "menu_gps_location");
        mMenuItemKeyMap.put("flash_mode", "menu_item_flash_key");
        mMenuItemKeyMap.put("storage_location", "storage_location_key");
        mMenuItemKeyMap.put("front_flash_level", "front_flash_level");
    }


    /**
     * Code 2 matches the bare quickcamera path and code 1 matches quickcamera with one extra
     * segment, which names the single key to read.
     */
    private UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public PreferenceProvider() {
        mUriMatcher.addURI("com.huawei.camera.preferenceprovider", "quickcamera", 2);
        mUriMatcher.addURI("com.huawei.camera.preferenceprovider", "quickcamera/*", 1);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor;
        switch (mUriMatcher.match(uri)) {
            case 1:
                String lastSegment = uri.getLastPathSegment();
                String value = getData(lastSegment);
                Log.d(TAG, "query single key: " + lastSegment + ":" + value);

                // The single column is named after the requested key, and its only value is that
                // key's normalized preference value.
                cursor = new MatrixCursor(new String[] { lastSegment });
                ((MatrixCursor) cursor).addRow(new String[] { value });
                break;
            case 2:
                // Multi-key queries take their key names from the projection, so without one there
                // is nothing to read and null is returned.
                if (projection == null) {
                    Log.d(TAG, "query multi keys,but no params!");
                    cursor = null;
                } else {
                    cursor = new MatrixCursor(projection);
                    // Column order follows the projection; for example, projection [gps_switch,
                    // flash_mode] yields one row with the two values in that order.
                    String[] values = new String[projection.length];
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = getData(projection[i]);
                        sb.append(projection[i]).append(":").append(values[i]).append("__");
                    }
                    Log.d(TAG, "query multi keys: " + sb.toString());
                    ((MatrixCursor) cursor).addRow(values);
                }
                break;
            default:
                Log.d(TAG, "query no match!");
                cursor = null;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int ret = 0;
        if (contentValues == null) {
            Log.d(TAG, "update key,but no params");
            return ret;
        }
        switch (mUriMatcher.match(uri)) {
            // Both URI forms write every entry in the values; the last path segment of form 1 is
            // not used.
            case 1:
            case 2:
                Set<String> keys = contentValues.keySet();
                Iterator<String> it = keys.iterator();
                StringBuffer sb = new StringBuffer();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values must be strings; any other type fails this cast.
                    String value = (String) contentValues.get(key);
                    saveData(key, value);
                    sb.append(key).append(":").append(value).append("__");
                }
                Log.d(TAG, "update keys: " + sb.toString());
                // Reports 1 for any matched URI regardless of how many keys were written, and 0
                // for an unmatched one.
                ret = 1;
                break;
        }
        return ret;
    }

    private String getData(String key) {
        // No default is passed, so a setting that was never stored reads as null before
        // normalization.
        String ret = getString(genKey(mMenuItemKeyMap.get(key)), null);
        if ("mute_switch".equals(key)) {
            // Mute reads on only when mute is supported and either the ringer is silent or vibrate
            // or the stored value is on; every other case, including a null stored value, reads
            // off.
            if (CustomConfigurationUtil.isMuteSupported() && (isSystemMute() || "on".equals(ret))) {
                ret = "on";
            } else {
                ret = "off";
            }
        } else if ("flash_mode".equals(key)) {
            // Any value FlashParameter counts as generally on collapses to on; other values,
            // including null, are returned as stored.
            if (FlashParameter.isGeneralizedOn(ret)) {
                ret = "on";
            }
        }

        return ret;
    }

    private boolean isSystemMute() {
        AudioManager audio = (AudioManager) getContext().getSystemService("audio");
        // Ringer modes 0 and 1 are AudioManager's silent and vibrate modes, so only normal ringing
        // counts as not muted.
        return audio.getRingerMode() == 0 || audio.getRingerMode() == 1;
    }

    /**
     * Only the flash key is rewritten; with camera id 1, menu_item_flash_key becomes
     * camera_id_1_menu_item_flash_key, and every other key passes through unchanged.
     */
    private String genKey(String key) {
        if ("menu_item_flash_key".equals(key)) {
            StringBuffer sb = new StringBuffer();
            sb.append("camera_id").append("_").append(getCameraId()).append("_").append(key);
            key = sb.toString();
        }
        return key;
    }

    /**
     * Reads the same key that camera_id maps to, so writing camera_id through update changes which
     * flash key later reads and writes use.
     */
    private String getCameraId() {
        SharedPreferences prefs = getContext().getSharedPreferences("com.huawei.camera_preferences",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        // Falls back to the back camera's facing constant, which is 0, when no camera id has been
        // stored.
        String value = prefs.getString("keep_on_awhile_external_capture_intent_false_menu_item_camera_id_key",
                Integer.toString(Camera.CameraInfo.CAMERA_FACING_BACK));
        return value;
    }

    private void saveData(String key, String value) {
        key = mMenuItemKeyMap.get(key);
        writeString(genKey(key), value);
    }

    private void writeString(String key, String value) {
        // MODE_MULTI_PROCESS asks the platform to reload the file if another process changed it,
        // so the provider sees the camera app's latest values.
        SharedPreferences prefs = getContext().getSharedPreferences("com.huawei.camera_preferences",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);

        editor.apply();
        editor.commit();
    }

    private String getString(String key, String defValue) {
        String ret;
        // An empty lookup key short-circuits to null without opening the preferences.
        if (StringUtil.isEmptyString(key)) {
            ret = null;
        } else {
            SharedPreferences prefs = getContext().getSharedPreferences("com.huawei.camera_preferences",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            ret = prefs.getString(key, defValue);
        }
        return ret;
    }
}
