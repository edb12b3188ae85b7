/*
 * RecyclerView adapter that shows watermark presets as icon cells and reacts to taps on them.
 * onCreateViewHolder inflates each cell and makes the adapter its click listener. onBindViewHolder
 * fills the icon, accessibility description, badges and selection mark from the PriorityItem at
 * that position and stores the position in the view tag, which onClick reads back to find the
 * item. Tapping an unselected item of kind 5 or 6 applies it through the preview view's WmManager
 * and reports it, while tapping a selected one runs a login and membership check that may show a
 * dialog.
 */
package unnamed;

import com.huawei.camera.R;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.watermark.tasks.TaskDispatcher;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmBaseIconView;
import com.huawei.himie.vision.watermark.views.WmPreviewView;
import com.huawei.secure.android.common.util.LogsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mivovia.material.RunnableDispatcher;

public final class WatermarkPreviewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public Context context;
    public List<PriorityItem> items;
    /**
     * Modes 1 and 2 let onBindViewHolder prefer a downloaded icon file over iconPath.
     */
    public int mode;
    /**
     * onClick does nothing while this is null.
     */
    public WmPreviewView previewView;

    /**
     * Running totals of the tab sizes, the first position of each following tab.
     */
    public ArrayList simTab;
    /**
     * Positions that show the selection mark; this is separate from item.selected, which drives
     * the badges.
     */
    public List<Integer> selectedPositions = new ArrayList();

    /**
     * Caches the views of one cell, so binding avoids repeated findViewById calls.
     */
    public final class WatermarkViewHolder extends RecyclerView.ViewHolder {
        public WmBaseIconView iconView;
        public ImageView badgeStart;
        public ImageView badgeEnd;
        public ImageView selectionMark;
        public RelativeLayout container;

        public WatermarkViewHolder(View view) {
            super(view);
            LinearLayout linearLayout = view.findViewById(R.id.wm_item_layout);
            iconView = view.findViewById(R.id.wm_icon_view);
            badgeStart = view.findViewById(R.id.new_badge_start);
            badgeEnd = view.findViewById(R.id.new_badge_end);
            selectionMark = view.findViewById(R.id.selection_mark);
            container = view.findViewById(R.id.wm_item_icon_layout);
        }
    }

    @Override
    public final int getItemCount() {
        List<PriorityItem> list = items;
        return list != null ? list.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items are inserted or moved.
        return position;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        String contentDescription;
        WatermarkViewHolder watermarkViewHolder = (WatermarkViewHolder) viewHolder;
        List<PriorityItem> list = items;
        // A null or empty list binds nothing, leaving a recycled cell with its old content.
        if (list != null && !list.isEmpty()) {
            PriorityItem priorityItem = items.get(position);
            if (priorityItem != null) {
                // Kind 5 icons fill the cell cropped; every other kind is fitted inside it.
                if (priorityItem.kind == 5) {
                    watermarkViewHolder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    watermarkViewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                watermarkViewHolder.container.setBackgroundColor(this.context.getColor(R.color.wm_preview_item_background));
                // A subtitle is used as the description first; otherwise the asset name taken from
                // code selects one.
                if (priorityItem.subtitle != null) {
                    watermarkViewHolder.container.setContentDescription(priorityItem.subtitle);
                } else if (priorityItem.code.split("/").length > 0) {
                    RelativeLayout relativeLayout = watermarkViewHolder.container;
                    String[] split = priorityItem.code.split("/");
                    // For a code of "assets/wm/wm_2_11_0" the asset name is wm_2_11_0.
                    String assetName = split[split.length - 1];
                    // The last path segment of the asset selects the preset watermark's description
                    switch (assetName) {
                        case "wm_1_10_0":
                            contentDescription = this.context.getResources().getString(2131888388);
                            break;
                        case "wm_1_11_1":
                            contentDescription = this.context.getResources().getString(2131888389);
                            break;
                        // Several asset names share one string resource, so they read the same to
                        // accessibility services.
                        case "wm_2_10_0":
                        case "wm_2_11_0":
                        case "wm_2_13_0":
                            contentDescription = this.context.getResources().getString(2131888382);
                            break;
                        case "wm_2_12_0":
                        case "wm_2_14_0":
                        case "wm_2_15_0":
                            contentDescription = this.context.getResources().getString(2131888383);
                            break;
                        case "wm_3_10_1":
                            contentDescription = this.context.getResources().getString(2131888341);
                            break;
                        case "wm_3_11_1":
                            contentDescription = this.context.getResources().getString(2131888342);
                            break;
                        case "wm_3_12_1":
                            contentDescription = this.context.getResources().getString(2131888343);
                            break;
                        case "wm_3_13_1":
                            contentDescription = this.context.getResources().getString(2131888344);
                            break;
                        case "wm_3_14_0":
                            contentDescription = this.context.getResources().getString(2131888364);
                            break;
                        case "wm_3_15_0":
                            contentDescription = this.context.getResources().getString(2131888371);
                            break;
                        case "wm_4_10_1":
                            contentDescription = this.context.getResources().getString(2131888352);
                            break;
                        case "wm_4_11_0":
                            contentDescription = this.context.getResources().getString(2131888373);
                            break;
                        case "wm_4_12_1":
                            contentDescription = this.context.getResources().getString(2131888353);
                            break;
                        case "wm_4_13_0":
                            contentDescription = this.context.getResources().getString(2131888374);
                            break;
                        case "wm_4_14_1":
                            contentDescription = this.context.getResources().getString(2131888354);
                            break;
                        case "wm_4_15_0":
                            contentDescription = this.context.getResources().getString(2131888375);
                            break;
                        case "wm_4_16_1":
                            contentDescription = this.context.getResources().getString(2131888367);
                            break;
                        case "wm_1_1_0":
                        case "wm_1_3_0":
                            contentDescription = this.context.getResources().getString(2131888385);
                            break;
                        case "wm_1_2_1":
                        case "wm_1_9_1":
                            contentDescription = this.context.getResources().getString(2131888336);
                            break;
                        case "wm_1_4_0":
                        case "wm_1_6_0":
                            contentDescription = this.context.getResources().getString(2131888386);
                            break;
                        case "wm_1_5_1":
                            contentDescription = this.context.getResources().getString(2131888337);
                            break;
                        case "wm_1_7_0":
                            contentDescription = this.context.getResources().getString(2131888387);
                            break;
                        case "wm_1_8_1":
                            contentDescription = this.context.getResources().getString(2131888338);
                            break;
                        case "wm_2_1_0":
                            contentDescription = this.context.getResources().getString(2131888377);
                            break;
                        case "wm_2_2_0":
                        case "wm_2_3_0":
                            contentDescription = this.context.getResources().getString(2131888378);
                            break;
                        case "wm_2_4_0":
                            contentDescription = this.context.getResources().getString(2131888379);
                            break;
                        case "wm_2_5_0":
                            contentDescription = this.context.getResources().getString(2131888380);
                            break;
                        case "wm_2_6_0":
                            contentDescription = this.context.getResources().getString(2131888381);
                            break;
                        case "wm_2_7_1":
                        case "wm_2_9_1":
                            contentDescription = this.context.getResources().getString(2131888339);
                            break;
                        case "wm_2_8_1":
                            contentDescription = this.context.getResources().getString(2131888340);
                            break;
                        case "wm_3_1_0":
                            contentDescription = this.context.getResources().getString(2131888362);
                            break;
                        case "wm_3_2_1":
                            contentDescription = this.context.getResources().getString(2131888345);
                            break;
                        case "wm_3_3_1":
                            contentDescription = this.context.getResources().getString(2131888346);
                            break;
                        case "wm_3_4_0":
                            contentDescription = this.context.getResources().getString(2131888363);
                            break;
                        case "wm_3_5_1":
                            contentDescription = this.context.getResources().getString(2131888347);
                            break;
                        case "wm_3_6_1":
                            contentDescription = this.context.getResources().getString(2131888348);
                            break;
                        case "wm_3_7_1":
                            contentDescription = this.context.getResources().getString(2131888349);
                            break;
                        case "wm_3_8_1":
                            contentDescription = this.context.getResources().getString(2131888350);
                            break;
                        case "wm_3_9_1":
                            contentDescription = this.context.getResources().getString(2131888351);
                            break;
                        case "wm_4_1_0":
                        case "wm_4_3_0":
                            contentDescription = this.context.getResources().getString(2131888366);
                            break;
                        case "wm_4_2_0":
                            contentDescription = this.context.getResources().getString(2131888368);
                            break;
                        case "wm_4_4_1":
                            contentDescription = this.context.getResources().getString(2131888355);
                            break;
                        case "wm_4_5_0":
                            contentDescription = this.context.getResources().getString(2131888369);
                            break;
                        case "wm_4_6_0":
                            contentDescription = this.context.getResources().getString(2131888370);
                            break;
                        case "wm_4_7_1":
                            contentDescription = this.context.getResources().getString(2131888356);
                            break;
                        case "wm_4_8_1":
                            contentDescription = this.context.getResources().getString(2131888357);
                            break;
                        case "wm_4_9_0":
                            contentDescription = this.context.getResources().getString(2131888372);
                            break;
                        // Unknown asset names get the same fixed fallback text as the slash-only
                        // case.
                        default:
                            contentDescription = "预置水印";
                            break;
                    }
                    relativeLayout.setContentDescription(contentDescription);
                } else {
                    watermarkViewHolder.container.setContentDescription("预置水印");
                }
                // item.selected shows both badges, independently of the selection mark below.
                if (priorityItem.selected) {
                    watermarkViewHolder.badgeStart.setVisibility(View.VISIBLE);
                    watermarkViewHolder.badgeEnd.setVisibility(View.VISIBLE);
                } else {
                    watermarkViewHolder.badgeStart.setVisibility(View.GONE);
                    watermarkViewHolder.badgeEnd.setVisibility(View.GONE);
                }
                String iconPath = items.get(position).iconPath;
                // In modes 1 and 2, system properties choose between two lookup orders for the
                // icon; other modes keep iconPath.
                if (mode == 1 || mode == 2) {
                    Object optA = LogTags.ConfigReader.read("getInt", "ro.config.hw_opta", 0);
                    Object optB = LogTags.ConfigReader.read("getInt", "ro.config.hw_optb", 0);
                    Object showCentigrade = LogTags.ConfigReader.read("getBoolean", "ro.config.show_centigrade", Boolean.FALSE);
                    // This branch runs when any property read lacks the expected type, or when
                    // opta/optb are not 432/999 and show_centigrade is false. It uses iconUrl if
                    // that file exists and iconPath otherwise.
                    if ((!(optA instanceof Integer) || !(optB instanceof Integer) || !(showCentigrade instanceof Boolean) || ((((Integer) optA).intValue() != 432 || ((Integer) optB).intValue() != 999) && !((Boolean) showCentigrade).booleanValue()))) {
                        String iconUrl = items.get(position).iconUrl;
                        if (TextUtils.isEmpty(iconUrl) || !FileUtils.getFile(iconUrl).exists()) {
                            iconPath = items.get(position).iconPath;
                        } else {
                            iconPath = iconUrl;
                        }
                    } else {
                        // colorHex is checked as a file path. If it is non-empty but missing,
                        // iconUrl is tried and falls back to iconPath when it too names a missing
                        // file; an empty iconUrl is kept as is.
                        String colorHex = items.get(position).colorHex;
                        if (!TextUtils.isEmpty(colorHex) && !FileUtils.getFile(colorHex).exists()) {
                            iconPath = items.get(position).iconUrl;
                            if (!TextUtils.isEmpty(iconPath) && !FileUtils.getFile(iconPath).exists()) {
                                iconPath = items.get(position).iconPath;
                            }
                        } else {
                            iconPath = items.get(position).iconPath;
                        }
                    }
                }
                // Both Glide caches are bypassed, so a file replaced under the same path is read
                // again on the next bind.
                Glide.with(context).load(iconPath).placeholder(-1).error(-1).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(watermarkViewHolder.iconView);
                // onClick finds the item through this tag, so it is reset on every bind.
                watermarkViewHolder.itemView.setTag(Integer.valueOf(position));
                if (WmCommonUtils.isRtlLayout(this.context)) {
                    // In right-to-left layouts the selection mark gets a 2dp right and 4dp left
                    // margin.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) watermarkViewHolder.selectionMark.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.rightMargin = DensityUtils.dpToPx(this.context, 2.0f);
                        layoutParams.leftMargin = DensityUtils.dpToPx(this.context, 4.0f);
                    }
                }
                // The mark follows selectedPositions, not item.selected.
                if (selectedPositions.contains(Integer.valueOf(position))) {
                    watermarkViewHolder.selectionMark.setVisibility(View.VISIBLE);
                } else {
                    watermarkViewHolder.selectionMark.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        WmPreviewView wmPreviewView = previewView;
        if (wmPreviewView != null && items != null) {
            // The position comes from the tag set in onBindViewHolder.
            PriorityItem priorityItem = items.get(((Integer) view.getTag()).intValue());
            LogsUtil.d("WM_WmPreviewView", "onWmPreItemClick");
            boolean selected = priorityItem.selected;
            int kind = priorityItem.kind;
            // Only kinds 5 and 6 are applied. Kind 6 passes its footer as the file name and kind 5
            // an empty one; the other entries match.
            if (kind != 5) {
                if (kind == 6 && !selected) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("rootPath", priorityItem.code);
                    hashMap.put("fileName", priorityItem.footer);
                    hashMap.put("assestId", priorityItem.code);
                    hashMap.put("assetType", String.valueOf(priorityItem.kind));
                    hashMap.put("id", String.valueOf(priorityItem.priority));
                    hashMap.put("title", priorityItem.subtitle);
                    // The int returned by applyStyleParams goes to the listener with the resource
                    // name, and event 2002 is reported with the name formatted as {WM:name}.
                    int adaptWatermarkEntity = wmPreviewView.wmManager.applyStyleParams(hashMap);
                    String resourceName = WmPreviewView.getResourceName(priorityItem);
                    WmManager.OnInteractListener onInteractListener = wmPreviewView.wmManager.interactListener;
                    if (onInteractListener != null) {
                        onInteractListener.onWatermarkAdd(resourceName, adaptWatermarkEntity);
                    }
                    wmPreviewView.wmManager.reportEvent(2002, String.format(Locale.ENGLISH, "{WM:%s}", resourceName));
                }
            } else if (!selected) {
                HashMap hashMap2 = new HashMap();
                hashMap2.put("rootPath", priorityItem.code);
                hashMap2.put("fileName", "");
                hashMap2.put("assestId", priorityItem.code);
                hashMap2.put("assetType", String.valueOf(priorityItem.kind));
                hashMap2.put("id", String.valueOf(priorityItem.priority));
                hashMap2.put("title", priorityItem.subtitle);
                int adaptWatermarkEntity2 = wmPreviewView.wmManager.applyStyleParams(hashMap2);
                String resourceName2 = WmPreviewView.getResourceName(priorityItem);
                WmManager.OnInteractListener onInteractListener2 = wmPreviewView.wmManager.interactListener;
                if (onInteractListener2 != null) {
                    onInteractListener2.onWatermarkAdd(resourceName2, adaptWatermarkEntity2);
                }
                wmPreviewView.wmManager.reportEvent(2002, String.format(Locale.ENGLISH, "{WM:%s}", resourceName2));
            }
            // selected holds the state before the tap; applying an item above does not change this
            // local.
            if ((kind == 5 || kind == 6) && selected) {
                // A selected watermark asks for login or membership before it can be used
                WmManager wmManager = wmPreviewView.wmManager;
                Context viewContext = view.getContext();
                // Logged-in users get a membership check; everyone else gets the login dialog.
                if (WatermarkUtils.isLoggedIn(wmManager.appContext)) {
                    String[] memberInfo = WatermarkUtils.getVipInfo(wmManager.appContext);
                    // An empty member array grants access and updates the preview. Otherwise the
                    // first entry is parsed as member type, and the second is stored on the
                    // manager.
                    if (memberInfo.length > 0) {
                        try {
                            // A non-numeric first entry is caught below, and no dialog is shown.
                            int memberType = Integer.parseInt(memberInfo[0]);
                            wmManager.vipExtra = memberInfo[1];
                            // Types 1 and 2 pick different dialog string resources and follow-up
                            // runnables; any other type shows nothing.
                            if (memberType == 1 || memberType == 2) {
                                Runnable runnable;
                                int titleId;
                                int messageId;
                                int positiveId;
                                int negativeId;
                                if (memberType == 1) {
                                    LogsUtil.d("WM_WmManager",
                                            "\u5f39\u51fa\u63d0\u793a\u5f00\u901a\u4f1a\u5458\u7684\u6846");
                                    runnable = new TaskDispatcher(wmManager, 0);
                                    titleId = 2131886785;
                                    messageId = 2131886783;
                                    positiveId = 2131886784;
                                    negativeId = 2131886782;
                                } else {
                                    LogsUtil.d("WM_WmManager",
                                            "\u5f39\u51fa\u63d0\u793a\u7eed\u8d39\u4f1a\u5458\u7684\u6846");
                                    runnable = new RunnableDispatcher(wmManager, 22);
                                    titleId = 2131886781;
                                    messageId = 2131886779;
                                    positiveId = 2131886780;
                                    negativeId = 2131886778;
                                }
                                // The dialog is handed to the interact listener to show; with no
                                // listener it is created but not shown.
                                AlertDialog dialog = WmCommonUtils.createAlertDialog(viewContext, titleId, messageId, positiveId, negativeId, runnable, null);
                                WmManager.OnInteractListener listener = wmManager.interactListener;
                                if (listener != null) {
                                    listener.onShowDialog(dialog);
                                }
                            }
                        } catch (NumberFormatException ex) {
                            LogsUtil.d("WM_WmManager", "ignored");
                        }
                    } else {
                        wmManager.vipAccessible = true;
                        wmManager.previewView.updateAccountStatus(true);
                    }
                } else {
                    LogsUtil.d("WM_WmManager", "\u5f39\u51fa\u8d26\u53f7\u767b\u5f55\u7684\u6846");
                    // Built the same way as the membership dialog, with LoginRunnable as its
                    // action.
                    AlertDialog dialog = WmCommonUtils.createAlertDialog(viewContext, 2131886772, 2131886770, 2131886771, 2131886769,
                            new LoginRunnable(wmManager), null);
                    WmManager.OnInteractListener listener = wmManager.interactListener;
                    if (listener != null) {
                        listener.onShowDialog(dialog);
                    }
                }
            }
            // Runs for every tapped item, of any kind. A non-null subtitle sends a JSON click
            // event carrying the priority as id and the subtitle as name.
            String title = priorityItem.subtitle;
            if (title != null) {
                wmPreviewView.reportThemeApp("{\"events\": [{\"eventID\": \"watermark_sticker_pc\",\"eventType\": \"PC\",\"data\": {\"tp_id\":\"100001\",\"tp_name\":\"相机水印页面\",\"c_id\":\"" + priorityItem.priority + "\",\"c_name\":\"" + priorityItem.subtitle + "\"}}]}");
                LogsUtil.d("WM_WmPreviewView", "onWmPreItemClick wm title is: " + priorityItem.subtitle);
            }
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every cell shares this adapter as its click listener, and the item is resolved from the
        // tag at click time.
        View inflate = LayoutInflater.from(context).inflate(R.layout.wm_preview_item, viewGroup, false);
        WatermarkViewHolder watermarkViewHolder = new WatermarkViewHolder(inflate);
        inflate.setOnClickListener(this);
        return watermarkViewHolder;
    }

    /**
     * The list is kept by reference, so the caller's later edits appear after the adapter is
     * notified.
     */
    public WatermarkPreviewAdapter(Context context2, ArrayList<PriorityItem> arrayList, int mode) {
        context = context2;
        items = arrayList;
        this.mode = mode;
    }

    public interface AdapterListener {
    }
}
