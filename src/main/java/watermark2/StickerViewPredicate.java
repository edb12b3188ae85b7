/*
 * Accepts a sticker view only when it is non-null and selectable; null is rejected before any
 * cast.
 */
package watermark2;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Predicate;

/**
 * 筛选可选中的贴纸
 *
 */
public final class StickerViewPredicate implements Predicate
{
    @Override
    public boolean test(Object stickerView)
    {
        return (null != stickerView && ((BaseStickerView) stickerView).isSelectable());
    }
}
