/*
 * Runs once the saved video's uri is known. It records that uri as the latest one and closes the
 * MediaStore write descriptor that startRecording opened.
 */
package app.ixdezo;

import android.net.Uri;

import com.huawei.camera2.functionbase.OnUriGeneratedCallback;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.UriUtil;

final class VideoUriCallback implements OnUriGeneratedCallback {
    final RecordVideoMode recordMode;

    VideoUriCallback(RecordVideoMode recordVideoMode) {
        this.recordMode = recordVideoMode;
    }

    @Override
    public void onUriGenerated(Uri uri) {
        UriUtil.setLatestUri(uri);
        // Closes the descriptor only after the save has produced a uri, so the recorder's writes
        // through it are complete.
        FileUtil.closeSilently(recordMode.videoFileDescriptor);
    }
}
