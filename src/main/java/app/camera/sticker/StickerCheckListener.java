package app.camera.sticker;

import android.widget.CompoundButton;

import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;

/**
 * {@link CompoundButton.OnCheckedChangeListener} of sticker page, it is used to change watermark state.
 *
 */
public final class StickerCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed page of sticker mode.
     */
    public final StickerPage stickerPage;

    /**
     * Construct this {@link StickerCheckListener}.
     *
     * @param stickerPage the sticker page.
     */
    public StickerCheckListener(StickerPage stickerPage) {
        this.stickerPage = stickerPage;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the checked state straight to the page; the button view is not used.
        StickerPage.setAutoWatermarkEnabled(stickerPage, isChecked);
    }
}
