/*
 * Declares what treasure-box animation code needs from an option strip adapter: first visible box
 * items, translation, origin flag, first item X, maximum animated item count, item count and
 * attached views.
 */
package com.huawei.camera2.function.effect.newux;

import android.view.View;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.List;

public interface RecylcerInterface {
    void setFirstVisibleItems(List<TreasureBoxAdapter.ItemViewHolder> firstVisibleItems);
    List<TreasureBoxAdapter.ItemViewHolder> getFirstVisibleItems();
    void setTranslationX(int translationX);
    int getTranslationX();
    void setIsFromBox(boolean fromBox);
    void setFirstItemX(int firstItemX);
    int getMaxAnimItemCount();
    int getItemCount();
    List<View> getVisibleItems();
}
