/*
 * Resume only initializes the manual bar controller and skips the parent's listener registration.
 */
package com.huawei.camera.ui.page;

public class ZalnoRiaPage extends SlowShutterPage {
    public ZalnoRiaPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        mPage.getUiManager().initManualBarController();
    }
}
