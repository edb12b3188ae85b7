package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stickers of a watermark layout, in drawing order: the last one is drawn on top and is found
 * first by a touch.
 */
public final class DialogMessages {
    private static final String TAG = "WM_StickerList";

    /**
     * The stickers; copy-on-write so drawing and touch handling may iterate while one is added.
     */
    public CopyOnWriteArrayList<BaseStickerView> stickers = new CopyOnWriteArrayList<>();

    /**
     * Distance between two points.
     *
     * @param first a point
     * @param second another point
     * @return the distance
     */
    public static float distance(PointF first, PointF second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        // Euclidean distance: the points (0,0) and (3,4) give 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The focused sticker, the topmost one if several are.
     *
     * @return the sticker, or null when none is focused
     */
    public BaseStickerView getFocusedSticker() {
        // Walks from the end so that the topmost focused sticker wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseStickerView sticker = stickers.get(i);
            if (sticker.isFocus()) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * The topmost sticker whose area, mapped through its matrix, holds the point.
     *
     * @param x x of the point
     * @param y y of the point
     * @return the sticker, or null
     */
    public BaseStickerView getStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            BaseStickerView sticker = stickers.get(i);
            RectF bound = sticker.getStickerBitmapBound();
            // Stickers without a bound or a matrix cannot be hit, so they are skipped.
            if (bound == null || sticker.getMatrix() == null) {
                continue;
            }
            RectF mapped = new RectF();
            // mapRect gives the enclosing rectangle of the mapped bound, so a rotated sticker is
            // hit within that box, not its exact shape.
            sticker.getMatrix().mapRect(mapped, bound);
            if (mapped.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Releases and removes every sticker.
     */
    public void removeAllStickers() {
        for (BaseStickerView sticker : stickers) {
            sticker.release();
        }
        stickers.clear();
    }
}
