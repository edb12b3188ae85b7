/*
 * Renders a full-page sticker view for elements that carry fixed or unfixed child lists. Each
 * render inflates a new page; if the previous view was a StickerPage, it is first unregistered
 * from the activity bus so it no longer receives events. setEnabled stores the enabled flag as a
 * view tag and adds or removes click accessibility. setValueAndListener forwards the page's value
 * changes to the caller's listener and uses the page's auto-watermark status text as the item
 * label.
 */
package com.huawei.camera2.uiservice.renderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.FixedUiElementsInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.UnfixedUiElementsInterface;
import com.huawei.camera2.uiservice.RendererInterface;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

public final class FullPageRenderer implements RendererInterface {
    private final Context context;
    /**
     * The view from the last render, kept so it can be unregistered from the bus on the next
     * render.
     */
    private View stickerView;

    FullPageRenderer(Context context2) {
        this.context = context2;
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public RendererItemInfo render(@NonNull RenderParams param) {
        UiElementInterface elem = param.getUiElement();
        if (!(elem instanceof UnfixedUiElementsInterface) && !(elem instanceof FixedUiElementsInterface)) {
            return null;
        }
        RendererItemInfo info = new RendererItemInfo();
        if (this.stickerView instanceof StickerPage) {
            StickerPage page = (StickerPage) this.stickerView;
            ActivityUtil.getBus(page.getContext()).unregister(page);
        }
        // The page is inflated without a parent, so it is attached later by whoever places the
        // primary view.
        this.stickerView = LayoutInflater.from(this.context).inflate(2131558574, null);
        if (!(param.getUiElement() == null || param.getUiElement().getViewId() == 0)) {
            this.stickerView.setId(param.getUiElement().getViewId());
        }
        info.setPrimaryView(this.stickerView);
        return info;
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public void setEnabled(@NonNull RendererItemInfo itemInfo, boolean enabled) {
        // Assumes render has already set a primary view. The tag records the enabled state under
        // the is_full_page_sticker key.
        itemInfo.getPrimaryView().setEnabled(enabled);
        itemInfo.getPrimaryView().setTag(R.id.is_full_page_sticker, Boolean.valueOf(enabled));
        View view = itemInfo.getPrimaryView();
        if (enabled) {
            AccessibilityUtil.addClickAccessibility(view);
        } else {
            AccessibilityUtil.removeClickAccessibility(view);
        }
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface
    public boolean setValueAndListener(@NonNull RendererItemInfo itemInfo, @NonNull String valueO, @NonNull UiElementInterface element, @NonNull RendererInterface.OnValueChangeListener clickListener) {
        // The primary view is expected to be the inflated StickerPage; when it is null, nothing is
        // wired but true is still returned.
        StickerPage stickerPage = (StickerPage) itemInfo.getPrimaryView();
        if (stickerPage != null) {
            stickerPage.setOnValueChangeListener(new ValueChangeForwarder(clickListener));
            String label = stickerPage.getAutoWatermarkStatusText();
            Log.info("j", "setCurrentTitle:" + label);
            itemInfo.setLabel(label);
        }
        return true;
    }
}
