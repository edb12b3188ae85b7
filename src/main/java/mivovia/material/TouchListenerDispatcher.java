package mivovia.material;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches touch events to listeners registered with a {@link TouchEventRank}.
 * <p>Listeners are asked in rank order; the first one that consumes an event
 * receives the rest of the gesture, and the others get a
 * MotionEvent.ACTION_CANCEL.
 * </p>
 */
public final class TouchListenerDispatcher implements View.OnTouchListener {
    /**
     * saves touch listeners sorted by {@link TouchEventRank} ranks, a key represents a
     * TouchEventRank, and a list represents a list contains all touch listeners with same rank.
     */
    private ConcurrentHashMap<TouchEventRank, List<View.OnTouchListener>> listenersByRank = new ConcurrentHashMap<>(30);
    /**
     * saves a touch listener who has consumed (onTouch(view, event) returns true) a MotionEvent.
     */
    private View.OnTouchListener activeListener;

    /**
     * Add a touch listener with a {@link TouchEventRank}
     *
     * @param listener a touch listener
     * @param rank     {@link TouchEventRank}
     */
    public final void addListener(View.OnTouchListener listener, TouchEventRank rank) {
        if (listener == null) {
            return;
        }
        // Removing first means a listener sits under one rank only, so adding it again with a new
        // rank moves it.
        removeListener(listener);
        List<View.OnTouchListener> listenerList = listenersByRank.get(rank);
        if (listenerList == null) {
            // A copy-on-write list lets onTouch read a rank's listeners while other code adds or
            // removes them.
            CopyOnWriteArrayList<View.OnTouchListener> list = new CopyOnWriteArrayList<>();
            list.add(listener);
            listenersByRank.put(rank, list);
        } else if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        } else {
            Log.pass();
        }
    }

    /**
     * Remove the touch listener from the dispatcher
     *
     * @param listener a touch listener
     */
    public final void removeListener(View.OnTouchListener listener) {
        // Every rank is searched, since the caller does not pass the rank; a null listener is a
        // no-op.
        for (List<View.OnTouchListener> listenerList : listenersByRank.values()) {
            if (listenerList.contains(listener)) {
                listenerList.remove(listener);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, @NonNull MotionEvent event) {
        // A copy of the event with its action set to ACTION_CANCEL, sent to the listeners that
        // lose the gesture; it is recycled at the end of every call.
        MotionEvent newEvent = MotionEvent.obtain(event);
        newEvent.setAction(MotionEvent.ACTION_CANCEL);
        int action = event.getAction() & event.getActionMasked();
        // resets the activeListener when one gesture starts
        if (action == MotionEvent.ACTION_DOWN) {
            activeListener = null;
        }

        if (this.activeListener == null) {
            // find the first listener, in rank order, that consumes the event
            CopyOnWriteArrayList<View.OnTouchListener> listeners = new CopyOnWriteArrayList<>();
            // Ranks are merged in enum declaration order, and that order sets priority.
            for (TouchEventRank rank : TouchEventRank.values()) {
                List<View.OnTouchListener> l = listenersByRank.get(rank);
                if (l != null) {
                    listeners.addAll(l);
                }
            }

            for (View.OnTouchListener listener : listeners) {
                if (listener.onTouch(view, event)) {
                    activeListener = listener;
                    Log.debug("W", "Consumer is " + activeListener + " listenersSize: " + listeners.size());
                    break;
                }
            }
            if (this.activeListener != null) {
                // tell other listeners that the whole MotionEvent sequence will be cancelled
                for (View.OnTouchListener l : listeners) {
                    if (l != this.activeListener) {
                        l.onTouch(view, newEvent);
                    }
                }
            }
        } else {
            // do not deliver all the move/up events to other listeners
            activeListener.onTouch(view, event);
        }
        newEvent.recycle();
        // Always true, so the view consumes every event, even when no listener took it.
        return true;
    }
}
