package com.huawei.camera2.utils;

import java.util.function.Consumer;

/**
 * Mode 0 reports a face appearing; any other mode reports a GIF mode button click.
 */
public final class ReporterActionConsumer implements Consumer {
    public final int mode;

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onFaceAppear(obj);
                return;
            default:
                ReporterWrap$1.onGifModeClickButton(obj);
                return;
        }
    }

    public ReporterActionConsumer(int mode) {
        this.mode = mode;
    }
}
