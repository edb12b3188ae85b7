package com.huawei.camera.ui.bestPhoto;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A view whose children come from an adapter, with item listeners that name this type as the
 * parent. The listeners are platform adapter view listeners too, so they can be handed straight
 * to the platform widget that implements this interface.
 *
 * @param <T> the adapter type
 */
public interface MyAdapterView<T extends Adapter> {

    /**
     * Returns the adapter that supplies the children.
     *
     * @return the adapter
     */
    T getAdapter();

    /**
     * Listener of clicks on an item.
     */
    interface OnItemClickListener extends AdapterView.OnItemClickListener {
        /**
         * Called when an item has been clicked.
         *
         * @param parent the view where the click happened
         * @param view the item view
         * @param position the item's position in the adapter
         * @param id the item's row id
         */
        void onItemClick(MyAdapterView<?> parent, View view, int position, long id);

        /**
         * Forwards the platform callback to the form above.
         */
        @Override
        default void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds only when the listener is set on a platform adapter view that also
            // implements this interface, such as MyGallery. Any other parent throws
            // ClassCastException here.
            onItemClick((MyAdapterView<?>) parent, view, position, id);
        }
    }

    /**
     * Listener of the selected item.
     */
    interface OnItemSelectedListener extends AdapterView.OnItemSelectedListener {
        /**
         * Called when an item has been selected.
         *
         * @param parent the view where the selection happened
         * @param view the item view
         * @param position the item's position in the adapter
         * @param id the item's row id
         */
        void onItemSelected(MyAdapterView<?> parent, View view, int position, long id);

        /**
         * Called when the selection disappears.
         *
         * @param parent the view that now has no selected item
         */
        void onNothingSelected(MyAdapterView<?> parent);

        /**
         * Forwards the platform callback to the form above.
         */
        @Override
        default void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The parent must implement this interface, as for clicks, or the cast fails.
            onItemSelected((MyAdapterView<?>) parent, view, position, id);
        }

        /**
         * Forwards the platform callback to the form above.
         */
        @Override
        default void onNothingSelected(AdapterView<?> parent) {
            // The same rule applies: the parent the platform passes must implement this interface.
            onNothingSelected((MyAdapterView<?>) parent);
        }
    }
}
