/*
 * Fans activity events out to listeners that components register, keeping one list per event kind.
 * The add and remove methods maintain the lists, and each on method walks its list in registration
 * order. Destroy, pause, resume, result and focus events reach every listener, while back and key
 * events stop at the first listener that returns true and report whether any did. The lists are
 * plain ArrayLists, so a listener that adds or removes a listener of the same kind while being
 * notified makes the for-each loop throw ConcurrentModificationException.
 */
package com.huawei.camera2.uiservice.controller;

import android.content.Intent;
import android.view.KeyEvent;

import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.uiservice.ActivityDelegateInterface;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityDelegate implements ActivityCallbackInterface, ActivityDelegateInterface {
    /**
     * Each list starts with room for 10 entries but grows as needed; the add methods keep each
     * list free of equal duplicates.
     */
    private List<ActivityCallbackInterface.OnActivityDestroyListener> onActivityDestroyListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnActivityPauseListener> onActivityPauseListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnActivityResultListener> onActivityResultListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnActivityResumeListener> onActivityResumeListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnBackPressedListener> onBackPressedListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnKeyEventListener> onKeyEventListeners = new ArrayList(10);
    private List<ActivityCallbackInterface.OnWindowFocusChangedListener> onWindowFocusChangedListeners = new ArrayList(10);

    /**
     * Every result listener gets every result, whatever the requestCode; telling requests apart is
     * up to each listener.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackInterface.OnActivityResultListener listener : this.onActivityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Listeners are asked in registration order, and the first one returning true consumes the
     * press, so later ones are not called; false means none took it, including when none is
     * registered.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public boolean onBackPressed() {
        for (ActivityCallbackInterface.OnBackPressedListener listener : this.onBackPressedListeners) {
            if (listener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each destroy listener is called in registration order, and the list is left as it is, so
     * listeners stay registered unless they remove themselves.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onDestroy() {
        for (ActivityCallbackInterface.OnActivityDestroyListener listener : this.onActivityDestroyListeners) {
            listener.onDestroy();
        }
    }

    /**
     * Same first-wins rule as back presses: a true return ends the loop and reports the event as
     * handled.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public boolean onKeyEvent(KeyEvent event) {
        for (ActivityCallbackInterface.OnKeyEventListener listener : this.onKeyEventListeners) {
            if (listener.onKeyEvent(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies every pause listener in registration order.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onPause() {
        for (ActivityCallbackInterface.OnActivityPauseListener listener : this.onActivityPauseListeners) {
            listener.onPause();
        }
    }

    /**
     * Notifies every resume listener in registration order.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onResume() {
        for (ActivityCallbackInterface.OnActivityResumeListener listener : this.onActivityResumeListeners) {
            listener.onResume();
        }
    }

    /**
     * No listener kind of {@link ActivityCallbackInterface} registers for stop, so there is
     * nothing to forward.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onStop() {
        Log.pass();
    }

    /**
     * No listener kind of {@link ActivityCallbackInterface} registers for restart, so there is
     * nothing to forward.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onRestart() {
        Log.pass();
    }

    /**
     * Passes the new focus state unchanged to every focus listener.
     */
    @Override // com.huawei.camera2.uiservice.ActivityDelegateInterface
    public void onWindowFocusChanged(boolean hasFocus) {
        for (ActivityCallbackInterface.OnWindowFocusChangedListener listener : this.onWindowFocusChangedListeners) {
            listener.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * The contains check makes a repeated add a no-op; it compares with equals in a linear scan,
     * and a listener keeps the position of its first add.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        if (!this.onActivityDestroyListeners.contains(listener)) {
            this.onActivityDestroyListeners.add(listener);
        }
    }

    /**
     * Same duplicate guard as for destroy listeners; the other add methods follow it too.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        if (!this.onActivityPauseListeners.contains(listener)) {
            this.onActivityPauseListeners.add(listener);
        }
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        if (!this.onActivityResultListeners.contains(listener)) {
            this.onActivityResultListeners.add(listener);
        }
    }

    /**
     * Listeners added here are the ones onResume calls.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        if (!this.onActivityResumeListeners.contains(listener)) {
            this.onActivityResumeListeners.add(listener);
        }
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        if (!this.onBackPressedListeners.contains(listener)) {
            this.onBackPressedListeners.add(listener);
        }
    }

    /**
     * Key listeners added here join the first-wins chain of onKeyEvent in the order they were
     * added.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        if (!this.onKeyEventListeners.contains(listener)) {
            this.onKeyEventListeners.add(listener);
        }
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void addOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        if (!this.onWindowFocusChangedListeners.contains(listener)) {
            this.onWindowFocusChangedListeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry and ignores an unknown listener; since adds skip duplicates,
     * one call fully unregisters a listener.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnActivityDestroyListener(ActivityCallbackInterface.OnActivityDestroyListener listener) {
        this.onActivityDestroyListeners.remove(listener);
    }

    /**
     * Same removal rule, for pause listeners.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnActivityPauseListener(ActivityCallbackInterface.OnActivityPauseListener listener) {
        this.onActivityPauseListeners.remove(listener);
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnActivityResultListener(ActivityCallbackInterface.OnActivityResultListener listener) {
        this.onActivityResultListeners.remove(listener);
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnActivityResumeListener(ActivityCallbackInterface.OnActivityResumeListener listener) {
        this.onActivityResumeListeners.remove(listener);
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnBackPressListener(ActivityCallbackInterface.OnBackPressedListener listener) {
        this.onBackPressedListeners.remove(listener);
    }

    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnKeyEventListener(ActivityCallbackInterface.OnKeyEventListener listener) {
        this.onKeyEventListeners.remove(listener);
    }

    /**
     * As with the other remove methods, a listener not in the list leaves it unchanged.
     */
    @Override // com.huawei.camera2.api.uiservice.ActivityCallbackInterface
    public void removeOnWindowFocusChangedListener(ActivityCallbackInterface.OnWindowFocusChangedListener listener) {
        this.onWindowFocusChangedListeners.remove(listener);
    }
}
