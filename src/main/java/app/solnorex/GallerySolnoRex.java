/*
 * Copies background-music tracks and their cover pictures from a video-editor content provider
 * into a private files directory, keeps a shared in-memory list of track entries, and persists
 * them as a preference string so later runs reuse the copies. loadGalleryMusic drives the flow: it
 * queries the track list, lets checkMusicVersion and judgeNeedNewMusicNames wipe stale persisted
 * data, files and list, then asks loadPersistedMusic to refill the list from preferences. Only
 * when nothing was persisted does copyAndSaveData copy files and build a new persisted string.
 * insertData adds both copied entries and short-lived downloaded entries, and the lookup methods
 * search the list by title.
 */
package app.solnorex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import app.shortcut.NativeLibraryPathHelper;
import music.GalleryBgmInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Caches the gallery background music copied from the video editor.
 */
public final class GallerySolnoRex {
    /**
     * Ends with a separator so file names are appended directly; it is computed once at class
     * load, so the application context must already be available then.
     */
    private static final String BGM_DIR = AppUtil.getApplicationContext().getFilesDir().getPath()
            + File.separator + "gallerybgm" + File.separator;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GallerySolnoRex instance = null;

    /**
     * The three default titles; they filter what gets copied when the provider offers all of them,
     * and they are compared against the persisted names to decide whether the cache is stale.
     */
    private static ArrayList defaultSongNames = new ArrayList();

    /**
     * Holds GalleryBgmInfo entries: copied entries keep the music path in artist and the cover
     * path in displayName, downloaded entries keep the music path in album. It is not synchronized
     * and getMusicList hands out this same list.
     */
    private ArrayList cachedMusic = new ArrayList();

    static {
        defaultSongNames.add("Friends");
        defaultSongNames.add("Secret Comedy");
        defaultSongNames.add("Last Battle");
    }

    private GallerySolnoRex() {
    }

    /**
     * getInstance gallery solnorex instance
     *
     * @return GallerySolnoRex instance
     */
    public static GallerySolnoRex getInstance() {
        if (instance == null) {
            synchronized(GallerySolnoRex.class) {
                if (instance == null) {
                    instance = new GallerySolnoRex();
                }
            }
        }
        return instance;
    }

    /**
     * Streams the content behind the uri into the target path in 1 MiB chunks; failures are only
     * logged, so callers cannot tell whether the copy happened and a partly written file may
     * remain.
     */
    private static void copyGalleryFile(Uri from, String to) {
        Log.d("GallerySolnoRexHelper", "copyGalleryFiles: " + from + ",path: " + to);
        BufferedInputStream fromFile = null;
        BufferedOutputStream toFile = null;
        FileOutputStream toFileStream = null;
        try {
            ContentResolver resolver = AppUtil.getApplicationContext().getContentResolver();
            // The provider throws FileNotFoundException when it cannot open the uri, which lands
            // in the first catch below.
            ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(from, "r");

            if (fileDescriptor == null) {
                Log.d("GallerySolnoRexHelper", "Create gallerybgm file failed,fileDescriptor is null.");
                return;
            }
            FileDescriptor descriptor = fileDescriptor.getFileDescriptor();
            fromFile = new BufferedInputStream(new FileInputStream(descriptor));

            // create file
            File file = new File(to);
            if (!file.exists()) {
                // create all dir
                File filesDir = new File(BGM_DIR);
                // Without the directory the FileOutputStream below would fail, so the copy is
                // abandoned here instead.
                if (!filesDir.exists() && !filesDir.mkdirs()) {
                    Log.d("GallerySolnoRexHelper", "Create gallerybgm file failed!: ");
                    return;
                }
                file = new File(to);
            }

            toFileStream = new FileOutputStream(file);
            toFile = new BufferedOutputStream(toFileStream);
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = fromFile.read(buffer)) != -1) {
                toFile.write(buffer, 0, len);
            }
            toFile.flush();
        } catch (FileNotFoundException e) {
            Log.d("GallerySolnoRexHelper",
                    "Copy gallery files failed, FileNotFoundException error!" + CameraUtil.getExceptionMessage(e));
        } catch (IOException e) {
            Log.e("GallerySolnoRexHelper",
                    "Copy gallery files failed, IOException error!" + CameraUtil.getExceptionMessage(e));
        } finally {
            // The buffered output is closed first so its close can flush into toFileStream before
            // that stream is closed.
            FileUtil.closeSilently(toFile);
            FileUtil.closeSilently(fromFile);
            FileUtil.closeSilently(toFileStream);
        }
    }

    /**
     * Compares canonical paths, so a name such as "../x" or a symlink that resolves outside the
     * directory yields false; the trailing separator on base stops a sibling like "gallerybgm2"
     * from matching. Any IOException also yields false.
     */
    private static boolean isInBgmDir(String path) {
        try {
            String base = new File(BGM_DIR).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects song_name from every row and checks that all three defaults are among them; an
     * empty cursor gives false. The cursor is left past its last row, so callers must move it back
     * to the first row before reading again.
     */
    private static boolean isGalleryContainsAllDefault(Cursor cursor) {
        ArrayList currentMusicNames = new ArrayList(10);
        if (cursor.moveToFirst()) {
            do {
                int nameIndex = cursor.getColumnIndex("song_name");
                String songName = cursor.getString(nameIndex);
                currentMusicNames.add(songName);
            } while (cursor.moveToNext());
        }

        Log.d("GallerySolnoRexHelper", "isGalleryContainsAllDefault: " + currentMusicNames.toString());
        return currentMusicNames.containsAll(defaultSongNames);
    }

    /**
     * Requires the cursor to be on its first row, since the do-while reads before advancing; each
     * continue still advances the cursor. Rows are skipped for non-default titles when
     * isDefaultEnough, for uris rejected by isValidProvider, for empty names, or for paths
     * escaping BGM_DIR; otherwise the cover and music are copied and the entry is added to both
     * the list and the string buffer.
     */
    private void copyAndSaveData(Cursor cursor, StringBuffer sbMusicData, boolean isDefaultEnough) {
        Log.d("GallerySolnoRexHelper", "copyAndSaveData: isContainsAllDefault" + isDefaultEnough);
        do {
            int fileNameIndex = cursor.getColumnIndex("file_name");
            String musicFileName = cursor.getString(fileNameIndex);
            int picNameIndex = cursor.getColumnIndex("pic_name");
            String picName = cursor.getString(picNameIndex);
            int songNameIndex = cursor.getColumnIndex("song_name");
            String songName = cursor.getString(songNameIndex);

            if (isDefaultEnough && !defaultSongNames.contains(songName)) {
                Log.d("GallerySolnoRexHelper", "copyAndSaveData: ignore" + songName);
                continue;
            }

            int songStyleIndex = cursor.getColumnIndex("song_style");
            String songStyle = cursor.getString(songStyleIndex);
            int videoDurationIndex = cursor.getColumnIndex("song_duration");
            long videoDuration = cursor.getLong(videoDurationIndex);

            // The uri is built as provider/music/style/fileName; for style "pop" and file "a.mp3"
            // it becomes the provider authority followed by /music/pop/a.mp3, and the cover uri
            // uses /cover/ in the same way.
            Uri musicUri = Uri.parse("content://com.huawei.videoeditor.provider" + File.separator + "music"
                    + File.separator + songStyle + File.separator + musicFileName);
            Uri picUri = Uri.parse("content://com.huawei.videoeditor.provider" + File.separator + "cover"
                    + File.separator + songStyle + File.separator + picName);
            Log.d("GallerySolnoRexHelper", "getGalleryBgm: musicUri: " + musicUri + ", coverUri: " + picUri);

            if (!NativeLibraryPathHelper.isValidProvider(musicUri) || !NativeLibraryPathHelper.isValidProvider(picUri)) {
                continue;
            }

            if (musicFileName.isEmpty() || picName.isEmpty()) {
                // Can't find cover picture or music data...
                continue;
            }

            String musicPath = BGM_DIR + musicFileName;
            String coverPath = BGM_DIR + picName;
            // Keeps file names from the provider from writing anywhere outside the private music
            // directory.
            if (!isInBgmDir(musicPath) || !isInBgmDir(coverPath)) {
                Log.e("GallerySolnoRexHelper", "copyAndSaveData: invalid file name, ignore" + songName);
                continue;
            }
            File bgmDir = new File(BGM_DIR);
            if (!bgmDir.exists()) {
                boolean success = bgmDir.mkdirs();
                Log.d("GallerySolnoRexHelper", "getGalleryBgm: mkdirs" + success);
            }
            copyGalleryFile(picUri, coverPath);
            copyGalleryFile(musicUri, musicPath);
            // Each entry becomes "title:coverPath:musicPath:duration," which loadPersistedMusic
            // splits on commas and colons expecting exactly four parts, so a title or path
            // containing either character is dropped on reload.
            sbMusicData.append(songName).append(":").append(coverPath).append(":").append(musicPath).append(":")
                    .append(videoDuration).append(",");

            GalleryBgmInfo musicInfo = new GalleryBgmInfo();
            musicInfo.setArtist(musicPath);
            musicInfo.setDisplayName(coverPath);
            musicInfo.setTitle(songName);
            musicInfo.setMusicDuration(videoDuration);
            // Passing false appends the entry without any eviction or separate persistence; the
            // caller persists the buffer instead.
            insertData(false, musicInfo);

            // Counts every entry in the list, including any added earlier, so copying stops once
            // the list holds exactly three.
            if (cachedMusic.size() == 3) {
                Log.d("GallerySolnoRexHelper", "copyAndSaveData: already 3");
                return;
            }
        } while (cursor.moveToNext());
    }

    /**
     * Empties only the in-memory list; the persisted strings and copied files stay until a caller
     * wipes them too.
     */
    public void clear() {
        Log.d("GallerySolnoRexHelper", "clearDatas: ");
        cachedMusic.clear();
    }

    /**
     * Returns true only when the list is empty and no copied-music string is persisted, meaning
     * the caller must copy from the provider; it returns false when entries already exist or when
     * persisted entries were loaded.
     */
    private boolean loadPersistedMusic(Context context) {
        if (cachedMusic.size() != 0) {
            Log.e("GallerySolnoRexHelper", "getGalleryBgm: Has caches");
            return false;
        }

        // For example "Friends:/d/a.jpg:/d/a.mp3:30000," splits on commas into one element, since
        // split drops the trailing empty piece, and that element splits into the four fields used
        // below.
        String musicDatas = PreferencesUtil.readString("persist_forever", "freedom_music_datas", "");
        if (!"".equals(musicDatas)) {
            String[] musics = musicDatas.split(",");
            String[] musicInfo;
            for (int i = 0; i < musics.length; i++) {
                musicInfo = musics[i].split(":");
                if (musicInfo.length != 4) {
                    Log.e("GallerySolnoRexHelper", "getGalleryBgm: " + Arrays.toString(musicInfo));
                    continue;
                }
                GalleryBgmInfo info = new GalleryBgmInfo();
                info.setTitle(musicInfo[0]);
                info.setDisplayName(musicInfo[1]);
                info.setArtist(musicInfo[2]);
                info.setMusicDuration(SecurityUtil.parseLong(musicInfo[3]));
                cachedMusic.add(info);
            }

            Log.d("GallerySolnoRexHelper", "getGalleryBgm: From persist!");
            // A single downloaded entry, written by insertData as title:artist:album:duration and
            // read back here in that same field order.
            musicDatas = PreferencesUtil.readString("persist_on_awhile", "freedom_download_music_datas", "");
            if (!"".equals(musicDatas)) {
                musicInfo = musicDatas.split(":");
                if (musicInfo.length != 4) {
                    Log.e("GallerySolnoRexHelper", "getGalleryBgm: " + Arrays.toString(musicInfo));
                } else {
                    GalleryBgmInfo info = new GalleryBgmInfo();
                    info.setTitle(musicInfo[0]);
                    info.setArtist(musicInfo[1]);
                    info.setAlbum(musicInfo[2]);
                    info.setMusicDuration(SecurityUtil.parseLong(musicInfo[3]));
                    cachedMusic.add(info);
                }
                return false;
            } else {
                // With no downloaded entry persisted, any files left in the hw_music download
                // directory have no matching entry, so they are removed.
                Log.d("GallerySolnoRexHelper", "delete download files when beyond 15 minutes or camera process be killed.");
                File musicDownloadDir = new File(MusicSaveHelper.getFileDir(context).getAbsolutePath()
                        + File.separator + "hw_music");
                FileUtil.deleteFiles(musicDownloadDir);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Once the gallery_has_no_default_music flag reads "true" this check is skipped for good,
     * since no code here resets it. Otherwise persisted names that differ from the defaults,
     * ignoring order, cause the persisted string, the copied files and the list to be wiped; for
     * example persisted Friends and Last Battle alone differ and trigger the wipe.
     */
    private void judgeNeedNewMusicNames(Cursor cursor) {
        String hasDefaultMusic = PreferencesUtil.readString("persist_forever", "gallery_has_no_default_music", "false");
        if ("true".equals(hasDefaultMusic)) {
            Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: gallery_has_no_default_music ignore");
            return;
        }

        String musicDatas = PreferencesUtil.readString("persist_forever", "freedom_music_datas", "");
        if (!"".equals(musicDatas)) {
            String[] musics = musicDatas.split(",");
            ArrayList cachedMusicNames = new ArrayList(10);
            for (int i = 0; i < musics.length; i++) {
                String[] musicInfo = musics[i].split(":");
                if (musicInfo.length != 4) {
                    Log.e("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: " + Arrays.toString(musicInfo));
                } else {
                    String songName = musicInfo[0];
                    cachedMusicNames.add(songName);
                }
            }

            boolean isSame = AppUtil.isStringListEqualIgnoreOrder(cachedMusicNames, defaultSongNames);
            Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: isSame " + isSame);
            if (!isSame) {
                if (!isGalleryContainsAllDefault(cursor)) {
                    Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: gallery has no default music ");
                    PreferencesUtil.writeString("persist_forever", "gallery_has_no_default_music", "true");
                }

                PreferencesUtil.writeString("persist_forever", "freedom_music_datas", "");
                FileUtil.deleteFiles(new File(BGM_DIR));
                clear();
                Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: names change!");
                return;
            }
        } else {
            if (!isGalleryContainsAllDefault(cursor)) {
                Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusicNames: gallery has no default music ");
                PreferencesUtil.writeString("persist_forever", "gallery_has_no_default_music", "true");
            }
        }
    }

    /**
     * Compares the stored version, default -1, with the provider's version_code, which stays 0 if
     * the query fails or returns no row; any mismatch wipes persisted data, files and list. The
     * current value is stored afterwards, so a first run with provider version 5 wipes nothing
     * that exists and records 5.
     */
    private void checkMusicVersion() {
        int version = SecurityUtil.parseInt(PreferencesUtil.readString("persist_forever", "freedom_music_version", "-1"));
        int currentVersion = 0;
        Cursor versionCursor = null;
        try {
            Uri musicUri = Uri.parse("content://com.huawei.videoeditor.provider/localMusicVersion");
            versionCursor = AppUtil.getApplicationContext().getContentResolver().query(musicUri, null, null, null);
            if (versionCursor != null && versionCursor.moveToFirst()) {
                int versionIndex = versionCursor.getColumnIndex("version_code");
                currentVersion = versionCursor.getInt(versionIndex);
            }
        } catch (SQLException e) {
            Log.e("GallerySolnoRexHelper", "getGalleryLocalMusicVersion: " + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(versionCursor);
        }

        if (version != currentVersion) {
            Log.d("GallerySolnoRexHelper", "judgeNeedGetNewMusic: delete old music datas, version: " + version
                    + ", currentVersion: " + currentVersion);
            PreferencesUtil.writeString("persist_forever", "freedom_music_datas", "");
            FileUtil.deleteFiles(new File(BGM_DIR));
            clear();
        }
        PreferencesUtil.writeString("persist_forever", "freedom_music_version", Long.toString(currentVersion));
    }

    /**
     * The order matters: the version and name checks must clear stale persisted data before
     * loadPersistedMusic reads it, or old entries would be reloaded. The finally block writes the
     * buffer only when isNeedPersist stays true, so after an SQLException a partial or empty
     * buffer replaces the stored string.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void loadGalleryMusic(Context context) {
        Cursor cursor = null;
        StringBuffer sbMusicDatas = new StringBuffer();
        boolean isNeedPersist = true;
        try {
            Uri musicUri = Uri.parse("content://com.huawei.videoeditor.provider/listMusic");
            // When the uri is rejected the cursor stays null and the else branch skips all loading
            // without touching persisted data.
            if (NativeLibraryPathHelper.isValidProvider(musicUri)) {
                cursor = AppUtil.getApplicationContext().getContentResolver().query(musicUri, null, null, null);
            }

            if (cursor != null) {
                // check music version
                checkMusicVersion();

                // judge if need to get new music
                judgeNeedNewMusicNames(cursor);

                // Returning here still runs the finally block, but with isNeedPersist false, so
                // the stored string is kept as is.
                if (!loadPersistedMusic(context)) {
                    isNeedPersist = false;
                    Log.d("GallerySolnoRexHelper", "getGalleryBgm: Has copied!");
                    return;
                }

                // load gallery music
                boolean isDefaultEnough = isGalleryContainsAllDefault(cursor);
                // Needed because isGalleryContainsAllDefault left the cursor past the end; with an
                // empty cursor nothing is copied and an empty string is persisted.
                if (cursor.moveToFirst()) {
                    copyAndSaveData(cursor, sbMusicDatas, isDefaultEnough);
                }
            } else {
                isNeedPersist = false;
                Log.e("GallerySolnoRexHelper", "getGalleryBgm: cursor is null!");
            }
        } catch (SQLException e) {
            Log.e("GallerySolnoRexHelper", "getGalleryBgm: SQLException" + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(cursor);
            Log.d("GallerySolnoRexHelper", "getGalleryBgm: musicDatas" + sbMusicDatas + ", isNeedPersistMusicData" + isNeedPersist);
            if (isNeedPersist) {
                PreferencesUtil.writeString("persist_forever", "freedom_music_datas", sbMusicDatas.toString());
            }
            Log.d("GallerySolnoRexHelper", "getGalleryBgm: From video editor！");
        }
    }

    /**
     * get music list
     *
     * @return Music List
     */
    public ArrayList getMusicList() {
        // Returns the live list, so callers see later inserts and clears and any change they make
        // affects this object.
        return cachedMusic;
    }

    /**
     * getDurationByMusicName
     *
     * @param musicName music name
     * @return music duration
     */
    public long getDurationByMusicName(String musicName) {
        // Searches linearly and returns the first matching title's duration; 0 is returned for a
        // null name, an empty list or no match, which cannot be told apart from a real zero
        // duration.
        if (musicName == null) {
            Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: music name is null!");
            return 0;
        }
        if (cachedMusic.size() == 0) {
            Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: size is 0");
            return 0;
        }
        for (int i = 0; i < cachedMusic.size(); i++) {
            if (musicName.equals(((GalleryBgmInfo) cachedMusic.get(i)).getTitle())) {
                return ((GalleryBgmInfo) cachedMusic.get(i)).getMusicDuration();
            }
        }
        Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: con not find this music");
        return 0;
    }

    /**
     * getMusicPathByMusicName
     *
     * @param musicName music name
     * @return music path
     */
    public String getMusicPathByMusicName(String musicName) {
        // Same search as getDurationByMusicName, returning an empty string for a null name, an
        // empty list or no match.
        if (musicName == null) {
            Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: music name is null!");
            return "";
        }
        if (cachedMusic.size() == 0) {
            Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: size is 0");
            return "";
        }
        for (int i = 0; i < cachedMusic.size(); i++) {
            if (musicName.equals(((GalleryBgmInfo) cachedMusic.get(i)).getTitle())) {
                // A download keeps the music path in the album field; gallery entries keep it in
                // the artist field.
                GalleryBgmInfo info = (GalleryBgmInfo) cachedMusic.get(i);
                return info.getAlbum() != null ? info.getAlbum() : info.getArtist();
            }
        }
        Log.e("GallerySolnoRexHelper", "getMusicPathByMusicName: con not find this music");
        return "";
    }

    /**
     * hasCachedMusic
     *
     * @return hasCachedMusic
     */
    public boolean hasCachedMusic() {
        // True when the list holds at least one entry of either kind.
        return !(cachedMusic == null || cachedMusic.size() < 1);
    }

    /**
     * insertData
     *
     * @param onAwhile is music on awhile (15 minutes)
     * @param data data to add
     */
    public void insertData(boolean onAwhile, GalleryBgmInfo data) {
        // Downloaded entries overwrite the single persisted download record each time, while
        // copied entries are only appended here. Eviction removes the last entry when the list
        // already holds more than three, or when vlog mode is supported and the list is not empty;
        // for example three copied tracks plus one download give four, so a new download replaces
        // the old one.
        Log.d("GallerySolnoRexHelper", "insertData: " + data.getTitle());

        if (onAwhile) {
            GalleryBgmInfo toRemove = null;
            if (cachedMusic.size() > 3
                    || (CustUtil.isVlogModeSupported() && cachedMusic.size() > 0)) {
                toRemove = (GalleryBgmInfo) cachedMusic.get(cachedMusic.size() - 1);
                cachedMusic.remove(cachedMusic.size() - 1);
            }
            cachedMusic.add(data);

            PreferencesUtil.writeString("persist_on_awhile", "freedom_download_music_datas",
                    data.getTitle()
                            + ":" + data.getArtist()
                            + ":" + data.getAlbum()
                            + ":" + data.getMusicDuration());

            if (toRemove != null) {
                Log.d("GallerySolnoRexHelper", "insertData: toRemove " + toRemove.getAlbum());
                FileUtil.deleteFile(toRemove.getAlbum());
                // Deletes the evicted entry's file at its album path and the file formed by
                // joining its artist and display name.
                FileUtil.deleteFile(toRemove.getArtist() + File.separator + toRemove.getDisplayName());
            }
        } else {
            cachedMusic.add(data);
        }
    }
}
