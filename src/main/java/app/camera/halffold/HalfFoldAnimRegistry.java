/*
 * Holds the views taking part in the half-fold animation, each with its strategy, and the set of
 * notify listeners. Each registration is gated by a null check and a ProductTypeUtil check; a
 * rejected call only logs a warning and leaves state unchanged. Readers get unmodifiable views of
 * the live collections, so later registrations and clear show through them.
 */
package app.camera.halffold;

import android.view.View;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.halffoldanimcontroller.halffoldanimstrategy.HalfFoldAnimStrategy;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import animation2.TranslationFadeAnimStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class HalfFoldAnimRegistry {
    /**
     * Keyed by View, so registering the same view again replaces its strategy.
     */
    private final HashMap<View, HalfFoldAnimStrategy> strategies = new HashMap<>();
    /**
     * Copy-on-write, so iterating what getNotifies returns while another thread registers does not
     * throw ConcurrentModificationException, and a notify added twice is stored once.
     */
    private final CopyOnWriteArraySet<IfHalfFoldAnimNotify> notifies = new CopyOnWriteArraySet<>();

    public HalfFoldAnimRegistry() {
        super();
    }

    /**
     * Empties both collections; views returned earlier by the getters become empty too.
     */
    public final void clear() {
        this.strategies.clear();
        this.notifies.clear();
    }

    public final Map<View, HalfFoldAnimStrategy> getStrategies() {
        return Collections.unmodifiableMap(this.strategies);
    }

    public final Set<IfHalfFoldAnimNotify> getNotifies() {
        return Collections.unmodifiableSet(this.notifies);
    }

    public final void registerStrategy(View targetView, TranslationFadeAnimStrategy animStrategy) {
        // Views are accepted only when isInfoldAndWithLandscapeFrontCamera holds, a different
        // check from the isAltaProduct test in registerNotify.
        if (targetView == null || !ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            Log.warn("F", "not alta product or view is invalid");
        }
        else {
            this.strategies.put(targetView, animStrategy);
        }
    }

    public final void registerNotify(IfHalfFoldAnimNotify animNotify) {
        if (animNotify == null || !ProductTypeUtil.isAltaProduct()) {
            Log.warn("F", "not alta product or notify is invalid");
        }
        else {
            this.notifies.add(animNotify);
        }
    }
}
