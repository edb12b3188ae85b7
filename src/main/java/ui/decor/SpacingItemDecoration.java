/*
 * Adds horizontal spacing on both sides of each RecyclerView item except the one at adapter
 * position 0.
 */
package ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position 0 keeps outRect as supplied, while a view with NO_POSITION (-1) still gets
        // spacing.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left   = spacing;
            outRect.right  = spacing;
        }
    }
}
