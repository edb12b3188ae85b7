/*
 * Tracks the fixed set of clip files recorded for one story. init picks a save directory and
 * creates one ClipItem per template segment, each pointing at a path built from the story name,
 * the segment count and a 1-based index. updateFromDraft then marks each item valid if its file,
 * or the same path plus .mp4, is non-empty. deleteClip invalidates an item and removes its files,
 * and release empties the directory and resets all state. The clip list is read and rebuilt under
 * a lock, while the path, name and count fields are assigned outside it.
 */
package app.story;

import app.belmetra.CameraLogHelper;

import app.camera.halffold.LogUtil;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import java.util.Iterator;
import java.util.List;

public final class StoryClipManager {

    /**
     * 缩略图的宽和高
     */
    public static final int THUMBNAIL_SIZE = AppUtil.getDimensionPixelSize(2131167301);

    private static final String TAG = StoryClipManager.class.getSimpleName();

    /**
     * Guards the clips list in getClip, init, release and updateFromDraft.
     */
    private final Object lock = new Object();

    private final StorageService storageService;

    /**
     * Segment count from the last init. While it is zero, buildClipPath yields null, so no paths
     * can be formed.
     */
    private int clipCount;

    private ArrayList clips = new ArrayList<>();

    private String clipSavePath;

    private String storyName;

    public StoryClipManager(Context context) {
        this.storageService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(StorageService.class);
    }

    /**
     * 清理文件目录
     *
     * @param str 目录
     */
    public static void clearDirectory(String directory) {
        if (directory == null) {
            return;
        }
        // Only the directory's direct entries are deleted, not the directory itself. A null path,
        // or a listFiles result of null for a missing directory, deletes nothing.
        File[] listFiles = new File(directory).listFiles();
        if (listFiles != null) {
            int length = listFiles.length;
            for (int i = 0; i < length; i++) {
                FileUtil.deleteFile(listFiles[i].getPath());
            }
        }
    }

    /**
     * Prepares the directory of a new draft: creates it if it does not exist yet and deletes the
     * files an earlier draft left in it, so they are not taken for clips of the new one.
     *
     * @param path the draft directory
     */
    public static void createDraftDir(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        // A failed mkdirs is only logged, and the clearing below still runs.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.error(TAG, "createDraftDir failed, dir=" + path);
        }
        clearDirectory(path);
    }

    /**
     * buildClipPath
     *
     * @param index index
     * @return 当分段路径或故事名或分段数量为无效, 则返回null
     */
    @Nullable
    private String buildClipPath(int index) {
        // All three fields are set by init, so before init or after release every index yields
        // null.
        if (this.clipSavePath == null || this.storyName == null || this.clipCount == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: with save path /x/cache/story/, story name trip and 3 clips, index 0 gives
        // /x/cache/story/trip_3_1, with no extension.
        sb.append(this.clipSavePath)
                .append(this.storyName)
                .append("_")
                .append(this.clipCount)
                .append("_")
                .append(index + 1);
        return sb.toString();
    }

    /**
     * deleteClip
     *
     * @param index index
     */
    public final void deleteClip(int index) {
        Log.debug(TAG, LogUtil.concatInt("deleteClip ", index));
        // An out-of-range index gives a null clip, but the file deletion below still runs for the
        // computed path.
        ClipItem clip = getClip(index);
        if (clip != null) {
            clip.setValid(false);
            clip.clearThumbnail();
        }
        // A clip may sit on disk under the bare path or with .mp4 appended, the same two names
        // updateFromDraft checks, so both are deleted.
        String clipPath = buildClipPath(index);
        FileUtil.deleteFile(clipPath);
        if (clipPath != null) {
            FileUtil.deleteFile(clipPath + ".mp4");
        }
    }

    /**
     * 获取分段内容
     *
     * @param index index
     * @return clip
     */
    public final ClipItem getClip(int index) {
        synchronized (this.lock) {
            // Indices outside 0 to size-1 return null instead of throwing.
            if (index < 0 || index >= this.clips.size()) {
                return null;
            }
            return (ClipItem) this.clips.get(index);
        }
    }

    /**
     * 获取分段保存路径
     *
     * @return clipSavePath
     */
    public final String getClipSavePath() {
        return this.clipSavePath;
    }

    /**
     * 获取全部分段视频
     *
     * @return clips
     */
    public final ArrayList getClips() {
        // Returns a new list, so later changes to clips do not show in it. The ClipItem objects
        // themselves are shared with this manager.
        return new ArrayList<>(this.clips);
    }

    /**
     * 创建故事分段视频的路径
     *
     * @return 视频路径
     */
    public final String createVideoFilePath() {
        long currentTimeMillis = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // The name comes from the current time, and the file goes to the preferred storage root
        // rather than the story clip directory.
        sb.append(this.storageService.getCameraPreferStoragePath())
                .append(MediaNameUtil.createVideoName(currentTimeMillis, 0))
                .append(".mp4");
        return sb.toString();
    }

    /**
     * 初始化clip信息
     *
     * @param str     放在cache下的故事集的路径
     * @param substr  故事名称
     * @param segment 分段列表
     */
    public final void init(@Nullable String clipDirectory, @NonNull String substr, @NonNull List<Segment> segment) {
        // With no directory given, the default is cache/story/ under the preferred storage path.
        // The trailing separator matters because buildClipPath appends the story name directly.
        if (clipDirectory == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.storageService.getCameraPreferStoragePath())
                    .append("cache")
                    .append(File.separator)
                    .append("story")
                    .append(File.separator);
            clipDirectory = sb.toString();
        }
        this.clipSavePath = clipDirectory;
        StringBuilder sb2 = new StringBuilder();
        sb2.append("init ")
                .append(substr)
                .append(", clipCount=")
                .append(segment.size())
                .append(", clipSavePath=");
        sb2.append(this.clipSavePath);
        Log.debug(TAG, sb2.toString());
        this.storyName = substr;
        // clipCount must be set before the loop, since buildClipPath returns null while it is
        // zero. An empty segment list creates no items.
        this.clipCount = segment.size();
        synchronized (this.lock) {
            this.clips.clear();
            for (int i = 0; i < this.clipCount; i++) {
                String buildClipPath = buildClipPath(i);
                if (buildClipPath != null) {
                    // Each item starts invalid and takes the segment's timestamp as its duration.
                    // updateFromDraft must run before any thumbnail can load.
                    this.clips.add(new ClipItem(buildClipPath, segment.get(i).getTimestamp()));
                }
            }
        }
        String savePath = this.clipSavePath;
        if (savePath != null) {
            File file = new File(savePath);
            // The directory is created only after the paths are built, and a failure is only
            // logged.
            if (!file.exists() && !file.mkdirs()) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("mkdirs failed, dir=");
                sb3.append(savePath);
                Log.error(TAG, sb3.toString());
            }
        }
    }

    /**
     * 结束时清理视频集合
     */
    public final void release() {
        StringBuilder sb = new StringBuilder();
        sb.append("release clipSavePath=");
        sb.append(this.clipSavePath);
        Log.debug(TAG, sb.toString());
        // Files are deleted before clipSavePath is nulled, because clearDirectory needs the path.
        // The directory itself is left in place.
        clearDirectory(this.clipSavePath);
        this.clipSavePath = null;
        this.storyName = null;
        this.clipCount = 0;
        synchronized (this.lock) {
            this.clips.clear();
        }
    }

    /**
     * 更新视频内容
     *
     * @return hasDraftFile
     */
    public final boolean updateFromDraft() {
        boolean hasDraftFile = false;
        synchronized (this.lock) {
            Iterator it = this.clips.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ClipItem clipItem = (ClipItem) it.next();
                File file = new File(clipItem.getPath());
                StringBuilder sb = new StringBuilder();
                sb.append(clipItem.getPath());
                sb.append(".mp4");
                File file2 = new File(sb.toString());
                // A clip counts as present when either name holds a non-empty file, and a
                // zero-length file stays invalid. Example: if trip_3_1 is missing but trip_3_1.mp4
                // holds 2 MB, the clip is valid.
                clipItem.setValid((file.exists() && file.length() > 0L)
                        || (file2.exists() && file2.length() > 0L));
                if (clipItem.isValid()) {
                    hasDraftFile = true;
                }
                // The thumbnail is dropped for every item, so the next loadThumbnail rereads the
                // file, which may have changed, or returns null if the clip is invalid.
                clipItem.clearThumbnail();
            }
        }
        CameraLogHelper.logDebugWithFlag("updateFromDraft hasDraftFile=", hasDraftFile, TAG);
        return hasDraftFile;
    }
}
