/*
 * Holds a tips service and a text so the toast can run later on another thread; run() shows it
 * with the "super_stabilizer_toast" tag and duration argument 3000.
 */
package syrovik;

import com.huawei.camera2.api.platform.TipsPlatformService;

final class ToastRunnable implements Runnable {
    final TipsPlatformService service;
    final String text;

    ToastRunnable(TipsPlatformService tipPlatformService, String toastString) {
        this.service = tipPlatformService;
        this.text = toastString;
    }

    @Override
    public final void run() {
        this.service.showToast(this.text, "super_stabilizer_toast", 3000);
    }
}
