/*
 * Consumer that applies a captured payload to each accepted item by kind: 0 reports the payload
 * UiType to an OnUiTypeChangedCallback with true as the second argument, 1 passes the payload text
 * and a RulerTabState to ApertureRenderer.updateScrollBarValue, and any other kind splits the
 * accepted text on commas into the payload list.
 */
package app.camera.halffold;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.uiservice.renderer.ApertureRenderer;

import java.util.List;
import java.util.function.Consumer;

public final class PayloadConsumer implements Consumer {

    public final Object payload;
    public final int kind;

    public PayloadConsumer(Object payload, int type) {
        this.kind = type;
        this.payload = payload;
    }

    public final void accept(Object target) {
        Object payload = this.payload;
        switch (this.kind) {
            case 0:{
                UiType type = (UiType)payload;
                ((OnUiTypeChangedCallback)target).onUiType(type, true);
                break;
            }
            case 1: {
                String text = (String)payload;
                RulerTabState view = (RulerTabState)target;
                ApertureRenderer.updateScrollBarValue(text, view);
                break;
            }
            default: {
                // The payload list is changed in place, so it must support add.
                List<String> options = (List<String>)payload;
                String text = (String)target;
                // A null text adds nothing. Otherwise each comma-separated piece is trimmed and
                // added: "a, b,,c," adds "a", "b", an empty entry and "c", since String.split
                // drops only trailing empty pieces.
                if(text != null) {
                    String[] array = text.split(",");
                    int length = array.length;
                    int index = 0;
                    while (index < length) {
                        options.add(array[index].trim());
                        ++index;
                    }
                }
            }
        }
    }
}
