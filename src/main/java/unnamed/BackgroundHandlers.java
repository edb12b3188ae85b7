/*
 * Creates, once at class load, a Handler on a dedicated started background thread and one on the
 * main looper, both shared process-wide.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BackgroundHandlers {
    public static final Handler backgroundHandler;
    public static final Handler mainHandler;

    static {
        HandlerThread backgroundThread = new HandlerThread("BackgroundTaskUtils");
        new ThreadPoolExecutor(3, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        backgroundThread.start();
        // If the started thread yields no looper, backgroundHandler falls back to the main looper,
        // so its posts then run on the main thread.
        backgroundHandler = new Handler(backgroundThread.getLooper() == null ? Looper.getMainLooper() : backgroundThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
