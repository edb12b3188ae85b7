/*
 * Finds the newest camera photo or video in MediaStore and produces its thumbnail bitmap or
 * content URI. getLatestThumbnail and getLatestMediaUri build a selection limited to camera bucket
 * ids that drops burst members, recycled ids and, when required, other user sessions.
 * getLatestThumbnail prefers a .thumbnail file named in the storage service URI map when its date
 * taken is later than the newest row. Otherwise retryGenerateThumbnail decodes rows, moving
 * forward through the cursor for at most five rows. Each decoded bitmap is written by stashBitmap
 * as a .bmp file in the app's Thumbnail directory, which unStashBitmap and loadCachedBitmap read
 * back later. Along the way the code updates ThumbnailCache during startup, the static
 * reporterThumbnailName and UriUtil's latest URI.
 */
package app.thumbnail;

import app.belmetra.CameraLogHelper;
import app.belmetra.CameraCallbacks;

import app.beauty.FeatureViewUtil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.IntLog;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.storageservice.StorageUri;
import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.storageservice.ThumbnailUriPrepareThread;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.UriUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.exif.ExifInterface;

import app.shortcut.ViewAnimUtil;
import app.shortcut.GalleryBurstManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckReturnValue;

import unnamed.PathJoiner;

public final class GalleryThumbnailHelper {
  public static final int DEFAULT_FLAG;
  
  /**
   * Columns that every latest-media query needs. getProjection starts from this list and adds to
   * it.
   */
  private static final String[] PROJECTION_BASE;
  
  /**
   * getProjection adds this column only when Util.isAlgoArch1() holds. retryGenerateThumbnail then
   * treats an image row whose _size is 0 as not decodable.
   */
  private static final String[] PROJECTION_ALGO;
  
  /**
   * getProjection merges this list without duplicates. Only width and height are new, because its
   * other five columns are already in PROJECTION_BASE. createVideoBitmap reads those two columns.
   */
  private static final String[] PROJECTION_THUMBNAIL;
  
  /**
   * Every latest-media query runs against the external Files table, so images and videos come back
   * in one ordered result. Query parameters such as limit are added to a copy through buildUpon.
   */
  private static Uri EXTERNAL_FILES_URI = MediaStore.Files.getContentUri("external");
  
  /**
   * Shared mutable state. The setter, resolveThumbnailMimeType and retryGenerateThumbnail
   * overwrite it, and getReporterThumbnailName reads it.
   */
  private static String reporterThumbnailName;
  
  static {
    DEFAULT_FLAG = 0;
    PROJECTION_BASE = new String[] { "_id", "mime_type", "_data", "bucket_id", "orientation", "datetaken", "date_modified" };
    PROJECTION_ALGO = new String[] { "_size" };
    PROJECTION_THUMBNAIL = new String[] { "_id", "mime_type", "_data", "bucket_id", "datetaken", "width", "height" };
  }
  
  public static void setReporterThumbnailName(String paramString) {
    reporterThumbnailName = paramString;
  }
  
  /**
   * Writes a decoded thumbnail to disk so unStashBitmap can return it later without decoding
   * again. The startup copy in ThumbnailCache is stored at once on the caller's thread, but the
   * file write is posted to the HandlerThreadUtil looper. The bitmap is therefore still read after
   * this method returns, when the runnable runs. paramLong is the row's date_modified, or -1 when
   * that column is absent, and becomes part of the file name.
   */
  public static void stashBitmap(final long paramLong, @NonNull final Bitmap bitmap, @NonNull String paramString) {
    if (ThumbnailCache.isStartupRequired()) {
      Log.info("d", "stashBitmap save thumbnail startup info.");
      ThumbnailCache.setStartupInfo(paramLong, bitmap, ThumbnailCache.getFileNameWithoutExtension(paramString));
    } 
    final String inPath = paramString;
    (new Handler(HandlerThreadUtil.getLooper())).post(new Runnable() {
          public void run() {
            // The name is the file's base name plus _<date>.bmp. A file name with no dot yields
            // null, and nothing is written.
            final String bmpFileName = GalleryThumbnailHelper.buildCacheFileName(paramLong, inPath);
            if (bmpFileName == null) {
              Log.warn("d", "bmpFileName is null");
              return;
            } 
            Bitmap bitmap2 = null;
            // Video caches alone are converted to RGB_565, which uses 2 bytes per pixel against 4
            // for ARGB_8888. A later unStashBitmap for a VID_ file must therefore ask for RGB_565.
            // generateThumbnailBitmap does this when its flag is true, and the video retry in
            // retryGenerateThumbnail does it too.
            if (bmpFileName.startsWith("VID_") && bitmap.getConfig() != Bitmap.Config.RGB_565) {
              Log.info("d", "not canonical video bitmap, bitmap copy");
              if (!BitmapUtil.isBitmapValid(bitmap)) {
                Log.warn("d", "stashBitmap, bitmap is invalid, copy fail!");
                return;
              } 
              // The copy is written in place of the original and recycled at the end of the
              // runnable. The caller's bitmap is not changed.
              bitmap2 = bitmap.copy(Bitmap.Config.RGB_565, true);
            } 
            // Clearing the directory first leaves a single cache file. A later unStashBitmap can
            // only hit for the most recently stashed path and date.
            FileUtil.clearDir(AppUtil.getContext().getDir("Thumbnail", 0));
            File file = new File(PathJoiner.join(new StringBuilder().append(AppUtil.getContext().getDir("Thumbnail", 0)), File.separator, bmpFileName));
            Log.info("d", "name:" + file.getName());
            try {
              // If createNewFile returns false, the write is abandoned. An IOException from it is
              // only logged, and the write still goes ahead.
              if (!file.createNewFile()) {
                Log.error("d", "getJpegFile createNewFile failed");
                return;
              } 
            } catch (IOException iOException) {
              Log.error("d", CameraUtil.getExceptionMessage(iOException));
            } 
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("cache: ");
            stringBuilder.append(file.getName());
            stringBuilder.append(" width ");
            stringBuilder.append(bitmap.getWidth());
            stringBuilder.append(" height ");
            stringBuilder.append(bitmap.getHeight());
            Log.info("d", stringBuilder.toString());
            // unStashBitmap reads this same path back through loadCachedBitmap. That method
            // expects a 16-byte header followed by raw pixels, so the writer and the reader must
            // stay in step.
            StorageQuickThumbnailManager.write((bitmap2 != null) ? bitmap2 : bitmap, PathJoiner.join(new StringBuilder().append(AppUtil.getContext().getDir("Thumbnail", 0)), File.separator, bmpFileName), Byte.valueOf((byte) 0), true);
            BitmapUtil.clearBitmap(bitmap2);
          }
        });
  }
  
  @Nullable
  public static Bitmap unStashBitmap(@NonNull String paramString1, @NonNull Bitmap.Config paramConfig, long paramLong) {
    String baseName = ThumbnailCache.getFileNameWithoutExtension(paramString1);
    if (ThumbnailCache.isStartupRequired() && ThumbnailCache.isSameThumbnail(paramLong, baseName)) {
      Log.info("d", "unStashBitmap features info matched, use saved bitmap.");
      return ThumbnailCache.getSmallBitmap();
    } 
    String cacheFileName = buildCacheFileName(paramLong, paramString1);
    if (cacheFileName == null)
      return null; 
    Log log = Log.begin("d", "try unStash cache bitmap");
    String cachePath = AppUtil.getContext().getDir("Thumbnail", 0) + File.separator + cacheFileName;
    Bitmap bitmap = loadCachedBitmap(cachePath, paramConfig);
    Log.info("d", (bitmap == null) ? " cache miss" : " cache hit ".concat(cacheFileName));
    if (ThumbnailCache.isStartupRequired() && bitmap != null) {
      Log.info("d", "unStashBitmap save thumbnail startup info.");
      ThumbnailCache.setStartupInfo(paramLong, bitmap, baseName);
    } 
    log.end();
    return bitmap;
  }
  
  /**
   * Records the current row's content URI as the latest URI, but only when UriUtil holds none yet.
   * A URI set earlier, for example by getLatestCachedBitmap on a cache hit, is kept. media_type 1
   * selects the Images table and 3 the Video table; other types are ignored. Example: _id 42 with
   * media_type 3 gives the Video external URI with 42 appended.
   */
  private static void cacheLatestUri(Cursor paramCursor) {
    Uri uri1;
    int i = paramCursor.getInt(paramCursor.getColumnIndex("_id"));
    int mediaType = paramCursor.getInt(paramCursor.getColumnIndex("media_type"));
    if (mediaType == 1) {
      uri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (mediaType == 3) {
      uri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    } else {
      Log.debug("d", "getPictureUri: Ignore this case.");
      return;
    } 
    Uri uri2 = ContentUris.withAppendedId(uri1, i);
    if (UriUtil.getLatestUri() == null) {
      Log.debug("d", "thumbnail uri: " + uri2);
      UriUtil.setLatestUri(uri2);
    } 
  }
  
  /**
   * Appends an _id exclusion for the JPEG ids GalleryBurstManager reports as deleted. With none,
   * the selection is returned unchanged. The clause has no placeholders, so appending it last
   * never shifts the selection arguments.
   */
  private static String appendRecycledIdsFilter(String paramString) {
    boolean bool;
    if (GalleryBurstManager.getInstance().readDeleteJpegIds().size() > 0) {
      bool = true;
    } else {
      bool = false;
    } 
    if (bool) {
      StringBuilder stringBuilder = androidx.constraintlayout.solver.BuilderLog.builderOf(paramString);
      List list = GalleryBurstManager.getInstance().readDeleteJpegIds();
      String idsClause;
      if (list.isEmpty()) {
        idsClause = "";
      } else {
        Log.info("d", " getRecycledIdsFilterClause, recycled idList: " + list);
        StringBuffer stringBuffer = new StringBuffer(" AND _id NOT IN (");
        for (Integer integer : (List<Integer>) list) {
          stringBuffer.append(integer);
          stringBuffer.append(",");
        } 
        // Removes the comma left after the last id. Example: ids [5, 9] give " AND _id NOT IN
        // (5,9)".
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        idsClause = stringBuffer.append(")").toString();
      } 
      return stringBuilder.append(idsClause).toString();
    } 
    return paramString;
  }
  
  /**
   * Makes a video thumbnail from the file at paramString, or returns null for an empty path. If
   * the row's width and height both parse to non-zero values, the size-based ThumbnailUtils
   * overload is tried first. A zero dimension, an IOException or a null result falls through to
   * the path-based overload.
   */
  private static Bitmap createVideoBitmap(Cursor paramCursor, String paramString) {
    Bitmap bitmap = null;
    if (!StringUtil.isEmptyString(paramString)) {
      int width = SecurityUtil.parseInt(paramCursor.getString(paramCursor.getColumnIndex("width")));
      int height = SecurityUtil.parseInt(paramCursor.getString(paramCursor.getColumnIndex("height")));
      Log log = Log.begin("d", "createBitmapForVideo by file and size.");
      if (width != 0 && height != 0)
        try {
          Size size = new Size(width, height);
          bitmap = ThumbnailUtils.createVideoThumbnail(new File(paramString), size, null);
          Log.debug("d", "createVideoThumbnail by file and size.");
          log.end();
        } catch (IOException iOException) {
          Log.error("d", "createBitmapForVideo failed," + CameraUtil.getExceptionMessage(iOException));
          log.end();
        }  
      if (bitmap == null) {
        Log log1 = Log.begin("d", "create video bitmap by path.");
        bitmap = ThumbnailUtils.createVideoThumbnail(paramString, 1);
        Log.debug("d", "createVideoThumbnail by path.");
        log1.end();
      } 
    } 
    return bitmap;
  }
  
  @Nullable
  private static Bitmap getBitmap(Cursor paramCursor, String internalDir, boolean paramBoolean) {
    Bitmap bitmap;
    paramCursor.moveToFirst();
    String path = paramCursor.getString(paramCursor.getColumnIndexOrThrow("_data"));
    if (path == null)
      return null; 
    String mimeType = paramCursor.getString(paramCursor.getColumnIndex("mime_type"));
    if (mimeType == null)
      return null; 
    Log.debug("d", "getBitmap: " + mimeType + " ; path=" + path);
    if (mimeType.startsWith("image/")) {
      if (FileUtil.isFileExist(path)) {
        Log log = Log.begin("d", "decode bitmap from file");
        bitmap = decodeImageBitmap(paramCursor, path, paramBoolean);
        if (paramBoolean)
          GalleryInteractUtil.isPreparedBitmapFromJpg((bitmap != null)); 
        log.end();
      } else {
        if (paramBoolean)
          GalleryInteractUtil.isPreparedBitmapFromJpg(false); 
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        String dataPath = paramCursor.getString(paramCursor.getColumnIndex("_data"));
        Bitmap bitmap1 = null;
        if (!TextUtils.isEmpty(dataPath)) {
          int dateColumn = paramCursor.getColumnIndex("date_modified");
          long l;
          if (dateColumn >= 0) {
            l = paramCursor.getLong(dateColumn);
          } else {
            l = -1L;
          } 
          bitmap1 = unStashBitmap(dataPath, config, l);
        } 
        if (bitmap1 != null)
          return bitmap1; 
        String cachedPath = getCachedThumbnailPath(path, internalDir);
        if (cachedPath == null)
          return null; 
        bitmap = loadCachedBitmap(cachedPath, Bitmap.Config.ARGB_8888);
      } 
    } else {
      bitmap = createVideoBitmap(paramCursor, path);
      if (paramBoolean)
        GalleryInteractUtil.isPreparedBitmapFromJpg(true); 
    } 
    return bitmap;
  }
  
  /**
   * With paramBoolean false, the EXIF thumbnail is tried first and passed to makeBitmap with 1080
   * and the orientation column. If it is absent, or the read throws, the whole file is decoded
   * instead. With paramBoolean true the file is always decoded directly, which is how
   * retryGenerateThumbnail calls it. The file decode receives the orientation only when the
   * orientation column index is above 0.
   */
  private static Bitmap decodeImageBitmap(Cursor paramCursor, String paramString, boolean paramBoolean) {
    int orientationColumn = paramCursor.getColumnIndex("orientation");
    int orientation = paramCursor.getInt(orientationColumn);
    ExifInterface exifInterface = new ExifInterface();
    Bitmap bitmap1;
    if (!paramBoolean) {
      try {
        exifInterface.readExif(paramString);
        byte[] arrayOfByte = exifInterface.getThumbnail();
        if (arrayOfByte != null) {
          bitmap1 = BitmapUtil.makeBitmap(arrayOfByte, 1080, orientation);
        } else {
          bitmap1 = null;
        } 
      } catch (IOException iOException) {
        FeatureViewUtil.appendIoError(iOException, new StringBuilder("getBitmapFromImageFile failed,"), "d");
        bitmap1 = null;
      } 
    } else {
      bitmap1 = null;
    } 
    if (bitmap1 == null)
      if (orientationColumn > 0) {
        bitmap1 = BitmapUtil.makeBitmap(new File(paramString), 1080, orientation);
      } else {
        bitmap1 = BitmapUtil.makeBitmap(new File(paramString), 1080);
      }  
    return bitmap1;
  }
  
  /**
   * Examples: "/a/IMG_1.jpg" with 42 gives "IMG_1_42.bmp". A name beginning with its only dot,
   * such as ".jpg", gives ".jpg_42.bmp". A name with no dot gives null, which callers treat as "no
   * cache".
   */
  private static String buildCacheFileName(long paramLong, String paramString) {
    paramString = FileUtil.getFileName(paramString);
    int i = paramString.lastIndexOf(".");
    return (i > 0) ? (String.valueOf(paramString.substring(0, i)) + "_" + paramLong + ".bmp") : ((i == 0) ? 
      
      (paramString + "_" + paramLong + ".bmp") : null);
  }
  
  /**
   * Maps a media path to its cache file under the given directory. Example: "/x/DCIM/IMG_1.jpg"
   * with directory "/d" gives "/d/cache/IMG_1.jpg", which becomes "/d/cache/IMG_1.thumbnail". The
   * replace is case-sensitive, so only ".jpg" is rewritten. Returns null for a null path, a path
   * with no slash, or a cache file that does not exist.
   */
  public static String getCachedThumbnailPath(String path, String directory) {
    if (path == null)
      return null; 
    int slashIndex = path.lastIndexOf("/");
    if (slashIndex == -1)
      return null; 
    String cachePath = String.valueOf(directory) + "/cache/" + path.substring(slashIndex + 1);
    String thumbnailPath = cachePath.replace(".jpg", ".thumbnail");
    Log.info("d", "cachePath: " + thumbnailPath);
    if (!FileUtil.isFileExist(thumbnailPath)) {
      Log.error("d", "thumbnail does not exist.");
      return null;
    } 
    return thumbnailPath;
  }
  
  /**
   * Runs the latest-media query. Its arguments fill the selection's placeholders: "0" for
   * "datetaken > ?", so any row with a positive datetaken qualifies. The user session id is added
   * when isSessionIdSpecified also adds the security_camera_launcher_time clause. The caller and
   * this method each call isSessionIdSpecified, so both placeholders line up only while its result
   * stays the same. Rows come newest first, with _id breaking ties. Exceptions are logged and null
   * is returned.
   */
  private static Cursor queryLatestMedia(@NonNull ContentResolver paramContentResolver, @NonNull Context paramContext, Uri paramUri, String paramString) {
    Cursor cursor = null;
    try {
      String[] arrayOfString = isSessionIdSpecified(paramContentResolver, paramContext) ? new String[] { Long.toString(0L), AppUtil.getUserSessionId() } : new String[] { Long.toString(0L) };
      Log log = Log.begin("d", "query latest media file");
      cursor = paramContentResolver.query(paramUri, getProjection(), paramString, arrayOfString, "datetaken DESC, _id DESC");
      log.end();
      return cursor;
    } catch (IllegalArgumentException illegalArgumentException) {
      CameraLogHelper.logException(illegalArgumentException, new StringBuilder("query Exception "), "d");
    } catch (Exception exception) {
      CameraLogHelper.logException(exception, new StringBuilder("query path got an exception:"), "d");
    } 
    return cursor;
  }
  
  /**
   * Returns the thumbnail for one given gallery URI. It returns null for any null argument, a null
   * cursor or any exception, and the cursor is closed in every case.
   */
  public static Bitmap getGalleryBitmap(ContentResolver paramContentResolver, Context paramContext, Uri paramUri, boolean paramBoolean) {
    if (paramContentResolver == null || paramContext == null || paramUri == null)
      return null; 
    Log log = Log.begin("d", "getGalleryReturnBitmap");
    String internalDir = StorageUtil.getInternalDirectory(paramContext);
    String[] arrayOfString = { "_id", "_data", "mime_type", "orientation", "width", "height" };
    Cursor cursor = null;
    Bitmap bitmap;
    try {
      cursor = paramContentResolver.query(paramUri, arrayOfString, null, null, null);
      bitmap = (cursor != null) ? getBitmap(cursor, internalDir, paramBoolean) : null;
    } catch (Exception exception) {
      Log.error("d", String.format(Locale.ENGLISH, "getGalleryReturnBitmap got exception : %s", new Object[] { CameraUtil.getExceptionMessage(exception) }));
      log.end();
      return null;
    } finally {
      FileUtil.closeSilently(cursor);
    } 
    log.end();
    return bitmap;
  }
  
  /**
   * Example: with neither flag set, the 7 base columns plus width and height from
   * PROJECTION_THUMBNAIL plus media_type give 10 columns. That count matches the list's initial
   * capacity.
   */
  private static String[] getProjection() {
    ArrayList<String> arrayList = new ArrayList<>(10);
    arrayList.addAll(Arrays.asList(PROJECTION_BASE));
    if (Util.isAlgoArch1())
      arrayList.addAll(Arrays.asList(PROJECTION_ALGO)); 
    if (CustomConfigurationUtil.isSupportStagedCapture()) {
      arrayList.add("is_pending");
      arrayList.add("photo_id");
    } 
    String[] arrayOfString = PROJECTION_THUMBNAIL;
    // 7 is the length of PROJECTION_THUMBNAIL. Only its columns that are not already present are
    // added.
    for (int i = 0; i < 7; i++) {
      String column = arrayOfString[i];
      if (!arrayList.contains(column))
        arrayList.add(column); 
    } 
    // media_type is needed by cacheLatestUri to choose between the Images and Video tables.
    if (!arrayList.contains("media_type"))
      arrayList.add("media_type"); 
    return arrayList.toArray(new String[arrayList.size()]);
  }
  
  /**
   * Returns the content URI of the paramInt-th newest camera item, with 0 meaning the newest. It
   * uses the same bucket and burst selection as getLatestThumbnail. It returns null when nothing
   * qualifies, when the secure-camera check rejects the row, when the mime type or path is
   * missing, or when the query fails. Example: paramInt 2 sets limit=2,1, which skips two rows and
   * returns one.
   */
  public static Uri getLatestMediaUri(ContentResolver paramContentResolver, Context paramContext, Bundle paramBundle, int paramInt) {
    Uri.Builder builder = EXTERNAL_FILES_URI.buildUpon();
    String str = String.valueOf(paramInt);
    builder = builder.appendQueryParameter("limit", String.valueOf(str).concat(",1"));
    if (CustomConfigurationUtil.isSupportStagedCapture())
      builder.appendQueryParameter("includePending", String.valueOf(1)); 
    Uri uri = builder.build();
    Cursor cursor = null;
    if (uri == null) {
      Log.error("d", "build uri failed");
      return null;
    } 
    // paramInt is reused here to hold the internal directory's bucket id, which is the hashCode of
    // its lowercased path. It is then compared against bucket_id.
    paramInt = StorageUtil.getInternalDirectory(paramContext).toLowerCase(Locale.ENGLISH).hashCode();
    String secondaryBucketIds = getSecondaryBucketIds(paramContext);
    Log.debug("d", "SECONDARY_CAMERA_BUCKET_ID is " + secondaryBucketIds);
    StringBuilder stringBuilder = new StringBuilder();
    // The secondary ids each end with a comma, so the internal id closes the list. Example:
    // "123,456," plus 789 gives "IN (123,456,789)". With no sdcard paths the list is just "IN
    // (789)".
    stringBuilder.append("datetaken > ? AND bucket_id IN (");
    stringBuilder.append(secondaryBucketIds);
    stringBuilder.append(paramInt);
    // Drops burst members when their burst has a cover. Example: the cover
    // ".../IMG_BURST001_COVER.JPG" minus 13 characters and the member ".../IMG_BURST002.JPG" minus
    // 7 characters both leave ".../IMG_BURST", so the member row is excluded.
    stringBuilder.append(") AND substr(_data, 1, length(_data) - length('000.JPG')) NOT IN (SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) FROM files WHERE media_type = 1 AND bucket_id IN (");
    stringBuilder.append(secondaryBucketIds);
    stringBuilder.append(paramInt);
    // Rows described as 'burst' are kept only when is_hw_burst is non-zero.
    stringBuilder.append(") AND _data LIKE '%BURST____COVER.JPG') AND ((description is NULL or description != 'burst') or is_hw_burst != 0)");
    str = stringBuilder.toString();
    if (CustomConfigurationUtil.isSupportStagedCapture()) {
      stringBuilder = new StringBuilder();
      // With staged capture, a pending row qualifies only once it carries a photo_id. The
      // includePending parameter added above asks for pending rows to be returned.
      stringBuilder.append("((is_pending = 1 AND photo_id is not null) OR is_pending = 0) AND ");
      stringBuilder.append(str);
      str = stringBuilder.toString();
    } 
    // getBurstFilterClause is either empty or ends with " AND ", so it can sit between the
    // media_type test and the bucket clause.
    String mediaSelection = shared.common.util.helper.LogFormatUtil.concat("media_type IN (1,3) AND ", getBurstFilterClause(), str);
    // The session clause adds a second placeholder after the datetaken one. The recycled-id filter
    // goes last because it has no placeholder.
    if (isSessionIdSpecified(paramContentResolver, paramContext)) {
      mediaSelection = androidx.constraintlayout.solver.MessageJoin.appendSuffix(mediaSelection, " AND security_camera_launcher_time = ?");
      ValueUtil.debugLog("query info search clause: ", mediaSelection, "d");
    } 
    String querySelection = appendRecycledIdsFilter(mediaSelection);
    StringBuilder stringBuilder2 = new StringBuilder();
    stringBuilder2.append("search:");
    stringBuilder2.append(str);
    Log.info("d", stringBuilder2.toString());
    // Same newest-first order as queryLatestMedia, so the first row of the limited result is the
    // item at the requested offset.
    DataBaseUtil.QueryInfo queryInfo = new DataBaseUtil.QueryInfo(querySelection, "datetaken DESC, _id DESC", 2000L);
    boolean bool = (paramContext instanceof Activity && ActivityUtil.getCameraEntryType((Activity)paramContext) == 32);
    try {
      cursor = DataBaseUtil.query(bool, paramContentResolver, uri, getProjection(), queryInfo);
      if (cursor == null) {
        Log.error("d", "query result is null, return");
        return null;
      } 
      cursor.moveToFirst();
      // The secure-camera check runs only when extra info is given; shouldSkipOldThumbnail is
      // declared for non-null arguments.
      if (paramBundle != null && shouldSkipOldThumbnail(paramBundle, cursor))
        return null; 
      String mimeType = resolveThumbnailMimeType(cursor);
      if (mimeType == null)
        return null; 
      Uri uri1 = getPictureUri(cursor, mimeType);
      StringBuilder stringBuilder3 = new StringBuilder();
      stringBuilder3.append("getLatestMediaUri : ");
      stringBuilder3.append(uri1);
      Log.info("d", stringBuilder3.toString());
      return uri1;
    } catch (Exception exception) {
      StringBuilder stringBuilder3 = new StringBuilder();
      stringBuilder3.append("getLatestMediaUri failed,");
      stringBuilder3.append(CameraUtil.getExceptionMessage(exception));
      Log.error("d", stringBuilder3.toString());
    } finally {
      FileUtil.closeSilently(cursor);
    } 
    return null;
  }
  
  @SuppressFBWarnings({"REC_CATCH_EXCEPTION"})
  public static Bitmap getLatestThumbnail(@NonNull ContentResolver paramContentResolver, @NonNull Context paramContext, Bundle paramBundle) {
    String internalDir = StorageUtil.getInternalDirectory(paramContext);
    Log.info("d", "getLatestThumbnail begin");
    // Same bucket id rule as in getLatestMediaUri: the hashCode of the lowercased internal
    // directory path.
    int internalBucketId = StorageUtil.getInternalDirectory(paramContext).toLowerCase(Locale.ENGLISH).hashCode();
    String secondaryBucketIds = getSecondaryBucketIds(paramContext);
    Log.debug("d", "SECONDARY_CAMERA_BUCKET_ID is " + secondaryBucketIds);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("datetaken > ? AND bucket_id IN (");
    stringBuilder.append(secondaryBucketIds);
    stringBuilder.append(internalBucketId);
    stringBuilder.append(") AND substr(_data, 1, length(_data) - length('000.JPG')) NOT IN (SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) FROM files WHERE media_type = 1 AND bucket_id IN (");
    stringBuilder.append(secondaryBucketIds);
    stringBuilder.append(internalBucketId);
    stringBuilder.append(") AND _data LIKE '%BURST____COVER.JPG') AND ((description is NULL or description != 'burst') or is_hw_burst != 0)");
    String bucketClause = stringBuilder.toString();
    stringBuilder = new StringBuilder();
    stringBuilder.append("media_type IN (1,3) AND ");
    stringBuilder.append(getBurstFilterClause());
    stringBuilder.append(bucketClause);
    String selection = stringBuilder.toString();
    selection = appendRecycledIdsFilter(isSessionIdSpecified(paramContentResolver, paramContext) ? androidx.constraintlayout.solver.MessageJoin.appendSuffix(selection, " AND security_camera_launcher_time = ?") : selection);
    // limit=0,5 returns at most five rows, which bounds how many rows the retry chain can fall
    // back through.
    Uri uri = EXTERNAL_FILES_URI.buildUpon().appendQueryParameter("limit", "0,5").build();
    Cursor cursor = null;
    Bitmap bitmap1;
    try {
      cursor = queryLatestMedia(paramContentResolver, paramContext, uri, selection);
      if (cursor == null)
        return null; 
      // Read before the cursor check, so an empty result can still fall back to a cached
      // thumbnail.
      Pair<String, StorageUri> pair = getLatestThumbnailTitle(ThumbnailUriPrepareThread.instance().getUriMap());
      if (!cursor.moveToFirst()) {
        Log.warn("d", "query database failed");
        // With no rows, a date of 0 lets any cached entry with a positive date taken win.
        return getLatestCachedBitmap(pair, 0L, internalDir);
      } 
      if (shouldSkipOldThumbnail(paramBundle, cursor))
        return null; 
      long l = cursor.getLong(cursor.getColumnIndexOrThrow("datetaken"));
      stringBuilder = new StringBuilder();
      stringBuilder.append("latest thumbnail:");
      stringBuilder.append(cursor.getString(cursor.getColumnIndex("_data")));
      stringBuilder.append(" latest_Thumbnail title:");
      stringBuilder.append(pair);
      Log.info("d", stringBuilder.toString());
      bitmap1 = getLatestCachedBitmap(pair, l, internalDir);
      // cacheLatestUri keeps any URI already set, and a cache hit has already set one. The cursor
      // row's URI is therefore recorded only on the decode path.
      if (bitmap1 == null)
        cacheLatestUri(cursor); 
      if (bitmap1 == null)
        bitmap1 = generateThumbnailBitmap(cursor, paramBundle, internalDir, 0, true); 
    } catch (Exception exception) {
      StringBuilder stringBuilder2 = new StringBuilder();
      stringBuilder2.append("getLatestThumbnail failed,");
      stringBuilder2.append(CameraUtil.getExceptionMessage(exception));
      Log.error("d", stringBuilder2.toString());
      return null;
    } finally {
      FileUtil.closeSilently(cursor);
    } 
    Log.info("d", "getLatestThumbnail end");
    return bitmap1;
  }
  
  /**
   * Returns the greatest key in string order whose StorageUri is not a burst photo, paired with
   * its entry. It returns null for a null or empty map, or when every entry is a burst photo.
   */
  private static Pair<String, StorageUri> getLatestThumbnailTitle(ConcurrentHashMap paramConcurrentHashMap) {
    if (paramConcurrentHashMap == null || paramConcurrentHashMap.size() <= 0)
      return null; 
    Set set = paramConcurrentHashMap.keySet();
    ArrayList<String> arrayList = new ArrayList<>(set);
    Collections.sort(arrayList);
    // newest title that is not part of a burst
    String latestTitle = null;
    for (int i = arrayList.size() - 1; i >= 0; i--) {
      StorageUri storageUri = (StorageUri)paramConcurrentHashMap.get(arrayList.get(i));
      if (storageUri != null && !storageUri.isBurstPhoto()) {
        latestTitle = arrayList.get(i);
        break;
      } 
    } 
    ZoomTypeAdapter.log("getLatestThumbnailTitle:", latestTitle, "d");
    if (latestTitle == null)
      return null; 
    return new Pair<>(latestTitle, (StorageUri)paramConcurrentHashMap.get(latestTitle));
  }
  
  /**
   * Returns the row's mime type. As a side effect it sets reporterThumbnailName from the row's
   * path. It returns null, leaving the name unchanged, when either the mime type or the path is
   * null.
   */
  private static String resolveThumbnailMimeType(Cursor paramCursor) {
    String mimeType = paramCursor.getString(paramCursor.getColumnIndexOrThrow("mime_type"));
    if (mimeType == null)
      return null; 
    Log.debug("d", "thumbnail mime type: ".concat(mimeType));
    int dataColumn = paramCursor.getColumnIndexOrThrow("_data");
    String path = paramCursor.getString(dataColumn);
    if (path == null) {
      IntLog.debugInt("path is null, column index is", dataColumn, "d");
      return null;
    } 
    reporterThumbnailName = Util.getReporterThumbnailName(path);
    return mimeType;
  }
  
  /**
   * Builds one exclusion per burst id, each ending in " AND ". Example: ids [A, B] give
   * "_display_name NOT LIKE 'A_BURST%' AND _display_name NOT LIKE 'B_BURST%' AND ". A null or
   * empty list gives "".
   */
  private static String getBurstFilterClause() {
    CopyOnWriteArrayList list = GalleryBurstManager.getInstance().getBurstImageIds();
    String clause = "";
    if (list != null && list.size() > 0)
      for (int i = 0; i < list.size(); i++)
        clause = PathJoiner.join(CameraCallbacks.concatStrings(clause, "_display_name NOT LIKE '"), (String)list.get(i), "_BURST%' AND ");  
    return clause;
  }
  
  /**
   * Example: _id 42 with "image/jpeg" gives the Images external URI with "42" appended. A mime
   * type that is neither image/ nor video/ gives null.
   */
  private static Uri getPictureUri(Cursor paramCursor, String paramString) {
    Uri uri;
    int i = paramCursor.getInt(paramCursor.getColumnIndexOrThrow("_id"));
    if (paramString.startsWith("image/")) {
      uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    } else if (paramString.startsWith("video/")) {
      uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    } else {
      Log.debug("d", "getPictureUri: Ignore this case.");
      uri = null;
    } 
    return (uri != null) ? Uri.withAppendedPath(uri, Integer.toString(i)) : uri;
  }
  
  /**
   * Example: two sdcard paths with hash codes 123 and 456 give "123,456,". The trailing comma is
   * needed because callers append the internal bucket id directly after it.
   */
  private static String getSecondaryBucketIds(Context paramContext) {
    List<String> list = StorageUtil.getCameraSdcardStoragePathList(paramContext);
    StringBuilder stringBuilder = new StringBuilder(10);
    for (String directory : list) {
      ValueUtil.debugLog("externalDirectory is ", directory, "d");
      stringBuilder.append(directory.toLowerCase(Locale.ENGLISH).hashCode());
      stringBuilder.append(",");
    } 
    return stringBuilder.toString();
  }
  
  /**
   * Decodes the thumbnail for one given URI through the same retry chain, with ARGB_8888. The
   * cursor holds this URI's rows only, so a failed decode has nothing further to fall back to. It
   * returns null on a null cursor or any exception, and always closes the cursor.
   */
  public static Bitmap getSpecialThumbnail(@NonNull ContentResolver paramContentResolver, Context paramContext, Bundle paramBundle, @NonNull Uri paramUri) {
    String internalDir = StorageUtil.getInternalDirectory(paramContext);
    Cursor cursor = null;
    try {
      cursor = paramContentResolver.query(paramUri, new String[] { "_data", "mime_type", "datetaken", "orientation", "date_modified", "width", "height" }, null, null, null);
      if (cursor == null) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getSpecialThumbnail cursor is null, uri is");
        stringBuilder.append(paramUri.toString());
        Log.debug("d", stringBuilder.toString());
        return null;
      } 
      cursor.moveToFirst();
      return generateThumbnailBitmap(cursor, paramBundle, internalDir, 0, false);
    } catch (Exception exception) {
      Log.debug("d", CameraUtil.getExceptionMessage(exception));
      return null;
    } finally {
      FileUtil.closeSilently(cursor);
    } 
  }
  
  public static String getReporterThumbnailName() {
    return reporterThumbnailName;
  }
  
  /**
   * Returns the cached .thumbnail bitmap for the map's newest title, but only when that entry
   * belongs to the current user session and its date taken is later than paramLong. On a hit it
   * records the entry's final picture URI as the latest URI and refreshes ThumbnailCache during
   * startup.
   */
  private static Bitmap getLatestCachedBitmap(Pair<String, StorageUri> paramPair, long paramLong, String paramString) {
    Bitmap bitmap2;
    if (paramPair == null)
      return null; 
    StorageUri storageUri = paramPair.second;
    if (storageUri == null) {
      Log.warn("d", "getThumbnailTitleIsLatest storageUri is null.");
      return null;
    } 
    if (!Objects.equals(storageUri.getSessionId(), AppUtil.getUserSessionId())) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("session id not equal:");
      stringBuilder.append(storageUri.getSessionId());
      stringBuilder.append(" and ");
      stringBuilder.append(AppUtil.getUserSessionId());
      Log.error("d", stringBuilder.toString());
      return null;
    } 
    // Equal dates also reject the cache, so the database row wins a tie.
    if (storageUri.getDateTaken() <= paramLong)
      return null; 
    // From here paramLong holds the entry's date taken divided by 1000, the value compared with
    // ThumbnailCache and stored in it.
    paramLong = storageUri.getDateTaken() / 1000L;
    // Example: internal directory "/d" and title "IMG_1" give "/d/cache/IMG_1.thumbnail".
    paramString = String.valueOf(paramString) + "/cache/" + paramPair.first + ".thumbnail";
    StringBuilder stringBuilder2 = new StringBuilder();
    stringBuilder2.append("getCacheTitleBitmap: ");
    stringBuilder2.append(paramString);
    Log.info("d", stringBuilder2.toString());
    if (!FileUtil.isFileExist(paramString)) {
      Log.warn("d", "find thumbnail file by path failed");
      paramString = null;
    } 
    // The startup copy is used only while the cache file still exists, so a deleted thumbnail is
    // not shown from memory.
    if (ThumbnailCache.isStartupRequired() && 
      !StringUtil.isEmptyString(paramString) && ThumbnailCache.isSameThumbnail(paramLong, paramPair.first)) {
      Log.info("d", "getThumbnailTitleIsLatest features info matched, use saved bitmap.");
      return ThumbnailCache.getSmallBitmap();
    } 
    Bitmap bitmap1 = null;
    if (StringUtil.isEmptyString(paramString)) {
      Log.warn("d", "thumbnail file path error");
      bitmap2 = bitmap1;
    } else {
      bitmap2 = loadCachedBitmap(paramString, Bitmap.Config.ARGB_8888);
    } 
    if (bitmap2 != null) {
      UriUtil.setLatestUri(storageUri.getFinalPicUri());
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("return cached thumbnail bitmap:");
      stringBuilder.append(paramPair.first);
      Log.info("d", stringBuilder.toString());
      if (ThumbnailCache.isStartupRequired()) {
        Log.info("d", "getThumbnailTitleIsLatest save thumbnail startup info.");
        ThumbnailCache.setStartupInfo(paramLong, bitmap2, paramPair.first);
      } 
      return bitmap2;
    } 
    return null;
  }
  
  /**
   * Returns true only for a secure-camera launch that did not come from rapid start or an
   * outer-to-inner switch, and whose row was taken before the launch's start-taken-time. Example:
   * start-taken-time 1000 and datetaken 900 skip the row, while datetaken 1200 keeps it. A null
   * bundle or a cursor that is not on a row logs a warning and returns false.
   */
  private static boolean shouldSkipOldThumbnail(@NonNull Bundle paramBundle, @NonNull Cursor paramCursor) {
    String warning;
    if (paramBundle == null) {
      warning = "extraInfo is null";
    } else {
      if (paramCursor.isAfterLast() || paramCursor.isBeforeFirst()) {
        warning = "cursor is not valid";
      } else {
        boolean bool1 = paramBundle.getBoolean("is-secure-camera", false);
        boolean bool2 = paramBundle.getBoolean("is_starting_from_rapid", false);
        boolean bool3 = paramBundle.getBoolean("is_starting_from_outer_to_inner", false);
        if (bool1 && !bool2 && !bool3) {
          long l = paramCursor.getLong(paramCursor.getColumnIndexOrThrow("datetaken"));
          long startTakenTime = paramBundle.getLong("start-taken-time", 0L);
          if (startTakenTime > l) {
            Log.debug("d", "do not show old thumbnail in secure camera");
            return true;
          } 
        } 
        return false;
      } 
    } 
    Log.warn("d", warning);
    return false;
  }
  
  /**
   * Reports whether the item behind paramUri is gone. It returns true for a null URI, an empty
   * query or any exception. An image counts as present while either its file or its .thumbnail
   * cache file exists; a video counts as present only while its file exists.
   */
  public static boolean isThumbnailStale(@NonNull ContentResolver paramContentResolver, @NonNull Context paramContext, Uri paramUri) {
    if (paramUri == null) {
      Log.debug("d", "uri is null, return true");
      return true;
    } 
    String internalDir = StorageUtil.getInternalDirectory(paramContext);
    Cursor cursor = null;
    try {
      cursor = paramContentResolver.query(paramUri, new String[] { "_data", "mime_type" }, null, null, null);
      if (cursor != null && cursor.getCount() != 0) {
        cursor.moveToFirst();
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        Log.debug("d", "is File delete=" + FileUtil.isFileExist(path));
        if (mimeType.startsWith("image/")) {
          String cachedPath = getCachedThumbnailPath(path, internalDir);
          Log.debug("d", "cachedPath = " + cachedPath);
          if (FileUtil.isFileExist(path)) {
            Log.debug("d", "jpeg file is exist, return false");
            return false;
          } 
          if (FileUtil.isFileExist(cachedPath)) {
            Log.debug("d", "cached file is exist, return false");
            return false;
          } 
          return true;
        } 
        if (FileUtil.isFileExist(path)) {
          Log.debug("d", "video file is exist, return false");
          return false;
        } 
        return true;
      } 
      Log.debug("d", "query result is null, return true");
    } catch (Exception exception) {
      Log.debug("d", CameraUtil.getExceptionMessage(exception));
      return true;
    } finally {
      FileUtil.closeSilently(cursor);
    } 
    return true;
  }
  
  /**
   * True only when the context is an Activity, the entry type is 32 or the fold screen display
   * check holds, and the gallery database has the security_camera_launcher_time column. Both query
   * builders use this result to decide whether to add the session placeholder.
   */
  private static boolean isSessionIdSpecified(@NonNull ContentResolver paramContentResolver, @NonNull Context paramContext) {
    boolean bool1;
    boolean bool;
    if (!(paramContext instanceof Activity))
      return false; 
    if (ActivityUtil.getCameraEntryType((Activity)paramContext) == 32 || ViewAnimUtil.isBaliFoldScreenDisplay()) {
      bool1 = true;
    } else {
      bool1 = false;
    } 
    if (bool1 && DataBaseUtil.IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME && DataBaseUtil.isGalleryHasSecurityCameraLauncherTimeColumn(paramContentResolver)) {
      bool = true;
    } else {
      bool = false;
    } 
    Log.info("d", "isUserSessionIdSpecified={}", new Boolean[] { Boolean.valueOf(bool) });
    return bool;
  }
  
  // Cache file layout: 16-byte header (width in bytes 8-9, height in bytes 12-13,
  // little endian; byte 6 == 1 marks Display P3), followed by the raw pixel data.
  public static Bitmap loadCachedBitmap(String paramString, Bitmap.Config paramConfig) {
    // Returns null on a short header, oversized dimensions, a short pixel read or any exception.
    // The stream is closed in every case.
    FileInputStream fileInputStream = null;
    try {
      Log.info("d", "makeCachedThumbnailBitmap path=" + paramString);
      byte[] arrayOfByte = new byte[16];
      fileInputStream = new FileInputStream(paramString);
      if (fileInputStream.read(arrayOfByte, 0, 16) != 16)
        return null; 
      // Example: byte 8 = 128 and byte 9 = 2 give a width of 2 * 256 + 128 = 640.
      int width = (Util.byteToUnsigned(arrayOfByte[9]) << 8) + Util.byteToUnsigned(arrayOfByte[8]);
      int height = (Util.byteToUnsigned(arrayOfByte[13]) << 8) + Util.byteToUnsigned(arrayOfByte[12]);
      long l1 = (long)width * height;
      byte b;
      // Bytes per pixel for the requested config. The number of bytes read depends on it, so the
      // config must match the one the file was written with.
      switch (paramConfig) {
        default:
          b = 0;
          break;
        case ALPHA_8:
          b = 1;
          break;
        case RGB_565:
          b = 2;
          break;
        case ARGB_8888:
          b = 4;
          break;
        case RGBA_F16:
          b = 8;
          break;
      } 
      l1 *= b;
      // 52428800 bytes is 50 MiB. Two header bytes cap each dimension at 65535, so the product
      // fits in a long, and this check keeps the int cast below in range. Example: 640 by 480 with
      // ARGB_8888 needs 1228800 bytes and passes.
      if (l1 > 52428800L || width > 5120 || height > 5120) {
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("cached Bitmap ");
        stringBuilder1.append(paramString);
        stringBuilder1.append(" of len ");
        stringBuilder1.append(l1);
        stringBuilder1.append(" width ");
        stringBuilder1.append(width);
        stringBuilder1.append(" height ");
        stringBuilder1.append(height);
        stringBuilder1.append(" exceeds limit");
        Log.error("d", stringBuilder1.toString());
        return null;
      } 
      int k = (int)l1;
      byte[] arrayOfByte1 = new byte[k];
      // A single read must return every pixel byte. A shorter read returns null rather than a
      // partly filled bitmap.
      if (fileInputStream.read(arrayOfByte1, 0, k) != k)
        return null; 
      Bitmap bitmap = Bitmap.createBitmap(width, height, paramConfig);
      if (bitmap == null)
        return null; 
      bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(arrayOfByte1, 0, k));
      int m = Util.byteToUnsigned(arrayOfByte[6]);
      StringBuilder stringBuilder1 = new StringBuilder();
      stringBuilder1.append("colorSpace = ");
      stringBuilder1.append(m);
      stringBuilder1.append(", head = ");
      stringBuilder1.append(Arrays.toString(arrayOfByte));
      Log.info("d", stringBuilder1.toString());
      if (m == 1)
        bitmap.setColorSpace(ColorSpace.get(ColorSpace.Named.DISPLAY_P3)); 
      return bitmap;
    } catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("makeCachedThumbnailBitmap failed,");
      stringBuilder.append(CameraUtil.getExceptionMessage(exception));
      Log.error("d", stringBuilder.toString());
    } finally {
      FileUtil.closeSilently(fileInputStream);
    } 
    return null;
  }
  
  @CheckReturnValue
  private static Bitmap retryGenerateThumbnail(Cursor paramCursor, Bundle paramBundle, String paramString, int paramInt, Bitmap.Config paramConfig) {
    long l = -1L;
    String currentPath = paramCursor.getString(paramCursor.getColumnIndex("_data"));
    boolean bool = TextUtils.isEmpty(currentPath);
    Bitmap bitmap = null;
    if (!bool) {
      int i = paramCursor.getColumnIndex("date_modified");
      bitmap = unStashBitmap(currentPath, paramConfig, (i >= 0) ? paramCursor.getLong(i) : -1L);
    } 
    if (bitmap != null)
      return bitmap; 
    androidx.activity.result.MessageLog.debugInt("retryGenerateThumbnail, retryCount: ", paramInt, "d");
    String path;
    // Ends the chain after five attempts, when no row is left, or when the secure-camera check
    // rejects the row. Later rows are older, so they would fail the same check.
    if (paramInt >= 5) {
      path = null;
    } else if (paramInt > 0 && 
      !paramCursor.moveToNext()) {
      Log.debug("d", "cursor is already past the last entry in the result set");
      path = null;
    } else if (paramBundle != null && shouldSkipOldThumbnail(paramBundle, paramCursor)) {
      path = null;
    } else {
      int i = paramCursor.getColumnIndexOrThrow("_data");
      path = paramCursor.getString(i);
      if (path == null)
        Log.error("d", "path is null, column index is" + i); 
    } 
    ZoomTypeAdapter.log("retryGenerateThumbnail getPath path: ", path, "d");
    if (path == null)
      return null; 
    reporterThumbnailName = Util.getReporterThumbnailName(path);
    String mimeType = paramCursor.getString(paramCursor.getColumnIndexOrThrow("mime_type"));
    if (mimeType == null)
      return null; 
    int dateColumn = paramCursor.getColumnIndex("date_modified");
    if (dateColumn >= 0)
      l = paramCursor.getLong(dateColumn); 
    Log.info("d", "thumbnail mime type: ".concat(mimeType));
    Bitmap bitmap1;
    if (mimeType.startsWith("image/")) {
      // This reduces to: the image file is missing, or Util.isAlgoArch1() holds and the row's
      // _size is 0. In either case only the .thumbnail cache file can serve the row.
      if (!FileUtil.isFileExist(path) || (
        
        Util.isAlgoArch1() && (
        !Util.isAlgoArch1() || paramCursor.getInt(paramCursor.getColumnIndex("_size")) == 0))) {
        String cachedPath = getCachedThumbnailPath(path, paramString);
        if (cachedPath == null) {
          Log.warn("d", "getCachedThumbnailPath = null and retry");
          // The retry goes through generateThumbnailBitmap with false, so the next row is tried
          // with ARGB_8888.
          return generateThumbnailBitmap(paramCursor, paramBundle, paramString, paramInt + 1, false);
        } 
        return loadCachedBitmap(cachedPath, Bitmap.Config.ARGB_8888);
      } 
      bitmap1 = decodeImageBitmap(paramCursor, path, true);
      if (bitmap1 == null) {
        Log.error("d", "getBitmapFromImageFile = null and retry");
        return generateThumbnailBitmap(paramCursor, paramBundle, paramString, paramInt + 1, false);
      } 
    } else {
      bitmap1 = createVideoBitmap(paramCursor, path);
      if (bitmap1 == null) {
        Log.warn("d", "bitmap is null while path is not null");
        // A failed video moves to the next row with RGB_565, which matches how videos are stashed.
        return retryGenerateThumbnail(paramCursor, paramBundle, paramString, paramInt + 1, Bitmap.Config.RGB_565);
      } 
    } 
    // Only freshly decoded bitmaps are stashed, keyed by path and date_modified (-1 when that
    // column is absent). Bitmaps loaded from a .thumbnail cache file are returned without
    // stashing.
    stashBitmap(l, bitmap1, path);
    return bitmap1;
  }
  
  @CheckReturnValue
  private static Bitmap generateThumbnailBitmap(Cursor paramCursor, Bundle paramBundle, String paramString, int paramInt, boolean paramBoolean) {
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    if (paramBoolean && FileUtil.getFileName(paramCursor.getString(paramCursor.getColumnIndex("_data"))).startsWith("VID_"))
      config = Bitmap.Config.RGB_565; 
    return retryGenerateThumbnail(paramCursor, paramBundle, paramString, paramInt, config);
  }
}
