/*
 * Exposes the remote-device confirmation records to other apps through one URI, the device path
 * under its authority, which the matcher maps to code 1. The selection string carries the udid,
 * and each operation delegates to RemoteCallConfirmUtil. delete and update report 101 for success
 * and 100 for any failure. insert returns the URI with the stored result appended, and query
 * returns a single-row cursor. Any non-matching URI, empty udid or badly typed value is logged and
 * rejected.
 */
package com.huawei.camera.controller;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import java.io.File;

import app.shortcut.RemoteCallConfirmUtil;

/**
 * Provider class for hold remote call connections
 *
 */
public class RemoteCallConfirmProvider extends ContentProvider {
    /**
     * Column order of the row built in query: udid, then status, then support.
     */
    private static final String[] PROJECTION = new String[] {"udid", "status", "support"};
    private static final String DEVICE_PATH = File.separator + "device";
    /**
     * NO_MATCH is used for the root node.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String errorMessage = null;
        if (uri == null) {
            errorMessage = "delete uri is null";
        } else if (this.uriMatcher.match(uri) == 1) {
            if (StringUtil.isEmptyString(selection)) {
                errorMessage = "delete udid is empty";
            } else {
                int deleteResult = RemoteCallConfirmUtil.removeDevice(selection);
                // Only a result of exactly 101 from removeDevice is passed through; any other
                // value is reported as 100.
                return deleteResult == 101 ? deleteResult : 100;
            }
        } else {
            errorMessage = "delete not matcher";
        }
        Log.error("RemoteCallConfirmUtil", errorMessage);
        return 100;
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String errorMessage = null;
        if (uri == null || values == null) {
            errorMessage = "insert some param is error";
        } else if (this.uriMatcher.match(uri) == 1) {
            Object udid = values.get("udid");
            Object status = values.get("status");
            // The values must hold exact types: a String udid and an Integer status. For example,
            // a status stored as a Long is rejected.
            if ((udid instanceof String) && (status instanceof Integer)) {
                String udidString = (String) udid;
                // The appended id is whatever insertDevice returns, widened to long.
                return ContentUris.withAppendedId(uri, (long) RemoteCallConfirmUtil.insertDevice(((Integer) status).intValue(), udidString));
            }
            errorMessage = "insert values is invalid";
        } else {
            errorMessage = "insert not matcher";
        }
        Log.error("RemoteCallConfirmUtil", errorMessage);
        return null;
    }

    @Override
    public final boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                              @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String errorMsg = "RemoteCallConfirmUtil";
        if (uri == null) {
            Log.error(errorMsg, "query uri is null");
            return null;
        } else if (this.uriMatcher.match(uri) == 1) {
            if (StringUtil.isEmptyString(selection)) {
                Log.error(errorMsg, "query udid is null");
                return null;
            } else {
                int status = RemoteCallConfirmUtil.queryStatus(selection);
                MatrixCursor cursor = new MatrixCursor(PROJECTION);
                // The support column is 1 when Util.isAlgoArch1() holds and 0 otherwise.
                int locationType = Util.isAlgoArch1() ? 1 : 0;
                // The udid is echoed from the selection rather than read back from storage.
                cursor.addRow(new Object[] {selection, Integer.valueOf(status), Integer.valueOf(locationType)});
                return cursor;
            }
        } else {
            Log.error(errorMsg, "query query not matcher");
            return null;
        }
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                            @Nullable String[] selectionArgs) {
        String errorMessage = null;
        if (uri == null || values == null) {
            errorMessage = "update some param is error";
        } else if (this.uriMatcher.match(uri) == 1) {
            Object status = values.get("status");
            if (status instanceof Integer) {
                if (StringUtil.isEmptyString(selection)) {
                    errorMessage = "update udid is empty";
                } else {
                    int updateResult = RemoteCallConfirmUtil.updateDeviceStatus(((Integer) status).intValue(), selection);
                    // Any non-negative result counts as success, so 0 and 5 both yield 101, while
                    // -1 yields 100.
                    return updateResult >= 0 ? 101 : 100;
                }
            } else {
                errorMessage = "update status is invalid : " + status;
            }
        } else {
            errorMessage = "update not matcher";
        }
        Log.error("RemoteCallConfirmUtil", errorMessage);
        return 100;
    }

    {
        // This instance initializer registers the device path under code 1 before any provider
        // call. Every other URI stays at NO_MATCH.
        RemoteCallConfirmProvider.this.uriMatcher.addURI("com.huawei.camera.remotecallconfirmProvider",
                DEVICE_PATH, 1);
    }
}
