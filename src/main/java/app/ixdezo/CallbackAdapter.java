/*
 * Adapts two listener interfaces onto different targets, chosen by an integer kind. A frame-update
 * notification always goes to a CloseUpPreviewFunction's first-frame handler, whatever the kind.
 * Rotation updates go to a story preview view for kind 1 and a functional text view for kind 2.
 * Any other kind sends them to a scrollbar adapter.
 */
package app.ixdezo;

import app.nordaren.StoryPreviewView;

import com.huawei.camera2.processer.BaseGlRenderThread;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;
import com.huawei.camera2.utils.RotateHelper;

public final class CallbackAdapter implements BaseGlRenderThread.FrameUpdateListener, RotateHelper.OnSetRotationListener {
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onFirstFrameUpdated() {
        return CloseUpPreviewFunction.handleFirstFrame((CloseUpPreviewFunction) this.target);
    }

    @Override
    public final void setRotation(int rotation) {
        switch (this.kind) {
            case 1:
                StoryPreviewView.applyRotation((StoryPreviewView) this.target, rotation);
                return;
            case 2:
                ((FunctionalTextView) this.target).setRotation((float) rotation);
                return;
            // Kind 0, and any value other than 1 or 2, lands here.
            default:
                ((RotateOptionImageScrollBarAdapter) this.target).applyRotation(rotation);
                return;
        }
    }
}
