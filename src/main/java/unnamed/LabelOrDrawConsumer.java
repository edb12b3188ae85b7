/*
 * A Consumer that applies the stored pair to each value it receives. Kind 0 draws a Rect in the
 * normal white style through PortraitTrackView.drawNormal with the stored view and canvas. Any
 * other kind passes an int array, a String and an Activity to LabelUtil.applySecurityLabelS3.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.huawei.camera2.utils.LabelUtil;

import java.util.function.Consumer;

public final class LabelOrDrawConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public LabelOrDrawConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                // PortraitTrackView.onDraw uses kind 0 when the presenter is not tracking.
                PortraitTrackView.drawNormal((PortraitTrackView) first, (Canvas) second, (Rect) value);
                return;
            default:
                LabelUtil.applySecurityLabelS3((int[]) first, (String) second, (Activity) value);
                return;
        }
    }
}
