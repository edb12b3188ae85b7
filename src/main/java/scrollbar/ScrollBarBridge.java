/*
 * Wraps the adapter behind a scroll-bar RecyclerView so callers can read and drive item count,
 * horizontal translation, animation item limit, the from-box flag, the first visible items and the
 * first item x without knowing the adapter's class. A constructor picks the adapter and a
 * FeatureId by checking the type of the adapter or view it is given. Each accessor then casts the
 * stored adapter to RecylcerInterface and forwards the call. When no adapter was found, the
 * accessors fall back to 0, an empty list or a no-op.
 */
package scrollbar;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.function.effect.newux.RecylcerInterface;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;
import com.huawei.camera2.utils.Log;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**静态特效和xmage滚动条RecyclerView的桥接类**/
public final class ScrollBarBridge {
    /**
     * Set by a constructor. It stays null when none of the recognised adapter or view types match,
     * which sends every accessor to its fallback branch.
     */
    private RecyclerView.Adapter recylcerInterface;
    /**
     * Paired with the adapter type. It stays null for a TreasureBoxAdapter, or when nothing
     * matches.
     */
    private FeatureId featureId;

    public ScrollBarBridge(HwRecyclerView hwRecyclerView){
        // The adapter checks run in order and stop at the first match, so only one branch assigns
        // the fields.
        if (hwRecyclerView.getAdapter() instanceof EffectRotateOptionImageScrollBarAdapter) {
            recylcerInterface = (EffectRotateOptionImageScrollBarAdapter) hwRecyclerView.getAdapter();
            featureId = FeatureId.FILTER_EFFECT_BOX;
        }else if (hwRecyclerView.getAdapter() instanceof XmageRotateOptionImageScrollBarAdapter) {
            recylcerInterface = (XmageRotateOptionImageScrollBarAdapter)hwRecyclerView.getAdapter();
            featureId = FeatureId.FILTER_EFFECT_XMAGE_BOX;
        } else if (hwRecyclerView.getAdapter() instanceof TreasureBoxAdapter) {
            // Only the adapter is set here, so getFeatureId returns null for a treasure box list.
            recylcerInterface = (TreasureBoxAdapter)hwRecyclerView.getAdapter();
        }
    }

    public ScrollBarBridge(View testView) {
        // If the util reports an effect scroll bar but the view is not an
        // EffectRotateOptionImageScrollBar, or its list holds another adapter type, the adapter
        // stays null while featureId is still FILTER_EFFECT_BOX.
        boolean isEffectScrollBar = FilterEffectUtil.isEffectScrollBar(testView);
        if (isEffectScrollBar) {
            EffectRotateOptionImageScrollBarAdapter effectRotateOptionImageScrollBarAdapter = null;
            if(testView instanceof EffectRotateOptionImageScrollBar){
                EffectRotateOptionImageScrollBar effectRotateOptionImageScrollBar = (EffectRotateOptionImageScrollBar)testView;
                RecyclerView optionListView = effectRotateOptionImageScrollBar.getRecyclerView();
                effectRotateOptionImageScrollBarAdapter = optionListView.getAdapter() instanceof EffectRotateOptionImageScrollBarAdapter
                    ? (EffectRotateOptionImageScrollBarAdapter) optionListView.getAdapter() : null;
            }
            recylcerInterface = effectRotateOptionImageScrollBarAdapter;
            featureId = FeatureId.FILTER_EFFECT_BOX;
        }
        // This is not an else branch. If both checks pass, this block runs second and replaces the
        // adapter and FeatureId with the Xmage ones.
        if (FilterEffectUtil.isXmageScrollBar(testView)) {
            XmageRotateOptionImageScrollBarAdapter mRotateAdapter = null;
            if (testView instanceof XmageRotateOptionImageScrollBar){
                XmageRotateOptionImageScrollBar xmageRotateOptionImageScrollBar = (XmageRotateOptionImageScrollBar) testView;
                RecyclerView optionListView = xmageRotateOptionImageScrollBar.getRecyclerView();
                mRotateAdapter = optionListView.getAdapter() instanceof XmageRotateOptionImageScrollBarAdapter
                    ? (XmageRotateOptionImageScrollBarAdapter) optionListView.getAdapter() : null;
            }
            recylcerInterface = mRotateAdapter;
            featureId = FeatureId.FILTER_EFFECT_XMAGE_BOX;
        }
    }

    /**
     * 获取FeatureId
     */
    public final FeatureId getFeatureId(){
        return featureId;
    }

    /**
     * The accessors below share one pattern. On a null adapter they log a warning and return 0 or
     * do nothing; otherwise they cast to RecylcerInterface and forward the call.
     */
    public final int getItemCount2(){
        if (recylcerInterface == null){
            Log.warn("a", "getItemCount recylcerInterface == null return.");
            return 0;
        }
        return ((RecylcerInterface) recylcerInterface).getItemCount();
    }

    public final void setTranslationX2(int x){
        if (recylcerInterface == null){
            Log.warn("a", "setTranslationX recylcerInterface == null return.");
            return;
        }
        ((RecylcerInterface) recylcerInterface).setTranslationX(x);
    }

    public final int getTranslationX2(){
        if (recylcerInterface == null){
            Log.warn("a", "getTranslationX recylcerInterface == null return.");
            return 0;
        }
        return ((RecylcerInterface) recylcerInterface).getTranslationX();
    }

    public final int getMaxAnimItemCount2(){
        if (recylcerInterface == null){
            Log.warn("a", "getMaxAnimItemCount recylcerInterface == null return.");
            return 0;
        }
        return ((RecylcerInterface) recylcerInterface).getMaxAnimItemCount();
    }

    public final void setIsFromBox2(boolean isFromBox) {
        if (recylcerInterface == null){
            Log.warn("a", "setIsFromBox recylcerInterface == null return.");
            return;
        }
        ((RecylcerInterface) recylcerInterface).setIsFromBox(isFromBox);
    }

    public final void setFirstVisibleItems2(ArrayList<TreasureBoxAdapter.ItemViewHolder> list) {
        if (recylcerInterface == null){
            Log.warn("a", "setFirstVisibleItems recylcerInterface == null return.");
            return;
        }
        ((RecylcerInterface) recylcerInterface).setFirstVisibleItems(list);
    }

    /**
     * Unlike the other accessors, a null adapter here yields a new empty list with no warning, so
     * callers can iterate the result directly.
     */
    public final List<TreasureBoxAdapter.ItemViewHolder> getFirstVisibleItems2() {
        if (recylcerInterface == null){
            return new ArrayList<>();
        }
        return ((RecylcerInterface) recylcerInterface).getFirstVisibleItems();
    }

    public final void setFirstItemX2(int firstItemX) {
        if (recylcerInterface == null){
            Log.warn("a", "setFirstItemX recylcerInterface == null return.");
            return;
        }
        ((RecylcerInterface) recylcerInterface).setFirstItemX(firstItemX);
    }
}
