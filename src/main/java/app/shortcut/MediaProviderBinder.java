/*
 * Keeps one client for the media content provider: bindProvider acquires it only when none is
 * held, and unbindProvider closes and clears it. bindAsync and unbindAsync post work to a handler
 * on the HandlerThreadUtil looper.
 */
package app.shortcut;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.api.internal.CallbackDispatchRunnable;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * Holds the media provider client
 *
 */
public final class MediaProviderBinder {
    private ContentProviderClient mediaProviderClient;

    private Handler handler = new Handler(HandlerThreadUtil.getLooper());

    /**
     * Binding provider
     */
    public static void bindProvider(MediaProviderBinder mediaProviderbinder, Context context) {
        Log log = Log.begin("BindProviderUtil", "bindProvider");
        // Repeated binds reuse the held client instead of opening another; acquisition returns
        // null when no media provider exists.
        if (mediaProviderbinder.mediaProviderClient == null) {
            mediaProviderbinder.mediaProviderClient = context.getContentResolver().acquireContentProviderClient("media");
        }
        log.end();
    }

    /**
     * Release provider
     */
    public static void unbindProvider(MediaProviderBinder mediaProviderBinder) {
        Log log = Log.begin("BindProviderUtil", "unbindProvider");
        if (mediaProviderBinder.mediaProviderClient != null) {
            mediaProviderBinder.mediaProviderClient.close();
            // Nulling the field lets a later bind acquire a fresh client.
            mediaProviderBinder.mediaProviderClient = null;
        }
        log.end();
    }

    /**
     * Bind provider
     */
    public final void bindAsync(Context context) {
        // Clearing pending work first leaves only the newest bind or unbind request queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(new CallbackDispatchRunnable(7, this, context));
    }

    /**
     * Unbind provider
     */
    public final void unbindAsync() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new androidx.activity.JobById(this, 27));
    }
}
