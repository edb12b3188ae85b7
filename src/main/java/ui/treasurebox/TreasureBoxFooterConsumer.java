/*
 * Resets a footer bar to a scale of 1 on both axes. If its layout params are RelativeLayout
 * params, it hands the animator and the footer bar to a TemplateActionConsumer created with first
 * argument 1.
 */
package ui.treasurebox;

import app.movie.TemplateActionConsumer;

import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;

import java.util.Optional;
import java.util.function.Consumer;

public final class TreasureBoxFooterConsumer implements Consumer {
    public final TreasureBoxAnimator holder;

    public TreasureBoxFooterConsumer(TreasureBoxAnimator treasureBoxAnimator) {
        this.holder = treasureBoxAnimator;
    }

    @Override
    public final void accept(Object obj) {
        FooterBar footerBar = (FooterBar) obj;
        TreasureBoxAnimator treasureBoxAnimatorHolder = this.holder;
        footerBar.setScaleX(1.0f);
        footerBar.setScaleY(1.0f);
        // Optional.ofNullable skips the action when the footer bar has no layout params.
        Optional.ofNullable(footerBar.getLayoutParams()).filter(new RelativeLayoutParamsPredicate()).ifPresent(new TemplateActionConsumer(1, treasureBoxAnimatorHolder, footerBar));
    }
}
