/*
 * Sets each sticker view's layout bound to a rectangle from the origin to the width and height
 * given at construction, so every sticker it is applied to gets the same bound.
 */
package watermark2;

import android.graphics.RectF;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Consumer;

/**
 * 设置已添加的贴纸的边界
 *
 */
public final class StickerBoundsConsumer implements Consumer
{
    public final int width;
    public final int height;

    public StickerBoundsConsumer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void accept(Object stickerView)
    {
        // 配置贴纸的边界范围
        ((BaseStickerView) stickerView).setStickerLayoutBound(new RectF(0.0F, 0.0F, width, height));
    }
}
