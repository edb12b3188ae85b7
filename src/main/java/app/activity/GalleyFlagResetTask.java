/*
 * Runnable that clears the flag set through Util.setIsHasStartGalley each time it runs.
 */
package app.activity;

import com.huawei.camera2.utils.Util;

public final class GalleyFlagResetTask implements Runnable {

    public GalleyFlagResetTask()
    {
    }

    @Override
    public void run() {
        Util.setIsHasStartGalley(false);
    }
}
