/*
 * Keeps the list of clips for one story and the files behind them. init picks the save directory,
 * builds one unsaved Clip per template segment with a path from getClipSavePath, and creates the
 * directory. After that, updateFromDraft marks clips saved from files left on disk, deleteClip
 * resets one clip and removes its file, and release empties the directory and forgets the story.
 * The clips list is guarded by clipsAccessLock; clipSavePath, storyId and clipCount are plain
 * fields that init sets and release clears, and getClipSavePath returns null while they are unset.
 */
package com.huawei.camera2.shared.story.clip;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clip manager.
 */
public class ClipManager {
    /**
     * CLIP_BITMAP_WIDTH Width of the square clip preview bitmap
     * (the height and width are always same).
     */
    public static final int CLIP_BITMAP_WIDTH = AppUtil
        .getDimensionPixelSize(R.dimen.story_clip_bitmap_width);
    private static final String TAG = ClipManager.class.getSimpleName();

    private static final String FILE_NAME_SEPARATOR = "_";
    private final Object clipsAccessLock = new Object();

    private List<Clip> clips = new ArrayList<>();
    private String clipSavePath;
    private String storyId;
    private int clipCount;
    private final StorageService storageService;

    public ClipManager(Context context) {
        storageService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
            .getService(StorageService.class);
    }

    /**
     * Deletes each entry that listFiles reports in dir. A null dir, a missing directory or a plain
     * file, for which listFiles gives null, leaves everything as it is.
     */
    public static void clearDirectory(String dir) {
        if (dir == null) {
            return;
        }
        File parent = new File(dir);
        File[] files = parent.listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtil.deleteFile(file.getPath());
            }
        }
    }

    private void mkdirsOfFile(String dir) {
        if (dir == null) {
            return;
        }
        File file = new File(dir);
        // A failure to create the directory is only logged, so init still returns and later writes
        // into the directory can fail.
        if (!file.exists() && !file.mkdirs()) {
            Log.warn(TAG, "mkdirs failed, dir=" + dir);
        }
    }

    /**
     * Resets the clip object in place rather than removing it, so the positions of later clips
     * stay valid. The file is deleted even when the position is out of range, using the path
     * computed for that position.
     */
    public void deleteClip(int position) {
        Log.debug(TAG, "deleteClip " + position);
        Clip clip = getClip(position);
        if (clip != null) {
            clip.setSaved(false);
            clip.setPreview(null);
        }
        FileUtil.deleteFile(getClipSavePath(position));
    }

    public Clip getClip(int position) {
        synchronized (this.clipsAccessLock) {
            if (position >= 0 && position < this.clips.size()) {
                return this.clips.get(position);
            }
            return null;
        }
    }

    public String getClipSavePath() {
        return this.clipSavePath;
    }

    public List<Clip> getClips() {
        return new ArrayList<>(this.clips);
    }

    /**
     * Builds a new .mp4 path in the preferred storage directory, named by MediaNameUtil from the
     * current time.
     */
    public String getMergedName() {
        return this.storageService.getCameraPreferStoragePath() + MediaNameUtil
            .createVideoName(System.currentTimeMillis(), 0) + ".mp4";
    }

    /**
     * init.
     *
     * @param clipSavePath directory for the clip files, or null for the default cache directory
     * @param storyId id of the story
     * @param segments segments of the story, one clip each
     */
    public void init(@Nullable String clipSavePath, @NonNull String storyId,
        @NonNull List<Segment> segments) {
        // A caller-given directory is used as it is. File names are appended to it without a
        // separator, so it needs a trailing separator, as the default directory has.
        if (clipSavePath != null) {
            this.clipSavePath = clipSavePath;
        } else {
            this.clipSavePath = this.storageService.getCameraPreferStoragePath()
                + "cache" + File.separator
                + "story" + File.separator;
        }
        Log.debug(TAG, "init " + storyId + ", clipCount=" + segments.size()
            + ", clipSavePath=" + this.clipSavePath);
        this.storyId = storyId;
        // clipCount is part of every clip file name, so the same story with a different segment
        // count maps to different files.
        this.clipCount = segments.size();
        synchronized (this.clipsAccessLock) {
            this.clips.clear();
            for (int i = 0; i < this.clipCount; i++) {
                String path = getClipSavePath(i);
                // path is non-null inside this loop as long as storyId is non-null, because
                // clipSavePath was just set and clipCount is positive here.
                if (path != null) {
                    Clip clip = new Clip(path, null, false, segments.get(i).getDuration());
                    this.clips.add(clip);
                }
            }
        }
        mkdirsOfFile(this.clipSavePath);
    }

    public void release() {
        Log.debug(TAG, "release clipSavePath=" + this.clipSavePath);
        // Files are deleted before clipSavePath is cleared, because clearDirectory needs the path.
        clearDirectory(this.clipSavePath);
        this.clipSavePath = null;
        this.storyId = null;
        this.clipCount = 0;
        synchronized (this.clipsAccessLock) {
            this.clips.clear();
        }
    }

    /**
     * Refreshes the saved state of each clip from its file.
     *
     * @return whether any clip file exists
     */
    public boolean updateFromDraft() {
        boolean hasDraftFile = false;
        synchronized (this.clipsAccessLock) {
            for (Clip clip : this.clips) {
                File file = new File(clip.getPath());
                // A zero-length file counts as unsaved. The preview is cleared so that getPreview
                // decodes it again from the file now on disk.
                clip.setSaved(file.exists() && file.length() > 0);
                if (clip.hasSaved()) {
                    hasDraftFile = true;
                }
                clip.setPreview(null);
            }
        }
        Log.debug(TAG, "updateFromDraft hasDraftFile=" + hasDraftFile);
        return hasDraftFile;
    }

    @Nullable
    private String getClipSavePath(int position) {
        if (this.clipSavePath == null || this.storyId == null || this.clipCount == 0) {
            return null;
        }
        // Example: clipSavePath "/s/cache/story/", storyId "a", 3 clips and position 0 give
        // "/s/cache/story/a_3_1". Positions are 0-based, but the names count from 1.
        return this.clipSavePath + this.storyId + FILE_NAME_SEPARATOR
            + this.clipCount + FILE_NAME_SEPARATOR + (position + 1);
    }
}
