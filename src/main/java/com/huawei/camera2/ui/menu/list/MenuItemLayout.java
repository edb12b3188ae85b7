/*
 * Builds one card of a list menu: a title bar with a back arrow, an optional group subtitle, a
 * description, a toggle switch row and a height-limited list of radio rows. Rows live in data as
 * maps keyed by title, subtitle, second title, radio and enabled. addItem, setData, removeItem and
 * checkItem edit that list and track the checked row in checkedItem. update turns a snapshot of
 * data into a SimpleAdapter and installs it on the UI thread, and onAttachedToWindow calls it, so
 * rows added later appear only after another update. A click on an enabled row asks the
 * OnItemClickListener whether to check that row, then invokes the exit callback if one is set.
 */
package com.huawei.camera2.ui.menu.list;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MenuItemLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    private static final float ENABLE_ALPHA = 1;
    private static final float DISABLE_ALPHA = 0.4f;
    private ImageView backImageView;
    private TextView title;
    private TextView subTitleTv;
    private HeightLimitListView listView;
    private SimpleAdapter adapter;
    /**
     * Each row map may hold title, subtitle, secondtitle, radio and enabled entries; a missing
     * enabled key counts as enabled.
     */
    private List<Map<String, Object>> data = new ArrayList<>();
    private final Context context;
    private OnExitSelfCallback onExitSelfCallback = null;
    /**
     * Index of the checked row, or -1 when no row is checked.
     */
    private int checkedItem = -1;
    private OnItemClickListener onClickListener;
    private static final String KEY_TITLE = "title";
    private static final String KEY_RADIO = "radio";
    private static final String KEY_SUBTITLE = "subtitle";
    private static final String KEY_SECOND_TITLE = "secondtitle";
    private static final String KEY_ENABLED = "enabled";
    /**
     * When true, the divider under the final row is hidden.
     */
    private boolean isLastMenuLayout = false;
    private TextView desc;
    private LinearLayout descLayout;
    private RelativeLayout titleLayout;
    private LinearLayout toggleButtonLayout;
    private TextView toggleButtonTitle;
    private TextView toggleButtonRemark;
    private Switch toggleSwitch;

    /**
     * Every other constructor chains here, so init runs exactly once per instance.
     */
    public MenuItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    public MenuItemLayout(Context context) {
        this(context, null);
    }

    public MenuItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
    }

    public void showTitle(boolean isShow) {
        titleLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * set SubTitle is VISIBLE or GONE.
     * @param isShow is VISIBLE or GONE.
     */
    public void showSubTitle(boolean isShow) {
        subTitleTv.setVisibility(isShow ? VISIBLE : GONE);
        // The subtitle's enclosing group layout is toggled too, so hiding the subtitle also
        // removes its container.
        LinearLayout parent = (LinearLayout) findViewById(R.id.list_menu_item_group_title_LinearLayout);
        parent.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * set TopTitleLine is VISIBLE or GONE.
     * @param isShow is VISIBLE or GONE.
     */
    public void showTopTitleLine(boolean isShow) {
        ImageView titleLine = (ImageView) findViewById(R.id.list_menu_item_group_title_divided);
        titleLine.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * set ListView  is VISIBLE or GONE.
     * @param isShow is VISIBLE or GONE.
     */
    public void showListView(boolean isShow) {
        listView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showToggleButton(boolean isShow) {
        toggleButtonLayout.setVisibility(isShow ? VISIBLE : GONE);
    }
    
    /**
     * set desc is VISIBLE or GONE.
     * @param isShow is VISIBLE or GONE.
     */
    public void showDesc(boolean isShow) {
        descLayout.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * add an item.
     * @param text  item title.
     * @param isChecked current item is checked or not.
     */
    public void addItem(String text, boolean isChecked) {
        // Rows added here hold only a title and a radio value.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(KEY_TITLE, text);
        map.put(KEY_RADIO, isChecked);
        data.add(map);
        if (isChecked) {
            // Records the new row as checked; radio flags already stored on other rows are left as
            // they are.
            checkedItem = data.indexOf(map);
        }
    }

    /**
     * Adds the specified item to the end of the list.
     * @param title title key
     * @param subtitle subtitle key
     * @param isChecked is checked
     */

    public void addItem(String title, String subtitle, boolean isChecked) {
        // A null or empty subtitle falls back to the title-only form, so no subtitle key is stored
        // and getView hides that line.
        if (subtitle == null || "".equals(subtitle)) {
            addItem(title, isChecked);
            return;
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(KEY_TITLE, title);
        map.put(KEY_SUBTITLE, subtitle);
        map.put(KEY_RADIO, isChecked);
        data.add(map);
        if (isChecked) {
            checkedItem = data.indexOf(map);
        }
    }

    /**
     * Replace the current list.
     * @param data new list
     */
    public void setData(List<Map<String, Object>> data) {
        // The caller's list is adopted, not copied, so later changes to it show up in data.
        this.data = data;
        int sizeValue = data.size();
        for (int i = 0; i < sizeValue; i++) {
            Object temp = data.get(i).get(KEY_RADIO);
            // Rows without a radio value are skipped.
            if (temp == null || "".equals(temp)) {
                continue;
            }

            // Works for both a Boolean and the string "true", since the value is parsed from its
            // text. The first true row wins, and if no row is true, checkedItem keeps its previous
            // value.
            boolean isChecked = Boolean.parseBoolean(temp.toString());
            if (isChecked) {
                checkedItem = i;
                break;
            }
        }
    }

    /**
     * hide the divider of the last item when this is the last menu layout.
     * @param isLastMenuLayout is the last menu layout
     */
    public void setIsLastMenuLayout(boolean isLastMenuLayout) {
        this.isLastMenuLayout = isLastMenuLayout;
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the card's layout into this view; every findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.video_size_radiolist_menu, this, true);
        listView = (HeightLimitListView) findViewById(R.id.list_menu_card_item);
        listView.setOnItemClickListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_menu_card_title);
        toggleButtonLayout = (LinearLayout) findViewById(R.id.list_menu_item_toggle_button);
        toggleButtonTitle = (TextView) findViewById(R.id.list_menu_item_toggle_title);
        toggleButtonRemark = (TextView) findViewById(R.id.list_menu_item_toggle_remark);
        toggleSwitch = (Switch) findViewById(R.id.list_menu_item_toggle_switch);
        // The toggle row starts hidden until showToggleButton is called.
        toggleButtonLayout.setVisibility(GONE);
        backImageView = (ImageView) findViewById(R.id.iv_menu_card_back);
        // Right-to-left layouts get a mirrored back arrow.
        if (UIUtil.isLayoutDirectionRTL(context)) {
            backImageView.setImageResource(R.drawable.ic_public_back_mirroring);
        } else {
            backImageView.setImageResource(R.drawable.ic_public_back);
        }
        backImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back arrow only asks the owner to close this card; nothing happens if no
                // callback is set.
                if (onExitSelfCallback != null) {
                    onExitSelfCallback.onExitSelf();
                }
            }
        });
        title = (TextView) findViewById(R.id.tv_menu_card_title);
        subTitleTv = (TextView) findViewById(R.id.list_menu_item_group_title);
        // medium
        if (CustomConfigurationUtil.isDMSupported()) {
            Util.setLKTypeFace(getContext(), title);
            Util.setLKTypeFace(getContext(), subTitleTv);
        }
        descLayout = (LinearLayout) findViewById(R.id.list_menu_item_desc_LinearLayout);
        desc = (TextView) findViewById(R.id.list_menu_item_desc);
    }

    /**
     * Set the title bar text description.
     * @param mDesc desc
     */
    public void setDesc(String mDesc) {
        desc.setText(mDesc);
    }

    public void removeItem(String value) {
        int sizeValue = data.size();
        for (int i = 0; i < sizeValue; i++) {
            Map<String, Object> map = data.get(i);
            // A row matches if any of its values equals the string, whether title, subtitle or
            // another field; only the first matching row is removed.
            if (!map.values().contains(value)) {
                continue;
            }
            data.remove(map);
            // checkedItem is reset only if the removed row was the checked one.
            if (checkedItem == i) {
                checkedItem = -1;
            }
            break;
        }
    }

    public void removeItems() {
        // Empties the rows but leaves checkedItem and the installed adapter unchanged; clear also
        // resets the index and rebuilds the adapter.
        data.clear();
    }

    /**
     * Remove all the items from the list.
     */
    public void clear() {
        data.clear();
        checkedItem = -1;
        update();
    }

    /**
     * update menu item.
     */
    public void update() {
        // The adapter gets a copy of the list, so rows added or removed later need another update.
        // The row maps themselves are shared, so checkItem's radio changes still show after
        // notifyDataSetChanged.
        final List<Map<String, Object>> tmpData = new ArrayList<>(data);
        adapter = new SimpleAdapter(context, tmpData, R.layout.menu_item_radio,
                new String[]{KEY_TITLE, KEY_SECOND_TITLE, KEY_SUBTITLE, KEY_RADIO},
                new int[]{R.id.menu_item_radio_title, R.id.menu_item_radio_secondtitle, R.id.menu_item_radio_subtitle, R.id.menu_item_radio_button}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                View divider = view.findViewById(R.id.divider);

                // Row views are recycled, so every branch below sets visibility, alpha and enabled
                // state explicitly instead of relying on defaults.
                if (isLastMenuLayout && position == tmpData.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                TextView subTextView = (TextView) view.findViewById(R.id.menu_item_radio_subtitle);
                Map<String, Object> positionMap = tmpData.get(position);
                boolean isEnabled;
                if (positionMap.containsKey(KEY_ENABLED)) {
                    // The enabled value is cast directly, so it must be stored as a Boolean.
                    isEnabled = (boolean) positionMap.get(KEY_ENABLED);
                } else {
                    isEnabled = true;
                }
                // A null or empty subtitle hides its text view; the second title follows the same
                // rule below.
                if (positionMap.get(KEY_SUBTITLE) == null || "".equals(positionMap.get(KEY_SUBTITLE))) {
                    subTextView.setVisibility(View.GONE);
                } else {
                    subTextView.setVisibility(View.VISIBLE);
                }

                TextView secTextView = (TextView) view.findViewById(R.id.menu_item_radio_secondtitle);
                if (positionMap.get(KEY_SECOND_TITLE) == null || "".equals(positionMap.get(KEY_SECOND_TITLE))) {
                    secTextView.setVisibility(View.GONE);
                } else {
                    secTextView.setVisibility(View.VISIBLE);
                }

                TextView textView = (TextView) view.findViewById(R.id.menu_item_radio_title);
                // medium
                if (CustomConfigurationUtil.isDMSupported()) {
                    Util.setLKTypeFace(MenuItemLayout.this.context, textView);
                    Util.setLKTypeFace(MenuItemLayout.this.context, subTextView);
                }
                // Disabled rows are dimmed to 0.4 and their radio button is disabled; enabled rows
                // go back to full opacity.
                if (!isEnabled) {
                    secTextView.setAlpha(DISABLE_ALPHA);
                    textView.setAlpha(DISABLE_ALPHA);
                    RadioButton rb = (RadioButton) view.findViewById(R.id.menu_item_radio_button);
                    rb.setAlpha(DISABLE_ALPHA);
                    rb.setEnabled(false);
                } else {
                    secTextView.setAlpha(ENABLE_ALPHA);
                    textView.setAlpha(ENABLE_ALPHA);
                    RadioButton rb = (RadioButton) view.findViewById(R.id.menu_item_radio_button);
                    rb.setAlpha(ENABLE_ALPHA);
                    rb.setEnabled(true);
                }
                return view;
            }
        };

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.setAdapter(adapter);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        });
    }

    public void setTitle(String string) {
        title.setText(string);
    }

    /**
     * Set subtitle in the menu.
     * @param titleString title
     */
    public void setSubTitle(String titleString) {
        Locale locale = getResources().getConfiguration().locale;
        // A null title or locale leaves the current subtitle text unchanged.
        if (titleString == null || locale == null) {
            return;
        }
        /** sub title is always up case */
        subTitleTv.setText(titleString.toUpperCase(locale));
    }

    public void setToggleButtonTitle(String title) {
        toggleButtonTitle.setText(title);
    }

    public void setToggleButtonRemark(String remark) {
        toggleButtonRemark.setText(remark);
    }

    public void setToggleButtonChecked(boolean isCheck) {
        toggleSwitch.setChecked(isCheck);
    }

    /**
     * Set switch toggle button to enable or disable.
     * @param enabled    Boolean value of whether enabled
     * @param isIndicate whether the title is grayed out when disabled
     */
    public void setToggleButtonEnable(boolean enabled, boolean isIndicate) {
        if (toggleSwitch == null || toggleButtonTitle == null) {
            return;
        }
        // Does nothing if the switch is already in the requested state, so the title alpha is not
        // reapplied even if isIndicate differs.
        if (enabled == toggleSwitch.isEnabled()) {
            return;
        }

        toggleSwitch.setEnabled(enabled);
        // With isIndicate set, a disabled switch greys its title to 0.3; in every other case the
        // title stays at 0.85.
        if (isIndicate) {
            if (enabled) {
                toggleButtonTitle.setAlpha(0.85f);
            } else {
                toggleButtonTitle.setAlpha(0.3f);
            }
        } else {
            toggleButtonTitle.setAlpha(0.85f);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (toggleSwitch != null) {
            toggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    public void setOnExitSelfCallback(OnExitSelfCallback onExitSelfCallback) {
        this.onExitSelfCallback = onExitSelfCallback;
    }

    /**
     * set the specified item to be checked.
     * @param itemIndex item index to be checked
     */
    public void checkItem(int itemIndex) {
        // Out-of-range indexes are ignored, leaving the checked row unchanged.
        if (itemIndex >= data.size() || itemIndex < 0) {
            return;
        }
        if (checkedItem != -1 && checkedItem < data.size()) {
            data.get(checkedItem).put(KEY_RADIO, false);
        }
        checkedItem = itemIndex;
        // uncheck all items before checking the new one
        int sizeValue = data.size();
        // For example, with three rows and itemIndex 1, the radio values end up as false, true,
        // false.
        for (int index = 0; index < sizeValue; index++) {
            data.get(index).put(KEY_RADIO, false);
        }
        data.get(checkedItem).put(KEY_RADIO, true);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean isEnabled;
        // Clicks on disabled rows are ignored: no check change and no exit callback.
        if (data.get(position).containsKey(KEY_ENABLED)) {
            isEnabled = (boolean) data.get(position).get(KEY_ENABLED);
        } else {
            isEnabled = true;
        }
        if (!isEnabled) {
            return;
        }
        if (this.onClickListener != null) {
            // The listener's return value decides whether the clicked row becomes checked; the
            // title is passed on as a String.
            if (this.onClickListener.onClicked(position, (String) data.get(position).get(KEY_TITLE))) {
                checkItem(position);
            }
        }

        // The exit callback runs after any click on an enabled row, whether or not the listener
        // accepted it.
        if (this.onExitSelfCallback != null) {
            this.onExitSelfCallback.onExitSelf();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching builds and installs the adapter from the rows added so far.
        update();
    }

    public interface OnItemClickListener {
        /**
         * when the menu item is clicked.
         * @param index the clicked item index
         * @param name  the clicked item name
         * @return true modify the checked item, false do not
         */
        boolean onClicked(int index, String name);
    }

    public interface OnExitSelfCallback {
        void onExitSelf();
    }

    public void refreshUI() {
        // Requires update to have created the adapter; the call runs on the calling thread.
        adapter.notifyDataSetChanged();
    }
}
