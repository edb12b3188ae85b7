/*
 * One Consumer whose behavior is picked by kind: for kind 0 it appends each accepted Size to the
 * List held in target; for any other kind it treats target as an orientation event and rotates
 * each accepted TextView to that orientation.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;
import android.widget.TextView;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.function.Consumer;

public final class SupportsConsumer implements Consumer {
    /**
     * 0 adds sizes to a list; any other value rotates a text view.
     */
    public final int kind;
    /**
     * Cast in accept according to kind, so it must be a List of Size for kind 0 and an
     * OrientationChanged otherwise, or accept throws ClassCastException.
     */
    public final Object target;

    /**
     * Constructor for SupportsConsumer
     *
     * @param target the target
     * @param kind the kind
     */
    public SupportsConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0:
                @SuppressWarnings("unchecked")
                List<Size> list = (List) target;
                Size size = (Size) value;
                list.add(size);
                break;
            default:
                GlobalChangeEvent.OrientationChanged orientationChanged = (GlobalChangeEvent.OrientationChanged) target;
                TextView textView = (TextView) value;
                // A null view is logged and skipped, not rotated.
                if (textView == null) {
                    Log.error("TreasureBoxLayout", "viewHolder textView is null");
                } else {
                    textView.setRotation(orientationChanged.getOrientationChanged());
                }
                break;
        }
    }
}
