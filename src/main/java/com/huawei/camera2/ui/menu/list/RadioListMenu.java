/*
 * Single-choice list in which each row is a map of title text and a radio flag, shown through a
 * SimpleAdapter that binds them to the row's text and radio views. checkedItem holds the index of
 * the checked row, so checkItem can clear the old flag before setting the new one. update rebuilds
 * the adapter from data and posts a task to the main thread; applyAdapter puts the current adapter
 * on the list. update must run before checkItem, which notifies that adapter. A click asks the
 * listener whether to check the row, then notifies the exit controller and the exit callback.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List menu with radio button which contains different texts.
 */
public class RadioListMenu extends LinearLayout implements
        AdapterView.OnItemClickListener, SettingMenuItemInterface {
    /**
     * Marks that no row is checked.
     */
    private static final int INVALID_ITEM = -1;
    /**
     * Keys into each row map; they must match the from-array given to the adapter in update.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_RADIO = "radio";

    private final Context context;
    private SimpleAdapter adapter;
    private ListView listView;
    private OnItemClickListener onClickListener;
    private TextView title;
    private List<Map<String, Object>> data = new ArrayList<>(10);
    private ExitSettingMenuControllerInterface exitSelfController = null;
    private OnExitSelfCallback onExitSelfCallback = null;
    private int checkedItem = INVALID_ITEM;

    /**
     * The interface Listener when a item be clicked.
     */
    public interface OnItemClickListener {
        /**
         * Called when a item be clicked.
         *
         * @param key  The position of the item clicked.
         * @param name The string stands for the name  of the item clicked.
         * @return true when the clicked item should be checked, otherwise false.
         */
        boolean onClicked(int key, String name);
    }

    /**
     * Callback told when the menu closes itself after a click.
     */
    public interface OnExitSelfCallback {
        /**
         * Called when the menu exits.
         */
        void onExitSelf();
    }

    /**
     * Sets the callback told when the menu closes itself after a click.
     *
     * @param onExitSelfCallback the callback
     */
    public void setOnExitSelfCallback(OnExitSelfCallback onExitSelfCallback) {
        this.onExitSelfCallback = onExitSelfCallback;
    }

    public RadioListMenu(Context context) {
        this(context, null);
    }

    public RadioListMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioListMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadioListMenu(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Sets whichever adapter is current at the time of the call.
     */
    public static void applyAdapter(RadioListMenu radioListMenu) {
        radioListMenu.applyAdapterOnUi();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this.context).inflate(R.layout.menu_radio_list, this, true);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        title = findViewById(R.id.tvTitle);
    }

    private void applyAdapterOnUi() {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The flag is the row's initial check state; a true flag makes the row the checked one, so the
     * last row added with true wins. indexOf matches maps by content, so an identical earlier row
     * would return the earlier index.
     */
    public void addItem(String titleString, boolean radio) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(KEY_TITLE, titleString);
        map.put(KEY_RADIO, radio);
        data.add(map);
        if (radio) {
            checkedItem = data.indexOf(map);
        }
    }

    /**
     * Out-of-range indexes are ignored. For example, with row 1 checked, checkItem(3) sets row 1
     * false and row 3 true, then refreshes through the adapter built by update.
     */
    public void checkItem(int index) {
        if (index >= data.size() || index < 0) {
            return;
        }
        if (checkedItem != INVALID_ITEM && checkedItem < data.size()) {
            data.get(checkedItem).put(KEY_RADIO, false);
        }
        checkedItem = index;
        if (listView != null) {
            listView.requestFocus();
        }
        data.get(checkedItem).put(KEY_RADIO, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the checked index and rebuilds the adapter over the now empty data.
     */
    public void clear() {
        data.clear();
        checkedItem = -1;
        update();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onClickListener != null) {
            Object item = data.get(position).get(KEY_TITLE);
            // check the position and the title of the item.
            if (position < data.size() && item instanceof String) {
                // check the item when the listener accepts the click
                if (onClickListener.onClicked(position, (String) item)) {
                    checkItem(position);
                }
            }
        }

        // check if selfController exist
        if (exitSelfController != null) {
            exitSelfController.exitSelf();
        }
        if (onExitSelfCallback != null) {
            onExitSelfCallback.onExitSelf();
        }
    }

    /**
     * Empties the rows without resetting checkedItem or refreshing; the size check in checkItem
     * keeps a stale index from being used.
     */
    public void removeItems() {
        data.clear();
    }

    @Override
    public void setExitSettingMenuController(ExitSettingMenuControllerInterface settingMenuController) {
        exitSelfController = settingMenuController;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onClickListener = onItemClickListener;
    }

    public void setTitle(String titleString) {
        title.setText(titleString);
    }

    // set  title visibility
    public void showTitle(boolean show) {
        title.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A new adapter is made on each call over the same data list, and each row view is bound to
     * the resource model as it is drawn.
     */
    public void update() {
        adapter = new SimpleAdapter(context, data, R.layout.menu_radio_item,
                new String[]{KEY_TITLE, KEY_RADIO},
                new int[]{R.id.radio_title, R.id.list_radio}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                UiModelManager.getInstance(getContext()).bindModel(view, HwResourceModel.class);
                return view;
            }
        };
        // Attaching is posted to the main thread, so the list shows the new adapter only after
        // that task runs.
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(this, 18));
    }
}
