package app.belmetra;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.huawei.camera.controller.ValueUtil;

/**
 * scan listener, logs when a media scan has completed
 *
 */
public final class VideoEditorScanListener implements MediaScannerConnection.OnScanCompletedListener
{
    /**
     * implement of scanListener
     *
     * @param path scanned file path
     * @param uri uri of the scanned file
     */
    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        // Only the scanned path is logged under the VideoEditorJumper tag; the uri is not used.
        ValueUtil.debugLog("onScanCompleted ", path, "VideoEditorJumper");
    }
}
