/*
 * Gives each RecyclerView item the same gap, in pixels, on its left, right and bottom, and never
 * sets the top offset.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read on every getItemOffsets call, so changing it affects the offsets computed after the
     * change.
     */
    public int spacing = 4;

    @Override
    public final void getItemOffsets(Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView,
            @NonNull RecyclerView.State state) {
        rect.left = this.spacing;
        rect.right = this.spacing;
        rect.bottom = this.spacing;
    }
}
