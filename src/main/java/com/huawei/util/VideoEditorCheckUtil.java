/*
 * Queries the video editor's content provider for a support flag and turns it into a boolean.
 * isSupportAdvanceEnd reads the provider through the context's content resolver and returns true
 * only when the reported value is exactly "true".
 */
package com.huawei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.camera2.utils.Log;

/**
 * VideoEditor check
 *
 */
public class VideoEditorCheckUtil {
    private static final String TAG = VideoEditorCheckUtil.class.getSimpleName();

    private static final String VIDEO_EDITOR_VERSION_INFO = "content://com.huawei.videoeditor.CameraMiniMovieProvider/";

    private static final String IS_SUPPORT_QUERY_KEY = "supported";
    private static final String IS_SUPPORT_ADVANCE_END = "true";

    private static String getVideoEditorIsSupport(ContentResolver mContentResolver) {
        Cursor cursor = null;
        String supportValue = null;
        try {
            cursor = mContentResolver.query(
                    Uri.parse(VIDEO_EDITOR_VERSION_INFO),
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row overwrites the value, so the last row's value is the one returned.
                    // With no rows or a null cursor the value stays null.
                    supportValue = cursor.getString(cursor.getColumnIndex(IS_SUPPORT_QUERY_KEY));
                }
            }
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "IllegalArgumentException" + exception.getLocalizedMessage());
        } finally {
            // Closes the cursor whether the query succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return supportValue;
    }

    public static boolean isSupportAdvanceEnd(Context context) {
        if (context == null) {
            return false;
        }
        String version = getVideoEditorIsSupport(context.getContentResolver());
        // The comparison is case-sensitive, so "TRUE" gives false. A null from a failed or empty
        // query also gives false.
        return version != null && version.equals(IS_SUPPORT_ADVANCE_END);
    }
}
