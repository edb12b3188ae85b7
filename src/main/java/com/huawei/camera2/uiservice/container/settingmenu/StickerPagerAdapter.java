/*
 * Serves StickerPage's prebuilt item views as pager pages. Each position maps to the view at the
 * same index in itemViews, which is added to the container when the page is created and removed
 * when it is destroyed. The view itself is the page key.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

final class StickerPagerAdapter extends HwPagerAdapter {
    final StickerPage stickerPage;

    StickerPagerAdapter(StickerPage stickerPage2) {
        this.stickerPage = stickerPage2;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
        if (position >= 0 && position < this.stickerPage.itemViews.size()) {
            container.removeView(this.stickerPage.itemViews.get(position));
        }
    }

    @Override
    public final int getCount() {
        return this.stickerPage.itemViews.size();
    }

    @Override
    @NonNull
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Positions outside the list fall back to the base adapter instead of indexing past the
        // end.
        if (position < 0 || position >= this.stickerPage.itemViews.size()) {
            return super.instantiateItem(container, position);
        }
        container.addView(this.stickerPage.itemViews.get(position));
        return this.stickerPage.itemViews.get(position);
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
