/*
 * Time-lapse page whose resume and pause leave the UI unchanged.
 */
package com.huawei.camera.ui.page;

/**
 * do nothing
 */
public class TimeLapsePage extends AbstractPage {

    public TimeLapsePage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }
}
