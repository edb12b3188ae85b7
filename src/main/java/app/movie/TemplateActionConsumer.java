/*
 * A Consumer whose action depends on kind. first and second are bound at construction, and the
 * accepted object is passed as the last argument. Kind 0 hands the accepted template to
 * TemplateManager.addDownloadTemplateRecord along with the manager in first and the string in
 * second. Kind 1 hands the accepted layout parameters to TreasureBoxAnimator.applyFooterTopMargin
 * along with the animator and the footer bar. Casts fail with ClassCastException when the bound or
 * accepted objects have other types.
 */
package app.movie;

import app.camera.halffold.LogUtil;

import android.view.ViewGroup;

import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;

import java.util.function.Consumer;

public final class TemplateActionConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public TemplateActionConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                TemplateManager.addDownloadTemplateRecord((TemplateManager) this.first, (String) this.second, (Template2) obj);
                return;
            case 1:
                TreasureBoxAnimator.applyFooterTopMargin((TreasureBoxAnimator) this.first, (FooterBar) this.second, (ViewGroup.LayoutParams) obj);
                return;
            default:
                // Appends the plugin name (the accepted object) followed by second to the builder
                // held in first.
                StringBuilder stringBuilder = (StringBuilder) this.first;
                String str = (String) this.second;
                String pluginName = (String) obj;
                LogUtil.appendAll(stringBuilder, "PluginName:", pluginName, str);
                return;
        }
    }
}
