/*
 * Runnable that builds a square thumbnail from the frame BitmapUtil.getVideoFrame returns for the
 * stored video path, sized to StoryClipManager.THUMBNAIL_SIZE. It hands that thumbnail to the
 * jumper's UI service as a BURST-type thumbnail. Both the jumper and the path are fixed at
 * construction, and run leaves the thumbnail unchanged when no bitmap comes back.
 */
package com.huawei.camera2.shared.story;

import android.graphics.Bitmap;

import app.story.StoryClipManager;

import com.huawei.camera2.api.uiservice.ThumbnailControllerInterface;
import com.huawei.camera2.utils.BitmapUtil;

public final class ThumbnailUpdateTask implements Runnable {
    public final VideoEditorJumper jumperListener;
    public final String videoPath;

    public ThumbnailUpdateTask(VideoEditorJumper videoEditorJumperListener, String videoPath) {
        this.jumperListener = videoEditorJumperListener;
        this.videoPath = videoPath;
    }

    @Override
    public final void run() {
        VideoEditorJumper videoEditorJumperListener = this.jumperListener;
        Bitmap bitmap = BitmapUtil.resizeIntoSquareBitmap(BitmapUtil.getVideoFrame(videoPath, null, 0),
            StoryClipManager.THUMBNAIL_SIZE);
        // A null bitmap (no frame, or resizing failed) skips the update instead of passing null to
        // the UI service.
        if (bitmap != null) {
            videoEditorJumperListener.uiService.updateThumbnail(bitmap,
                ThumbnailControllerInterface.ThumbnailType.BURST);
        }
    }
}
