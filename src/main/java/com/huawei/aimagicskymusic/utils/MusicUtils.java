/*
 * Builds the app's music list from two sources: local folders that each hold an info.json read
 * with Gson, and network entries converted to Music objects. sortMusicList merges them. Downloaded
 * entries are matched to network entries by network play URL, and the remaining local music is
 * ordered by a music_sort.txt file holding one network play URL per line, the format
 * writeMusicSortFile produces. writeMusic2Json writes the same info.json format that
 * getLocalMusicList reads back. The class holds no mutable state, only constants.
 */
package com.huawei.aimagicskymusic.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.huawei.aimagicskymusic.model.Music;
import com.huawei.aimagicskymusic.model.MusicList;
import com.huawei.aimagicskymusic.model.NetworkMusic;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicUtils {
    /**
     * The tag that used for print log.
     */
    private static final String TAG = "AIMagicSkyMusic_" + MusicUtils.class.getSimpleName();
    /**
     * Built once at class load by appending a relative path straight onto the preset plugin path,
     * with no separator added.
     */
    public static final String PRESET_MUSIC_DIR = ArUtil.getPresetPluginPath() + "AIMagicSkyMode/material/music/";

    /**
     * Shared charset for the write methods and the sort-file reader; getLocalMusicList names
     * "UTF-8" as a string instead.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Get the music described by the info.json files in the sub directories of the given folder.
     *
     * @return the music list.
     */
    @NonNull
    public static List<Music> getLocalMusicList(String musicFolder) {
        // A null musicFolder throws in getFileList; an empty, missing or unlistable folder yields
        // an empty list rather than null.
        List<Music> musicList = new ArrayList<>();
        // Declared outside the loop so the finally block can close whatever the current iteration
        // opened.
        FileInputStream inputStream = null;
        InputStreamReader reader = null;
        File[] files = getFileList(musicFolder);
        if (files == null) {
            Log.d(TAG, "File empty in " + musicFolder);
            return musicList;
        }

        Gson gson = new Gson();
        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            try {
                File infoFile = new File(file.getAbsolutePath() + File.separator + "info.json");
                if (!infoFile.exists()) {
                    Log.i(TAG, "Music " + file.getName() + " info.json not exist!");
                    continue;
                }
                inputStream = new FileInputStream(infoFile);
                reader = new InputStreamReader(inputStream, "UTF-8");
                Music music = gson.fromJson(reader, Music.class);
                // The entry is dropped when the JSON is empty (Gson returns null), has no play
                // URL, or points to an audio file that is not on disk, so playUrl must be a local
                // file path.
                if (music == null || music.getPlayUrl() == null || !new File(music.getPlayUrl()).exists()) {
                    Log.w(TAG, "Music " + file.getName() + " not exist!");
                    continue;
                }
                // Every loaded entry starts in music state 0, whatever state the JSON stored.
                music.setMusicState(0);
                musicList.add(music);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Music file no found: " + file.getName());
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Unsupported encoding " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException " + e.getMessage());
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "json file syntex error. " + e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e.getMessage());
                }
            }
        }

        return musicList;
    }

    /**
     * Returns null unless the network entry has at least one play URL. Only the first play URL and
     * the first cover thumbnail URL are used, and the cover stays null when there is no thumbnail.
     */
    public static Music convertNetworkMusic2Music(NetworkMusic networkMusic) {
        Music music = null;
        if (networkMusic == null || networkMusic.getPlayUrl() == null
                || networkMusic.getPlayUrl().getUrlList() == null
                || networkMusic.getPlayUrl().getUrlList().size() == 0) {
            Log.w(TAG, "networkMusic or playurl is null");
            return music;
        }
        String coverUrl = null;
        if (networkMusic.getCoverThumb() != null && networkMusic.getCoverThumb().getUrlList() != null
                && networkMusic.getCoverThumb().getUrlList().size() != 0) {
            coverUrl = networkMusic.getCoverThumb().getUrlList().get(0);
        }
        music = new Music(networkMusic.getTitle(), networkMusic.getDuration(),
                null, null, networkMusic.getAuthor(),
                networkMusic.getPlayUrl().getUrlList().get(0),
                coverUrl, 1);
        return music;
    }

    /**
     * Returns null for an empty path, a missing path, a non-directory, or when listFiles fails; a
     * null dir throws NullPointerException.
     */
    public static File[] getFileList(String dir) {
        if (dir.isEmpty()) {
            return null;
        }
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            Log.d(TAG, "dir not exist " + dir);
            return null;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        return files;
    }

    /**
     * Example: 3725 seconds gives second 5, temp 62, hour 1, minute 2, so "01:02:05". 125 seconds
     * gives "02:05", or "00:02:05" when isMusicLabe is true because the hour field is then always
     * shown. Zero or negative input gives "".
     */
    public static String formatVideoDuration(int durationSecond, boolean isMusicLabe) {
        if (durationSecond <= 0) {
            return "";
        }
        String result;
        int second = durationSecond % 60;
        int temp = durationSecond / 60;
        int hour = temp / 60;
        int minute = temp % 60;
        if (hour == 0 && !isMusicLabe) {
            result = String.format("%02d:%02d", minute, second);
        } else {
            result = String.format("%02d:%02d:%02d", hour, minute, second);
        }

        return result;
    }

    /**
     * Overwrites info.json in an existing musicDir with the Gson form of music; a missing
     * directory only logs an error.
     */
    public static void writeMusic2Json(Music music, String musicDir) {
        File file = new File(musicDir);
        if (!file.isDirectory()) {
            Log.e(TAG, "music directory not exist: " + musicDir);
            return;
        }
        Gson gson = new Gson();
        String res = gson.toJson(music);
        OutputStreamWriter outStream = null;
        BufferedWriter writer = null;
        try {
            outStream = new OutputStreamWriter(new FileOutputStream(musicDir + File.separator + "info.json"), UTF_8);
            writer = new BufferedWriter(outStream);
            writer.write(res);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "IOException." + e.getMessage());
        } finally {
            // Closing the BufferedWriter also closes outStream, so the second close below does no
            // further work.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException." + e.getMessage());
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException." + e.getMessage());
                }
            }
        }
    }

    @NonNull
    public static List<Music> sortMusicList(Context context, MusicList networkMusicList, @NonNull List<Music> localMusicList) {
        List<Music> musicList = new ArrayList<>();
        // The sort file path is fixed under the app files directory and does not depend on any
        // argument.
        String path = context.getFilesDir() + File.separator + "plugin/aivideomode/download_materials/music/music_sort.txt";
        File sortFile = new File(path);

        // Maps network play URL to the first local entry that has it. After the network pass
        // below, it holds only downloaded music that the network list no longer offers.
        Map<String, Music> localMusicMap = new ArrayMap<>(localMusicList.size());
        // remove duplicated network music
        Iterator<Music> iterator = localMusicList.iterator();
        while (iterator.hasNext()) {
            Music localMusic = iterator.next();
            if (!TextUtils.isEmpty(localMusic.getNetworkPlayUrl())) {
                if (localMusicMap.containsKey(localMusic.getNetworkPlayUrl())) {
                    iterator.remove();
                    Log.d(TAG, "removed duplicated music: " + localMusic.getPlayUrl());
                    continue;
                }
                localMusicMap.put(localMusic.getNetworkPlayUrl(), localMusic);
            }
        }

        int networkListSize = 0;
        if (networkMusicList != null) {
            // networkListSize counts only entries that convert successfully, so it equals the
            // number of network items added to musicList.
            for (NetworkMusic networkMusic : networkMusicList.list) {
                Music music = convertNetworkMusic2Music(networkMusic);
                if (music == null) {
                    continue;
                }
                // take over the local data of music that is already downloaded
                if (localMusicMap.containsKey(music.getNetworkPlayUrl())) {
                    Music localMusic = localMusicMap.get(music.getNetworkPlayUrl());
                    music.setCoverUrl(localMusic.getCoverUrl());
                    music.setPlayUrl(localMusic.getPlayUrl());
                    music.setMusicState(localMusic.getMusicState());
                    // Removing the match keeps the local copy from being added a second time in
                    // the later passes.
                    localMusicMap.remove(music.getNetworkPlayUrl());
                }
                musicList.add(music);
                networkListSize++;
            }
        } else {
            Log.v(TAG, "networkMusicList is null, only sort localMusic list");
        }

        if (sortFile.exists()) {
            List<String> sortList = readMusicSortFile(sortFile);
            // An empty or unreadable sort file falls through to the unsorted path at the end.
            if (!sortList.isEmpty()) {
                Log.d(TAG, "networkListSize: " + networkListSize + " localMusicMap after remove: "
                        + localMusicMap.size() + " sortList: " + sortList.size());
                // URLs with no entry in the map are ignored. readMusicSortFile drops duplicate
                // lines, so each map entry is added at most once here.
                for (String url : sortList) {
                    Music m = localMusicMap.get(url);
                    if (m != null) {
                        musicList.add(m);
                    }
                }
                // A mismatch means some remaining local music is not listed in the sort file.
                // Example: 3 network items, 2 map entries, 1 URL in the file gives size 4 instead
                // of 5, so the missing entry is appended in map order.
                if (musicList.size() != localMusicMap.size() + networkListSize) {
                    Log.w(TAG, "musicList(without preset music) size wrong: " + musicList.size());
                    for (Music m: localMusicMap.values()) {
                        if (!musicList.contains(m)) {
                            musicList.add(m);
                        }
                    }
                }

                // Local-only music, with no network play URL, always goes after the sorted
                // entries.
                for (Music music : localMusicList) {
                    if (TextUtils.isEmpty(music.getNetworkPlayUrl())) {
                        musicList.add(music);
                    }
                }

                Log.d(TAG, "sorted music list size: " + musicList.size());
                return musicList;
            }
        }

        // Without a usable sort file, local entries keep their list order. Those whose network URL
        // was taken over by a network entry are skipped, and local-only entries are kept.
        for (Music music : localMusicList) {
            if (!TextUtils.isEmpty(music.getNetworkPlayUrl())
                    && !localMusicMap.containsKey(music.getNetworkPlayUrl())) {
                continue;
            }
            musicList.add(music);
        }
        Log.d(TAG, "sortFile don't exist, total musiclist Size " + musicList.size());
        return musicList;
    }

    @NonNull
    private static List<String> readMusicSortFile(File sortFile) {
        BufferedReader reader = null;
        InputStreamReader streamReader = null;
        List<String> sortList = new ArrayList<>();
        try {
            streamReader = new InputStreamReader(new FileInputStream(sortFile), UTF_8);
            reader = new BufferedReader(streamReader);
            String readline;
            while ((readline = reader.readLine()) != null) {
                if (TextUtils.isEmpty(readline) || sortList.contains(readline)) {
                    continue;
                }
                sortList.add(readline);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFound " + sortFile);
        } catch (IOException e) {
            Log.e(TAG, "IOException." + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException." + e.getMessage());
            }
        }

        return sortList;
    }

    /**
     * dir is joined to the file name with no separator added, so it must end with one. The file is
     * overwritten each time.
     */
    public static void writeMusicSortFile(List<Music> musicList, String dir) {
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        String fileName = "music_sort.txt";
        String filePath = dir + fileName;
        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(filePath), UTF_8);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            for (Music music : musicList) {
                // Entries without both a play path and a network URL are left out, so
                // sortMusicList cannot place them by URL.
                if (music.getPlayUrl() == null || music.getNetworkPlayUrl() == null) {
                    continue;
                }
                // the network play url identifies the music in the sort file
                bufferedWriter.write(music.getNetworkPlayUrl());
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            Log.v(TAG, "write music sort file");
        } catch (IOException e) {
            Log.e(TAG, "IOException." + e.getMessage());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException." + e.getMessage());
                }
            }
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException." + e.getMessage());
                }
            }
        }
    }
}
