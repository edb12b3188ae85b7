package com.huawei.camera2.ui.menu.item.scrollbar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.widget.LinearLayout;

import com.huawei.camera2.api.platform.Bus;

import java.util.List;

/**
 * A horizontal strip of option images; the selected option is marked and a tap selects another.
 * Showing and hiding are reported to the listener.
 */
public class OptionImageScrollBar extends LinearLayout implements ScrollBarInterface {
    private static final String TAG = "OptionImageScrollBar";

    private final OptionImageScrollBarAdapter adapter;
    private final RecyclerView recyclerView;
    private OnScrollBarChangedListener onScrollBarChangeListener;

    /**
     * Creates the bar.
     *
     * @param context context
     * @param isShowTitle whether each option shows its title under the image
     */
    public OptionImageScrollBar(Context context, boolean isShowTitle) {
        super(context);
        adapter = new OptionImageScrollBarAdapter(context, isShowTitle);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the bar of a feature rendered on the bus.
     *
     * @param context context
     * @param isShowTitle whether each option shows its title under the image
     * @param bus the bus of the ui
     */
    public OptionImageScrollBar(Context context, boolean isShowTitle, Bus bus) {
        this(context, isShowTitle);
    }

    /**
     * Replaces the options.
     *
     * @param items the options
     */
    public void setData(List<OptionImageScrollBarAdapter.Item> items) {
        adapter.setData(items);
        // After the options change, the old selection may sit at another position, so the list
        // scrolls to it again. If no new option has the current value, the position is -1 and the
        // list does not move.
        scrollToCurrentPosition();
    }

    @Override
    public int getOptionDataSize() {
        return adapter.getItemCount();
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        this.onScrollBarChangeListener = listener;
        // The listener is given to both: this bar reports showing and hiding, and the adapter
        // reports value changes.
        adapter.setOnScrollBarChangedListener(listener);
    }

    @Override
    public void setValue(String value) {
        // A value set by code is reported with isFromUser false. The adapter tells the listener
        // only when the value really changes and is not null.
        adapter.setValue(value, false);
        scrollToCurrentPosition();
    }

    /**
     * Does nothing when no option holds the current value, so the list keeps its scroll position.
     */
    private void scrollToCurrentPosition() {
        int position = adapter.getCurrentPosition();
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Until a listener is set, visibility changes are not reported.
        if (onScrollBarChangeListener == null) {
            return;
        }
        // Every call is reported, even when the visibility does not change. INVISIBLE and GONE are
        // both reported as hidden, always with isUpdateUi false.
        if (visibility == VISIBLE) {
            onScrollBarChangeListener.onScrollBarShown(false);
        } else {
            onScrollBarChangeListener.onScrollBarHidden(false);
        }
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Scrolls after becoming visible, so the selected option is in view when the bar appears.
        scrollToCurrentPosition();
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }
}
