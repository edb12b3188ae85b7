/*
 * Handles gallery requests about images the camera produced, updating the records kept by
 * GalleryBurstManager; of the provider methods, only call does any work.
 * "galleryRequestBurstRecycle" records a burst id. "galleryRequestRecycle" checks whether the
 * first id in "mediaList" is still an image file on disk, notifying a gallery write if so and
 * recording the id otherwise. "galleryRequestClearRecord" either clears every recorded id or
 * removes the listed ones. The other provider methods return null or 0 without acting.
 */
package com.huawei.camera2.controller;

import app.thumbnail.GalleryThumbnailHelper;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.LogUtil;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;

import app.shortcut.GalleryBurstManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

public class DeleteImageProvider extends ContentProvider {
    private UriMatcher uriMatcher = new UriMatcher(-1);

    @Override
    @Nullable
    @SuppressFBWarnings({"GC_UNRELATED_TYPES"})
    public final Bundle call(@NonNull String authority, @NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        ZoomTypeAdapter.debugLog("call: ", method, "DeleteImageProvider");
        // No request is handled without extras, whatever the method.
        if (extras == null) {
            ZoomTypeAdapter.debugLog("call:extras == null ", method, "DeleteImageProvider");
            return null;
        }
        // Runs before the mediaList check, so a burst request without a list still records its id
        // and then returns null.
        if ("galleryRequestBurstRecycle".equals(method)) {
            String burstId = extras.getString("burstId");
            Log.warn("DeleteImageProvider", method + " burstId = " + burstId);
            GalleryBurstManager.getInstance().addBurstImageId(burstId);
        }
        ArrayList<Integer> list = extras.getIntegerArrayList("mediaList");
        // Recycle and clear requests both need a non-empty list; clearALL cannot clear anything
        // when the list is missing.
        if (list == null || list.size() == 0) {
            return null;
        }
        Log.info("DeleteImageProvider", list.toString());
        if ("galleryRequestRecycle".equals(method)) {
            boolean isPictureExisted = false;
            // Only the first id is checked; further ids are logged but ignored by this branch.
            int id = list.get(0).intValue();
            ContentResolver contentResolver = getContext().getContentResolver();
            Uri uri = Uri.parse("content://media/external/images/media/" + id);
            int defaultFlag = GalleryThumbnailHelper.DEFAULT_FLAG;
            Cursor query = null;
            try {
                query = contentResolver.query(uri, new String[]{"_data", "mime_type", "datetaken", "orientation"}, null, null, null);
                if (query == null) {
                    Log.debug("d", "getSpecialThumbnail cursor is null, uri is" + uri.toString());
                } else if (query.moveToFirst()) {
                    // An empty cursor leaves the picture counted as not existing.
                    String filePath = query.getString(query.getColumnIndexOrThrow("_data"));
                    if (filePath != null) {
                        String mimetype = query.getString(query.getColumnIndexOrThrow("mime_type"));
                        // The image counts as existing only if it is an image and its file is still on disk.
                        if (mimetype != null && mimetype.startsWith("image/") && FileUtil.isFileExist(filePath)) {
                            isPictureExisted = true;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.debug("d", CameraUtil.getExceptionMessage(e));
            } finally {
                // Closes the cursor on every path, including after the exception above.
                FileUtil.closeSilently(query);
            }
            GalleryBurstManager burstManager = GalleryBurstManager.getInstance();
            // An existing image is reported to the gallery and the method returns at once, so its
            // id is not recorded.
            if (isPictureExisted) {
                burstManager.notifyGalleryWrite(getContext(), id, false, true);
                LogUtil.debugLog("isPictureExisted imageId ", id, "DeleteImageProvider");
                return super.call(authority, method, arg, extras);
            }
            // Otherwise the id is recorded for later handling by GalleryBurstManager.
            burstManager.addMediaId(id);
        }
        if ("galleryRequestClearRecord".equals(method)) {
            // With clearALL set every recorded id is dropped; otherwise only the ids in mediaList
            // are removed.
            if (extras.getBoolean("clearALL")) {
                GalleryBurstManager.getInstance().clearMediaIds();
            } else {
                GalleryBurstManager.getInstance().removeMediaIds(list);
            }
        }
        // The base call is ContentProvider's default, which returns null unless overridden
        // elsewhere.
        return super.call(authority, method, arg, extras);
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] args) {
        return 0;
    }

    @Override
    @Nullable
    public final String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        Log.debug("DeleteImageProvider", "onCreate");
        return false;
    }

    @Override
    @Nullable
    public final Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public final int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
