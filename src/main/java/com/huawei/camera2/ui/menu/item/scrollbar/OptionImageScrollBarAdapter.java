package com.huawei.camera2.ui.menu.item.scrollbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Adapter of the option image scroll bar: one image (and optionally its title) per option, the
 * selected one marked; a tap selects the option and tells the listener.
 */
public class OptionImageScrollBarAdapter extends RecyclerView.Adapter<OptionImageScrollBarAdapter.ItemHolder> {
    private static final String TAG = "OptionImageScrollBarAdapter";
    private static final float ALPHA_SELECTED = 1.0f;
    private static final float ALPHA_UNSELECTED = 0.6f;

    private final Context context;
    private final boolean isShowTitle;
    private final List<Item> items = new ArrayList<>(10);
    private String currentValue;
    private OnScrollBarChangedListener onScrollBarChangedListener;

    /**
     * Creates the adapter.
     *
     * @param context context
     * @param isShowTitle whether each option shows its title under the image
     */
    public OptionImageScrollBarAdapter(Context context, boolean isShowTitle) {
        this.context = context;
        this.isShowTitle = isShowTitle;
    }

    /**
     * Replaces the options.
     *
     * @param newItems the options
     */
    public void setData(List<Item> newItems) {
        // A null list leaves the bar empty rather than keeping the old options.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Every row is rebound, because positions and the selection marks may all have changed.
        notifyDataSetChanged();
    }

    /**
     * Selects the option of the value.
     *
     * @param value the value
     * @param isFromUser true when the user picked it; the listener is told only of changes
     */
    public void setValue(String value, boolean isFromUser) {
        // Objects.equals also matches two nulls. Setting the same value again, including a tap on
        // the selected option, neither rebinds nor tells the listener.
        if (Objects.equals(currentValue, value)) {
            return;
        }
        currentValue = value;
        // Both the old and the new selected rows change their alpha and selected state, so all
        // rows are rebound.
        notifyDataSetChanged();
        // A null value clears the selection without telling the listener. No row is then marked
        // unless an option's own value is null.
        if (onScrollBarChangedListener != null && value != null) {
            onScrollBarChangedListener.onScrollBarValueChanged(value, isFromUser);
        }
    }

    /**
     * Gets the position of the selected option.
     *
     * @return the position, or -1 when no option is selected
     */
    public int getCurrentPosition() {
        // Linear search where the first match wins. With duplicate values, scrolling goes to the
        // earliest one.
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).getValue(), currentValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the listener told of value changes.
     *
     * @param listener the listener
     */
    public void setOnScrollBarChangedListener(OnScrollBarChangedListener listener) {
        this.onScrollBarChangedListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(context);
        layout.addView(image);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // The title view is always added, so every holder has the same shape. It is GONE when
        // titles are off, so it takes no space.
        title.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        layout.addView(title);
        return new ItemHolder(layout, image, title);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final Item item = items.get(position);
        // Selection is by value, not position, so every option sharing the current value is
        // marked.
        boolean isSelected = Objects.equals(item.getValue(), currentValue);
        holder.image.setImageDrawable(item.getDrawable());
        // The title also serves as the image's spoken description, even when the title text is
        // hidden.
        holder.image.setContentDescription(item.getTitle());
        holder.title.setText(item.getTitle());
        holder.itemView.setSelected(isSelected);
        holder.itemView.setAlpha(isSelected ? ALPHA_SELECTED : ALPHA_UNSELECTED);
        // A new listener is set on every bind and captures that bind's item, so a recycled holder
        // always selects the option it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(TAG, "option clicked: " + item.getValue());
                setValue(item.getValue(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View holder of one option.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ItemHolder(View itemView, ImageView image, TextView title) {
            super(itemView);
            this.image = image;
            this.title = title;
        }
    }

    /**
     * One option of the bar: its value, title and image.
     */
    public static class Item {
        private final String value;
        private final String title;
        private final Drawable drawable;

        /**
         * Creates the option.
         *
         * @param value the value
         * @param title the title
         * @param drawable the image
         */
        public Item(String value, String title, Drawable drawable) {
            this.value = value;
            this.title = title;
            this.drawable = drawable;
        }

        /**
         * Gets the value.
         *
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * Gets the title.
         *
         * @return the title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Gets the image.
         *
         * @return the image
         */
        public Drawable getDrawable() {
            return drawable;
        }
    }
}
