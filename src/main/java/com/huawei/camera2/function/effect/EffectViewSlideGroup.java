/*
 * Slide-menu variant of the effect group: it supplies the copy-on-write item list and a handler on
 * HandlerThreadUtil's looper, marks each added item as shown, and hides with a timed log.
 */
package com.huawei.camera2.function.effect;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class EffectViewSlideGroup extends EffectViewGroup {
    private static final String TAG = "OSGI_NCAM_" + EffectViewSlideGroup.class.getSimpleName();

    EffectViewSlideGroup() {
        effectViewItems = new CopyOnWriteArrayList<>();
        handler = new Handler(HandlerThreadUtil.getLooper());
    }

    @Override
    public boolean add(@NonNull EffectViewItem item, @NonNull String effectName) {
        if (isEffectNameExists(effectName)) {
            return false;
        }
        effectViewItems.add(item);
        // Unlike the base add, the item is flagged shown before it is linked, and only after the
        // duplicate-name check passes.
        item.setShownStatus(true);
        item.setEffectInfo(this, effectName);
        return true;
    }

    @Override
    public void onHide() {
        Log log = Log.begin(TAG, "onHide");
        this.isShown = false;
        log.end();
    }
}
