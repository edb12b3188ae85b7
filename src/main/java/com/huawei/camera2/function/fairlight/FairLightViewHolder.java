package com.huawei.camera2.function.fairlight;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Holds one item view of the fair light bar: the option it shows, its place in the bar and the
 * x position of its center, which the bar uses to find the item nearest the screen center.
 */
public final class FairLightViewHolder {
    /**
     * The item view.
     */
    public final View view;

    private FairLightOption option;
    private int position;
    private int xPot;
    private boolean isSelected;

    /**
     * Creates a holder for an item view.
     *
     * @param view the item view
     */
    public FairLightViewHolder(View view) {
        this.view = view;
    }

    /**
     * Binds an option to the item view: its name as content description, its icon, and a click
     * that reports the option's value to the listener.
     *
     * @param option the option to show
     * @param position the position of the item in the bar
     * @param listener the listener told of a click, may be null
     */
    public void update(FairLightOption option, int position, final OnItemClickListener listener) {
        this.option = option;
        this.position = position;
        view.setContentDescription(option.getName());
        showIcon();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Reads the field at click time, so the listener reports the option bound by the
                // latest update.
                if (listener != null && FairLightViewHolder.this.option != null) {
                    listener.onItemClicked(FairLightViewHolder.this.option.getValue());
                }
            }
        });
    }

    /**
     * Marks the item selected or not; a selected item shows the big icon.
     *
     * @param selected true when the item is the selected one
     */
    public void setSelected(boolean selected) {
        // The flag is set before showIcon so the icon that is drawn matches the new state.
        this.isSelected = selected;
        view.setSelected(selected);
        showIcon();
    }

    /**
     * Gets the value of the bound option.
     *
     * @return the option value, null before an option is bound
     */
    public String getValue() {
        // Null before update binds an option; LayoutProcessor skips holders whose value is null.
        return option == null ? null : option.getValue();
    }

    /**
     * Gets the position of the item in the bar.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Gets the x position of the item view's center.
     *
     * @return the center x in pixels
     */
    public int getXPot() {
        return xPot;
    }

    /**
     * Sets the x position of the item view's center.
     *
     * @param xPot the center x in pixels
     */
    public void setXPot(int xPot) {
        this.xPot = xPot;
    }

    private void showIcon() {
        // An unbound holder keeps whatever its view already shows.
        if (option == null) {
            return;
        }
        Drawable icon = isSelected ? option.getBigIcon() : option.getSmallIcon();
        // An ImageView takes the icon as its image; any other view shows it as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(icon);
        } else {
            view.setBackground(icon);
        }
    }
}
