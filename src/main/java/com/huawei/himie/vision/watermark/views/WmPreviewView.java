/*
 * Shows watermark and sticker previews in a horizontal RecyclerView under a TabLayout, where each
 * tab jumps to its own group of items in the strip. Theme data comes in through updateThemeWms or
 * addThemeWns. Both call buildTabMap, which scans each theme's preview folder into PriorityItem
 * lists keyed by a tab key. Each list is then added to previewBeanList, stored in tabIndexMap
 * under its key, and its key is added to tabKeyList. Tab i, tabKeyList index i and the i-th group
 * of previewBeanList must stay in step, because updateStartItemList, changeTabOnSelect and
 * updateAccountStatus turn tab positions into adapter positions or tab views through tabKeyList
 * indexes. Lock badges come from checkPayInfo and vipAccessible, and updateAccountStatus refreshes
 * them.
 */
package com.huawei.himie.vision.watermark.views;

import watermark2.PreviewScrollListener;
import watermark2.TabSelectedListener;

import app.thumbnail.ThumbnailLogUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.solver.BuilderLog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.himie.vision.watermark.R;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.adapter.SmoothScrollLayoutManager;
import com.huawei.himie.vision.watermark.interfaces.IRotatable;
import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.util.LogsUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;


import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.PathJoiner;
import unnamed.PriorityItem;
import unnamed.RankedEntry;
import unnamed.ReceiverUtils;
import unnamed.SpacingItemDecoration;
import unnamed.LanguageUtils;
import unnamed.ThemeGroupBean;
import unnamed.ThemeInfoBean;
import unnamed.WatermarkDetector;
import unnamed.WatermarkPreviewAdapter;
import unnamed.WatermarkResourceUtils;
import unnamed.WmCommonUtils;

public class WmPreviewView extends LinearLayout implements View.OnClickListener, WatermarkPreviewAdapter.AdapterListener, IRotatable {
    public static final int ZERO = 0;
    /**
     * The level of this view's logs, android.util.Log.DEBUG.
     */
    public static final int LOG_LEVEL = 3;
    /**
     * Context given to the constructor; used for inflation, resources, Glide and the dialog check
     * in onClick.
     */
    public Context context;
    public RecyclerView recyclerView;
    public WatermarkPreviewAdapter previewAdapter;
    /**
     * Header icons. They stay null until updatePrivacyStatus binds them from the inflated layout.
     */
    public WmBaseIconView themeIconView;
    public WmBaseIconView flipIconView;
    public ImageView sideImageView;
    public ImageView lockImageView;
    public TabLayout tabLayout;
    public View tabItemView;
    public SmoothScrollLayoutManager layoutManager;
    /**
     * Flat list of every preview item the adapter shows, grouped tab by tab in tabKeyList order.
     * It is handed to the adapter at construction and afterwards only changed in place here, by
     * addAll at an index or by removeAll.
     */
    public ArrayList previewBeanList;
    public boolean supportTheme;
    /**
     * Gates the theme icon's click, which either opens the theme store or asks for privacy
     * consent, and decides which header icons updateIconVisibility shows.
     */
    public boolean privacyStatus;
    /**
     * Answer checkPayInfo gives for items whose description marks them as neither free nor
     * zero-priced; updateAccountStatus sets it.
     */
    public boolean vipAccessible;
    /**
     * Tab key to that tab's PriorityItem list. Sticker themes are keyed by their thumbnail's
     * canonical path, and flower text is keyed by "flowerText". A key with an empty or missing
     * list adds nothing to startItemList.
     */
    public ConcurrentHashMap tabIndexMap = new ConcurrentHashMap();
    /**
     * Tab keys in on-screen tab order; index i must name the list of tab i, since both tab lookups
     * and position sums walk this list by index.
     */
    public ArrayList tabKeyList = new ArrayList();
    /**
     * Running end positions of the tab groups, e.g. group sizes 3, 2, 4 give [3, 5, 9]. The
     * adapter gets this same list as simTab, so it is cleared and refilled in place rather than
     * replaced.
     */
    public ArrayList startItemList = new ArrayList();
    public WmManager wmManager;
    /**
     * Last value given to setOrientation, returned by getOrientation; 0 until set.
     */
    public int orientation;
    /**
     * Adapter position of the first item of the last selected tab; onSaveInstanceState stores it.
     */
    public int currentRecPosition;
    /**
     * Scroll target read back in onRestoreInstanceState; -1 means nothing is pending.
     */
    public int savedTabPosition = -1;

    @Keep
    public WmPreviewView(Context context) {
        // Delegates with no attributes, so code creation and XML inflation share one setup path.
        this(context, null);
    }

    @Keep
    public WmPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.wmManager = WmManager.getInstance(context);
        this.supportTheme = false;
        this.privacyStatus = false;
        this.previewBeanList = new ArrayList();
        // The adapter needs the language group at creation; setSupportLanguage can change it
        // later.
        this.previewAdapter = new WatermarkPreviewAdapter(this.context, this.previewBeanList, LanguageUtils.getLanguageType(this.context));
        this.previewAdapter.previewView = this;
        // Inflating with this view as root attaches the preview_tab children directly to this
        // LinearLayout, which is why later findViewById calls on this view find the tab layout,
        // the recycler and the header icons.
        View previewTabView = LayoutInflater.from(this.context).inflate(R.layout.preview_tab, this);
        // Detached template; every tab-adding method inflates a fresh item_tab, because a view can
        // sit in only one tab.
        this.tabItemView = LayoutInflater.from(this.context).inflate(R.layout.item_tab, null);
        this.tabLayout = previewTabView.findViewById(R.id.tab_lay_out);
        this.recyclerView = previewTabView.findViewById(R.id.preview_recycler_view);
        this.layoutManager = new SmoothScrollLayoutManager(this.context);
        this.layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The listener is built with this view as its argument.
        this.recyclerView.addOnScrollListener(new PreviewScrollListener(this));
        if (this.previewAdapter != null) {
            // Stable ids must be turned on before setAdapter registers an observer, since
            // RecyclerView.Adapter throws IllegalStateException if this is changed while observers
            // are attached.
            this.previewAdapter.simTab = this.startItemList;
            this.previewAdapter.setHasStableIds(true);
            this.recyclerView.setAdapter(this.previewAdapter);
        }
        // Tab selection is handled by a listener built with this view as its argument.
        this.tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
    }

    /**
     * Gets a short name for a tab's first item, used by changeTabOnSelect as its report category.
     * A non-empty subtitle wins and yields "download". Otherwise code is split on the platform
     * file separator, and its last segment is used only when there are at least two segments:
     * "a/wm_1_x_y" gives "wm_1_x_y", while "wm_1" with no separator gives "". If both fields are
     * null or empty, the result is "".
     */
    public static String getResourceName(PriorityItem item) {
        String position = "";
        if (!TextUtils.isEmpty(item.subtitle)) {
            position = "download";
        } else if (!TextUtils.isEmpty(item.code)) {
            String regex;
            // String.split takes a regex, so a backslash separator must be escaped as "\\\\"; a
            // forward slash needs no escaping.
            if (File.separatorChar == '\\') {
                regex = "\\\\";
            } else {
                regex = File.separator;
            }
            String[] path = item.code.split(regex);
            if (path.length >= 2) {
                position = path[path.length - 1];
            }
        }
        return position;
    }

    /**
     * Inflates a fresh tab view, shows imageId in its thumbnail, and adds it at index. The last
     * argument is passed to TabLayout.addTab as setSelected, so true also selects the new tab and
     * fires the selected listener.
     */
    public final void initItemTab(int imageId, String desc, int index, boolean isPayInfo) {
        LogsUtil.d("WM_WmPreviewView", "initItemTab position:" + index);
        this.tabItemView = LayoutInflater.from(this.context).inflate(R.layout.item_tab, null);
        WmBaseIconView thumbnail = this.tabItemView.findViewById(R.id.wm_thumbnail);
        thumbnail.setImageResource(imageId);
        this.tabItemView.setContentDescription(desc);
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tabAt = this.tabLayout.newTab();
        tabAt.setCustomView(this.tabItemView);
        tabLayout.addTab(tabAt, index, isPayInfo);
    }

    /**
     * Turns theme beans into an insertion-ordered map of tab key to items; beans of any other type
     * add nothing. A ThemeGroupBean yields flower text items from each child's "<code>/preview/"
     * image files. A ThemeInfoBean yields sticker items from "<dirPath>/preview/" and is keyed by
     * its thumbnail path. With addOnce false, every group feeds one shared list under
     * "flowerText"; with addOnce true, each group gets its own "flowerText<i>" key. Lists may come
     * back empty, and callers skip those.
     */
    public static LinkedHashMap buildTabMap(ArrayList allLists, boolean addOnce) {
        LinkedHashMap tmpMap = new LinkedHashMap();
        // One list shared across every ThemeGroupBean in the loop. Putting it again under
        // "flowerText" replaces the value with the same list, and LinkedHashMap keeps the key's
        // first position.
        ArrayList tabItemAllLists = new ArrayList();
        for (int i = 0; i < allLists.size(); i++) {
            if (allLists.get(i) instanceof ThemeGroupBean) {
                ThemeGroupBean bean = (ThemeGroupBean) allLists.get(i);
                ArrayList<PriorityItem> beanItems = bean.items;
                ArrayList<PriorityItem> tabItemList = new ArrayList<>();
                if (beanItems != null) {
                    for (int j = 0; j < beanItems.size(); j++) {
                        if (null != beanItems.get(j)) {
                            PriorityItem priorityItem = new PriorityItem();
                            priorityItem.kind = beanItems.get(j).kind;
                            priorityItem.description = beanItems.get(j).description;
                            String iconDirPath = PathJoiner.join(new StringBuilder(), beanItems.get(j).code, "/preview/");
                            priorityItem.code = beanItems.get(j).code;
                            priorityItem.actionUrl = beanItems.get(j).actionUrl;
                            priorityItem.priority = beanItems.get(j).priority;
                            priorityItem.subtitle = beanItems.get(j).subtitle;
                            File iconFiles = FileUtils.getFile(iconDirPath);
                            File[] iconUrls = iconFiles.listFiles();
                            // Only children whose preview folder has files become items. An
                            // IOException from getCanonicalPath leaves that item with only the
                            // paths resolved so far, but it is still added.
                            if ((iconUrls != null) && (iconUrls.length != 0)) {
                                try {
                                    for (File file : iconUrls) {
                                        String[] fileNameList = file.getName().split("\\.");
                                        int last = fileNameList.length - 1;
                                        if (last >= 0 && ("jpg".equalsIgnoreCase(fileNameList[last]) || "png".equalsIgnoreCase(fileNameList[last]))) {
                                            // The most specific name is tested first, because
                                            // "thumbnail_en_2" also contains "thumbnail_en", which
                                            // also contains "thumbnail"; reversing the tests would
                                            // send every file to iconPath.
                                            if (file.getName().contains("thumbnail_en_2")) {
                                                priorityItem.colorHex = file.getCanonicalPath();
                                            } else if (file.getName().contains("thumbnail_en")) {
                                                priorityItem.iconUrl = file.getCanonicalPath();
                                            } else if (file.getName().contains("thumbnail")) {
                                                priorityItem.iconPath = file.getCanonicalPath();
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    LogsUtil.d("WM_WmPreviewView", "getTabItemLists:" + e.getMessage());
                                }
                                tabItemAllLists.add(priorityItem);
                                tabItemList.add(priorityItem);
                            }
                        }
                    }
                    if (addOnce) {
                        tmpMap.put("flowerText" + i, tabItemList);
                    } else if (!tabItemAllLists.isEmpty()) {
                        tmpMap.put("flowerText", tabItemAllLists);
                    }
                }
            } else if (allLists.get(i) instanceof ThemeInfoBean) {
                ThemeInfoBean themeInfoBean = (ThemeInfoBean) allLists.get(i);
                ArrayList<PriorityItem> tabItemList = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                File thumbnailFiles = FileUtils.getFile(
                        builder.append(themeInfoBean.dirPath).append("/preview/").toString());
                File[] thumbnailUrls = thumbnailFiles.listFiles();
                // Files are ordered by FileNameComparator, so stickers come out in index order. An
                // empty or missing folder gives no entry for this bean.
                if ((thumbnailUrls != null) && (thumbnailUrls.length != 0)) {
                    List<File> fileList = Arrays.asList(thumbnailUrls);
                    fileList.sort(new FileNameComparator());
                    String tabKey = "";
                    for (File file : fileList) {
                        PriorityItem priorityItem = new PriorityItem();
                        priorityItem.kind = 6;
                        priorityItem.code = themeInfoBean.dirPath;
                        // The thumbnail file names the tab and is not itself an item. If several
                        // names contain "thumbnail", the last one in sorted order wins.
                        if (file.getName().contains("thumbnail")) {
                            try {
                                tabKey = file.getCanonicalPath();
                            } catch (IOException e) {
                                LogsUtil.d("WM_WmPreviewView", "getTabItemLists:" + e.getMessage());
                            }
                        } else if (file.getName().startsWith("preview_sticker") && !file.getName().contains("preview_sticker_0")) {
                            String[] fileNameList = file.getName().split("\\.");
                            int last = fileNameList.length - 1;
                            if (last >= 0 && ("jpg".equalsIgnoreCase(fileNameList[last]) || "png".equalsIgnoreCase(fileNameList[last]))) {
                                // For "preview_sticker_3.png", the "_" split gives ["preview",
                                // "sticker", "3.png"], the suffix becomes "3", and the expected
                                // file is "<dirPath>/res/sticker_3_editable.png".
                                String[] previewSplitList = file.getName().split("_");
                                if (previewSplitList.length > 2) {
                                    String[] splits = previewSplitList[2].split("\\.");
                                    if (splits.length > 0) {
                                        String suffix = splits[0];
                                        String stickerEdited = ThumbnailLogUtil.concat3("sticker_", suffix, "_editable.png");
                                        StringBuilder stickerPathBuilder = BuilderLog.builderOf(themeInfoBean.dirPath);
                                        stickerPathBuilder.append(File.separator).append("res").append(File.separator).append(stickerEdited);
                                        String stickerPath = stickerPathBuilder.toString();
                                        File stickSuccess = FileUtils.getFile(stickerPath);
                                        if (!stickSuccess.exists()) {
                                            LogsUtil.d("WM_WmPreviewView", stickerEdited + " is not exists!!!");
                                            LogsUtil.d("WM_WmPreviewView", "sticker path is not exists start pattern parse!");
                                            // 通过正则匹配
                                            File resFile = FileUtils.getFile(themeInfoBean.dirPath + "/res/");
                                            File[] sourceFiles = resFile.listFiles();
                                            if (sourceFiles != null && sourceFiles.length != 0) {
                                                // The groups on both sides of the suffix must start
                                                // and end with a non-digit. For suffix "3",
                                                // "sticker_a_3_editable.png" matches, but
                                                // "sticker_13_editable.png" does not, because the
                                                // character before "3" there is the digit "1".
                                                Pattern pattern = Pattern
                                                        .compile("sticker(.*[^0-9])" + suffix + "([^0-9].*)editable.png(.*)");
                                                boolean isMatchSuccess = false;
                                                for (File file1 : sourceFiles) {
                                                    boolean res = pattern.matcher(file1.getName()).matches();
                                                    if (res) {
                                                        stickerPathBuilder = BuilderLog.builderOf(themeInfoBean.dirPath);
                                                        stickerPathBuilder.append(File.separator).append("res").append(File.separator)
                                                                .append(file1.getName());
                                                        stickerPath = stickerPathBuilder.toString();
                                                        stickerEdited = file1.getName();
                                                        isMatchSuccess = true;
                                                        break;
                                                    }
                                                }
                                                if (!isMatchSuccess) {
                                                    LogsUtil.f("WM_WmPreviewView", "pattern parse sticker path is not match");
                                                    continue;
                                                }
                                            } else {
                                                LogsUtil.f("WM_WmPreviewView", "sticker path is not exists");
                                                continue;
                                            }
                                        }
                                        priorityItem.footer = stickerEdited; // footer存表情包名
                                        priorityItem.iconPath = stickerPath;
                                        priorityItem.actionUrl = themeInfoBean.actionUrl;
                                        priorityItem.description = themeInfoBean.description;
                                        priorityItem.priority = themeInfoBean.priority;
                                        priorityItem.subtitle = themeInfoBean.subtitle;
                                        // Only stickers with an existing or pattern-matched
                                        // editable file are added. Their iconPath is that res
                                        // file, not the preview image.
                                        tabItemList.add(priorityItem);
                                    }
                                }
                            }
                        }
                    }
                    // Without a thumbnail there is no key, so that theme's stickers are dropped
                    // even when some were found.
                    if (!TextUtils.isEmpty(tabKey)) {
                        tmpMap.put(tabKey, tabItemList);
                    }
                }
            }
        }
        return tmpMap;
    }

    /**
     * Rebuilds startItemList as running totals of tab sizes in tabKeyList order, e.g. sizes 3, 2,
     * 4 give [3, 5, 9]. If tabIndexMap and tabKeyList differ in size, it returns early and the
     * previous contents stay unchanged. Any exception is logged and not rethrown.
     */
    public final void updateStartItemList() {
        try {
            if (this.tabIndexMap != null && this.tabKeyList != null) {
                if (this.tabIndexMap.size() != this.tabKeyList.size()) {
                    LogsUtil.d("WM_WmPreviewView",
                            "tabIndexMap.size() is:" + this.tabIndexMap.size() + "!= tabKeyList.size() is:" + this.tabKeyList.size());
                    return;
                }
                // Cleared in place so the adapter's simTab, which is the same list, sees the new
                // values.
                this.startItemList.clear();
                int[] indexList = new int[this.tabIndexMap.size()];
                for (int i = 0; i < this.tabKeyList.size(); i++) {
                    if (this.tabIndexMap.get(this.tabKeyList.get(i)) != null && !((List) this.tabIndexMap.get(this.tabKeyList.get(i))).isEmpty()) {
                        if (i <= 0) {
                            indexList[i] = ((List) this.tabIndexMap.get(this.tabKeyList.get(i))).size();
                        } else {
                            indexList[i] = indexList[i - 1] + ((List) this.tabIndexMap.get(this.tabKeyList.get(i))).size();
                        }
                        this.startItemList.add(indexList[i]);
                    }
                }
            }
            LogsUtil.d("WM_WmPreviewView", "updateStartItemList:" + Arrays.toString(this.startItemList.toArray()));
        } catch (IndexOutOfBoundsException e) {
            LogsUtil.f("WM_WmPreviewView", "updateStartItemList IndexOutOfBoundsException:" + e.getMessage());
        } catch (Exception e) {
            LogsUtil.f("WM_WmPreviewView", "updateStartItemList Exception:" + e.getMessage());
        }
    }

    /**
     * Scrolls the strip to the first item of the selected tab and reports the tab's category.
     * prePos is the sum of the sizes of the tabs before it; for sizes 3, 2, 4, selecting tab 2
     * gives 3 + 2 = 5. When the position is at or beyond the map's size, nothing is summed or
     * reported, and the strip still scrolls to 0.
     */
    public static void changeTabOnSelect(WmPreviewView wmPreviewView, TabLayout.Tab tab) {
        int prePos = 0;
        int position = tab.getPosition();
        if (position <= wmPreviewView.tabIndexMap.size() - 1) {
            for (int i = 0; i < position; i++) {
                List tabItemInfo = (List) wmPreviewView.tabIndexMap.get(wmPreviewView.tabKeyList.get(i));
                if (tabItemInfo != null) {
                    prePos += tabItemInfo.size();
                }
            }
            // The flower text tab reports a fixed label. Other tabs report the first item's
            // resource name, or a category label taken from it.
            if (TextUtils.equals("flowerText", (String) wmPreviewView.tabKeyList.get(position))) {
                wmPreviewView.wmManager.reportEvent(2001,
                        String.format(Locale.ENGLISH, "{CATEGORY:%s}", "花字"));
            } else {
                List tabItemInfo = (List) wmPreviewView.tabIndexMap.get(wmPreviewView.tabKeyList.get(position));
                if (tabItemInfo != null && !tabItemInfo.isEmpty()) {
                    String resourceName = getResourceName((PriorityItem) tabItemInfo.get(0));
                    String wmCategoryName = resourceName;
                    String[] wmNames = resourceName.split("_");
                    // Only a name of four "_" parts starting with "wm" whose type is in
                    // WatermarkDetector.ALL_WM_TYPES is mapped. For "wm_2_a_b" the type is "2" and
                    // the second fixed label is reported. A listed type other than "1" to "4"
                    // reports an empty category, and names of any other shape report the raw
                    // resource name.
                    if (wmNames.length == 4) {
                        if (TextUtils.equals("wm", wmNames[0])) {
                            String wmType = wmNames[1];
                            boolean containForAllWmTypes = wmType != null && !TextUtils.isEmpty(wmType.trim())
                                    && Arrays.asList(WatermarkDetector.ALL_WM_TYPES).contains(wmType);
                            if (containForAllWmTypes) {
                                String difWmCateGory = wmNames[1];
                                switch (difWmCateGory) {
                                    case "1":
                                        wmCategoryName = "时间";
                                        break;
                                    case "2":
                                        wmCategoryName = "位置";
                                        break;
                                    case "3":
                                        wmCategoryName = "美食";
                                        break;
                                    case "4":
                                        wmCategoryName = "生活";
                                        break;
                                    default:
                                        LogsUtil.d("WM_WmPreviewView", "wmCategoryName default");
                                        wmCategoryName = "";
                                        break;
                                }
                            }
                        }
                    }
                    wmPreviewView.wmManager.reportEvent(2001,
                            String.format(Locale.ENGLISH, "{CATEGORY:%s}", wmCategoryName));
                }
            }
        }
        LogsUtil.d("WM_WmPreviewView", "changeTabOnSelect prePos:" + prePos);
        // Saved by onSaveInstanceState, so the strip returns to this tab's first item after a
        // recreate.
        wmPreviewView.currentRecPosition = prePos;
        wmPreviewView.layoutManager.scrollToPositionWithOffset(prePos, 0);
        // Moves the indicator and the selected text state to the tab without selecting it again,
        // so the selected listener does not fire a second time.
        wmPreviewView.tabLayout.setScrollPosition(position, 0.0f, true, true);
        // Tabs whose key contains "pasterFont" and whose first item has a subtitle also send a
        // theme report. JSONObject.quote escapes the id and name into valid JSON strings.
        if (wmPreviewView.tabKeyList.get(position) != null && ((String) wmPreviewView.tabKeyList.get(position)).contains("pasterFont")) {
            List tabItemInfo = (List) wmPreviewView.tabIndexMap.get(wmPreviewView.tabKeyList.get(position));
            if (tabItemInfo != null && !tabItemInfo.isEmpty() && ((PriorityItem) tabItemInfo.get(0)).subtitle != null) {
                wmPreviewView.reportThemeApp("{\"events\": [{\"eventID\": \"watermark_sticker_pc\","
                        + "\"eventType\": \"PC\",\"data\": {\"tp_id\":\"100001\",\"tp_name\":\"相机水印页面\","
                        + "\"c_id\":" + JSONObject.quote(String.valueOf(((PriorityItem) tabItemInfo.get(0)).priority)) + ","
                        + "\"c_name\":" + JSONObject.quote(String.valueOf(((PriorityItem) tabItemInfo.get(0)).subtitle)) + "}}]}");
            }
        }
    }

    /**
     * Adds a tab at position 0 showing the image at tabKey, cropped to its non-transparent area,
     * and selects it. isPayments shows or hides both lock badges. Callers insert the matching key
     * at index 0 of tabKeyList, which keeps tab and key indexes aligned.
     */
    public final void addTabWithBitmap(String tabKey, String newTabMessage, boolean isPayments) {
        this.tabItemView = LayoutInflater.from(this.context).inflate(R.layout.item_tab, null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(tabKey);
        // cut the transparent edges off the sticker
        try {
            // getPixel returns 0 only for a fully transparent black pixel, so each scan stops at
            // the first pixel that has any color or alpha.
            int left = 0;
            boolean isFound = false;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        isFound = true;
                        left = x;
                        break;
                    }
                }
                if (isFound) {
                    break;
                }
            }
            int top = 0;
            isFound = false;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = left; x < bitmap.getWidth(); x++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        isFound = true;
                        top = y;
                        break;
                    }
                }
                if (isFound) {
                    break;
                }
            }
            int right = 0;
            isFound = false;
            // The right and bottom scans run from the last column or row down to 1. Each stops at
            // the first non-zero pixel, scanning the other axis from its far end or from 0 up to
            // right.
            for (int x = bitmap.getWidth() - 1; x > 0; x--) {
                for (int y = bitmap.getHeight() - 1; y > 0; y--) {
                    if (bitmap.getPixel(x, y) != 0) {
                        isFound = true;
                        right = x;
                        break;
                    }
                }
                if (isFound) {
                    break;
                }
            }
            int bottom = 0;
            isFound = false;
            for (int y = bitmap.getHeight() - 1; y > 0; y--) {
                for (int x = 0; x < right; x++) {
                    if (bitmap.getPixel(x, y) != 0) {
                        isFound = true;
                        bottom = y;
                        break;
                    }
                }
                if (isFound) {
                    break;
                }
            }
            // Example: for a 10 by 10 image whose only non-zero pixels lie in columns 2 to 6 and
            // rows 3 to 7, this gives left 2, top 3, right 6, bottom 7, and a 4 by 4 crop starting
            // at (2, 3). A fully transparent image gives a zero width, so createBitmap throws.
            // That is caught, and the uncropped bitmap is used.
            bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        } catch (IllegalArgumentException e) {
            // A failed decode leaves bitmap null, and the first getWidth call throws. Every
            // exception from decoding or cropping is logged here, and the tab is still added with
            // whatever bitmap remains.
            LogsUtil.f(DensityUtils.TAG, "cutStickerBitmap IllegalArgumentException:" + e.getMessage());
        } catch (RuntimeException e) {
            LogsUtil.f(DensityUtils.TAG, "cutStickerBitmap RuntimeException:" + e.getMessage());
        } catch (Exception e) {
            LogsUtil.f(DensityUtils.TAG, "cutStickerBitmap Exception:" + e.getMessage());
        }
        ImageView imageView = (ImageView) this.tabItemView.findViewById(R.id.wm_thumbnail);
        // The bitmap is loaded with both Glide caches off and no animation.
        Glide.with(this.context).load(bitmap).placeholder(-1).error(-1)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageView);
        this.tabItemView.setContentDescription(newTabMessage);
        options.inJustDecodeBounds = false;
        View updateView = this.tabItemView.findViewById(R.id.wm_lock);
        if (isPayments) {
            updateView.setVisibility(VISIBLE);
            this.tabItemView.findViewById(R.id.wm_small_lock).setVisibility(VISIBLE);
        } else {
            updateView.setVisibility(GONE);
            this.tabItemView.findViewById(R.id.wm_small_lock).setVisibility(GONE);
        }
        TabLayout tabLayout = this.tabLayout;
        TabLayout.Tab tabAt = this.tabLayout.newTab();
        tabAt.setCustomView(this.tabItemView);
        // Always inserted at position 0 and selected.
        tabLayout.addTab(tabAt, 0, true);
    }

    /**
     * Returns whether an item is usable without a lock; callers negate it to get the lock flag. A
     * description is read as "a|b". It is usable if a is "1" or b is "0", and otherwise only if
     * vipAccessible is true. Examples: null gives true, "1|5" gives true, "0|5" gives
     * vipAccessible, and "abc" (fewer than two parts) gives false.
     */
    public final boolean checkPayInfo(String description) {
        if (null == description) {
            return true;
        }
        String[] vipInfo = description.split("\\|");
        boolean isPayInfo = true;
        if (vipInfo.length > 1) {
            if (!TextUtils.equals("1", vipInfo[0]) && !TextUtils.equals("0", vipInfo[1])) {
                isPayInfo = vipAccessible;
            }
        } else {
            LogsUtil.d("WM_WmPreviewView", "checkPayInfo failed");
            isPayInfo = false;
        }
        return isPayInfo;
    }

    /**
     * Parses data as JSON before sending it under "reportData", so malformed text is logged and
     * never reaches reportTheme.
     */
    public final void reportThemeApp(String data) {
        LogsUtil.d("WM_WmPreviewView", "enter or click themeApp report");
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(data);
            bundle.putString("reportData", jsonObject.toString());
            this.wmManager.reportTheme(bundle);
        } catch (JSONException e) {
            LogsUtil.f("WM_WmPreviewView", "onEnterThemeAppReport JSONException:" + e.getMessage());
        }
    }

    @Override
    public final void onClick(View view) {
        // The theme icon opens the theme store only after privacy consent. Without consent, and
        // only while the context is a live Activity, it builds the consent dialog. That dialog is
        // shown only by the manager's interact listener, so with no listener nothing appears.
        if (view.getId() == R.id.wm_theme_icon) {
            if (this.privacyStatus) {
                wmManager.launchThemeStore();
                wmManager.onThemeAppEnter();
                reportThemeApp("{\"events\": [{\"eventID\": \"watermark_enter_pc\","
                        + "\"eventType\": \"PC\",\"data\": {\"tp_id\":\"100001\",\"tp_name\":\"相机水印页面\","
                        + "\"click_type\":\"1\",\"click_name\":\"主题APP入口\"}}]}");
                wmManager.reportEvent(72, null);
            } else {
                if ((this.context instanceof Activity) && !((Activity) this.context).isFinishing()) {
                    AlertDialog mSetPrivacyDialog = WmCommonUtils.createAlertDialog(this.context, -1, R.string.set_privacy_notice_title,
                            R.string.set_privacy_notice_content,
                            R.string.set_privacy_notice_confirm, new androidx.activity.TaskById(this, 20),
                            new RunnableRouter(this, 20));
                    WmManager.OnInteractListener listener = wmManager.interactListener;
                    if (null != listener) {
                        listener.onShowDialog(mSetPrivacyDialog);
                    }
                }
            }
        }
        // A separate if from the theme icon check, not an else. The params icon builds a view
        // Intent from two string resources of the manager's app context plus query parameters, and
        // targets a fixed package.
        if (view.getId() == R.id.wm_params) {
            Context themeContext = wmManager.appContext;
            try {
                SafeIntent intent = new SafeIntent(new Intent());
                if (themeContext != null) {
                    String string = themeContext.getResources().getString(2131888009);
                    String string1 = themeContext.getResources().getString(2131888010);
                    intent.setData(Uri.parse(string + string1 + "&subType=1&type=76&from=" + themeContext.getPackageName()
                            + "&appid=" + ReceiverUtils.getPackageCategoryCode(themeContext) + "&version=10.0.10.300"));
                    // A non-Activity context such as the app context can only start an activity
                    // with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.huawei.android.thememanager");
                    IntentUtils.safeStartActivity(themeContext, intent);
                }
            } catch (IllegalArgumentException e) {
                LogsUtil.d(WatermarkResourceUtils.logTag, "e:" + e.getMessage());
            }
            // The report and the callbacks run even when themeContext is null or the start threw,
            // so a click is always counted.
            reportThemeApp("{\"events\": [{\"eventID\": \"watermark_enter_pc\","
                    + "\"eventType\": \"PC\",\"data\": {\"tp_id\":\"100001\",\"tp_name\":\"相机水印页面\","
                    + "\"click_type\":\"2\",\"click_name\":\"主题APP入口\"}}]}");
            wmManager.onThemeAppEnter();
            wmManager.reportEvent(75, null);
        }
    }

    @Override
    public final int getOrientation() {
        return this.orientation;
    }

    /**
     * Three states: theme unsupported hides the theme, flip and side icons; supported without
     * privacy consent shows only the theme and side icons; supported with consent shows all four.
     * The lock icon is shown only in the last state. The icon fields must already be bound by
     * updatePrivacyStatus.
     */
    public final void updateIconVisibility() {
        if (this.supportTheme) {
            if (this.privacyStatus) {
                this.themeIconView.setVisibility(VISIBLE);
                this.flipIconView.setVisibility(VISIBLE);
                this.sideImageView.setVisibility(VISIBLE);
                this.lockImageView.setVisibility(VISIBLE);
                return;
            } else {
                this.themeIconView.setVisibility(VISIBLE);
                this.flipIconView.setVisibility(GONE);
                this.sideImageView.setVisibility(VISIBLE);
            }
        } else {
            this.themeIconView.setVisibility(GONE);
            this.flipIconView.setVisibility(GONE);
            this.sideImageView.setVisibility(GONE);
        }
        this.lockImageView.setVisibility(GONE);
    }

    /**
     * Binds the icon fields from the preview_tab layout inflated by the constructor. This must run before
     * updateIconVisibility or setOrientation use those fields, since they are null until then.
     */
    public final void updatePrivacyStatus(boolean status) {
        LogsUtil.d("WM_WmPreviewView", "updatemPrivacyStatus：" + status);
        this.privacyStatus = status;
        View view = this;
        this.themeIconView = view.findViewById(R.id.wm_theme_icon);
        this.flipIconView = view.findViewById(R.id.wm_params);
        this.sideImageView = view.findViewById(R.id.side_more_icon);
        this.lockImageView = view.findViewById(R.id.wm_params_small_lock);
        this.themeIconView.setImageResource(R.drawable.ic_watermarks);
        // In right-to-left layouts the forward arrow is drawn into a bitmap so it can be mirrored.
        // If that fails, the plain resource is used.
        if (WmCommonUtils.isRtlLayout(this.context)) {
            Bitmap ic_arrow_forward_ios;
            try {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_forward_ios_s);
                Canvas canvas = new Canvas();
                // A drawable with no intrinsic size reports -1, so createBitmap throws. The catch
                // then leaves the bitmap null, which selects the plain-resource branch.
                ic_arrow_forward_ios = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(ic_arrow_forward_ios);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                LogsUtil.f("WM_WmPreviewView", "getBitmap error :" + e.getMessage());
                ic_arrow_forward_ios = null;
            }
            if (null != ic_arrow_forward_ios) {
                // mirror the arrow horizontally for right-to-left layouts
                int width = ic_arrow_forward_ios.getWidth();
                int height = ic_arrow_forward_ios.getHeight();
                Canvas canvas = new Canvas();
                Matrix matrix = new Matrix();
                matrix.postScale(-1.0f, 1.0f);
                Bitmap flippedBitmap = Bitmap.createBitmap(ic_arrow_forward_ios, 0, 0, width, height, matrix, true);
                canvas.drawBitmap(flippedBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
                this.flipIconView.setImageBitmap(flippedBitmap);
            } else {
                this.flipIconView.setImageResource(R.drawable.ic_arrow_forward_ios_s);
            }
        } else {
            this.flipIconView.setImageResource(R.drawable.ic_arrow_forward_ios_s);
        }
        // Right-to-left layouts move the spacing to the other side: the theme and side icons get
        // right margins, while the lock and flip icons get left margins.
        if (WmCommonUtils.isRtlLayout(this.context)) {
            LinearLayout.LayoutParams flipIconParams = (LinearLayout.LayoutParams) this.flipIconView.getLayoutParams();
            LinearLayout.LayoutParams lockImageParams = (LinearLayout.LayoutParams) this.lockImageView.getLayoutParams();
            LinearLayout.LayoutParams themeIconParams = (LinearLayout.LayoutParams) this.themeIconView.getLayoutParams();
            LinearLayout.LayoutParams sideIconParams = (LinearLayout.LayoutParams) this.sideImageView.getLayoutParams();
            if (null != themeIconParams) {
                themeIconParams.rightMargin = DensityUtils.dpToPx(this.context, 16.0f);
                themeIconParams.leftMargin = DensityUtils.dpToPx(this.context, 0.0f);
            }
            if (null != sideIconParams) {
                sideIconParams.rightMargin = DensityUtils.dpToPx(this.context, 14.0f);
                sideIconParams.leftMargin = DensityUtils.dpToPx(this.context, 0.0f);
            }
            if (null != lockImageParams) {
                lockImageParams.rightMargin = DensityUtils.dpToPx(this.context, 0.0f);
                lockImageParams.leftMargin = DensityUtils.dpToPx(this.context, 14.0f);
            }
            if (null != flipIconParams) {
                flipIconParams.rightMargin = DensityUtils.dpToPx(this.context, 0.0f);
                flipIconParams.leftMargin = DensityUtils.dpToPx(this.context, 16.0f);
            }
        }
        // Listeners are set only after binding, so onClick never sees unbound views.
        this.themeIconView.setOnClickListener(this);
        this.flipIconView.setOnClickListener(this);
        updateIconVisibility();
    }

    /**
     * Adds tabs for every non-empty, not-yet-present key that buildTabMap returns for allLists.
     * Each key's tab, key and items go to the front, so map entries A, B, C end up as tabs C, B,
     * A, and previewBeanList holds C's items, then B's, then A's, keeping tab order and item order
     * aligned. Afterwards the start list and adapter are refreshed and the lock flags are
     * recomputed. Any exception is logged and not rethrown.
     */
    public final void updateThemeWms(ArrayList allLists) {
        LogsUtil.d("WM_WmPreviewView", "updateThemeWms: " + allLists.size());
        try {
            // addOnce false puts all flower text under the single "flowerText" key, which can
            // appear at most once in tabKeyList.
            for (Map.Entry entry : (Set<Map.Entry>) buildTabMap(allLists, false).entrySet()) {
                if (!(entry.getValue() != null && !((List) entry.getValue()).isEmpty())) {
                    LogsUtil.d("WM_WmPreviewView", "----tmpMap getValue isEmpty------");
                    continue;
                }
                if (this.tabKeyList.contains(entry.getKey())) {
                    continue;
                }
                // Sticker themes get a bitmap tab whose lock is based on the first item's
                // description. "flowerText" gets the generic flower-text tab, and a key that is
                // already present is skipped.
                if (!TextUtils.equals((String) entry.getKey(), "flowerText") && !this.tabKeyList.contains(entry.getKey())) {
                    // checkPayInfo true means usable, so its negation turns on the lock badges of
                    // the new sticker tab.
                    boolean isPayInfo = !checkPayInfo(((PriorityItem) ((List) entry.getValue()).get(0)).description);
                    addTabWithBitmap((String) entry.getKey(), ((PriorityItem) ((List) entry.getValue()).get(0)).subtitle, isPayInfo);
                    LogsUtil.d("WM_WmPreviewView", "----pasterItemMap wm title is :" + ((PriorityItem) ((List) entry.getValue()).get(0)).subtitle);
                } else {
                    // The flower text tab is added at index 0 without selecting it, matching the
                    // key insert at index 0 below.
                    initItemTab(R.drawable.note_watermark, this.context.getResources().getString(R.string.flower_text_tab_id), 0, false);
                    for (int i = 0; i < ((List) entry.getValue()).size(); i++) {
                        LogsUtil.d("WM_WmPreviewView", "----pasterItemMap wm title is :"
                                + ((PriorityItem) ((List) entry.getValue()).get(i)).subtitle);
                    }
                }
                this.tabKeyList.add(0, entry.getKey());
                this.previewBeanList.addAll(0, (Collection) entry.getValue());
                this.tabIndexMap.put(entry.getKey(), entry.getValue());
            }
            updateStartItemList();
            this.previewAdapter.simTab = this.startItemList;
            this.previewAdapter.notifyDataSetChanged();
            LogsUtil.d("WM_WmPreviewView", "updateList preViewBeanList size:" + previewBeanList.size());
            this.previewAdapter.previewView = this;
            this.recyclerView.setAdapter(this.previewAdapter);
            // Lock flags are recomputed with privacyStatus passed as the account status, which
            // also overwrites vipAccessible.
            updateAccountStatus(privacyStatus);
        } catch (Resources.NotFoundException e) {
            LogsUtil.f("WM_WmPreviewView", "updateThemeWms Resources.NotFoundException:" + e.getMessage());
        } catch (Exception e) {
            LogsUtil.f("WM_WmPreviewView", "updateThemeWms Exception:" + e.getMessage());
        }
    }

    /**
     * Adds one theme entry as it arrives. Its items are built by buildTabMap, so it is handled
     * only if it is one of the two bean types that method recognises. Flower text joins the
     * existing "flowerText" tab or creates it; a sticker theme always gets a new front tab. Both
     * paths scroll the tabs and the strip to the new items and then rebuild the start list.
     * Exceptions are logged.
     */
    public final void addThemeWns(RankedEntry rankedEntry) {
        try {
            LogsUtil.d("WM_WmPreviewView", "addThemeWns");
            ArrayList resPathList = new ArrayList();
            resPathList.add(rankedEntry);
            LinkedHashMap tmpMap = buildTabMap(resPathList, false);
            if (tmpMap.isEmpty()) {
                LogsUtil.d("WM_WmPreviewView", "----pasterItemMap isEmpty------");
                return;
            }
            Iterator itrEntry = tmpMap.entrySet().iterator();
            int endIndex = 0;
            while (itrEntry.hasNext()) {
                Map.Entry entry = (Map.Entry) itrEntry.next();
                if (!(entry.getValue() != null && !((List) entry.getValue()).isEmpty())) {
                    LogsUtil.d("WM_WmPreviewView", "----tmpMap getValue isEmpty------");
                    continue;
                }
                if (TextUtils.equals((String) entry.getKey(), "flowerText")) {
                    List tempList = (List) this.tabIndexMap.get("flowerText");
                    LogsUtil.d("WM_WmPreviewView", "addThemeWns flowerFont title is :" + ((PriorityItem) ((List) entry.getValue()).get(0)).subtitle);
                    // An existing flower text list is extended in place, so its tab stays where it
                    // is. A new one is sorted by PriorityItem's natural order and gets a selected
                    // tab at index 0.
                    if (null != tempList) {
                        tempList.addAll((Collection) entry.getValue());
                    } else {
                        tempList = new ArrayList((Collection) entry.getValue());
                        Collections.sort(tempList);
                        this.tabKeyList.add(0, "flowerText");
                        LogsUtil.d("WM_WmPreviewView", "addThemeWns: tabKeyList add:flowerText");
                        initItemTab(R.drawable.note_watermark, this.context.getResources().getString(R.string.flower_text_tab_id), 0, true);
                    }
                    this.tabIndexMap.put("flowerText", tempList);
                    LogsUtil.d("WM_WmPreviewView", "addThemeWns: tabIndexMap add:flowerText");
                    int tieIndex = 0;
                    // endIndex sums the sizes of the tabs before "flowerText", giving the first
                    // position of its group; tieIndex is that tab's index. For tabs [sticker of 3,
                    // flowerText], endIndex is 3 and tieIndex is 1. Every earlier key must have a
                    // list in tabIndexMap, or size() throws and is caught below.
                    for (int i = 0; i < this.tabKeyList.size(); i++) {
                        if (TextUtils.equals((String) this.tabKeyList.get(i), "flowerText")) {
                            tieIndex = i;
                            break;
                        }
                        endIndex += ((List) this.tabIndexMap.get(this.tabKeyList.get(i))).size();
                    }
                    this.layoutManager.millisPerInch = 50.0f;
                    this.tabLayout.setScrollPosition(tieIndex, 0.0f, true, true);
                    this.recyclerView.smoothScrollToPosition(endIndex);
                    // The new items are inserted at the start of the flower text group in
                    // previewBeanList, so the strip scrolls to the group's first item.
                    this.previewBeanList.addAll(endIndex, (Collection) entry.getValue());
                } else {
                    this.layoutManager.millisPerInch = 50.0f;
                    this.tabIndexMap.put(entry.getKey(), entry.getValue());
                    // Sticker themes go to the front of the map, the keys and the items, then the
                    // tabs are scrolled to 0. endIndex is still 0 here, so the strip also scrolls
                    // to its start.
                    this.tabKeyList.add(0, entry.getKey());
                    this.previewBeanList.addAll(0, (Collection) entry.getValue());
                    this.tabLayout.setScrollPosition(0, 0.0f, true, true);
                    this.tabLayout.smoothScrollTo(0, 0);
                    this.recyclerView.smoothScrollToPosition(endIndex);
                    String tabKey = (String) entry.getKey();
                    // The first item's existing selected flag is used as the lock flag of the new
                    // tab.
                    boolean selected = ((PriorityItem) ((List) entry.getValue()).get(0)).selected;
                    addTabWithBitmap(tabKey, ((PriorityItem) ((List) entry.getValue()).get(0)).subtitle, selected);
                    LogsUtil.d("WM_WmPreviewView", "addThemeWns pasterFont title is :" + ((PriorityItem) ((List) entry.getValue()).get(0)).subtitle);
                }
            }
            updateStartItemList();
            this.previewAdapter.simTab = this.startItemList;
            this.previewAdapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            LogsUtil.f("WM_WmPreviewView", "IllegalStateException:" + e.getMessage());
        } catch (Exception e) {
            LogsUtil.f("WM_WmPreviewView", "Exception:" + e.getMessage());
        }
    }

    /**
     * Stores the account status, then sets every item's selected flag to its lock state (the
     * negation of checkPayInfo). For tabs whose key contains "thumbnail", it finds the tab through
     * the key's tabKeyList index and shows or hides both lock badges from the first item.
     */
    public final void updateAccountStatus(boolean status) {
        this.vipAccessible = status;
        LogsUtil.d("WM_WmPreviewView", "updateAccountStatus isVipResourceAccessible:" + this.vipAccessible);
        Iterator itrEntry = this.tabIndexMap.entrySet().iterator();
        while (itrEntry.hasNext()) {
            Map.Entry entry = (Map.Entry) itrEntry.next();
            List allWatermarkList = (List) entry.getValue();
            if ((allWatermarkList != null) && !allWatermarkList.isEmpty()) {
                Iterator whileLoop = allWatermarkList.iterator();
                while (whileLoop.hasNext()) {
                    PriorityItem priorityItem = (PriorityItem) whileLoop.next();
                    priorityItem.selected = !checkPayInfo(priorityItem.description);
                }
                if (((String) entry.getKey()).contains("thumbnail")) {
                    // This relies on tab index and tabKeyList index agreeing. A key missing from
                    // tabKeyList gives index -1, so getTabAt returns null and this line throws.
                    this.tabItemView = this.tabLayout.getTabAt(this.tabKeyList.indexOf(entry.getKey())).getCustomView();
                    if (((PriorityItem) allWatermarkList.get(0)).selected) {
                        this.tabItemView.findViewById(R.id.wm_lock).setVisibility(VISIBLE);
                        this.tabItemView.findViewById(R.id.wm_small_lock).setVisibility(VISIBLE);
                    } else {
                        this.tabItemView.findViewById(R.id.wm_lock).setVisibility(GONE);
                        this.tabItemView.findViewById(R.id.wm_small_lock).setVisibility(GONE);
                    }
                }
            }
        }
        if (this.previewAdapter != null) {
            this.previewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a tab by key: its items are removed from previewBeanList (matched with equals), its
     * map entry is dropped, and the tab and key are removed at the same index so the two stay
     * aligned. The start list is then rebuilt. An unknown key or empty list only logs.
     */
    public final void removeTab(String resPath) {
        List<PriorityItem> tabItemInfo = (List<PriorityItem>) this.tabIndexMap.get(resPath);
        if (tabItemInfo != null && !tabItemInfo.isEmpty()) {
            this.previewBeanList.removeAll(tabItemInfo);
            this.tabIndexMap.remove(resPath);
            Pair<Boolean, Integer> tieIndex = Pair.create(false, 0);
            for (int i = 0; i < this.tabKeyList.size(); i++) {
                if (TextUtils.equals((String) this.tabKeyList.get(i), resPath)) {
                    tieIndex = Pair.create(true, i);
                    break;
                }
            }
            if (tieIndex.first) {
                this.tabLayout.removeTabAt(tieIndex.second);
                this.tabKeyList.remove((int) tieIndex.second);
            }
            updateStartItemList();
        } else {
            LogsUtil.e("WM_WmPreviewView", "not exists tab: {}", resPath);
        }
    }

    /**
     * Orders files by the index FileUtils.parseIndex reads from each name, ascending; buildTabMap
     * uses it to put stickers in index order.
     */
    public static class FileNameComparator implements Comparator, Serializable {
        @Override
        public final int compare(Object obj1, Object obj2) {
            return Integer.compare(FileUtils.parseIndex(((File) obj1).getName()), FileUtils.parseIndex(((File) obj2).getName()));
        }
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to
        // the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
        } else {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("originState"));
            // getInt returns 0 when the key is missing, so the strip then scrolls to 0.
            this.savedTabPosition = bundle.getInt("currentTabPosition");
            LogsUtil.d("WM_WmPreviewView", "onRestoreInstanceState  mCurrentSavedPosition:" + this.savedTabPosition);
            if (-1 != this.savedTabPosition) {
                LogsUtil.d("WM_WmPreviewView", "updateThemeWms  scrollToPosition:" + this.savedTabPosition);
                // scrollToPositionWithOffset on a RecyclerView layout manager is kept as a pending
                // position until the next layout, so this works even before the items are bound.
                // The field is then reset to -1.
                this.layoutManager.scrollToPositionWithOffset(this.savedTabPosition, 0);
                this.savedTabPosition = -1;
            }

        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // Android saves view state only for views with an id; the super state is wrapped so that
        // onRestoreInstanceState can hand it back.
        Parcelable originState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        LogsUtil.d("WM_WmPreviewView", "onSaveInstanceState  mCurrentRecPosition:" + this.currentRecPosition);
        bundle.putInt("currentTabPosition", this.currentRecPosition);
        bundle.putParcelable("originState", originState);
        return bundle;
    }

    @Override
    @Keep
    public void setOrientation(int orientation, boolean withAnimation) {
        LogsUtil.d("WM_WmPreviewView", "set previewView orientation:" + orientation);
        this.orientation = orientation;
        if (this.flipIconView != null) {
            this.flipIconView.setOrientation(orientation, withAnimation);
        }
        if (this.themeIconView != null) {
            this.themeIconView.setOrientation(orientation, withAnimation);
        }
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            View tabView = this.tabLayout.getTabAt(i).getCustomView();
            if (tabView != null) {
                WmBaseIconView thumbnailIcon = tabView.findViewById(R.id.wm_thumbnail);
                ImageView smallLockIcon = tabView.findViewById(R.id.wm_small_lock);
                if (thumbnailIcon != null) {
                    thumbnailIcon.setOrientation(orientation, withAnimation);
                }
                if (smallLockIcon != null) {
                    smallLockIcon.setRotation(orientation);
                }
            }
        }
        for (int i = 0; i < this.previewBeanList.size(); i++) {
            View view = this.layoutManager.findViewByPosition(i);
            if (view != null) {
                WmBaseIconView thumbnailIcon = view.findViewById(R.id.thumbnail_icon);
                ImageView smallLockIcon = view.findViewById(R.id.small_lock_icon);
                if (thumbnailIcon != null) {
                    thumbnailIcon.setOrientation(orientation, withAnimation);
                }
                if (smallLockIcon != null) {
                    smallLockIcon.setRotation(orientation);
                }
            }
        }
    }

    @Keep
    public void setSupportTheme(boolean supportTheme) {
        // Only stores the flag; it takes effect at the next updateIconVisibility call, for example
        // through updatePrivacyStatus or handleResume.
        this.supportTheme = supportTheme;
    }

    @Keep
    public void setWmManager(WmManager wmManager) {
        // Replaces the manager obtained in the constructor; clicks and reports afterwards go to
        // this one.
        this.wmManager = wmManager;
    }

    /**
     * Sets the language group the preview icons follow (see LanguageUtils.getLanguageType); groups
     * 1 and 2 may show the English icons.
     *
     * @param languageType the language group
     */
    @Keep
    public void setSupportLanguage(int languageType) {
        // Only stores the mode on the adapter; updateLanguage does the rebind.
        this.previewAdapter.mode = languageType;
    }

    /**
     * Sets the language group and shows the preview icons of it.
     *
     * @param languageType the language group
     */
    public void updateLanguage(int languageType) {
        LogsUtil.d("WM_WmPreviewView", "updateLanguage:" + languageType);
        setSupportLanguage(languageType);
        this.previewAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the camera resumes while theme watermarks are offered: the icons follow the
     * current theme and privacy state again, and the list is bound again, since the theme store
     * may have changed the watermarks meanwhile.
     *
     * @param type the resume type the camera gives
     * @param extra the camera's extra value of the resume
     */
    public void handleResume(String type, String extra) {
        LogsUtil.d("WM_WmPreviewView", "handleResume type:" + type + " extra:" + extra);
        // The icons are null until updatePrivacyStatus binds them, so their visibility is
        // refreshed only after that.
        if (this.themeIconView != null) {
            updateIconVisibility();
        }
        // Rebinds every visible cell so it picks up current item data.
        this.previewAdapter.notifyDataSetChanged();
    }

}
