/*
 * Shows a titled vertical list whose rows are prebuilt views, each registered with a rank, and
 * styles each row's background and padding as it is drawn. addItem keeps three structures in step:
 * the ordered items list the adapter reads, a rank-to-view map used to skip or remove rows by
 * rank, and a map of the positions that hold group titles. Rows appear only after update attaches
 * the adapter, and clear detaches it again, so update must follow any refill. At draw time the
 * adapter picks the car styling path or the corner-card path, depending on the product type.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.menu.item.GroupTitleItem;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * general List and title layout used for menu item sub menu.
 */

public class CommonListMenu extends LinearLayout {
    private static final String TAG = "CommonListMenu";

    /**
     * Index of the first child; setItemCorners styles that child rather than the row's outer
     * LinearLayout.
     */
    private static final int LAYOUT_CHILD_INDEX_ZERO = 0;

    /**
     * Card shapes returned by getItemCornerType; CORNER_NULL means the row gets no card
     * background.
     */
    private static final int CORNER_NULL = 0;
    private static final int CORNER_TOP = 1;
    private static final int CORNER_MIDDLE = 2;
    private static final int CORNER_BOTTOM = 3;
    private static final int CORNER_FOUR_VERTEX = 4;

    /**
     * Top offset for the first car row and the padding that opens and closes a card, read from
     * dimension resources once per instance.
     */
    private int PADDING_CARD_TOP = AppUtil.getDimensionPixelSize(R.dimen.menu_setting_nomove_margin);
    private int PADDING_CARD_SURROUND = AppUtil.getDimensionPixelSize(R.dimen.menu_setting_margin);

    private TextView tvTitle;
    private ListView listView;

    // mark the group title position
    private Map<Integer, Boolean> groupTitlePosition;
    /**
     * When set, the last row is treated as a trailing extra row outside the cards, so the bottom
     * corner moves to the row before it.
     */
    private boolean isNeedAddLeicaTitle = false;
    /**
     * Rows in display order; adapter positions index straight into this list.
     */
    private List<MenuView> items;
    /**
     * Rank to row; the indexed addItem skips a rank already present, and removeItem finds rows
     * here.
     */
    private Map<Integer, MenuView> rankViewMap;
    private final LayoutInflater inflater;
    private BaseAdapter adapter;

    /**
     * interface of item clicked
     */
    public interface OnItemClickedListener {
        /**
         * click operation onto the item
         *
         * @param view the view of clicked item
         * @param position the position of clicked item
         */
        void onItemClicked(View view, int position);
    }

    /**
     * Pairs a row view with the rank used to find and remove it.
     */
    public static class MenuView {
        private View view;
        private int rank;

        public MenuView(View view, int rank) {
            this.view = view;
            this.rank = rank;
        }

        public int getRank() {
            return rank;
        }

        public View getView() {
            return view;
        }
    }

    // return corner type based on item's position
    private int getItemCornerType(int position) {
        // Order matters: title rows get no card even on special products, special products then
        // give every other row a full four-corner card, and only after that are the last-row and
        // neighbour checks applied.
        if (groupTitlePosition.get(position) != null) {
            return CORNER_NULL;
        }

        if (ExceptionFormatter.isSpecialProduct()) {
            return CORNER_FOUR_VERTEX;
        }

        // With the extra trailing row and a count of 5, position 3 gets CORNER_BOTTOM and position
        // 4 gets no card.
        if (isNeedAddLeicaTitle) {
            if (position == getCount() - 2) {
                return CORNER_BOTTOM;
            } else if (position == getCount() - 1) {
                return CORNER_NULL;
            }
        } else {
            if (position == getCount() - 1) {
                return CORNER_BOTTOM;
            }
        }

        // The previous neighbour wins. With titles at 0 and 3 and six rows, no extra row: 1 has a
        // title before it, so TOP; 2 has none before but a title after, so BOTTOM; 4 is TOP; 5 is
        // last, so BOTTOM. A single row between two titles gets TOP.
        if (groupTitlePosition.get(position - 1) == null) {
            if (groupTitlePosition.get(position + 1) == null) {
                return CORNER_MIDDLE;
            } else {
                return CORNER_BOTTOM;
            }
        } else {
            return CORNER_TOP;
        }
    }

    /**
     * Adapter over items; getItem and getItemId both return the position itself.
     */
    private BaseAdapter getCommonAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a fresh slot takes the stored view; a recycled convertView is restyled as
                // it is. If there is no convertView and the position is past the end, null is
                // returned.
                if (convertView == null && position < items.size()) {
                    convertView = items.get(position).getView();
                }

                if (convertView != null) {
                    if (ProductTypeUtil.isCarProduct()) {
                        setItemForCar(convertView, position);
                    } else {
                        setItemCorners(convertView, position);
                    }
                }

                return convertView;
            }
        };
    }

    /**
     * The maps and the adapter exist before initView runs; the adapter is built here but stays
     * detached until update.
     */
    public CommonListMenu(Context context) {
        super(context);
        groupTitlePosition = new ArrayMap<>();
        items = new ArrayList<>(10);
        rankViewMap = new ArrayMap<>();
        adapter = getCommonAdapter();
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    /**
     * Car products use a layout with a separate scrollbar view bound to the list, and the divider
     * height is reused as the list's top padding; phones use the plain layout, whose title id
     * differs.
     */
    private void initView() {
        if (ProductTypeUtil.isCarProduct()) {
            inflater.inflate(R.layout.menu_common_car, this);
            tvTitle = findViewById(R.id.title);
            listView = findViewById(R.id.list);
            HwScrollbarView scrollbarView = findViewById(R.id.vertical_scroll_bar);
            HwScrollbarHelper.bindListView(listView, scrollbarView);
            listView.setDividerHeight(AppUtil.getDimensionPixelSize(R.dimen.menu_item_divider_height));
            listView.setPadding(0, AppUtil.getDimensionPixelSize(R.dimen.menu_item_divider_height),
                    0, 0);
        } else {
            // normal phone common menu layout
            inflater.inflate(R.layout.menu_common, this);
            tvTitle = findViewById(R.id.tvTitle);
            listView = findViewById(R.id.list);
        }
    }

    /**
     * Gets the corner type first, then styles the row. Top and bottom cards add padding only on
     * their outer edge. Title rows lose their background and click accessibility.
     */
    private void setItemCorners(View view, int position) {
        int corner = getItemCornerType(position);
        if (view instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) view;
            if (container.getChildCount() > LAYOUT_CHILD_INDEX_ZERO) {
                view = container.getChildAt(LAYOUT_CHILD_INDEX_ZERO);
            }
        }

        if (corner != CORNER_NULL) {
            int resourceId;
            switch (corner) {
                case CORNER_TOP:
                    view.setPadding(0, PADDING_CARD_SURROUND, 0, 0);
                    resourceId = R.drawable.huawei_style_list_corner_top;
                    break;
                case CORNER_MIDDLE:
                    resourceId = R.drawable.huawei_style_list_corner_middle;
                    break;
                case CORNER_BOTTOM:
                    view.setPadding(0, 0, 0, PADDING_CARD_SURROUND);
                    resourceId = R.drawable.huawei_style_list_corner_bottom;
                    break;
                case CORNER_FOUR_VERTEX:
                    resourceId = R.drawable.huawei_style_fourth_level_menu_card_list;
                    break;
                default:
                    return;
            }
            view.setBackgroundResource(resourceId);
        } else {
            view.setBackground(null);
            AccessibilityUtil.removeClickAccessibility(view);
        }
    }

    /**
     * Centres car rows: the side padding is half the space left beside the suggested width. For
     * example, a 1920 px screen and a 1200 px width give 360 px on each side. Only position 0 gets
     * the top offset.
     */
    private void setItemForCar(View view, int position) {
        Log.debug(TAG, "set corners for car products");
        if (position == 0) {
            view.setTop(PADDING_CARD_TOP);
        }
        // Suggested content width, queried from the column system.
        int expectedWidth = CameraColumnsUtils.getColumnSystemValue(getContext(),
                3, "getSuggestWidth", 0);
        int horizontalPadding = (AppUtil.getScreenWidth() - expectedWidth) / 2;
        Log.debug(TAG, "AppUtil.getScreenWidth() " + AppUtil.getScreenWidth()
                + ", expectedWidth " + expectedWidth + ", horizontalPadding " + horizontalPadding);

        // When the row has an inner sub layout, that child takes the card background and vertical
        // padding while the outer row gets only the side padding; otherwise the row itself takes
        // both.
        View child = view.findViewById(R.id.menu_item_sub_layout);
        if (child != null) {
            child.setBackgroundResource(2131232002);
            view.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            child.setPadding(0, PADDING_CARD_SURROUND, 0, PADDING_CARD_SURROUND);
        } else {
            view.setBackgroundResource(2131232002);
            view.setPadding(horizontalPadding, PADDING_CARD_SURROUND, horizontalPadding, PADDING_CARD_SURROUND);
        }
    }

    public void addFooterView(View view) {
        listView.addFooterView(view);
    }

    /**
     * Inserts at a list index; a rank already present makes this a no-op. setHasTransientState
     * asks the list not to recycle the view, since each row is a fixed instance. A group title is
     * recorded at the insertion index.
     */
    public void addItem(int location, @NonNull View item, int rank) {
        if (rankViewMap.get(rank) != null) {
            return;
        }
        item.setHasTransientState(true);
        MenuView menuView = new MenuView(item, rank);
        items.add(location, menuView);
        rankViewMap.put(rank, menuView);
        if (item instanceof GroupTitleItem) {
            groupTitlePosition.put(location, true);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends at the end, without the rank check or the group-title marking done by the indexed
     * overload.
     */
    public void addItem(@NonNull View item, int rank) {
        item.setHasTransientState(true);
        MenuView menuView = new MenuView(item, rank);
        items.add(menuView);
        rankViewMap.put(rank, menuView);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties all three structures and detaches the adapter, so the list shows nothing until
     * update runs again.
     */
    public void clear() {
        items.clear();
        rankViewMap.clear();
        groupTitlePosition.clear();
        listView.setAdapter(null);
    }

    /**
     * An out-of-range index is logged and returns null.
     */
    public MenuView get(int location) {
        if (location >= 0 && location < getCount()) {
            return items.get(location);
        } else {
            Log.error(TAG, "get: location = " + location + ", getCount = " + getCount());
            return null;
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Linear scan that returns the first row with the rank, or -1 when none matches.
     */
    public int getIndex(int rank) {
        for(int i = 0, count = getCount(); i < count; ++i) {
            if (rank == items.get(i).getRank()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Flips the arrow only on non-car RTL layouts; auto-mirroring is turned off first so the
        // drawable is not flipped a second time on top of the 180-degree Y rotation.
        ImageView icon = findViewById(R.id.arrow);
        // reverse arrow direction in RTL layouts
        if (icon != null && icon.getDrawable() != null && !ProductTypeUtil.isCarProduct()
                && AppUtil.isLayoutDirectionRtl()) {
            icon.getDrawable().setAutoMirrored(false);
            icon.setRotationY(180);
        }
    }

    public void removeFooterView(View view) {
        listView.removeFooterView(view);
    }

    /**
     * Each rank is handled on its own: unknown ranks are skipped, and the adapter is notified once
     * for each row removed.
     */
    public void removeItem(int... ranks) {
        MenuView mv;
        for (int rank : ranks) {
            if ((mv = rankViewMap.get(rank)) != null) {
                this.items.remove(mv);
                rankViewMap.remove(rank);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Read while rows are styled, so set it before update for the corners to reflect it.
     */
    public void setNeedAddLeicaTitle(boolean isNeedAddLeicaTitle) {
        this.isNeedAddLeicaTitle = isNeedAddLeicaTitle;
    }

    /**
     * On car products no click listener is installed at all, so clicks are not reported.
     */
    public void setOnItemClickedListener(final OnItemClickedListener onItemClickedListener) {
        if (ProductTypeUtil.isCarProduct()) {
            return;
        }

        listView.setOnItemClickListener((parent, view, position, id)
                -> onItemClickedListener.onItemClicked(view, position));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTvTitleFocus() {
        AccessibilityUtil.obtainFocusActively(tvTitle);
    }

    /**
     * Attaching the adapter is what makes the rows appear; call it after adding rows and after
     * clear.
     */
    public void update() {
        listView.setAdapter(adapter);
    }
}
