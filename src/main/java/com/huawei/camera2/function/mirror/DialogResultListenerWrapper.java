/*
 * Wraps a mirror-tip result listener: mirror requests pass straight through, while a dismiss also
 * releases the function's capture hooks and refreshes the auto-watermark UI.
 */
package com.huawei.camera2.function.mirror;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;

final class DialogResultListenerWrapper implements MirrorTipDialog.OnDialogResultListener {
    final MirrorTipFunction function;
    final MirrorTipDialog.OnDialogResultListener listener;

    DialogResultListenerWrapper(MirrorTipFunction function, MirrorTipDialog.OnDialogResultListener listener) {
        this.function = function;
        this.listener = listener;
    }

    @Override
    public void onShouldDoMirror() {
        listener.onShouldDoMirror();
    }

    @Override
    public void onDismiss() {
        Log.debug("a", "onDimiss");
        // The caller's listener is told first, then releaseMirrorTip clears mirrorSuppressed and
        // unregisters the hooks, so later captures are no longer cancelled.
        listener.onDismiss();
        function.releaseMirrorTip();
        function.env.getUiService().notifyDataChanged(FeatureId.AUTO_WATERMARK, true);
    }
}
