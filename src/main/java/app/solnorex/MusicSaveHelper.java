/*
 * Copies a background music track and its cover picture from a content provider into an
 * app-private folder, and registers the track in the shared music list of GallerySolnoRex.
 * saveMusic drives the flow: it reads one row for a session id and stores the song details in
 * fields of the singleton. It then either records a preset index or calls copy, which writes the
 * song and inserts a GalleryBgmInfo built by createTask. savePicture later copies the cover into
 * the folder the task names, and deleteFiles clears the saved names and removes the folder.
 * Because fields carry state between calls, saveMusic must set them before copy runs.
 */
package app.solnorex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import music.GalleryBgmInfo;

import org.jetbrains.annotations.NotNull;

import unnamed.PathJoiner;

/**
 * class MusicSaveHelper
 */
public final class MusicSaveHelper {
    /**
     * Folder name under the app's files dir that holds the copied songs and pictures.
     */
    private static final String FILE_SYS_DIR = "hw_music";
    private static final String MODULE_NAME = "MusicSaveHelper";
    /**
     * Declared volatile so the double-checked lock in getInstance never publishes a half-built
     * object.
     */
    private static volatile MusicSaveHelper instance;
    /**
     * This field and the ones after it hold the row last read by saveMusic, and each call
     * overwrites them; copy, createTask and getPicSuffix read them back.
     */
    private long duration;
    private String musicDir;
    private String musicCacheDir;
    private String picName;
    private String savePath;
    private String songName;
    private String songNameNoSuffix;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private MusicSaveHelper() {
    }

    /**
     * Creates fileDir if needed and copies the song into fileDir/songName. The list entry is
     * inserted before any bytes are written, with loaded false, and turns loaded only after the
     * flush succeeds, so a failed copy leaves the entry unloaded. Exceptions are logged and both
     * streams close in finally.
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    private void copy(Context context, Uri originalPathUri, String fileDir, Uri picUri, String cachePath) {
        InputStream songSteam = null;
        OutputStream songOutput = null;
        try {
            File dirFile = new File(fileDir);
            if (!dirFile.exists()) {
                Log.debug(MODULE_NAME, "copy: " + dirFile.mkdirs());
            }
            String path = fileDir + File.separator + songName;
            File file = new File(path);
            // The canonical check stops a song name such as "../x.mp3" from writing outside the
            // folder; savePath stays unchanged in that case.
            if (!isInsideDir(dirFile, file)) {
                Log.warn(MODULE_NAME, "copy: song name leaves music dir, ignore");
                return;
            }
            // savePath must be set here, before createTask, which copies it into the album field.
            savePath = path;
            ContentResolver contentResolver = context.getContentResolver();
            songSteam = contentResolver.openInputStream(originalPathUri);
            songOutput = new BufferedOutputStream(new FileOutputStream(file));

            GalleryBgmInfo tt = createTask(picUri, cachePath);
            GallerySolnoRex.getInstance().insertData(true, tt);

            // Copies in 1 MiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 1024];
            int len = -1;
            while ((len = songSteam.read(buffer)) != -1) {
                songOutput.write(buffer, 0, len);
            }
            songOutput.flush();
            tt.setLoaded(true);
        } catch (IOException e) {
            Log.warn(MODULE_NAME, "IOException happens when copy file" + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
            Log.warn(MODULE_NAME, "exception happens when copy file");
        } finally {
            Log.debug(MODULE_NAME, "copy: finally!");
            FileUtil.closeSilently(songSteam);
            FileUtil.closeSilently(songOutput);
        }
    }

    /**
     * deleteFiles
     *
     * @param context context
     * @Description: delete files in hw music folder
     */
    public static void deleteFiles(Context context) {
        // Clears the names first, so getSongName and getSavePath return null once the folder is
        // gone.
        Log.debug(MODULE_NAME, "deleteFiles: " + getInstance().songName);
        getInstance().songName = null;
        getInstance().savePath = null;
        File dir = new File(PathJoiner.join(new StringBuilder().append(getFileDir(context)), File.separator, FILE_SYS_DIR));
        FileUtil.deleteDirWithFile(dir);
    }

    public static File getFileDir(@NonNull Context context) {
        return new File(context.getFilesDir().getPath());
    }

    /**
     * The trailing separator makes the check exact on folder names: with dir "/data/hw_music", the
     * file "/data/hw_music2/a" fails because it does not start with "/data/hw_music/". Canonical
     * paths resolve ".." and links before the comparison.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Builds the list entry from the current fields: album holds the song's saved path, artist
     * holds the picture folder later used by savePicture, and the display name joins the title
     * with the picture suffix.
     */
    @NotNull
    private GalleryBgmInfo createTask(Uri picUri, String cachePath) {
        GalleryBgmInfo info = new GalleryBgmInfo();
        info.setAlbum(savePath);
        info.setArtist(cachePath);
        String suffix = getPicSuffix();
        info.setDisplayName(songNameNoSuffix + suffix);
        long currentTime = System.currentTimeMillis();
        info.setMusicDuration(duration);
        info.setContentUri(picUri);
        info.setDateModified(currentTime);
        info.setLoaded(false);
        info.setTitle(songNameNoSuffix);
        return info;
    }

    // Suffix of the picture name including the dot, ".jpg" when it cannot be determined
    private String getPicSuffix() {
        // Example: "cover.png" gives ".png"; for "cover", lastIndexOf returns -1, substring(-1)
        // throws, and ".jpg" is kept.
        String suffix = ".jpg";
        if (picName == null) {
            Log.error(MODULE_NAME, "getPicSuffix: picName is null!");
            return suffix;
        }
        try {
            suffix = picName.substring(picName.lastIndexOf("."));
        } catch (IndexOutOfBoundsException e) {
            Log.error(MODULE_NAME, "getPicSuffix: ".concat(picName));
        }
        ValueUtil.debugLog("getPicSuffix: ", suffix, MODULE_NAME);
        return suffix;
    }

    /**
     * Checks only the last list entry, and only when the list has more than three entries; a title
     * match refreshes its date, marks it loaded and returns true.
     */
    private static boolean isAlreadyDownload(String title) {
        if (title == null) {
            Log.error(MODULE_NAME, "isAlreadyDownload: null!");
            return false;
        }
        boolean isLoaded = false;
        ArrayList<GalleryBgmInfo> list = GallerySolnoRex.getInstance().getMusicList();
        if (list.size() <= 3) {
            return false;
        }
        GalleryBgmInfo last = list.get(list.size() - 1);
        if (last != null && title.equals(last.getTitle())) {
            last.setDateModified(System.currentTimeMillis());
            last.setLoaded(true);
            isLoaded = true;
        }
        return isLoaded;
    }

    /**
     * Searches only the first three entries and returns 0 to 2 on a title match, else -1, also
     * when the list is null or shorter than three.
     */
    private static int getLocalIndex(String title) {
        ArrayList<GalleryBgmInfo> list = GallerySolnoRex.getInstance().getMusicList();
        if (list == null || list.size() < 3) {
            return -1;
        }
        for (int i = 0; i < 3; i++) {
            GalleryBgmInfo info = list.get(i);
            if (info != null && info.getTitle() != null && info.getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public final String getSongName() {
        return songName;
    }

    public final String getSavePath() {
        return savePath;
    }

    /**
     * @param context   context
     * @param sessionId query uri
     * @Description: save music files
     */
    @SuppressFBWarnings("REC_CATCH_EXCEPTION")
    public final void saveMusic(@NonNull Context context, long sessionId) {
        Uri contentUri = null;
        Cursor cursor = null;
        // The session id is appended to the provider URI, so id 42 ends it with
        // "music_session_id=42".
        contentUri = Uri.parse("content://com.android.mediacenter.PhotoProvider" + File.separator + "music_session_id" + "=" + sessionId);
        try {
            cursor = context.getContentResolver().query(contentUri, null, null, null);
            Log.debug(MODULE_NAME, "updateData uri:" + contentUri.toString());
            if (cursor == null) {
                Log.error(MODULE_NAME, "saveMusic: cursor is null!");
                return;
            }
            Log.debug(MODULE_NAME, "updateData cursor count:" + cursor.getCount());
            // Only the first row is read; on an empty cursor the getString calls throw and the
            // catch below logs it.
            cursor.moveToNext();
            String hwMusicUrl = cursor.getString(cursor.getColumnIndex("songFileUri"));
            String hwPicUrl = cursor.getString(cursor.getColumnIndex("pictureUri"));
            String hwMusicSongName = cursor.getString(cursor.getColumnIndex("songName"));
            songName = hwMusicSongName;
            Log.debug(MODULE_NAME, "Copy song uri: " + hwMusicUrl + ", hwMusicSongName: " + hwMusicSongName);
            songNameNoSuffix = cursor.getString(cursor.getColumnIndex("songNameWithoutSuffix"));
            picName = cursor.getString(cursor.getColumnIndex("picName"));
            duration = cursor.getLong(cursor.getColumnIndex("duration"));
            // Both folders resolve to the same path, so the song and its picture share one
            // directory.
            musicDir = getFileDir(context).getAbsolutePath() + File.separator + FILE_SYS_DIR;
            musicCacheDir = getFileDir(context).getAbsolutePath() + File.separator + FILE_SYS_DIR;
            // save music
            long currentTime = System.currentTimeMillis();
            boolean notAlreadyDownload = true;
            String localMusicTitle = songNameNoSuffix;
            int descIndex = getLocalIndex(localMusicTitle);
            Log.debug(MODULE_NAME, "saveMusic: index = " + descIndex);
            // A title among the first three entries is not copied; only its index is stored in
            // preferences.
            if (descIndex != -1) {
                ArrayList<GalleryBgmInfo> list = GallerySolnoRex.getInstance().getMusicList();
                if (list == null || list.size() < 3) {
                    Log.error(MODULE_NAME, "saveMusic: " + list);
                } else {
                    PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_local_download_index", descIndex + "");
                }
            } else {
                // A true result means the last entry already has this title, so nothing is copied;
                // otherwise the song is copied and the stored index is reset to -1.
                notAlreadyDownload = isAlreadyDownload(localMusicTitle);
                if (notAlreadyDownload) {
                    Log.debug(MODULE_NAME, "copy: ignore");
                    return;
                } else {
                    copy(context, Uri.parse(hwMusicUrl), musicDir, Uri.parse(hwPicUrl), musicCacheDir);
                    PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_local_download_index", -1 + "");
                }
            }
            long costTime = System.currentTimeMillis() - currentTime;
            Log.debug(MODULE_NAME, "copy music cost time = " + costTime);
        } catch (Exception e) {
            Log.debug(MODULE_NAME, "updateData cursor exception happens:" + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    @SuppressFBWarnings("DC_DOUBLECHECK")
    public static MusicSaveHelper getInstance() {
        if (instance == null) {
            synchronized (MusicSaveHelper.class) {
                if (instance == null) {
                    instance = new MusicSaveHelper();
                }
            }
        }
        return instance;
    }

    public static void savePicture(@NonNull Context context, GalleryBgmInfo task) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The task's artist field serves as the directory and its display name as the file
            // name, as createTask set them.
            File file = new File(task.getArtist());
            if (!file.exists()) {
                Log.debug(MODULE_NAME, "copy: savePicture " + file.mkdirs());
            }
            String path = task.getArtist() + File.separator + task.getDisplayName();
            File dirFile = file;
            file = new File(path);
            // Same containment check as copy; a display name that escapes the folder stops the
            // write.
            if (!isInsideDir(dirFile, file)) {
                Log.error(MODULE_NAME, "savePicture: display name leaves picture dir, ignore");
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            is = resolver.openInputStream(task.getContentUri());
            os = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[1024 * 1024];
            int len = -1;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (FileNotFoundException fnfe) {
            // A missing source or unwritable target lands here, including an IOException from
            // isInsideDir in the next catch; streams close in finally either way.
            Log.error(MODULE_NAME, "savePicture: FileNotFoundException " + CameraUtil.getExceptionMessage(fnfe));
        } catch (IOException e) {
            Log.error(MODULE_NAME, "savePicture: IOException " + CameraUtil.getExceptionMessage(e));
        } finally {
            Log.debug(MODULE_NAME, "savePicture: finally!");
            FileUtil.closeSilently(is);
            FileUtil.closeSilently(os);
        }
    }
}
