/*
 * A Consumer that closes over two objects and combines them with the value it receives. Kind 0
 * draws a highlighted box for each Rect through PortraitTrackView.drawHighlighted, using the
 * stored view and canvas. Kind 1 passes a list and a View to ZoomAnim.fadeInQuickChoiceItem, and
 * other kinds pass an int array, a String and an Activity to LabelUtil.applySecurityLabelS2.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;
import com.huawei.camera2.utils.LabelUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class DrawOrLabelConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public DrawOrLabelConsumer(int kind, Object first, Object second) {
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
                // PortraitTrackView.onDraw creates this with kind 0 while the presenter is
                // tracking, so every rectangle of that frame gets the highlighted style.
                PortraitTrackView.drawHighlighted((PortraitTrackView) first, (Canvas) second, (Rect) value);
                return;
            case 1:
                ZoomAnim.fadeInQuickChoiceItem((ZoomAnim) first, (ArrayList) second, (View) value);
                return;
            default:
                LabelUtil.applySecurityLabelS2((int[]) first, (String) second, (Activity) value);
                return;
        }
    }
}
