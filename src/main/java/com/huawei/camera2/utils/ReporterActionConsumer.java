/*
 * Forwards each accepted value to a ReporterWrap$1 handler picked by the constructor's mode: 0
 * reports a face appearing, any other value a GIF-mode button click.
 */
package com.huawei.camera2.utils;

import java.util.function.Consumer;

public final class ReporterActionConsumer implements Consumer {
    public final int mode;

    @Override
    public final void accept(Object param) {
        switch (this.mode) {
            case 0:
                ReporterWrap$1.onFaceAppear(param);
                return;
            default:
                ReporterWrap$1.onGifModeClickButton(param);
                return;
        }
    }

    public ReporterActionConsumer(int mode) {
        this.mode = mode;
    }
}
