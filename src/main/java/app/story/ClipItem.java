/*
 * Holds one story clip's file path, its duration and a validity flag, and builds a square
 * thumbnail from a frame of the clip's video only when first asked for it. A thumbnail is built
 * only while the clip is marked valid, and it is then kept until cleared.
 */
package app.story;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.BitmapUtil;

public final class ClipItem {
    private final String path;
    private Bitmap thumbnail;
    private long duration;
    private boolean valid;

    public ClipItem(String path, long duration) {
        this.path = path;
        this.thumbnail = null;
        this.valid = false;
        this.duration = duration;
    }

    /**
     * getDuration
     *
     * @return duration
     */
    public final long getDuration() {
        return this.duration;
    }

    /**
     * getPath
     *
     * @return path
     */
    public final String getPath() {
        return this.path;
    }

    /**
     * 获取封面
     * 当封面未加载则从视频帧加载
     *
     * @return 当分段无效时, 则返回null
     */
    public final Bitmap loadThumbnail() {
        // An invalid clip never gets a thumbnail, and a thumbnail already built is reused. After
        // clearThumbnail, the next call reads the file again, so callers clear it whenever
        // validity or the file may have changed.
        if (this.thumbnail == null && this.valid) {
            this.thumbnail = BitmapUtil.resizeIntoSquareBitmap(
                    BitmapUtil.getVideoFrame(this.path, null, 0),
                    StoryClipManager.THUMBNAIL_SIZE);
        }
        return this.thumbnail;
    }

    /**
     * isValid
     *
     * @return 返回是否有效
     */
    public final boolean isValid() {
        return this.valid;
    }

    /**
     * clear the thumbnail
     */
    public final void clearThumbnail() {
        this.thumbnail = null;
    }

    /**
     * 设置是否有效
     */
    public final void setValid(boolean valid) {
        this.valid = valid;
    }

}
