package unnamed;

import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmLayoutView;

/**
 * The watermark layout's listener: it leads sticker touches, clicks and text edits of the layout
 * back to the watermark manager.
 */
public final class StickerLayoutListenerImpl implements WmLayoutView.StickerLayoutListener {
    /**
     * The manager the layout reports to.
     */
    public final WmManager wmManager;

    /**
     * Creates the listener.
     *
     * @param wmManager the manager
     */
    public StickerLayoutListenerImpl(WmManager wmManager) {
        // The manager is kept for the listener's lifetime; a null manager is not checked here.
        this.wmManager = wmManager;
    }
}
