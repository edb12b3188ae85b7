/*
 * Sets horizontal gaps for items in a row: item spacing between items, edge spacing before the
 * first item and a trailing gap after the last, with a separate branch for right-to-left layouts.
 * In PC desk mode the navigation bar height is added to the edge gap on one side. Top and bottom
 * gaps stay zero.
 */
package app.ui.layout2;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HwPcModeUtil;

/**
 * ItemDecoration, Define window space
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;
    private int verticalSpacing;
    private int lastItemSpacing;

    /**
     * SpacingItemDecoration, constructor
     * @param globalSpacing globalSpacing
     * @param overlayThumbnailSpacing overlayThumbnailSpacing
     * @param lastItemSpacing lastItemSpacing
     */
    public SpacingItemDecoration(int globalSpacing, int overlayThumbnailSpacing, int lastItemSpacing) {
        this.edgeSpacing = globalSpacing;
        this.itemSpacing = overlayThumbnailSpacing;
        // There is no setter, so top and bottom offsets are always zero.
        this.verticalSpacing = 0;
        this.lastItemSpacing = lastItemSpacing;
    }

    private void applyOffsets(@NonNull Rect outRect, @NonNull View view,
        @NonNull RecyclerView parent, @NonNull RecyclerView.State state, int rightSpacing) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // Holds the last index, not the count: five items give 4. With one item, position 0 is
        // both first and last, so both sides are set.
        int itemCount = state.getItemCount() - 1;
        int realEdgeSpacing = this.edgeSpacing;
        // In PC desk mode the navigation bar height is added, so an edge of 24 with a bar of 48
        // gives 72.
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            realEdgeSpacing = this.edgeSpacing + AppUtil.getNavigationBarHeight(AppUtil.getContext());
        }
        if (AppUtil.isLayoutDirectionRtl()) {
            // In RTL the last item's left side gets the widened edge gap, not rightSpacing, and
            // the first item's right side gets the plain edge spacing.
            outRect.left = itemPosition == itemCount ? realEdgeSpacing : this.itemSpacing;
            if (itemPosition == 0) {
                outRect.right = this.edgeSpacing;
            }
        } else {
            // In LTR the last item's right side gets rightSpacing and every other item gets item
            // spacing; only the first item gets the widened left edge.
            outRect.right = itemPosition == itemCount ? rightSpacing : this.itemSpacing;
            if (itemPosition == 0) {
                outRect.left = realEdgeSpacing;
            }
        }
        /**
         * Apply vertical part space
         */
        outRect.top = this.verticalSpacing;
        outRect.bottom = this.verticalSpacing;
    }

    @Override
    public final void getItemOffsets(
            @NonNull Rect outRect, @NonNull View view,
            @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A lastItemSpacing of zero or less falls back to edge spacing: (16, 8, 0) gives a
        // trailing 16, and (16, 8, 40) gives 40.
        applyOffsets(outRect, view, parent, state, this.lastItemSpacing > 0 ? this.lastItemSpacing : this.edgeSpacing);
    }
}
