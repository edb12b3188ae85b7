/*
 * Rotates each sticker view by the stored degrees about its own midpoint, posting the rotation
 * onto the matrix from getMatrix so that it applies after any existing transform.
 */
package watermark2;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Consumer;

/**
 * 围绕贴纸中心点旋转贴纸
 *
 */
public final class StickerRotateConsumer implements Consumer
{
    public final int degrees;

    public StickerRotateConsumer(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public void accept(Object stickerView)
    {
        BaseStickerView baseStickerView = (BaseStickerView) stickerView;
        baseStickerView.getMatrix().postRotate(degrees, baseStickerView.getMidPointF().x, baseStickerView.getMidPointF().y);
    }
}
