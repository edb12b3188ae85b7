package belmetra;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera2.utils.Log;

/**
 * Completion listener of the media scan of a composed story video: the gallery picks the file up by
 * itself, so the result is only logged.
 */
public final class CancelClickListener implements MediaScannerConnection.OnScanCompletedListener {
    private static final String TAG = "CancelClickListener";

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Only whether a uri came back is logged; the path and uri stay out of the log.
        Log.debug(TAG, "scan completed, uri found: " + (uri != null));
    }
}
