/*
 * Clears the gallery-started flag in Util whenever it is run.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.utils.Util;

public final class GalleryFlagResetter implements Runnable {
    @Override
    public final void run() {
        Util.setIsHasStartGalley(false);
    }
}
