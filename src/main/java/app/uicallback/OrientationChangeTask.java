/*
 * Runnable that performs one of four jobs chosen by kind. object, index and payload supply that
 * job's receiver, position and data, and their types depend on kind. The two constructors take the
 * same values in a different argument order.
 */
package app.uicallback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarSlidePanelHolder;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;

public final class OrientationChangeTask implements Runnable {
    public final int kind;
    public final Object object;
    public final int index;
    public final Object payload;

    public OrientationChangeTask(Object object, int index, Object payload, int kind) {
        this.kind = kind;
        this.object = object;
        this.index = index;
        this.payload = payload;
    }

    public OrientationChangeTask(Object object, Object payload, int index, int kind) {
        this.kind = kind;
        this.object = object;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public void run() {
        int i = kind;
        Object obj = object;
        int i2 = index;
        Object obj2 = payload;
        // Kind 0 sets an adapter's target rotation from an orientation event, kind 1 hands a
        // thumbnail to the time axis, kind 2 re-applies a feature value, and any other kind sets
        // view visibility.
        switch (i) {
            case 0:
                XmageRotateOptionImageScrollBarAdapter.setTargetRotation((XmageRotateOptionImageScrollBarAdapter) obj, i2,
                        (GlobalChangeEvent.OrientationChanged) obj2);
                return;
            case 1:
                ClipsTimeAxis axis = (ClipsTimeAxis) obj;
                Bitmap bitmap = (Bitmap) obj2;
                // The thumbnail update is moved to the main thread, so this task itself may run
                // elsewhere. axis and bitmap are effectively final locals that the lambda can
                // capture.
                HandlerThreadUtil.runOnMainThread(() -> ClipsTimeAxis.updateThumbnail(axis, i2, bitmap));
                return;
            case 2:
                View host = (EffectBarSlidePanelHolder) obj;
                FeatureId[] ids = (FeatureId[]) obj2;
                // index picks which FeatureId in the payload array is refreshed, and an index
                // outside the array throws.
                String featureValue = ActivityUtil.getUiService(host.getContext()).getFeatureValue(ids[i2], null);
                // With a null value nothing is written back. Otherwise the same value is set again
                // with both flags true.
                if (featureValue != null) {
                    ActivityUtil.getUiService(host.getContext())
                            .setFeatureValue(ids[i2], featureValue, true, true);
                }
                return;
            default:
                // Here object is the int array and payload the Activity, the reverse of the
                // receiver-first order used by the other kinds.
                ActivityUtil.applyViewsVisibility((int[]) obj, (Activity) obj2, i2);
        }
    }
}
