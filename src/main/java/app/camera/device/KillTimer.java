/*
 * Arms and cancels a delayed process kill (ProcessKiller, 3000 ms) on a handler that is kept only
 * when the platform reports a monkey test user.
 */
package app.camera.device;

import android.app.ActivityManager;
import android.os.Handler;

import com.huawei.camera2.impl.cameraservice.utils.Log;

final class KillTimer {
    private Handler handler;
    private final ProcessKiller killRunnable = new ProcessKiller();

    /**
     * Without a monkey user the handler stays null, so scheduling and removal do nothing.
     */
    KillTimer(Handler handler) {
        if (this.handler == null && ActivityManager.isUserAMonkey()) {
            this.handler = handler;
        }
    }

    /**
     * Later schedule and remove calls become no-ops, and an already posted kill is not removed.
     */
    final void clearHandler() {
        this.handler = null;
    }

    final void removeKillCallback() {
        if (this.handler != null) {
            Log.info("h", "killProcessOnTimeout removed");
            this.handler.removeCallbacks(this.killRunnable);
        }
    }

    final void scheduleKill() {
        if (this.handler != null) {
            Log.info("h", "killProcessOnTimeout posted, delay=3000");
            this.handler.postDelayed(this.killRunnable, 3000);
        }
    }
}
