package com.huawei.watermark.ui.watermarklib;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of watermark types on the local library page; tapping a type shows its templates. An
 * app sets the row's layout in its parent and its show type: with show type 1 the chosen type is
 * shown at full strength and the others faded, with any other show type the chosen one is marked
 * selected for the app's state-list drawables.
 */
public abstract class WMCategoryListView extends LinearLayout {
    /**
     * Opacity of the types not chosen when the show type is 1: half strength.
     */
    private static final float UNSELECTED_ALPHA = 0.5f;

    /**
     * How the chosen type is marked, set by {@link #setShowType()}.
     */
    protected int mShowType;

    /**
     * Told which type was tapped.
     */
    public interface OnCategorySelectedListener {
        /**
         * Called when a type is tapped.
         *
         * @param index the type's index
         */
        void onCategorySelected(int index);
    }

    /**
     * Creates the row and asks the app for its show type.
     *
     * @param context the activity
     */
    public WMCategoryListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This runs inside this constructor, before a subclass's field initializers and
        // constructor body. An override can rely only on what this class has already set.
        setShowType();
    }

    /**
     * Sets the row's layout parameters in its parent; called when the row is put on screen.
     */
    public abstract void setLayoutParams();

    /**
     * Sets {@link #mShowType}.
     */
    public abstract void setShowType();

    /**
     * Shows these types, one button each, with one of them chosen.
     *
     * @param typeNames the type names
     * @param selected index of the chosen type
     * @param listener told of taps, may be null
     */
    public void setCategories(List<String> typeNames, int selected, final OnCategorySelectedListener listener) {
        // Old buttons are dropped, so calling again replaces the row instead of adding to it.
        removeAllViews();
        for (int i = 0; i < typeNames.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(typeNames.get(i));
            item.setGravity(Gravity.CENTER);
            final int index = i;
            item.setOnClickListener(view -> {
                // The row marks the tap itself before the listener hears of it, so the listener
                // finds the type already chosen.
                setSelectedCategory(index);
                if (listener != null) {
                    listener.onCategorySelected(index);
                }
            });
            // Width 0 with weight 1 shares the row equally: four types on a 400 px row get 100 px
            // each.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // An index outside 0 to size - 1 leaves every type unchosen.
        setSelectedCategory(selected);
    }

    /**
     * Marks one type as chosen.
     *
     * @param selected the type's index
     */
    public void setSelectedCategory(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean isSelected = i == selected;
            // Only alpha or only the selected state is changed. A show type changed later leaves
            // the other marking as it was.
            if (mShowType == 1) {
                getChildAt(i).setAlpha(isSelected ? 1.0f : UNSELECTED_ALPHA);
            } else {
                getChildAt(i).setSelected(isSelected);
            }
        }
    }
}
