/*
 * Copies the song that a music provider exposes for a session into the app's private files
 * directory and records it as a local background-music entry with GallerySolnoRexHelper. saveMusic
 * drives the flow: it queries the provider row, stores its metadata in the shared singleton
 * fields, then takes one of two paths. If the song matches one of the first three local entries,
 * it writes that index to preferences. Otherwise it streams the file through copy, unless the last
 * entry already holds it. getHwMusicSongName and getHwMusicSongPath expose the values left by the
 * latest saveMusic. deleteFiles clears both values and removes the directory. savePicture later
 * copies the cover image described by an entry that copy built.
 */
package com.huawei.camera2.function.velsalia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.huawei.camera2.function.velsalia.template.GalleryBgmLocalCache;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * save music file
 */
public class MusicSaveHelper {
    /**
     * Name of the single subdirectory under the files dir that holds both songs and pictures;
     * deleteFiles removes it.
     */
    public static final String HW_MUSIC = "hw_music";
    public static final String CONTENT_PROVIDER_HEAD = "content://";
    public static final String HW_MUSIC_AUTHORITY = "com.android.mediacenter.PhotoProvider";
    /**
     * Base query URI; saveMusic appends "/" plus getSessionSuffix.
     */
    public static final String HW_MUSIC_URI_PROVIDER = CONTENT_PROVIDER_HEAD + HW_MUSIC_AUTHORITY;
    public static final String SESSION_TAG = "music_session_id";
    private static final String TAG = "MusicSaveHelper";
    private static final int INVALID_NUM = -1;
    private static final int BYTE_LENGTH = 1024;
    private static final String HW_MUSIC_SONG_NAME_WITHOUT_SUFFIX = "songNameWithoutSuffix";
    private static final String HW_MUSIC_SONG_NAME = "songName";
    private static final String HW_MUSIC_SONG_FILE_URI = "songFileUri";
    private static final String HW_MUSIC_SONG_PIC_URI = "pictureUri";
    private static final String HW_MUSIC_PIC_NAME = "picName";
    private static final String HW_MUSIC_DURATION = "duration";
    private static MusicSaveHelper instance;
    /**
     * The fields below are overwritten by each saveMusic call and read by copy, so copy relies on
     * saveMusic having filled them just before.
     */
    private String hwMusicSongNameWithoutSuffix;
    private String hwMusicSongName;
    private String hwMusicPicName;
    private long hwMusicSongDuration;
    // path of the copied song inside the app files dir
    private String songPath;
    private String songDir;
    private String picDir;
    private MusicSaveHelper() {
    }

    /**
     * get singleton Instance
     *
     * @return MusicSaveHelper
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DC_DOUBLECHECK")
    public static MusicSaveHelper getInstance() {
        // Lazily creates the one shared helper under the class lock.
        if (instance == null) {
            synchronized (MusicSaveHelper.class) {
                if (instance == null) {
                    instance = new MusicSaveHelper();
                }
            }
        }
        return instance;
    }

    /**
     * save music to app local cache
     *
     * @param sessionId session
     * @param context   context
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    public void saveMusic(long sessionId, @NonNull Context context) {
        // 1. get music file from music apk
        Uri uri = Uri.parse(HW_MUSIC_URI_PROVIDER + File.separator + getSessionSuffix(sessionId));

        // Kept outside the try so the finally block can close it on every path.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null);
            Log.debug(TAG, "updateData uri:" + uri.toString());
            if (cursor != null) {
                Log.debug(TAG, "updateData cursor count:" + cursor.getCount());
                // Only the first row of the result is read.
                cursor.moveToNext();
                String songFileUri = cursor.getString(cursor.getColumnIndex(HW_MUSIC_SONG_FILE_URI));
                String songPicUri = cursor.getString(cursor.getColumnIndex(HW_MUSIC_SONG_PIC_URI));

                hwMusicSongName = cursor.getString(cursor.getColumnIndex(HW_MUSIC_SONG_NAME));
                Log.debug(TAG, "Copy song uri: " + songFileUri + ", hwMusicSongName: " + hwMusicSongName);
                hwMusicSongNameWithoutSuffix = cursor.getString(cursor.getColumnIndex(HW_MUSIC_SONG_NAME_WITHOUT_SUFFIX));
                hwMusicPicName = cursor.getString(cursor.getColumnIndex(HW_MUSIC_PIC_NAME));
                hwMusicSongDuration = cursor.getLong(cursor.getColumnIndex(HW_MUSIC_DURATION));

                // songDir and picDir get the same value, <filesDir>/hw_music.
                songDir = getFilesDir(context).getAbsolutePath() + File.separator + HW_MUSIC;
                picDir = getFilesDir(context).getAbsolutePath() + File.separator + HW_MUSIC;
                long defaultTime = System.currentTimeMillis();
                // Returns 0, 1 or 2 when the name matches one of the first three local entries,
                // else INVALID_NUM.
                int index = localContainIndex(hwMusicSongNameWithoutSuffix);
                Log.debug(TAG, "saveMusic: index = " + index);
                if (index != INVALID_NUM) {
                    // song is already among the local list, remember its index
                    List<GalleryBgmLocalCache> list = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
                    // The index is stored only while the list still has at least three entries;
                    // otherwise it is just logged.
                    if (list == null || list.size() < 3) {
                        Log.error(TAG, "saveMusic: " + list);
                    } else {
                        // A match on the second entry, for example, stores "1"; the copy branch
                        // below stores "-1" instead.
                        PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_local_download_index", String.valueOf(index));
                    }
                } else {
                    // An early return here skips both the copy and the timing log; the check has
                    // already refreshed the last entry's insert time and set its OK flag.
                    if (isAlreadyDownload(hwMusicSongNameWithoutSuffix)) {
                        Log.debug(TAG, "copy: ignore");
                        return;
                    }
                    copy(context, Uri.parse(songFileUri), songDir, Uri.parse(songPicUri), picDir);
                    PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_local_download_index", String.valueOf(INVALID_NUM));
                }
                long copyEndTime = System.currentTimeMillis();
                Log.debug(TAG, "copy music cost time = " + (copyEndTime - defaultTime));
            } else {
                Log.error(TAG, "saveMusic: cursor is null!");
            }
        } catch (Exception e) {
            // Any failure during the query or the reads is only logged, and fields assigned before
            // the failure keep their new values.
            Log.debug(TAG, "updateData cursor exception happens:" + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * get name of music downloaded
     *
     * @return music name
     */
    public String getHwMusicSongName() {
        return hwMusicSongName;
    }

    /**
     * get path of music downloaded
     *
     * @return music path
     */
    public String getHwMusicSongPath() {
        return songPath;
    }

    /**
     * get tag to get sessionId
     *
     * @param sessionId parameter
     * @return Tag
     */
    private static String getSessionSuffix(long sessionId) {
        return SESSION_TAG + "=" + sessionId;
    }

    /**
     * check if already download
     *
     * @param musicName music name
     * @return boolean true is contain music, false is not contain
     */
    private boolean isAlreadyDownload(String musicName) {
        // A null name can never match an entry.
        if (musicName == null) {
            Log.error(TAG, "isAlreadyDownload: null!");
            return false;
        }
        List<GalleryBgmLocalCache> list = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        // Only the last entry is compared, and a list of three or fewer entries never counts as
        // downloaded.
        if (list.size() <= 3) {
            return false;
        }
        GalleryBgmLocalCache cache = list.get(list.size() - 1);
        // A match also updates the entry in place, marking it fresh and complete.
        if (cache != null && musicName.equals(cache.getMusicNameWithoutSuffix())) {
            cache.setInsertTime(System.currentTimeMillis());
            cache.setIsDownLoadOk(true);
            return true;
        }
        return false;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    private void copy(Context context, Uri from, String toDir, Uri fromPicUri, String toPicDir) {
        InputStream is = null;
        OutputStream os = null;

        try {
            // The mkdirs result is only logged; a failure shows up later when the output stream is
            // opened.
            File dir = new File(toDir);
            if (!dir.exists()) {
                Log.debug(TAG, "copy: " + dir.mkdirs());
            }
            // The file name comes from the provider row, so the canonical-path check below rejects
            // names such as "../x" that would land outside the directory.
            String path = toDir + File.separator + hwMusicSongName;
            File file = new File(path);
            if (!isInsideDir(dir, file)) {
                Log.error(TAG, "copy: invalid song name " + hwMusicSongName);
                return;
            }
            // songPath is set before any bytes are copied, so the getter returns it even when
            // copying later fails.
            songPath = path;
            is = context.getContentResolver().openInputStream(from);
            os = new BufferedOutputStream(new FileOutputStream(file));

            // The entry is registered before copying with isDownLoadOk false and switched to true
            // only after copyFileByStream returns. An exception leaves the entry in the list with
            // the flag still false.
            GalleryBgmLocalCache cache = new GalleryBgmLocalCache();
            cache.setMusicPath(songPath);
            // Holds the directory; the file name is the song name without suffix plus the
            // picture's extension. For example, song "Song" with picName "cover.png" gives
            // "Song.png".
            cache.setPicturePath(toPicDir);
            cache.setPictureName(hwMusicSongNameWithoutSuffix + getPicSuffix(hwMusicPicName));
            cache.setMusicDuration(hwMusicSongDuration);
            cache.setPictureUri(fromPicUri);
            cache.setInsertTime(System.currentTimeMillis());
            cache.setIsDownLoad(true);
            cache.setIsDownLoadOk(false);
            cache.setMusicNameWithoutSuffix(hwMusicSongNameWithoutSuffix);

            GallerySolnoRexHelper.getInstance().insertData(true, cache);

            copyFileByStream(is, os);

            cache.setIsDownLoadOk(true);
        } catch (IOException e) {
            Log.warn(TAG, "IOException happens when copy file" + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(TAG, "exception happens when copy file");
        } finally {
            Log.debug(TAG, "copy: finally!");
            FileUtil.closeSilently(is);
            FileUtil.closeSilently(os);
        }
    }

    /**
     * get suffix of picture
     *
     * @param picName picture name
     * @return picture suffix
     */
    private String getPicSuffix(String picName) {
        // With no dot, lastIndexOf gives -1, substring(-1) throws and ".jpg" is kept. "a.b.png"
        // gives ".png".
        String suffix = ".jpg";
        if (picName == null) {
            Log.error(TAG, "getPicSuffix: picName is null!");
            return suffix;
        }
        try {
            suffix = picName.substring(picName.lastIndexOf("."));
        } catch (IndexOutOfBoundsException e) {
            Log.error(TAG, "getPicSuffix: " + picName);
        }
        Log.debug(TAG, "getPicSuffix: " + suffix);
        return suffix;
    }

    /**
     * Scans only the first three entries; a null musicName never matches.
     */
    private int localContainIndex(String musicName) {
        List<GalleryBgmLocalCache> list = GallerySolnoRexHelper.getInstance().getGalleryBgmLocalList();
        if (list != null && list.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                GalleryBgmLocalCache cache = list.get(i);
                if (cache != null && cache.getMusicNameWithoutSuffix() != null &&
                        cache.getMusicNameWithoutSuffix().equals(musicName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling such as "hw_music2" from passing the prefix test,
        // and it also rejects a path equal to the directory itself.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private static void copyFileByStream(InputStream is, OutputStream os) throws IOException {
        // The buffer is 1024 * 1024 = 1 MiB per read.
        byte[] b = new byte[BYTE_LENGTH * BYTE_LENGTH];
        int temp;
        // read returns -1 only at end of stream; each chunk is written with its actual length.
        while ((temp = is.read(b)) != -1) {
            os.write(b, 0, temp);
        }
        os.flush();
    }

    /**
     * save picture
     *
     * @param context context
     * @param cache   music needed picture cache
     */
    public void savePicture(@NonNull Context context, GalleryBgmLocalCache cache) {
        // A null entry is ignored silently.
        if (cache == null) {
            return;
        }
        InputStream is = null;
        OutputStream os = null;

        try {
            File dir = new File(cache.getPicturePath());
            if (!dir.exists()) {
                Log.debug(TAG, "copy: savePicture " + dir.mkdirs());
            }
            // The path and name come from the entry that copy filled, and the name is checked the
            // same way as song names.
            String toPath = cache.getPicturePath() + File.separator + cache.getPicName();
            File file = new File(toPath);
            if (!isInsideDir(dir, file)) {
                Log.error(TAG, "savePicture: invalid picture name " + cache.getPicName());
                return;
            }
            is = context.getContentResolver().openInputStream(cache.getPictureUri());
            os = new BufferedOutputStream(new FileOutputStream(file));
            copyFileByStream(is, os);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "savePicture: FileNotFoundException " + CameraUtil.getExceptionMessage(e));
        } catch (IOException e) {
            Log.error(TAG, "savePicture: IOException " + CameraUtil.getExceptionMessage(e));
        } finally {
            Log.debug(TAG, "savePicture: finally!");
            FileUtil.closeSilently(is);
            FileUtil.closeSilently(os);
        }
    }

    /**
     * delete downloaded music files
     *
     * @param context context
     */
    public static void deleteFiles(Context context) {
        // The name and path are cleared before the directory is deleted, so the getters return
        // null afterwards.
        Log.debug(TAG, "deleteFiles: " + getInstance().hwMusicSongName);
        getInstance().hwMusicSongName = null;
        getInstance().songPath = null;
        FileUtil.deleteDirWithFile(new File(getFilesDir(context) + File.separator + HW_MUSIC));
    }

    /**
     * get app file dir
     *
     * @param context context
     * @return file dir
     */
    public static File getFilesDir(@NonNull Context context) {
        // Wraps the app's private files directory path in a new File.
        return new File(context.getFilesDir().getPath());
    }
}
