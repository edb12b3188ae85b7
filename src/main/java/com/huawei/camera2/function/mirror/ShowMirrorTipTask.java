/*
 * Runnable that showMirrorTip posts to the main-thread handler, carrying the thumbnail and result
 * listener so that showTipDialog builds the dialog on the main thread.
 */
package com.huawei.camera2.function.mirror;

import android.graphics.Bitmap;

final class ShowMirrorTipTask implements Runnable {
    final MirrorTipFunction function;
    final Bitmap bitmap;
    final MirrorTipDialog.OnDialogResultListener listener;

    ShowMirrorTipTask(MirrorTipFunction function, Bitmap bitmap, MirrorTipDialog.OnDialogResultListener listener) {
        this.function = function;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public void run() {
        function.showTipDialog(bitmap, listener);
    }
}
