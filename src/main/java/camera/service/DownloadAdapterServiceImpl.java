package camera.service;

import com.huawei.camera2.api.platform.service.DownloadAdapterService;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.utils.Log;

/**
 * Default download adapter that only logs that downloading is not supported
 */
public final class DownloadAdapterServiceImpl implements DownloadAdapterService {
    /**
     * Every download request is only logged; the listener is never called.
     */
    private final static String TAG = "DefaultDownloadAdapterService";
    @Override
    public void downloadItem(Object object, DownloadProgressListener listener) {
        Log.error(TAG, "downloadItem not implement item");
    }
}
