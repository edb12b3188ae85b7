/*
 * Adapts one target object to three callback interfaces; each callback casts target to the type it
 * needs, so an instance works only for the callback that matches its target.
 */
package unnamed;

import android.net.Uri;

import com.huawei.camera2.functionbase.BaseMivoViaVideoFunction;
import com.huawei.camera2.functionbase.OnUriGeneratedCallback;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.utils.RotateHelper;

import unnamed.ReadyCallback;

public final class CallbackAdapter implements ReadyCallback, OnUriGeneratedCallback, RotateHelper.OnSetRotationListener {
    public final int type;
    public final Object target;

    public CallbackAdapter(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReady() {
        final PendingRequest p = (PendingRequest) this.target;
        // The pending request is finished only if it is not already finished.
        if (!p.finished) {
            p.finish();
        }
    }

    @Override
    public final void onUriGenerated(final Uri uri) {
        BaseMivoViaVideoFunction.runStartShareUri((BaseMivoViaVideoFunction) this.target, uri);
    }

    @Override
    public final void setRotation(final int degree) {
        final int i = this.type;
        final Object o = this.target;

        // Type 2 rotates a FunctionalTextGroupView; every other type treats target as a
        // PreviewActionDrawable, and a mismatched target throws ClassCastException.
        switch (i) {
            case 2:
                ((FunctionalTextGroupView) o).setRotation(degree);
                return;
            default:
                PreviewActionDrawable.applyRotation((PreviewActionDrawable) o, degree);
                return;
        }
    }
}
