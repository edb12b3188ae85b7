/*
 * Rotates each sticker view by the stored layoutMode while keeping its live board. The board is
 * read before rotate and written back after it, so the board after rotation equals the board
 * before.
 */
package watermark2;

import android.graphics.RectF;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Consumer;

/**
 * 旋转贴纸并保持其移动范围不变
 */
public final class StickerLiveBoardConsumer implements Consumer
{
    public final int layoutMode;

    public StickerLiveBoardConsumer(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public void accept(Object stickerView)
    {
        // 保存移动范围，旋转后恢复
        RectF liveRectF = ((BaseStickerView) stickerView).getStickLiveBoard();
        // 设置贴纸旋转角度
        ((BaseStickerView) stickerView).rotate(layoutMode);
        // set liveboard
        ((BaseStickerView) stickerView).setStickLiveBoard(liveRectF);
    }
}
