package loader;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.camera2.utils.Log;

import java.net.UnknownHostException;

/**
 * Holds where the AR material and vector resources are loaded from. The cloud endpoint is not fixed
 * in code: it comes from the app's configuration, the string resource named
 * {@code ar_resource_base_url}, read on init.
 */
public final class ArResourceLoader {
    private static final String TAG = "ArResourceLoader";

    private static final String BASE_URL_RESOURCE_NAME = "ar_resource_base_url";

    private static final ArResourceLoader INSTANCE = new ArResourceLoader();

    private volatile String baseUrl;

    private ArResourceLoader() {
    }

    /**
     * Returns the one loader of the process.
     *
     * @return the loader
     */
    public static ArResourceLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the configured base url of the resource service; a later init reads it again.
     *
     * @param context a context of the app
     */
    public void init(Context context) {
        if (context == null) {
            Log.warn(TAG, "init: context is null");
            return;
        }
        // Looked up by name at run time, so a build without the resource gets id 0 instead of
        // failing to compile.
        int resId = context.getResources().getIdentifier(BASE_URL_RESOURCE_NAME, "string", context.getPackageName());
        String configured = resId == 0 ? null : context.getString(resId);
        // A missing or empty value leaves any base url from an earlier init in place.
        if (TextUtils.isEmpty(configured)) {
            Log.warn(TAG, "init: no base url configured");
            return;
        }
        // Ending with a slash lets callers append a relative path directly.
        baseUrl = configured.endsWith("/") ? configured : configured + "/";
        Log.debug(TAG, "init: base url configured");
    }

    /**
     * Returns the base url of the resource service.
     *
     * @return the base url, ending with "/"
     * @throws UnknownHostException when no base url is configured
     */
    public String getBaseUrl() throws UnknownHostException {
        // Read once into a local so the null check and the return see the same value.
        String url = baseUrl;
        if (url == null) {
            // This exception type lets callers handle a missing configuration the same way as an
            // unreachable host.
            throw new UnknownHostException("no AR resource service configured");
        }
        return url;
    }
}
