package unnamed;

import com.huawei.himie.vision.watermark.WmManager;

/**
 * The login dialog's positive action: starts the theme store's sign-in for the manager's user.
 */
public final class LoginRunnable implements Runnable {
    private final WmManager manager;

    /**
     * Creates the action.
     *
     * @param manager the manager whose user signs in
     */
    public LoginRunnable(WmManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The manager's appContext is read when the action runs, not when it is created.
        WatermarkUtils.startLogin(manager.appContext);
    }
}
