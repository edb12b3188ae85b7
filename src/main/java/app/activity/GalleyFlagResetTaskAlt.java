/*
 * Runnable that clears the flag set through Util.setIsHasStartGalley each time it runs.
 */
package app.activity;

import com.huawei.camera2.utils.Util;

public final class GalleyFlagResetTaskAlt implements Runnable {

    public GalleyFlagResetTaskAlt()
    {
    }

    @Override
    public void run() {
        Util.setIsHasStartGalley(false);
    }
}
