package com.huawei.camera2.controller;

import common.log.util.helper.LogHelper;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Touch event dispatcher
 * This class is able to manage the touch event with different priority.
 * Also it can to make sure that one touch event is only consumed by one OnTouchListener
 */
public class TouchEventManager implements View.OnTouchListener {
    private static final String TAG = TouchEventManager.class.getSimpleName();

    private static final float SIXTEEN = 16.0F;
    private static final float NINE = 9.0F;
    private static final float EPSILON = 0.05F;

    private View.OnTouchListener consumer;
    /**
     * Each rank maps to a copy-on-write list, so listeners can be added or removed while onTouch
     * iterates.
     */
    private Map<TouchEventRank, List<View.OnTouchListener>> listenersMap = new ConcurrentHashMap<>(30);

    /**
     * convert listeners map to sorted listeners.
     * @param listenersMap listeners map
     * @return List<OnTouchListener>
     */
    private List<View.OnTouchListener> mapToSortedListeners(Map<TouchEventRank, List<View.OnTouchListener>> listenersMap) {
        List<View.OnTouchListener> listeners = new CopyOnWriteArrayList<>();

        TouchEventRank[] ranks = TouchEventRank.values();
        for (TouchEventRank r : ranks) {
            List<View.OnTouchListener> list = listenersMap.get(r);
            if (list != null) {
                listeners.addAll(list);
            }
        }
        return listeners;
    }

    /**
     * clear all the listener.
     */
    public void clean() {
        listenersMap.clear();
    }

    /**
     * call back of touch event.
     * @param view view
     * @param event event
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        // A new gesture starts on ACTION_DOWN, and the consumer is chosen again for each gesture.
        if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
            consumer = null;
        }

        // Until a listener returns true, every event of the gesture is offered to all listeners
        // again. Once one does, the others receive ACTION_CANCEL a single time.
        if (consumer == null) {
            List<View.OnTouchListener> listeners = mapToSortedListeners(listenersMap);
            for (View.OnTouchListener listener : listeners) {
                if (listener.onTouch(view, event)) {
                    consumer = listener;
                    Log.debug(TAG, LogHelper.newMessage("Consumer is ").append(consumer)
                        .append(" listenersSize: ").append(listeners.size()).toString());
                    break;
                }
            }

            if (consumer != null) {
                for (View.OnTouchListener listener : listeners) {
                    if (listener != consumer) {
                        listener.onTouch(view, cancelEvent);
                    }
                }
            }
        } else {
            // The consumer's return value is ignored. It keeps the whole gesture until the next
            // ACTION_DOWN.
            consumer.onTouch(view, event);
        }

        // The cancel copy is obtained on every call, so it must be recycled on every path.
        cancelEvent.recycle();
        // Always returning true keeps the rest of the gesture coming to this view even when no
        // listener consumed it.
        return true;
    }

    /**
     * register listener.
     * priority of listener is default
     * @param listener listener
     */
    public void registerListener(View.OnTouchListener listener) {
        registerListener(listener, TouchEventRank.Default);
    }

    /**
     * unregister listener.
     * @param listener listener
     */
    public void unregisterListener(View.OnTouchListener listener) {
        for (List<View.OnTouchListener> list : listenersMap.values()) {
            if (list.contains(listener)) {
                list.remove(listener);
            }
        }
    }

    /**
     * register listener.
     * @param listener listener
     * @param rank priority
     */
    public void registerListener(View.OnTouchListener listener, TouchEventRank rank) {
        if (listener == null) {
            return;
        }

        // Removing the listener first means registering again moves it to the new rank and puts it
        // at the end of that rank's list.
        unregisterListener(listener);
        List<View.OnTouchListener> list = listenersMap.get(rank);

        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            list.add(listener);
            listenersMap.put(rank, list);
        } else if (!list.contains(listener)) {
            list.add(listener);
        } else {
            Log.pass();
        }
    }
}
