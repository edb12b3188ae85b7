/*
 * Copies up to three background music tracks and their cover pictures from another app's content
 * provider into a private folder, and keeps an in-memory list of copied and downloaded tracks for
 * lookup by name. getGalleryBgm drives the work: it queries the provider's music list, wipes
 * stored data when the provider's music version or the stored track names stop matching, then
 * either reloads the list from preferences or copies tracks afresh. Copied tracks go into the
 * in-memory list and into a persistent preference string of comma-ended entries, each joining
 * name, picture path, music path and duration with colons. One shared instance holds the list, so
 * the query and lookup methods all see the same state.
 */
package com.huawei.camera2.function.velsalia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.huawei.camera2.function.velsalia.template.GalleryBgmLocalCache;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gallery bgm cache helper class.
 */
public class GallerySolnoRexHelper {
    private static final String TAG = "GallerySolnoRexHelper";

    /**
     * Authority used to build every provider URI in this class: the track list, the version query,
     * and the music and cover files.
     */
    private static final String VIDEOEDITOR_AUTHORITIES = "com.huawei.videoeditor.provider";

    /**
     * Preference key for the provider music version seen on the last run; a different current
     * version triggers a full wipe.
     */
    private static final String MUSIC_VERSION = "freedom_music_version";

    /**
     * Preference key for the stored entry string that isNeedCopy reloads instead of copying again.
     */
    private static final String MUSIC_DATAS = "freedom_music_datas";

    /**
     * Preference key for a flag set to "true" once the provider lacked one of the default names;
     * while set, judgeNeedGetNewMusicNames skips its name check.
     */
    private static final String GALLERY_HAS_NO_DEFAULT_MUSIC = "gallery_has_no_default_music";

    private static final String CONTENT = "content://";

    /**
     * Separates the four fields of one entry; an entry that does not split into exactly four
     * fields is skipped on load.
     */
    private static final String MUSIC_INFO_SPLIT = ":";

    /**
     * Ends each entry written by copyAndSaveData; String.split drops the trailing empty piece
     * after the final comma.
     */
    private static final String REGEX = ",";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile GallerySolnoRexHelper gallerySolnoRexHelper = null;

    /**
     * Names that decide which provider rows are copied and whether the stored names still match.
     */
    private static List<String> defaultMusicList = new ArrayList<>();

    /**
     * Default stored version, so on the first run it differs from any version the provider
     * reports, including the 0 fallback.
     */
    private static final int INVALID_NUM = -1;

    /**
     * Computed when the class loads, so the application context must already be available by then.
     */
    private static final String GALLERY_BGM_PATH = AppUtil.getApplicationContext().getFilesDir().getPath() + File.separator
            + "gallerybgm" + File.separator;

    /**
     * Shared list of tracks; filled by the loaders and insertData, emptied by clearDatas, and
     * handed out as-is by getGalleryBgmLocalList.
     */
    private List<GalleryBgmLocalCache> dataCaches = new ArrayList<>();

    static {
        defaultMusicList.add("Friends");
        defaultMusicList.add("Secret Comedy");
        defaultMusicList.add("Last Battle");
    }

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private GallerySolnoRexHelper() {
    }

    /**
     * get instance.
     *
     * @return GallerySolnoRexHelper
     */
    public static GallerySolnoRexHelper getInstance() {
        // Checked once without the lock for speed and again inside it, so two threads can never
        // create separate instances.
        if (gallerySolnoRexHelper == null) {
            synchronized (GallerySolnoRexHelper.class) {
                if (gallerySolnoRexHelper == null) {
                    gallerySolnoRexHelper = new GallerySolnoRexHelper();
                }
            }
        }
        return gallerySolnoRexHelper;
    }

    /**
     * get bgm from video editor; don't include Camera bgm.
     *
     * @param context context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void getGalleryBgm(Context context) {
        // Collects the entries copyAndSaveData appends; the finally block stores it only when the
        // flag below is still true.
        StringBuffer musicDatas = new StringBuffer();
        // music datas are persisted unless one of the early returns below is taken
        boolean isNeedPersistMusicData = true;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(CONTENT + VIDEOEDITOR_AUTHORITIES + "/listMusic");
            cursor = AppUtil.getApplicationContext().getContentResolver().query(uri, null, null, null);
            if (cursor == null) {
                isNeedPersistMusicData = false;
                Log.e(TAG, "getGalleryBgm: cursor is null!");
                return;
            }

            // The version check runs before the name check, and both before isNeedCopy: either
            // check may clear the stored string, files and list, which makes isNeedCopy return
            // true and forces a fresh copy.
            judgeNeedGetNewMusicVersion();
            judgeNeedGetNewMusicNames(cursor);
            if (!isNeedCopy(context)) {
                isNeedPersistMusicData = false;
                Log.d(TAG, "getGalleryBgm: Has copied!");
                return;
            }

            // Must run before copyAndSaveData because it walks the cursor to its end; the copy
            // then restarts from moveToFirst.
            boolean isContainsAllDefault = isGalleryContainsAllDefault(cursor);
            if (cursor.moveToFirst()) {
                copyAndSaveData(cursor, musicDatas, isContainsAllDefault);
            }
        } catch (SQLException exp) {
            // After this exception the finally block still runs with the flag true, so any entries
            // appended before the failure, or an empty string, are written.
            Log.e(TAG, "getGalleryBgm: " + "SQLException" + CameraUtil.getExceptionMessage(exp));
        } finally {
            FileUtil.closeSilently(cursor);
            Log.d(TAG, "getGalleryBgm: musicDatas" + musicDatas + ", isNeedPersistMusicData" + isNeedPersistMusicData);
            if (isNeedPersistMusicData) {
                // Overwrites the stored string; if no row was copied, an empty string is stored
                // and the next call tries copying again.
                PreferencesUtil.writeString("persist_forever", MUSIC_DATAS, musicDatas.toString());
            }
            Log.d(TAG, "getGalleryBgm: From video editor！");
        }
    }

    /**
     * Rebuilds records from the stored string, e.g. "A:/d/a.png:/d/a.mp3:1200," gives one record
     * named A with duration 1200; malformed entries are logged and skipped, and existing records
     * are not checked, so loading twice adds duplicates.
     */
    private  void addGalleryBgmToCache(String musicDatas) {
        String[] galleryBgms = musicDatas.split(REGEX);
        for (int i = 0; i < galleryBgms.length; i++) {
            String[] infoArray = galleryBgms[i].split(MUSIC_INFO_SPLIT);
            if (infoArray.length != 4) {
                Log.e(TAG, "getGalleryBgm: " + Arrays.toString(infoArray));
                continue;
            }

            GalleryBgmLocalCache rec = new GalleryBgmLocalCache();
            rec.setMusicNameWithoutSuffix(infoArray[0]);
            rec.setPicturePath(infoArray[1]);
            rec.setMusicPath(infoArray[2]);
            rec.setMusicDuration(SecurityUtil.parseLong(infoArray[3]));
            dataCaches.add(rec);
        }
    }

    /**
     * Parses the single download entry, which insertData writes without a trailing comma; returns
     * true when the entry is malformed and nothing was added, false after adding it.
     */
    private boolean addDownlodToCache(String musicDatas) {
        String[] infoArray = musicDatas.split(MUSIC_INFO_SPLIT);
        if (infoArray.length != 4) {
            Log.e(TAG, "getGalleryBgm: " + Arrays.toString(infoArray));
            return true;
        }

        GalleryBgmLocalCache rec = new GalleryBgmLocalCache();
        rec.setMusicNameWithoutSuffix(infoArray[0]);
        rec.setPicturePath(infoArray[1]);
        rec.setMusicPath(infoArray[2]);
        rec.setMusicDuration(SecurityUtil.parseLong(infoArray[3]));
        dataCaches.add(rec);
        return false;
    }

    /**
     * Expects the cursor on its first row; walks rows, copies each chosen track's cover and music
     * file, appends its entry to musicDatas and adds a record to the list.
     */
    private void copyAndSaveData(Cursor cursor, StringBuffer musicDatas, boolean isContainsAllDefault) {
        Log.d(TAG, "copyAndSaveData: isContainsAllDefault" + isContainsAllDefault);
        String galleryPictureDirPath;
        do {
            String musicFileName = cursor.getString(cursor.getColumnIndex("file_name"));
            String picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            String musicNameWithoutSuffix = cursor.getString(cursor.getColumnIndex("song_name"));

            // when the gallery has all default music, only the default ones are copied
            if (isContainsAllDefault && !defaultMusicList.contains(musicNameWithoutSuffix)) {
                Log.d(TAG, "copyAndSaveData: ignore" + musicNameWithoutSuffix);
                continue;
            }

            String musicStyle = cursor.getString(cursor.getColumnIndex("song_style"));
            long musicDuration = cursor.getLong(cursor.getColumnIndex("song_duration"));

            String musicUriRawData = CONTENT + VIDEOEDITOR_AUTHORITIES + File.separator + "music" + File.separator
                    + musicStyle + File.separator + musicFileName;
            Uri musicUri = Uri.parse(musicUriRawData);
            Uri pictureUri = Uri.parse(CONTENT + VIDEOEDITOR_AUTHORITIES + File.separator + "cover" + File.separator
                    + musicStyle + File.separator + picName);
            Log.d(TAG, "getGalleryBgm: musicUri: " + musicUri + ", coverUri: " + pictureUri);

            // Rows missing either file name are skipped before any path is built or file copied.
            if (musicFileName.isEmpty() || picName.isEmpty()) {
                continue;
            }

            // Despite the variable names, these are file paths: the provider's file names placed
            // directly under the private folder.
            galleryPictureDirPath = GALLERY_BGM_PATH + picName;
            String galleryMusicDirPath = GALLERY_BGM_PATH + musicFileName;
            // Rejects names that resolve outside the private folder, such as "../x.mp3", so a row
            // cannot write elsewhere.
            if (!isInsideGalleryBgmDir(galleryPictureDirPath) || !isInsideGalleryBgmDir(galleryMusicDirPath)) {
                Log.e(TAG, "copyAndSaveData: invalid file name, ignore " + musicNameWithoutSuffix);
                continue;
            }
            // Recreated per row because judgeNeedGetNewMusicVersion or judgeNeedGetNewMusicNames
            // may have deleted the folder earlier in this run.
            File dir = new File(GALLERY_BGM_PATH);
            if (!dir.exists()) {
                Log.d(TAG, "getGalleryBgm: mkdirs" + dir.mkdirs());
            }
            copyGalleryFiles(pictureUri, galleryPictureDirPath);
            copyGalleryFiles(musicUri, galleryMusicDirPath);
            // Example entry: "Friends:<dir>/f.png:<dir>/f.mp3:95000," with the duration as the
            // provider reported it.
            musicDatas.append(musicNameWithoutSuffix + MUSIC_INFO_SPLIT + galleryPictureDirPath + MUSIC_INFO_SPLIT
                    + galleryMusicDirPath + MUSIC_INFO_SPLIT + musicDuration + REGEX);

            GalleryBgmLocalCache rec = new GalleryBgmLocalCache();
            rec.setMusicPath(galleryMusicDirPath);
            rec.setPicturePath(galleryPictureDirPath);
            rec.setMusicNameWithoutSuffix(musicNameWithoutSuffix);
            rec.setMusicDuration(musicDuration);
            // Passing false appends the record without the eviction rules used for downloads.
            insertData(false, rec);
            // The list is empty when copying starts, since isNeedCopy allowed it only then, so at
            // most three tracks are copied per run.
            if (dataCaches.size() == 3) {
                Log.d(TAG, "copyAndSaveData: already 3");
                break;
            }
        } while (cursor.moveToNext());
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test; the trailing
     * separator keeps a sibling like "gallerybgm2/x" from matching. An IOException counts as
     * outside, so the caller skips the row.
     */
    private static boolean isInsideGalleryBgmDir(String path) {
        try {
            String basePath = new File(GALLERY_BGM_PATH).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            Log.e(TAG, "isInsideGalleryBgmDir: " + CameraUtil.getExceptionMessage(ex));
            return false;
        }
    }

    /**
     * True only if every default name appears among the song_name values; an empty cursor gives
     * false. Leaves the cursor past its last row, so callers must reposition it.
     */
    private boolean isGalleryContainsAllDefault(Cursor cursor) {
        List<String> nameList = new ArrayList<>(10);
        if (cursor.moveToFirst()) {
            do {
                String musicName = cursor.getString(cursor.getColumnIndex("song_name"));
                nameList.add(musicName);
            } while (cursor.moveToNext());
        }
        Log.d(TAG, "isGalleryContainsAllDefault: " + nameList.toString());
        return nameList.containsAll(defaultMusicList);
    }

    private void judgeNeedGetNewMusicNames(Cursor cursor) {
        String hasNoDefaultMusic = PreferencesUtil.readString("persist_forever",
                GALLERY_HAS_NO_DEFAULT_MUSIC, "false");
        // Nothing in this class writes the flag back to "false", so once set, this check is
        // skipped on every later run.
        if ("true".equals(hasNoDefaultMusic)) {
            Log.d(TAG, "judgeNeedGetNewMusicNames: gallery_has_no_default_music ignore");
            return;
        }

        String oldMusicDatas = PreferencesUtil.readString("persist_forever", MUSIC_DATAS, "");
        if (!"".equals(oldMusicDatas)) {
            // Collects the names of well-formed stored entries only; malformed ones do not count
            // toward the comparison.
            String[] galleryBgms = oldMusicDatas.split(REGEX);
            List<String> nameList = new ArrayList<>(10);

            for (int i = 0; i < galleryBgms.length; i++) {
                String[] infoArray = galleryBgms[i].split(MUSIC_INFO_SPLIT);
                if (infoArray.length != 4) {
                    Log.e(TAG, "judgeNeedGetNewMusicNames: " + Arrays.toString(infoArray));
                    continue;
                }
                nameList.add(infoArray[0]);
            }

            // Compares the stored names with the default list regardless of order, e.g. stored
            // [Last Battle, Friends, Secret Comedy] matches.
            boolean isSame = AppUtil.isStringListEqualIgnoreOrder(nameList, defaultMusicList);
            Log.d(TAG, "judgeNeedGetNewMusicNames: isSame " + isSame);
            if (!isSame) {
                // Stored names differ from the defaults: when the provider lacks a default, the
                // flag is set before the wipe so the check is not repeated next time.
                if (!isGalleryContainsAllDefault(cursor)) {
                    // only save no default here
                    Log.d(TAG, "judgeNeedGetNewMusicNames: gallery has no default music ");
                    PreferencesUtil.writeString("persist_forever",
                            GALLERY_HAS_NO_DEFAULT_MUSIC, "true");
                }
                // Clearing the stored string, the private folder and the list together leaves
                // isNeedCopy nothing to reload, so tracks are copied again.
                PreferencesUtil.writeString("persist_forever", MUSIC_DATAS, "");
                FileUtil.deleteFiles(new File(GALLERY_BGM_PATH));
                clearDatas();
                Log.d(TAG, "judgeNeedGetNewMusicNames: names change!");
            }
        } else {
            // With nothing stored there is nothing to wipe; only the no-default flag may be
            // recorded.
            if (!isGalleryContainsAllDefault(cursor)) {
                // only save no default here
                Log.d(TAG, "judgeNeedGetNewMusicNames: gallery has no default music ");
                PreferencesUtil.writeString("persist_forever",
                        GALLERY_HAS_NO_DEFAULT_MUSIC, "true");
            }
        }
    }

    /**
     * Stores the current version on every call, so a wipe happens once per version change: stored
     * -1 and current 3 wipes and stores 3; the next call sees 3 equal 3 and keeps the data.
     */
    private void judgeNeedGetNewMusicVersion() {
        int oldVersion = SecurityUtil.parseInt(PreferencesUtil.readString(
                "persist_forever", MUSIC_VERSION, String.valueOf(INVALID_NUM)));
        int currentVersion = getGalleryLocalMusicVersion();
        if (oldVersion != currentVersion) {
            Log.d(TAG, "judgeNeedGetNewMusic: delete old music datas, "
                    + "version: " + oldVersion + ", currentVersion: " + currentVersion);
            PreferencesUtil.writeString("persist_forever", MUSIC_DATAS, "");
            FileUtil.deleteFiles(new File(GALLERY_BGM_PATH));
            clearDatas();
        }
        PreferencesUtil.writeString("persist_forever",
                MUSIC_VERSION, String.valueOf(currentVersion));
    }

    /**
     * Returns true only when the list is empty and no entry string is stored; every other path
     * returns false after possibly loading stored and downloaded entries into the list.
     */
    private boolean isNeedCopy(Context context) {
        if (dataCaches.size() != 0) {
            Log.e(TAG, "getGalleryBgm: Has caches");
            return false;
        }

        String musicDatas = PreferencesUtil.readString("persist_forever", MUSIC_DATAS, "");
        if (!"".equals(musicDatas)) {
            addGalleryBgmToCache(musicDatas);
            Log.d(TAG, "getGalleryBgm: From persist!");

            // The download entry lives in a separate store; when it is gone, the downloaded files
            // under hw_music are deleted instead of loaded.
            String downlodDatas = PreferencesUtil.readString("persist_on_awhile",
                    "freedom_download_music_datas", "");
            if (!"".equals(downlodDatas)) {
                if (addDownlodToCache(downlodDatas)) {
                    return false;
                }
            } else {
                Log.d(TAG, "delete download files when beyond 15 minutes or camera process be killed.");
                String path = MusicSaveHelper.getFilesDir(context).getAbsolutePath() + File.separator
                        + "hw_music";
                FileUtil.deleteFiles(new File(path));
            }
            return false;
        }
        return true;
    }

    /**
     * Copies one provider file to galleryBgmPath, overwriting any existing file; returns true
     * after a full copy and flush, false when the descriptor is null, the folder cannot be
     * created, or an I/O error occurs.
     */
    private boolean copyGalleryFiles(Uri imageUri, String galleryBgmPath) {
        Log.d(TAG, "copyGalleryFiles: " + imageUri + ",path: " + galleryBgmPath);
        FileOutputStream fileOutputStream = null;
        BufferedInputStream in = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        BufferedOutputStream out = null;
        try {
            parcelFileDescriptor = AppUtil.getApplicationContext().getContentResolver()
                    .openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = null;
            if (parcelFileDescriptor == null) {
                Log.d(TAG, "Create gallerybgm file failed,fileDescriptor is null.");
                return false;
            } else {
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                in = new BufferedInputStream(new FileInputStream(fileDescriptor));
            }
            File file = new File(galleryBgmPath);
            if (!file.exists()) {
                File dir = new File(GALLERY_BGM_PATH);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Log.d(TAG, "Create gallerybgm file failed!: ");
                        return false;
                    }
                }
            }
            fileOutputStream = new FileOutputStream(file);
            out = new BufferedOutputStream(fileOutputStream);

            // Flushed before returning true so buffered bytes reach the file before the success
            // result.
            copyFileByStream(in, out);
            out.flush();
            return true;
        } catch (FileNotFoundException exp) {
            Log.d(TAG, "Copy gallery files failed, FileNotFoundException error!"
                    + CameraUtil.getExceptionMessage(exp));
        } catch (IOException ex) {
            Log.e(TAG, "Copy gallery files failed, IOException error!"
                    + CameraUtil.getExceptionMessage(ex));
        } finally {
            FileUtil.closeSilently(out);
            FileUtil.closeSilently(in);
            FileUtil.closeSilently(fileOutputStream);
        }

        return false;
    }

    /**
     * Copies with a 1 MiB buffer until read returns -1, writing only the len bytes each read
     * filled.
     */
    private void copyFileByStream(InputStream in, OutputStream out) throws IOException {
        final int bufSize = 1024 * 1024;
        byte[] buf = new byte[bufSize];

        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * clear cached datas.
     */
    public void clearDatas() {
        Log.d(TAG, "clearDatas: ");
        dataCaches.clear();
    }

    /**
     * get cached gallery local music list.
     *
     * @return gallery local music list
     */
    public List<GalleryBgmLocalCache> getGalleryBgmLocalList() {
        // Returns the live list, so callers see later inserts and clears, and changes they make
        // affect this helper.
        return dataCaches;
    }

    /**
     * get music path by music name.
     *
     * @param musicName music name
     * @return gallery local music path
     */
    public String getMusicPathByMusicName(String musicName) {
        // Returns the path of the first record whose name equals musicName, or an empty string for
        // a null name, an empty list or no match.
        String musicPath = "";
        if (musicName == null) {
            Log.e(TAG, "getMusicPathByMusicName: music name is null!");
            return musicPath;
        }

        if (dataCaches.size() == 0) {
            Log.e(TAG, "getMusicPathByMusicName: size is 0");
            return musicPath;
        }

        for (int i = 0; i < dataCaches.size(); i++) {
            if (musicName.equals(dataCaches.get(i).getMusicNameWithoutSuffix())) {
                musicPath = dataCaches.get(i).getMusicPath();
                return musicPath;
            }
        }

        Log.e(TAG, "getMusicPathByMusicName: con not find this music");
        return musicPath;
    }

    /**
     * insert data extra.
     *
     * @param downloadFirst downloaded music
     * @param record gallery local cache
     */
    public void insertData(boolean downloadFirst, GalleryBgmLocalCache record) {
        // A null record is ignored. With downloadFirst false the record is simply appended.
        if (record == null) {
            Log.e(TAG, "insertData: record is null!");
            return;
        }

        Log.d(TAG, "insertData: " + record.getMusicNameWithoutSuffix());
        if (downloadFirst) {
            GalleryBgmLocalCache toRemove = null;
            // Evicts the last record first: with vlog support and [A,B,C], inserting D gives
            // [A,B,D]; without it, [A,B,C] grows to [A,B,C,D], and the next download replaces D,
            // so the list stays at four.
            if (dataCaches.size() > 3 || (CustUtil.isVlogModeSupported() && dataCaches.size() > 0)) {
                toRemove = dataCaches.get(dataCaches.size() - 1);
                dataCaches.remove(dataCaches.size() - 1);
            }

            dataCaches.add(record);
            // Only the latest download is stored, replacing any earlier entry, in the format
            // addDownlodToCache parses.
            PreferencesUtil.writeString("persist_on_awhile", "freedom_download_music_datas",
                    record.getMusicNameWithoutSuffix() + MUSIC_INFO_SPLIT + record.getPicturePath() + MUSIC_INFO_SPLIT
                            + record.getMusicPath() + MUSIC_INFO_SPLIT + record.getMusicDuration());

            // The evicted record's files are deleted after the new record is stored.
            if (toRemove != null) {
                Log.d(TAG, "insertData: toRemove " + toRemove.getMusicPath());
                FileUtil.deleteFile(toRemove.getMusicPath());
                FileUtil.deleteFile(toRemove.getPicturePath() + File.separator + toRemove.getPicName());
            }
            return;
        }
        dataCaches.add(record);
    }

    /**
     * get music duration by music name.
     *
     * @param musicName music name
     * @return music duration, return 0 if the match fails
     */
    public long getMusicDurationByMusicName(String musicName) {
        // Same lookup as getMusicPathByMusicName but returns the duration, with 0 for a null name,
        // an empty list or no match.
        long duration = 0L;
        if (musicName == null) {
            Log.e(TAG, "getMusicPathByMusicName: music name is null!");
            return duration;
        }

        if (dataCaches.size() == 0) {
            Log.e(TAG, "getMusicPathByMusicName: size is 0");
            return duration;
        }

        for (int i = 0; i < dataCaches.size(); i++) {
            if (musicName.equals(dataCaches.get(i).getMusicNameWithoutSuffix())) {
                duration = dataCaches.get(i).getMusicDuration();
                return duration;
            }
        }

        Log.e(TAG, "getMusicPathByMusicName: con not find this music");
        return duration;
    }

    /**
     * get gallery local music version.
     *
     * @return version code
     */
    public int getGalleryLocalMusicVersion() {
        // Reads version_code from the first row; returns 0 when the cursor is null or empty, or on
        // SQLException. The loop returns on its first pass, so it acts as a single check.
        int version = 0;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(CONTENT + VIDEOEDITOR_AUTHORITIES + "/localMusicVersion");
            cursor = AppUtil.getApplicationContext().getContentResolver().query(uri, null, null, null);
            if (cursor == null) {
                return version;
            }
            while (cursor.moveToFirst()) {
                int versionIndex = cursor.getColumnIndex("version_code");
                version = cursor.getInt(versionIndex);
                return version;
            }
        } catch (SQLException exp) {
            Log.e(TAG, "getGalleryLocalMusicVersion: " + CameraUtil.getExceptionMessage(exp));
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return version;
    }

    /**
     * number of bgm is at least one.
     *
     * @return true if there is at least one music, false otherwise.
     */
    public boolean hasBgm() {
        // True once any copied, reloaded or downloaded track is in the list.
        return dataCaches != null && dataCaches.size() >= 1;
    }
}
