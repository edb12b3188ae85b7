/*
 * Runs one of three deferred actions chosen by the kind given at construction, casting target,
 * payload and extra to the types that action expects. Kinds 1 and 2 hand off to MirrorTipDialog
 * and CaptureAnimation. The remaining path removes a watermark theme from a WmPreviewView. It
 * drops matching items from the bean list, the per-tab item map, the tab key list and the tab
 * layout. It then rebuilds the start item list, reports an event and scrolls the recycler view to
 * the affected position.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.huawei.camera2.commonui.RoundImageView;
import com.huawei.camera2.function.mirror.MirrorTipDialog;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimation;
import com.huawei.himie.vision.watermark.views.WmPreviewView;
import com.huawei.secure.android.common.util.LogsUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.PreviewListener;
import unnamed.PriorityItem;
import unnamed.WatermarkPreviewAdapter;
import unnamed.WatermarkResourceUtils;

/**
 * The fields are final and set only in the constructor, so every run of one instance takes the
 * same path with the same arguments.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public ActionRunnable(int kind, Object target, Object payload, Object extra) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object extra = this.extra;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 1:
                MirrorTipDialog.updateLayout((MirrorTipDialog) target, (RoundImageView) payload, (RoundImageView) extra);
                return;
            case 2:
                CaptureAnimation.runThenStop((CaptureAnimation) target, (Runnable) payload, (View) extra);
                return;
            // Every kind other than 1 and 2 lands here, so an unknown kind is treated as a
            // watermark theme removal rather than ignored.
            default:
                WatermarkResourceUtils.ResultCallback resultCallback = (WatermarkResourceUtils.ResultCallback) target;
                String fontType = (String) payload;
                String themeName = (String) extra;
                String tag = WatermarkResourceUtils.logTag;
                // Joined as "type|name" and split again below
                StringBuilder sb = new StringBuilder();
                // A null fontType or themeName is appended as the text null, so the joined key is
                // always a real string.
                sb.append(fontType);
                sb.append("|");
                sb.append(themeName);
                String themeKey = sb.toString();
                // Only works when the callback is a PreviewListener; any other
                // ResultCallback fails the cast before the try block.
                WmPreviewView previewView = ((PreviewListener) resultCallback).manager.previewView;
                // This dereferences previewView, so a null view throws here, outside the try,
                // before any tab state is touched.
                previewView.getClass();
                try {
                    int logLevel = WmPreviewView.LOG_LEVEL;
                    LogsUtil.d("WM_WmPreviewView", "delThemeWns");
                    if (themeKey != null) {
                        // Splitting on the escaped pipe gives the type and then the name. The name
                        // is matched as a substring of item codes or tab keys, not compared
                        // exactly.
                        String[] parts = themeKey.split("\\|");
                        // With fewer than two parts there is no name to match, so the method
                        // returns with no refresh and no event.
                        if (parts.length < 2) {
                            return;
                        }
                        // Inside the flowerFont branch, position is first the tab index to scroll
                        // the tab strip to, and afterwards the adapter index for the recycler
                        // view. It stays 0 when neither type matches, so the recycler then scrolls
                        // to the top.
                        int position = 0;
                        if (TextUtils.equals(parts[0], "flowerFont")) {
                            List list = (List) previewView.tabIndexMap.get("flowerText");
                            if (list == null) {
                                return;
                            }
                            // Only the first flower item whose code contains the name is removed;
                            // any later matches stay.
                            int itemIndex = 0;
                            while (true) {
                                if (itemIndex < list.size()) {
                                    if (!((PriorityItem) list.get(itemIndex)).code.contains(parts[1])) {
                                        itemIndex++;
                                    } else {
                                        // The log line reads list.get(itemIndex) before
                                        // list.remove, so it shows the subtitle of the removed
                                        // item.
                                        previewView.previewBeanList.remove(list.get(itemIndex));
                                        logLevel = WmPreviewView.LOG_LEVEL;
                                        LogsUtil.d("WM_WmPreviewView", "delThemeWns flowerFont title is :" + ((PriorityItem) list.get(itemIndex)).subtitle);
                                        list.remove(itemIndex);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // offset sums the item counts of the tabs before flowerText, which
                            // gives the adapter index where the flower items start. For example, a
                            // tab with 3 items followed by flowerText gives 3. A tab key with no
                            // map entry throws here and is caught below.
                            int offset = 0;
                            int tabIndex = 0;
                            while (true) {
                                if (tabIndex >= previewView.tabKeyList.size()) {
                                    break;
                                } else if (TextUtils.equals((CharSequence) previewView.tabKeyList.get(tabIndex), "flowerText")) {
                                    break;
                                } else {
                                    offset += ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex))).size();
                                    tabIndex++;
                                }
                            }
                            // Once the last flower item is gone, the tab is removed from the map,
                            // the key list and the tab layout, at the index it held.
                            if (list.isEmpty()) {
                                previewView.tabIndexMap.remove("flowerText");
                                int keyIndex = 0;
                                while (true) {
                                    if (keyIndex < previewView.tabKeyList.size()) {
                                        if (!TextUtils.equals((CharSequence) previewView.tabKeyList.get(keyIndex), "flowerText")) {
                                            keyIndex++;
                                        } else {
                                            position = keyIndex;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                previewView.tabKeyList.remove("flowerText");
                                logLevel = WmPreviewView.LOG_LEVEL;
                                LogsUtil.d("WM_WmPreviewView", "delThemeWns: tabKeyList remove:flowerText");
                                previewView.tabLayout.removeTabAt(position);
                            }
                            // If the tab was kept, position is still 0, so the tab strip scrolls
                            // to the first tab. Otherwise it scrolls to the index the removed tab
                            // had.
                            previewView.tabLayout.setScrollPosition(position, 0.0f, true, true);
                            // From here on, position is the recycler index, reusing the offset
                            // computed before any removal.
                            position = offset;
                        } else if (TextUtils.equals(parts[0], "pasterFont")) {
                            // position accumulates the item counts of the tabs passed over, so at
                            // a match it is the adapter index of that tab's first item.
                            Iterator it = previewView.tabKeyList.iterator();
                            position = 0;
                            int tabIndex = 0;
                            while (it.hasNext()) {
                                String tabKey = (String) it.next();
                                // Only the first tab whose key contains the name and has a map
                                // entry is removed. The break stops iteration after the list has
                                // changed.
                                if (tabKey.contains(parts[1]) && previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex)) != null) {
                                    previewView.previewBeanList.removeAll((Collection) previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex)));
                                    logLevel = WmPreviewView.LOG_LEVEL;
                                    LogsUtil.d("WM_WmPreviewView", "delThemeWns pasterFont title is :" + ((PriorityItem) ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex))).get(0)).subtitle);
                                    previewView.tabIndexMap.remove(previewView.tabKeyList.get(tabIndex));
                                    previewView.tabLayout.removeTabAt(tabIndex);
                                    // Stepping back by the previous tab's size points at that
                                    // tab's start. With tabs of 3, 2 and 4 items and the third
                                    // matching, position 5 becomes 3. A match at index 0 keeps 0.
                                    position = tabIndex != 0 ? position - ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex - 1))).size() : position;
                                    // The key is removed through the iterator only after the
                                    // lookups that still need it at tabIndex, so those indexes do
                                    // not shift early.
                                    it.remove();
                                    previewView.tabLayout.setScrollPosition(tabIndex - 1, 0.0f, true, true);
                                    break;
                                }
                                position += ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(tabIndex))).size();
                                tabIndex++;
                            }
                        }
                        // This runs for both branches and for an unmatched type, so the start list
                        // is rebuilt and the event is reported even when nothing was removed.
                        previewView.updateStartItemList();
                        previewView.wmManager.reportEvent(76, null);
                        if (position >= 0) {
                            previewView.recyclerView.smoothScrollToPosition(position);
                            WatermarkPreviewAdapter previewAdapter = previewView.previewAdapter;
                            // The adapter receives the startItemList just rebuilt above, so
                            // updateStartItemList has to run first.
                            previewAdapter.simTab = previewView.startItemList;
                            previewAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (IllegalStateException e) {
                    LogsUtil.f("WM_WmPreviewView", "IllegalStateException:" + e.getMessage());
                    return;
                } catch (Exception e) {
                    LogsUtil.f("WM_WmPreviewView", "Exception:" + e.getMessage());
                    return;
                }
        }
    }
}
