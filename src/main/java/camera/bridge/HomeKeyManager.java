/*
 * Listens for system-dialog-close broadcasts and turns each into a SystemDialogsClosed event on a
 * Bus through a CallbackDelegate. The static register and unregister methods keep at most one
 * receiver per manager. The async methods only post tasks carrying this manager to a handler
 * thread and return at once.
 */
package camera.bridge;

import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.HomeKeyBroadcastReceiver;

public final class HomeKeyManager {
    private Handler handler;
    private HomeKeyBroadcastReceiver receiver;

    public HomeKeyManager() {
        // The handler runs on the looper from HandlerThreadUtil, so posted tasks run there and not
        // on the caller's thread.
        this.handler = new Handler(HandlerThreadUtil.getLooper());
    }

    /**
     * Does nothing when no receiver is held; clearing the field lets a later register build a
     * fresh receiver.
     */
    public static void unregister(HomeKeyManager manager) {
        if (manager.receiver != null) {
            ActivityUtil.unregisterReceiver(AppUtil.getContext(), manager.receiver);
            manager.receiver = null;
        }
    }

    public static void register(HomeKeyManager manager, Bus bus) {
        // A second register while one receiver is active is ignored, so the same bus never gets
        // duplicate events.
        if (manager.receiver == null) {
            // The receiver gets a CallbackDelegate as its HomeKeyCallback, whose notifyKeyDown
            // posts to this bus.
            manager.receiver = new HomeKeyBroadcastReceiver(new CallbackDelegate(bus));
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            ActivityUtil.registerReceiver(AppUtil.getContext(), manager.receiver, intentFilter);
        } 
    }

    public final void unregisterAsync() {
        // Posts a task holding this manager and the code 2, then returns without waiting for it.
        this.handler.post(new ShowDispatchTask(this, 2));
    }

    public final void registerAsync(Bus argument) {
        // A null bus is dropped here, so no task is posted.
        if (argument != null) {
            this.handler.post(new GiveUpDraftAction(1, this, argument));
        }
    }
}
