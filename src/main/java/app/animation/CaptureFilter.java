/*
 * A Predicate whose test is chosen by kind. Kind 0 accepts Map entries whose Integer key is below
 * 100. Any other kind accepts sticker views whose title is non-empty.
 */
package app.animation;

import android.text.TextUtils;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.Map;
import java.util.function.Predicate;

public final class CaptureFilter implements Predicate {
    public final int kind;

    public CaptureFilter(int kind2) {
        this.kind = kind2;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                // Unboxing the key throws NullPointerException if the key is null. Example: a key
                // of 99 passes and a key of 100 fails.
                return ((Integer) ((Map.Entry) obj).getKey()).intValue() < 100;
            default:
                BaseStickerView view = (BaseStickerView) obj;
                // TextUtils.isEmpty treats both a null title and "" as empty, so both are
                // rejected.
                return !TextUtils.isEmpty(view.getTitle());
        }
    }
}
