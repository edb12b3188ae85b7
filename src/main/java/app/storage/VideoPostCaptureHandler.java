/*
 * After a video capture, shows a review thumbnail and then completes the capture promise. If
 * recording went to a descriptor opened on a caller's Uri, the frame is read from that descriptor
 * and the promise finishes at once. Otherwise the temporary file is handed to MediaSaveManager,
 * and the thumbnail and promise wait for the save-finished notification.
 */
package app.storage;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

final class VideoPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {

    final VideoStorageFunction owner;

    VideoPostCaptureHandler(VideoStorageFunction owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    @Override
    public int getRank() {
        return 25;
    }

    /** {@inheritDoc} */
    @Override
    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
        final VideoStorageFunction currentThis = VideoPostCaptureHandler.this.owner;
        if (currentThis.videoDescriptor != null) {
            Log.debug("StorageBase", "videoUri is " + currentThis.videoUri);
            Log.debug("StorageBase", "video finished,video fd is " + currentThis.videoDescriptor.getFileDescriptor());
            Bitmap thumbnail = BitmapUtil.getVideoFrame(null, currentThis.videoDescriptor.getFileDescriptor());
            currentThis.showReviewThumbnail(thumbnail, currentThis.videoUri);
            promise.done();
            return;
        }

        // The listener is registered before storeVideo is called so a quick finish is not missed.
        // It removes itself on the first notification, so the first save-finished event after
        // registration ends this capture.
        MediaSaveManager.instance().addMediaSaveFinishedListener(new MediaSaveManager.MediaSaveFinishedListener() {
            @Override
            public void onMediaSaveFinished(Uri uri, int saveType) {
                MediaSaveManager.instance().removeMediaSaveFinishedListener(this);
                // Reads the frame from the final path stored under _data, not from the .tmp
                // videoPath the recorder wrote to.
                Bitmap thumbnail = BitmapUtil.getVideoFrame(
                        currentThis.contentValues.getAsString("_data"), null);
                currentThis.showReviewThumbnail(thumbnail, uri);
                Log.debug("StorageBase", "save 3rd video finished in postCapture");
                promise.done();
            }
        });

        MediaSaveManager.instance().storeVideo(
                new SaveRequest.VideoSaveRequest()
                        .setPath(currentThis.videoPath)
                        .setValues(currentThis.contentValues)
                            .setDuration(data.getDuration())
                                .setVideoUri(currentThis.videoUri));
    }
}
