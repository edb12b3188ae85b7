/*
 * Runnable that performs one of two deferred actions chosen by mode. Mode 0 hides an
 * OptionImageScrollBar and resets its bottom margin to 0 through the shared controller. Other
 * modes run the manual-switch exit of a NorraToScene2Extension target.
 */
package norrato;

import com.huawei.camera2.ui.menu.item.scrollbar.OptionImageScrollBar;

public final class ScrollBarHideRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ScrollBarHideRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(mode) {
            case 0:
                OptionImageScrollBar image = (OptionImageScrollBar) target;
                // A null target is tolerated in mode 0 and does nothing.
                if (image != null) {
                    image.hide();
                    NorraToAnimator.animationController.resetScrollBarLayout(image, 0);
                }
                return;
            default:
                NorraToScene2Extension.onManualSwitchExit((NorraToScene2Extension) target);
                return;
        }
    }
}
