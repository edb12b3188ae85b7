/*
 * Shows a single-choice settings list in which each row is a map keyed by the KEY_ constants: a
 * title, an optional second title and subtitle, a radio flag, an optional enabled flag and an
 * optional view id. Callers fill data with addItem or setData. update then snapshots data into a
 * SimpleAdapter, whose getView dims disabled rows, builds accessibility text and applies car
 * styling, and posts a UiDispatchTask to the main thread. A click on an enabled row asks the
 * nested listener, moves the check only if the listener returns true, and then closes the menu
 * through the exit controller.
 */
package com.huawei.camera2.ui.menu.list;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.R;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import surfaceinfo.FeatureSwitch;

public class RadioListView extends ListView implements AdapterView.OnItemClickListener, SettingMenuItemInterface {
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_ICON_ID = "iconid";
    public static final String KEY_PREVIOUS_TITLE = "previous_title";
    public static final String KEY_RADIO = "radio";
    public static final String KEY_SECOND_TITLE = "secondtitle";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_TITLE = "title";
    public static final String KEY_VALUE = "value";
    public static final String KEY_VIEWID = "viewId";
    private static final float DISABLE_ALPHA = 0.4f;
    private static final float ENABLE_ALPHA = 1.0f;
    private static final int INVALID_ITEM = -1;
    private static final int MEASURE_OFFSET = 2;
    /**
     * Rebuilt by each update over a copy of data, and null until update first runs, so checkItem
     * and refreshUi need update to have run.
     */
    private SimpleAdapter adapter;
    /**
     * Index into data of the checked row, or INVALID_ITEM (-1); checkItem also rewrites every
     * radio flag to match, while addItem, setData and setCheckedItem move only this index.
     */
    private int checkedItem;
    /**
     * setData replaces this with the caller's own list instead of copying it.
     */
    private List<Map<String, Object>> data;
    private ExitSettingMenuControllerInterface exitSelfController;
    private OnItemClickListener onClickListener;
    private final Context context;

    public RadioListView(Context context) {
        this(context, null);
    }

    public RadioListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RadioListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RadioListView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        // Starts with no checked row; init runs last so that the fields exist before the listener
        // is registered.
        this.checkedItem = INVALID_ITEM;
        this.data = new ArrayList(10);
        this.exitSelfController = null;
        this.context = context;
        init();
    }

    /**
     * Re-attaches the adapter built by the latest update; update itself never calls setAdapter.
     */
    public static void resetAdapter(RadioListView view) {
        view.refreshAdapter();
    }

    /**
     * Applies to car devices only and replaces the row's padding, background and minimum height,
     * with horizontal padding from the land-mode dimension and vertical padding from the port-mode
     * one.
     */
    private void handleMenuItemRadioLayout(View view) {
        if (!FeatureSwitch.isCarDevice()) {
            return;
        }
        int marginLandMode = AppUtil.getDimensionPixelSize(R.dimen.menu_close_land_mode_padding_left);
        int marginPortMode = AppUtil.getDimensionPixelSize(R.dimen.menu_close_port_mode_padding_top);
        view.setPadding(marginLandMode, marginPortMode, marginLandMode, marginPortMode);
        view.setBackgroundResource(R.drawable.setting_menu_entry);
        view.setMinimumHeight(AppUtil.getDimensionPixelSize(R.dimen.hardware_open_mode_item_height));
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setScrollBarSize(0);
        // This resolves to AdapterView's setter because this view implements
        // AdapterView.OnItemClickListener; the same-named method further down stores the nested
        // callback instead.
        setOnItemClickListener(this);
        setDivider(null);
    }

    /**
     * Passes a null adapter if update has not run yet, then reapplies OVER_SCROLL_NEVER.
     */
    private void refreshAdapter() {
        setAdapter(this.adapter);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Hides the view when the key is missing or maps to the empty string; otherwise shows it and
     * appends a String value with no separator, so title "HDR" plus subtitle "Auto" gives
     * "HDRAuto".
     */
    private void setViewState(Map<String, Object> mapData, TextView textView, String key, StringBuilder strDescription) {
        if (mapData.get(key) == null || "".equals(mapData.get(key))) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        if (mapData.get(key) instanceof String) {
            strDescription.append((String) mapData.get(key));
        }
    }

    /**
     * Shows the divider on every row except the last, and not at all on car devices; it only ever
     * sets VISIBLE.
     */
    private void updateLineDivider(int position, List<Map<String, Object>> list, View view) {
        View divider = view.findViewById(R.id.menu_divider);
        if (divider != null && position != list.size() - 1 && !FeatureSwitch.isCarDevice()) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty subtitle falls back to the two-argument form, so no subtitle key is stored
     * and setViewState hides that text.
     */
    public void addItem(String title, String subTitle, boolean check) {
        if (subTitle == null || "".equals(subTitle)) {
            addItem(title, check);
            return;
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(KEY_TITLE, title);
        map.put(KEY_SUBTITLE, subTitle);
        map.put(KEY_RADIO, Boolean.valueOf(check));
        this.data.add(map);
        // Only the index moves; rows added earlier as checked keep radio true until checkItem
        // rewrites them.
        if (check) {
            this.checkedItem = this.data.indexOf(map);
        }
    }

    /**
     * Rows added after update stay off screen until the next update, because the adapter holds a
     * copy of the list.
     */
    public void addItem(String title, boolean check) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put(KEY_TITLE, title);
        map.put(KEY_RADIO, Boolean.valueOf(check));
        this.data.add(map);
        if (check) {
            this.checkedItem = this.data.indexOf(map);
        }
    }

    /**
     * Ignores out-of-range positions; otherwise it leaves exactly one radio flag true. The
     * adapter's list is a copy that holds the same map objects, so these puts reach it and
     * notifyDataSetChanged redraws them.
     */
    public void checkItem(int position) {
        if (position < this.data.size() && position >= 0) {
            if (!(this.checkedItem == -1 || this.checkedItem >= this.data.size())) {
                ((Map) this.data.get(this.checkedItem)).put(KEY_RADIO, Boolean.valueOf(false));
            }
            this.checkedItem = position;
            int len = this.data.size();
            for (int i = 0; i < len; i++) {
                ((Map) this.data.get(i)).put(KEY_RADIO, Boolean.valueOf(false));
            }
            ((Map) this.data.get(this.checkedItem)).put(KEY_RADIO, Boolean.valueOf(true));
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike removeItems, this also resets checkedItem and rebuilds the adapter over the empty
     * list.
     */
    public void clear() {
        this.data.clear();
        this.checkedItem = INVALID_ITEM;
        update();
    }

    public int getCheckedItem() {
        return this.checkedItem;
    }

    /**
     * Rebuilds the adapter on every attach, so rows added before the view is shown appear.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    /**
     * Out-of-range and disabled rows return before any callback. Otherwise the listener is asked
     * only when the title is a String, and the exit controller runs whatever the listener
     * answered, or if there is no listener.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> mapEn = null;
        if (position >= 0 && position < this.data.size()) {
            mapEn = (Map) this.data.get(position);
        }
        if (mapEn == null) {
            return;
        }
        Object enabled = mapEn.get(KEY_ENABLED);
        // An item carrying the enabled key is clickable only when it holds Boolean.TRUE
        if (mapEn.containsKey(KEY_ENABLED) && !(enabled instanceof Boolean && ((Boolean) enabled).booleanValue())) {
            return;
        }
        Object title = mapEn.get(KEY_TITLE);
        if (this.onClickListener != null && title instanceof String
                && this.onClickListener.onClicked(position, (String) title)) {
            checkItem(position);
        }
        if (this.exitSelfController != null) {
            this.exitSelfController.exitSelf();
        }
    }

    /**
     * Integer.MAX_VALUE >> 2 is 536870911, which fits the 30-bit size field of a MeasureSpec, and
     * Integer.MIN_VALUE is the AT_MOST mode bit.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an AT_MOST bound large enough to lay out every item
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> MEASURE_OFFSET, Integer.MIN_VALUE));
    }

    /**
     * Redraws from the existing adapter copy without rebuilding it.
     */
    public void refreshUi() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first ArrayMap row in which any value equals title, so a matching subtitle also
     * counts; for rows "Auto" and "On", removeItem("On") drops index 1 and returns. checkedItem is
     * cleared only when it pointed at that row, and maps of other types never match.
     */
    public void removeItem(String title) {
        boolean find = false;
        int size = this.data.size();
        int i = 0;
        while (i < size) {
            ArrayMap map = this.data.get(i) instanceof ArrayMap ? (ArrayMap) this.data.get(i) : null;
            if (map != null && map.values().contains(title)) {
                this.data.remove(map);
                find = true;
                if (this.checkedItem == i) {
                    this.checkedItem = INVALID_ITEM;
                }
            }
            if (find) {
                return;
            }
            i++;
        }
    }

    /**
     * Empties data only; checkedItem and the adapter's copy stay as they were until update or
     * clear.
     */
    public void removeItems() {
        this.data.clear();
    }

    /**
     * Sets the index alone and leaves the radio flags and drawn rows untouched.
     */
    public void setCheckedItem(int item) {
        this.checkedItem = item;
    }

    /**
     * Keeps the caller's list and checks the first row whose radio value's string parses true,
     * ignoring case: radio values false then "TRUE" give checkedItem 1. Null input, or no true
     * row, leaves checkedItem unchanged.
     */
    public void setData(List<Map<String, Object>> rawData) {
        if (rawData != null) {
            this.data = rawData;
            int len = this.data.size();
            for (int i = 0; i < len; i++) {
                Object value = ((Map) this.data.get(i)).get(KEY_RADIO);
                if (value != null && !"".equals(value) && Boolean.parseBoolean(value.toString())) {
                    this.checkedItem = i;
                    return;
                }
            }
        }
    }

    public void setExitSettingMenuController(ExitSettingMenuControllerInterface exitInterface) {
        this.exitSelfController = exitInterface;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * The snapshot keeps later edits to data out of the adapter until the next update.
     * SimpleAdapter binds the text keys to their TextViews and a Boolean radio value to the
     * checkable RadioButton.
     */
    public void update() {
        final List<Map<String, Object>> tempData = new ArrayList(this.data);
        this.adapter = new SimpleAdapter(this.context, tempData, R.layout.radio_listview_item_layout, new String[]{KEY_TITLE, KEY_SECOND_TITLE, KEY_SUBTITLE, KEY_RADIO}, new int[]{R.id.itemtitle, R.id.secondtitle, R.id.itemsubtitle, R.id.itemcheck}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                UiModelManager.getInstance(RadioListView.this.getContext()).bindModel(view, HwResourceModel.class);
                if (position >= 0 && position < tempData.size()) {
                    RadioListView.this.updateLineDivider(position, tempData, view);
                    Map<String, Object> item = (Map) tempData.get(position);
                    // An Integer viewId gives the row a fixed id; any other value keeps the
                    // inflated id.
                    Object viewId = item.get(RadioListView.KEY_VIEWID);
                    if (viewId instanceof Integer) {
                        view.setId(((Integer) viewId).intValue());
                    }
                    // The radio's accessibility text is the title, then the second title, then the
                    // subtitle.
                    StringBuilder strDescription = new StringBuilder();
                    if (item.get(RadioListView.KEY_TITLE) instanceof String) {
                        strDescription.append((String) item.get(RadioListView.KEY_TITLE));
                    }
                    TextView secondTitle = (TextView) view.findViewById(R.id.secondtitle);
                    RadioListView.this.setViewState(item, secondTitle, RadioListView.KEY_SECOND_TITLE, strDescription);
                    TextView subTitle = (TextView) view.findViewById(R.id.itemsubtitle);
                    RadioListView.this.setViewState(item, subTitle, RadioListView.KEY_SUBTITLE, strDescription);
                    TextView title = (TextView) view.findViewById(R.id.itemtitle);
                    title.setTextDirection(LocalizeUtil.isUighur() ? 4 : 2);
                    // A row is enabled when it has no enabled key or holds Boolean true; any other
                    // value under that key disables it, matching the rule in onItemClick.
                    boolean enabled = !item.containsKey(RadioListView.KEY_ENABLED);
                    Object itemEnabled = item.get(RadioListView.KEY_ENABLED);
                    if (itemEnabled instanceof Boolean) {
                        enabled = !enabled ? ((Boolean) itemEnabled).booleanValue() : true;
                    }
                    // Disabled rows draw at 0.4 alpha, while the subtitle always keeps full alpha.
                    secondTitle.setAlpha(enabled ? RadioListView.ENABLE_ALPHA : RadioListView.DISABLE_ALPHA);
                    title.setAlpha(enabled ? RadioListView.ENABLE_ALPHA : RadioListView.DISABLE_ALPHA);
                    RadioButton radio = (RadioButton) view.findViewById(R.id.itemcheck);
                    radio.setContentDescription(strDescription.toString());
                    radio.setAlpha(enabled ? RadioListView.ENABLE_ALPHA : RadioListView.DISABLE_ALPHA);
                    radio.setEnabled(enabled);
                    RadioListView.this.handleMenuItemRadioLayout(view);
                }
                return view;
            }
        };
        // Posts a UiDispatchTask carrying this view to the main thread once the new adapter
        // exists.
        HandlerThreadUtil.runOnMainThread(new UiDispatchTask(this, 19));
    }

    /**
     * Receives the position and title of a clicked row; returning true lets the list move its
     * check there.
     */
    public interface OnItemClickListener {
        boolean onClicked(int position, String name);
    }
}
