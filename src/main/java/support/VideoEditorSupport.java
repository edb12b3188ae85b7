package support;

import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

/**
 * Checks on the video editor that the story mode hands its clips to.
 */
public final class VideoEditorSupport {
    private static final String TAG = "VideoEditorSupport";

    private VideoEditorSupport() {
    }

    /**
     * Whether a content provider answers for the uri's authority, so the uri can be queried.
     *
     * @param uri the content uri
     * @return true when the provider is installed
     */
    public static boolean isProviderAvailable(Uri uri) {
        // Any missing uri, authority or context answers false, so callers need no null checks of
        // their own.
        if (uri == null || uri.getAuthority() == null || AppUtil.getContext() == null) {
            return false;
        }
        // Flags 0 asks only for the provider info. A null result means no installed provider
        // claims the authority.
        ProviderInfo info = AppUtil.getContext().getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (info == null) {
            Log.debug(TAG, "no provider for " + uri.getAuthority());
        }
        return info != null;
    }
}
