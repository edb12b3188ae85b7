/*
 * Holds one story clip: its fixed file path, its segment duration, whether its file is saved, and
 * a preview bitmap. getPreview decodes the preview from the file the first time it is needed while
 * the clip is saved, then caches it until setPreview replaces it.
 */
package com.huawei.camera2.shared.story.clip;

import android.graphics.Bitmap;

import com.huawei.camera2.utils.BitmapUtil;

public class Clip {
    private final String path;
    private Bitmap preview;
    private boolean hasFileSaved;
    private long duration;

    public Clip(String path, Bitmap preview, boolean hasFileSaved, long duration) {
        this.path = path;
        this.preview = preview;
        this.hasFileSaved = hasFileSaved;
        this.duration = duration;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * return null if this clip has not been shot; otherwise the preview is loaded lazily from the clip file
     */
    public Bitmap getPreview() {
        // A preview is decoded only while the cached one is null. ClipManager clears it with
        // setPreview(null), so the next call rebuilds it from the file now on disk.
        if (this.preview == null && hasSaved()) {
            this.preview = BitmapUtil.resizeIntoSquareBitmap(
                BitmapUtil.getVideoFrame(getPath(), null, 0),
                ClipManager.CLIP_BITMAP_WIDTH);
        }
        return this.preview;
    }

    public boolean hasSaved() {
        return hasFileSaved;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setSaved(boolean hasFileSaved) {
        this.hasFileSaved = hasFileSaved;
    }
}
