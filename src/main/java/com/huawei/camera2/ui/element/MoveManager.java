/*
 * Keeps an ordered list of moveables and, whenever one is added or removed or the list is cleared,
 * lays them out again. Moveables can also start a pass themselves. refresh walks every moveable,
 * collects the shown rectangles of the others that the priority rule lets push it, and hands that
 * list to its moveBasedOn. Each added moveable gets this manager as its refresher, which is how it
 * can start a new pass. Moveables of the ui.element form join through a private wrapper that
 * adapts the calls and the refresher.
 */
package com.huawei.camera2.ui.element;

import android.graphics.Rect;

import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of MoveManagerInterface enabling collision detection.
 */
public class MoveManager implements MoveManagerInterface {
    private static final String TAG = MoveManager.class.getSimpleName();
    /**
     * Insertion order is the order in which refresh lays moveables out. No two entries are equal,
     * because addChildMoveable rejects duplicates.
     */
    private List<Moveable> movableList = new ArrayList<>(10);

    @Override
    public void addChildMoveable(Moveable moveable) {
        // A duplicate returns before refresh, so adding a moveable that is already known causes no
        // layout pass.
        if (movableList.contains(moveable)) {
            return;
        }
        movableList.add(moveable);
        // The refresher is set before the first pass, so the moveable can trigger later passes on
        // its own.
        moveable.setRefresher(this);
        refresh();
    }

    @Override
    public void refresh() {
        // Index 1 of a freshly made stack trace is the method that called refresh, and it is
        // logged for debugging.
        StackTraceElement[] ste = new RuntimeException().getStackTrace();
        Log.debug(TAG, "refresh called by: " + ste[1].toString());
        if (movableList.size() == 0) {
            return;
        }
        ArrayList<Moveable> childMoveables;
        // The inner loop walks a copy of the list taken at the start of the pass.
        childMoveables = new ArrayList<>(movableList);
        for (Moveable moveable : movableList) {
            ArrayList<Rect> otherRectArray = new ArrayList<>(10);
            for (Moveable childMoveable : childMoveables) {
                if (childMoveable == moveable) {
                    continue;
                }
                // True when childMoveable's rect should push moveable. The child must want to move
                // others and have a smaller priority number, with these exceptions: priorities 1,
                // 3 and 4 never push priority 6, priority 0 never pushes 4, priority 3 is pushed
                // by nothing, and priority 3 pushes only 4. For example, a child of priority 2
                // pushes a moveable of priority 5, but a child of priority 3 does not.
                boolean ignore = childMoveable.shouldMoveOthers() && (childMoveable.getMovePriority() < moveable.getMovePriority())
                        && ((childMoveable.getMovePriority() != 3 && childMoveable.getMovePriority() != 1 && childMoveable
                        .getMovePriority() != 4) || moveable.getMovePriority() != 6)
                        && ((childMoveable.getMovePriority() != 0 || moveable.getMovePriority() != 4)
                        && (moveable.getMovePriority() != 3 && (childMoveable.getMovePriority() != 3 || moveable.getMovePriority() == 4)));
                if (ignore) {
                    Rect shownRect = childMoveable.getShownRect();
                    // Children with a null or empty shown rect take no part in the pass.
                    if (shownRect == null || shownRect.isEmpty()) {
                        continue;
                    }
                    otherRectArray.add(shownRect);
                }
            }
            // Called even when no rect was collected.
            moveable.moveBasedOn(otherRectArray);
        }
    }

    @Override
    public void remove(Moveable moveable) {
        movableList.remove(moveable);
        refresh();
    }

    @Override
    public void removeAll() {
        movableList.clear();
        refresh();
    }

    /**
     * Adds a moveable of the ui.element form, as the effect bar's holders are: it takes part
     * through a moveable of the api form that forwards to it, and gets this manager as refresher.
     *
     * @param moveable moveable to add
     */
    public void addChildMoveable(com.huawei.camera2.ui.element.Moveable moveable) {
        addChildMoveable(new ElementMoveable(moveable));
    }

    /**
     * The api form of a ui.element moveable; two of them are equal when they forward to the same
     * moveable, so adding one twice is still a no-op.
     */
    private static final class ElementMoveable implements Moveable {
        private final com.huawei.camera2.ui.element.Moveable moveable;

        ElementMoveable(com.huawei.camera2.ui.element.Moveable moveable) {
            this.moveable = moveable;
        }

        @Override
        public int getMovePriority() {
            return moveable.getMovePriority();
        }

        @Override
        public boolean shouldMoveOthers() {
            return moveable.shouldMoveOthers();
        }

        @Override
        public Rect getShownRect() {
            return moveable.getShownRect();
        }

        @Override
        public void moveBasedOn(List<Rect> rects) {
            moveable.moveBasedOn(rects);
        }

        @Override
        public void setRefresher(Refresher refresher) {
            // The element-form refresher is built from this refresher's refresh method, so a
            // refresh requested through it runs the manager's pass. A null refresher is passed on
            // as null.
            moveable.setRefresher(refresher == null ? null : refresher::refresh);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ElementMoveable && ((ElementMoveable) other).moveable == moveable;
        }

        @Override
        public int hashCode() {
            // Uses the identity hash of the wrapped moveable, which matches the identity test in
            // equals.
            return System.identityHashCode(moveable);
        }
    }
}
