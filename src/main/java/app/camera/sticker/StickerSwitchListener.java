package app.camera.sticker;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;

/**
 * {@link CompoundButton.OnCheckedChangeListener} of sticker switch, it is used to change watermark state.
 *
 */
public final class StickerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Fixed page of sticker mode.
     */
    public final StickerPage stickerPage;

    /**
     * The title of watermark.
     */
    public final String titleKey;

    /**
     * The id of title of watermark.
     */
    public final int titleRes;

    /**
     * The id of value of watermark.
     */
    public final int valueRes;

    /**
     * Switch button.
     */
    public final Switch switchView;

    /**
     * Construct this {@link StickerSwitchListener}.
     *
     * @param stickerPage the sticker page.
     * @param switchView Switch button.
     * @param title The title of watermark.
     * @param titleResId The id of title of watermark.
     * @param valueResId The id of value of watermark.
     */
    public StickerSwitchListener(StickerPage stickerPage, Switch switchView, String title, int titleResId,
                                 int valueResId) {
        this.stickerPage = stickerPage;
        this.switchView = switchView;
        this.titleKey = title;
        this.titleRes = titleResId;
        this.valueRes = valueResId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes the stored switch and title data together with the new state to the page.
        StickerPage.applyWatermarkSwitch(stickerPage, switchView, titleKey, titleRes,
                valueRes, isChecked);
    }
}
