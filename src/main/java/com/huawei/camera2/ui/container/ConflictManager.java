/*
 * Decides which registered Conflictable items are visible: among those that need showing, only the
 * ones with the smallest priority value are shown and every other item is hidden, then listeners
 * receive the shown items. Registering an item makes this manager its refresher, and each add,
 * remove or removeAll re-runs the selection. Items are held in a copy-on-write list and listeners
 * in a plain list.
 */
package com.huawei.camera2.ui.container;

import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.element.VisibleConflictable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConflictManager implements Conflictable.Refresher {
    private static final String TAG = ConflictManager.class.getSimpleName();
    private List<Conflictable> conflictableList = new CopyOnWriteArrayList<>();
    private List<ContentVisibilityChangeListener> listeners = new ArrayList<>(10);

    public interface ContentVisibilityChangeListener {
        void onContentVisibilityChanged(List<Conflictable> list);
    }

    public void addChildConflictable(Conflictable conflictable) {
        // Null and already registered items are ignored, so setRefresher and refresh run once per
        // item.
        if (conflictable != null && !this.conflictableList.contains(conflictable)) {
            this.conflictableList.add(conflictable);
            conflictable.setRefresher(this);
            refresh();
        }
    }

    public void addContentVisibilityChangeListener(ContentVisibilityChangeListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void refresh() {
        // Stays at Integer.MAX_VALUE when no item needs showing, so the second pass hides all
        // items and listeners get an empty list.
        int showingLowest = Integer.MAX_VALUE;
        //第一层循环
        for (int i = 0; i < this.conflictableList.size(); i++) {
            Conflictable conflictable = this.conflictableList.get(i);
            //如果 需要显示
            if (conflictable.needShow()) {
                //获取优先级，并且更新最高优先级，如果优先级最小，我们才需要更新
                int priority = conflictable.getPriority();
                if (priority < showingLowest) {
                    showingLowest = priority;
                }
            }
        }
        //最高优先级控件
        List<Conflictable> highestPriorityViews = new ArrayList<>(10);
        //第二层循环
        for (int i = 0; i < this.conflictableList.size(); i++) {
            // Example: A (priority 2, wants showing), B (1, wants showing) and C (1, does not)
            // give showingLowest 1, so B is shown and reported while A and C are hidden; items
            // tied at the lowest value are all shown.
            Conflictable conflictable = this.conflictableList.get(i);
            //如果 刚获取的优先级 = 最小优先级，且需要显示
            if (conflictable.getPriority() == showingLowest && conflictable.needShow()) {
                //如果是低层次的View可见性处理的
                if (conflictable instanceof VisibleConflictable) {
                    //如果setVisible返回false，跳过此项
                    if (!((VisibleConflictable) conflictable).setVisible(true, 3)) {
                        // A VisibleConflictable that refuses to show is left out of the reported
                        // list and is not hidden either.
                        continue;
                    }
                } else {
                    conflictable.setVisible(true);
                }
                highestPriorityViews.add(conflictable);
            } else if (conflictable instanceof VisibleConflictable) {
                ((VisibleConflictable) conflictable).setVisible(false, 3);
            } else {
                conflictable.setVisible(false);
            }
        }
        for (ContentVisibilityChangeListener listener : this.listeners) {
            listener.onContentVisibilityChanged(highestPriorityViews);
        }
    }

    /**
     * 删除一个Conflictable并刷新
     */
    public void remove(Conflictable conflictable) {
        this.conflictableList.remove(conflictable);
        refresh();
    }

    public void removeAll() {
        this.conflictableList.clear();
        refresh();
    }
}
