/*
 * Exports and restores a fixed set of camera preferences for a backup service through a content
 * provider. The call method answers a three-step handshake: "backup_query" advertises version 2
 * and the single preference_items URI, "backup_recover_start" permits a restore only when the
 * caller's version is at most 2, and "backup_recover_complete" reports the fail and success counts
 * gathered for the calling process. During backup, query returns a key/value cursor of stored
 * preferences whose full key is "scope|name" with a persist scope and a listed name. During
 * restore, each insert checks one pair the same way, writes it through PreferencesUtil and counts
 * the outcome in a SparseArray keyed by calling process id, which the complete step reads and then
 * removes.
 */
package com.huawei.camera2.controller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupProvider extends ContentProvider {
    private static final String BACKUP_ALL = "backup_query";
    private static final String BACKUP_RECOVER_COMPLETE = "backup_recover_complete";
    private static final String BACKUP_RECOVER_START = "backup_recover_start";
    /**
     * Filled from backupItemKeys on the first query and only read afterwards;
     * addPreferencesToCursor matches names against it, which works because query fills it first.
     */
    private static ArrayList backupKeys = new ArrayList(10);
    /**
     * Names matched against the second "|" segment of a stored key, so
     * "persist_forever|photo_mirror" is exported and restorable while "persist_forever|foo" is
     * not.
     */
    private static final String[] backupItemKeys = {"assistant_line_extension", "move_capture_extension", "two_pictures_extension", "assistant_line_only_grid_extension", "colormode_extension", "colormode_extension_v2", "photo_colormode_extension_v2", "flashassistfocus_extension", "single_capture_flash_extension", "single_capture_front_soft_flash_extension", "video_flash_extension", "video_front_soft_flash_extension", "horizon_level_extension", "photo_volume_key_extension", "video_volume_key_extension", "raider_lcd_extension", "lcd_extension", "long_press_extension", "meiwo_settings_key", "beauty_me_register_state", "mute_extension", "meiwo_settings_key", "rapid_setting_extension", "rawphoto_extension", "photo_mirror", "fold_front_photo_mirror", "video_stabilization", "auto_watermark", "storage_location_extension", "timer_capture_extension", "touch_capture_extension", "voice_capture_shortcut_key", "voice_capture_key", "voice_capture_mode_key", "document_recognition_auto_detecor", "artistic_effect", "beauty_extension_photo", "portrait_aperture", "beauty_extension_video", "motion_detection_extension", "smart_assistant_extension", "composition_raw_resolution", "ultra_photo_extension", "custom_mode_switcher_rank2", "custom_more_mode_rank2", "location_extension", "beauty_extension_twins_or_vlog_video", "front_gesture_capture_extension", "smile_capture_extension", "sticker_value", "sticker_parameter_value", "sticker_time_value", "user_guidance", "new_mode"};
    /**
     * Column order of the export cursor; each row is added as {fullKey, value} to match it.
     */
    private static final String[] projection = {"key", "value"};
    /**
     * Stays null until the first matched insert. Keying by Binder calling pid keeps counts from
     * different restoring processes apart; the complete step deletes the caller's entry.
     */
    private static SparseArray<RecoveryCounts> recoveryResults = null;
    /**
     * -1 is UriMatcher.NO_MATCH, returned for any URI not registered in the constructor.
     */
    private UriMatcher uriMatcher = new UriMatcher(-1);

    /**
     * Per-caller tally of restored rows, created on that caller's first insert and read once by
     * the complete step.
     */
    static final class RecoveryCounts {
        int failCount;
        int successCount;

        private RecoveryCounts() {
            this.failCount = 0;
            this.successCount = 0;
        }
    }

    public BackupProvider() {
        // Code 1 is the only code query and insert accept; any other URI makes them return null.
        this.uriMatcher.addURI("com.huawei.camera.backupprovider", "preference_items", 1);
    }

    /**
     * Validates a restored key without needing backupKeys to be filled: fewer than two segments
     * fails, the first must be persist_forever or persist_never_restore and the second must be in
     * backupItemKeys. Segments past the second are ignored.
     */
    private static boolean isBackupItemKey(String fullKey) {
        List<String> resList = StringUtil.split(fullKey, "|");
        if (resList == null || resList.size() < 2) {
            return false;
        }
        String scope = resList.get(0);
        return ("persist_forever".equals(scope) || "persist_never_restore".equals(scope))
                && Arrays.asList(backupItemKeys).contains(resList.get(1));
    }

    /**
     * Appends one row per stored preference that passes the scope and name test. Non-String keys
     * and keys that split to null are skipped silently, and a non-String value is exported as
     * null.
     */
    private static void addPreferencesToCursor(Map allPreferencesMap, MatrixCursor matrixCursor) {
        for (Map.Entry entry : (Set<Map.Entry>) allPreferencesMap.entrySet()) {
            if (entry.getKey() instanceof String) {
                String fullKey = (String) entry.getKey();
                List<String> resList = StringUtil.split(fullKey, "|");
                if (resList != null) {
                    if (resList.size() < 2) {
                        ValueUtil.debugLog("invalid key: ", fullKey, "BackupProvider");
                    } else if (("persist_forever".equals(resList.get(0)) || "persist_never_restore".equals(resList.get(0))) && backupKeys.contains(resList.get(1))) {
                        // Only persisted items whose name is in the backup list are exported.
                        String value = entry.getValue() instanceof String ? (String) entry.getValue() : null;
                        Log.debug("BackupProvider", "backup (" + fullKey + ", " + value + ")");
                        matrixCursor.addRow(new Object[]{fullKey, value});
                    }
                }
            }
        }
    }

    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        // The inherited bulkInsert calls insert once per element, so every element is validated
        // and counted like a single insert.
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("bulkInsert, count: "), values.length, "BackupProvider");
        return super.bulkInsert(uri, values);
    }

    @Override
    @Nullable
    public final Bundle call(@NonNull String method, String arg, Bundle extras) {
        int[] resultCounts;
        Bundle results;
        // The base result is discarded; each handled method builds its own reply.
        super.call(method, arg, extras);
        Log.debug("BackupProvider", "call: " + method);
        if (BACKUP_ALL.equals(method)) {
            Log fun = Log.begin("BackupProvider", "backupQuery");
            // The same list is sent as both uri_list and uri_list_need_count.
            ArrayList uriList = new ArrayList(10);
            uriList.add("content://com.huawei.camera.backupprovider/preference_items");
            results = new Bundle();
            // Matches the highest version the restore step accepts.
            results.putInt("version", 2);
            results.putStringArrayList("uri_list", uriList);
            results.putStringArrayList("uri_list_need_count", uriList);
            fun.end();
            return results;
        } else if (BACKUP_RECOVER_START.equals(method)) {
            Log fun2 = Log.begin("BackupProvider", "backupRecoverStart");
            // Without extras no reply is made, so the caller receives null and no URI list.
            if (extras == null) {
                Log.debug("BackupProvider", "backupRecoverStart, extras is null");
            } else {
                results = new Bundle();
                ArrayList uriList2 = new ArrayList(10);
                // A missing version defaults to 2 and is permitted; version 3 gives permit false
                // and an empty uri_list.
                boolean permit = extras.getInt("version", 2) <= 2;
                if (permit) {
                    uriList2.add("content://com.huawei.camera.backupprovider/preference_items");
                }
                results.putBoolean("permit", permit);
                results.putStringArrayList("uri_list", uriList2);
                fun2.end();
                return results;
            }
            fun2.end();
            return null;
        } else if (BACKUP_RECOVER_COMPLETE.equals(method)) {
            Log fun3 = Log.begin("BackupProvider", "backupRecoverComplete");
            // Slot 0 holds failures and slot 1 successes; both stay 0 when nothing was recorded
            // for this caller.
            resultCounts = new int[2];
            if (recoveryResults != null) {
                // Counts are found only if the inserts came from the same process id as this call.
                RecoveryCounts counts = recoveryResults.get(Binder.getCallingPid());
                if (counts != null) {
                    resultCounts[0] = counts.failCount;
                    resultCounts[1] = counts.successCount;
                    // Removing the entry makes a later restore from the same process start again
                    // at zero.
                    recoveryResults.delete(Binder.getCallingPid());
                } else {
                    Log.debug("BackupProvider", "recovery complete while the result is null");
                }
            } else {
                Log.debug("BackupProvider", "recovery complete while the result map is null");
            }
            Bundle result = new Bundle();
            result.putInt("fail_count", resultCounts[0]);
            result.putInt("success_count", resultCounts[1]);
            // Runs whether or not counts were found. The result bundle is returned to the caller.
            PreferencesUtil.updatePreferencesKeyValue();
            fun3.end();
            return result;
        } else {
            // Unknown methods get a null reply.
            Log.pass();
            return null;
        }
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted; 0 rows reported.
        return 0;
    }

    @Override
    @Nullable
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public final Uri insert(@NonNull Uri uri, @NonNull ContentValues values) {
        // Preferences must be initialised before the write below.
        PreferencesUtil.init(getContext());
        StringBuilder sb;
        // Mismatched URIs are neither written nor counted.
        if (this.uriMatcher.match(uri) != 1) {
            sb = new StringBuilder("insert, uri not match: ");
            sb.append(uri.toString());
            Log.debug("BackupProvider", sb.toString());
            return null;
        }
        // The map and this caller's entry are created lazily so that the complete step finds
        // counts for any caller that inserted at least once.
        if (recoveryResults == null) {
            recoveryResults = new SparseArray<>();
        }
        if (((RecoveryCounts) recoveryResults.get(Binder.getCallingPid())) == null) {
            recoveryResults.put(Binder.getCallingPid(), new RecoveryCounts());
        }
        RecoveryCounts counts = recoveryResults.get(Binder.getCallingPid());
        if (counts == null) {
            return null;
        }
        String key = values.getAsString("key");
        String value = values.getAsString("value");
        // Any missing half or unlisted key counts as a failure; for example key
        // "persist_forever|foo" fails here.
        if (key == null || value == null || !isBackupItemKey(key)) {
            counts.failCount++;
            sb = new StringBuilder("invalid (key, value), key=");
            sb.append(key);
            sb.append(", value=");
            sb.append(value);
            Log.debug("BackupProvider", sb.toString());
            return null;
        }
        Log.debug("BackupProvider", "insert (" + key + ", " + value + ")");
        // The success count rises only after the write, and returning the URI signals success to
        // the caller.
        PreferencesUtil.writeString(key, value);
        counts.successCount++;
        return uri;
    }

    @Override
    public final boolean onCreate() {
        Log.debug("BackupProvider", "BackupProvider onCreate");
        // Only logs; preference setup happens in query and insert instead.
        return false;
    }

    @Override
    @Nullable
    public final Cursor query(Uri uri, String[] requestedColumns, String selection, String[] selectionArgs, String sortOrder) {
        Log fun = Log.begin("BackupProvider", "query");
        if (this.uriMatcher.match(uri) != 1) {
            fun.end();
            return null;
        }
        Cursor cursor;
        // Done once; later queries reuse the filled list.
        if (backupKeys.size() == 0) {
            Log log = Log.begin("BackupProvider", "initBackupList");
            Collections.addAll(backupKeys, backupItemKeys);
            log.end();
        }
        PreferencesUtil.init(getContext());
        Log log = Log.begin("BackupProvider", "getPreferenceItemsCursor");
        // A null main map gives a null cursor; otherwise rows from the main map come first,
        // followed by those from the not-restored map.
        Map items = PreferencesUtil.getPreferencesMap();
        if (items == null) {
            log.end();
            cursor = null;
        } else {
            MatrixCursor cursor2 = new MatrixCursor(projection);
            addPreferencesToCursor(items, cursor2);
            items = PreferencesUtil.getNoRestoredPreferencesMap();
            if (items != null) {
                addPreferencesToCursor(items, cursor2);
            }
            Log.info("BackupProvider", "getPreferenceItemsCursor");
            cursor = cursor2;
        }
        if (cursor == null) {
            Log.debug("BackupProvider", "query cursor is null");
            return null;
        }
        Log.debug("BackupProvider", "cursor count: " + cursor.getCount());
        fun.end();
        // An empty cursor is closed and null returned, so callers see null both when no preference
        // matched and when none are stored.
        if (cursor.getCount() != 0) {
            return cursor;
        }
        FileUtil.closeSilently(cursor);
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported; 0 rows reported.
        return 0;
    }
}
