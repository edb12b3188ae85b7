/*
 * Fans out activity lifecycle, result, back-press, key and window-focus events to listeners kept
 * in one list per event kind, called in registration order. Each add method registers a listener
 * only when no equal one is already present, so each remove takes out at most one entry.
 * Back-press and key events stop at the first listener that returns true and report whether any
 * did. The other events reach every listener. Restart and stop have no listeners and are ignored.
 */
package app.activity;

import android.content.Intent;
import android.view.KeyEvent;

import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;
import com.huawei.camera2.uiservice.ActivityDelegateInterface;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityCallbackDispatcher implements ActivityCallbackInterface, ActivityDelegateInterface {
    /**
     * Each list starts with capacity 10 and grows as needed; position in a list is the call order,
     * so earlier registrations run first.
     */
    private ArrayList resumeListeners = new ArrayList(10);
    private ArrayList pauseListeners = new ArrayList(10);
    private ArrayList destroyListeners = new ArrayList(10);
    private ArrayList backPressListeners = new ArrayList(10);
    private ArrayList resultListeners = new ArrayList(10);
    private ArrayList keyEventListeners = new ArrayList(10);
    private ArrayList windowFocusListeners = new ArrayList(10);

    @Override
    public final void addOnActivityDestroyListener(OnActivityDestroyListener onActivityDestroyListener) {
        // The contains check uses equals, so registering the same listener twice leaves one entry,
        // which is called once per event; every add method follows this pattern.
        if (!this.destroyListeners.contains(onActivityDestroyListener)) {
            this.destroyListeners.add(onActivityDestroyListener);
        }
    }

    @Override
    public final void addOnActivityPauseListener(OnActivityPauseListener onActivityPauseListener) {
        if (!this.pauseListeners.contains(onActivityPauseListener)) {
            this.pauseListeners.add(onActivityPauseListener);
        }
    }

    @Override
    public final void addOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        if (!this.resultListeners.contains(onActivityResultListener)) {
            this.resultListeners.add(onActivityResultListener);
        }
    }

    @Override
    public final void addOnActivityResumeListener(OnActivityResumeListener onActivityResumeListener) {
        if (!this.resumeListeners.contains(onActivityResumeListener)) {
            this.resumeListeners.add(onActivityResumeListener);
        }
    }

    @Override
    public final void addOnBackPressListener(OnBackPressedListener onBackPressedListener) {
        if (!this.backPressListeners.contains(onBackPressedListener)) {
            this.backPressListeners.add(onBackPressedListener);
        }
    }

    @Override
    public final void addOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        if (!this.keyEventListeners.contains(onKeyEventListener)) {
            this.keyEventListeners.add(onKeyEventListener);
        }
    }

    @Override
    public final void addOnWindowFocusChangedListener(OnWindowFocusChangedListener onWindowFocusChangedListener) {
        if (!this.windowFocusListeners.contains(onWindowFocusChangedListener)) {
            this.windowFocusListeners.add(onWindowFocusChangedListener);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This walks the live list, so a listener that adds or removes result listeners inside its
        // callback can make the iterator throw ConcurrentModificationException; pause, resume,
        // key, back-press and focus dispatch share this rule.
        Iterator it = this.resultListeners.iterator();
        while (it.hasNext()) {
            ((OnActivityResultListener) it.next()).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final boolean onBackPressed() {
        Iterator it = this.backPressListeners.iterator();
        while (it.hasNext()) {
            // The first listener returning true consumes the event and later listeners are not
            // asked. For example, with A (false) then B (true) registered, A runs, B runs and true
            // is returned, and a third listener would not run. An empty list yields false.
            if (((OnBackPressedListener) it.next()).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // A copy of the list is walked, so a listener may add or remove listeners of this kind
        // from inside its callback.
        Iterator it = new ArrayList(this.destroyListeners).iterator();
        while (it.hasNext()) {
            ((OnActivityDestroyListener) it.next()).onDestroy();
        }
    }

    @Override
    public final boolean onKeyEvent(KeyEvent keyEvent) {
        Iterator it = this.keyEventListeners.iterator();
        while (it.hasNext()) {
            // Same first-true-wins rule as back-press: the caller learns whether any listener
            // handled the key event, and gets false when none is registered.
            if (((OnKeyEventListener) it.next()).onKeyEvent(keyEvent)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onPause() {
        Iterator it = this.pauseListeners.iterator();
        while (it.hasNext()) {
            ((OnActivityPauseListener) it.next()).onPause();
        }
    }

    /**
     * No listener list exists for restart or stop, so these callbacks do nothing.
     */
    @Override
    public final void onRestart() {
    }

    @Override
    public final void onResume() {
        Iterator it = this.resumeListeners.iterator();
        while (it.hasNext()) {
            ((OnActivityResumeListener) it.next()).onResume();
        }
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        Iterator it = this.windowFocusListeners.iterator();
        while (it.hasNext()) {
            ((OnWindowFocusChangedListener) it.next()).onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public final void removeOnActivityDestroyListener(OnActivityDestroyListener onActivityDestroyListener) {
        // Removes the single equal entry kept by the add method; removing a listener that is not
        // registered leaves the list unchanged.
        this.destroyListeners.remove(onActivityDestroyListener);
    }

    @Override
    public final void removeOnActivityPauseListener(OnActivityPauseListener onActivityPauseListener) {
        this.pauseListeners.remove(onActivityPauseListener);
    }

    @Override
    public final void removeOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.resultListeners.remove(onActivityResultListener);
    }

    @Override
    public final void removeOnActivityResumeListener(OnActivityResumeListener onActivityResumeListener) {
        this.resumeListeners.remove(onActivityResumeListener);
    }

    @Override
    public final void removeOnBackPressListener(OnBackPressedListener onBackPressedListener) {
        this.backPressListeners.remove(onBackPressedListener);
    }

    @Override
    public final void removeOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        this.keyEventListeners.remove(onKeyEventListener);
    }

    @Override
    public final void removeOnWindowFocusChangedListener(OnWindowFocusChangedListener onWindowFocusChangedListener) {
        this.windowFocusListeners.remove(onWindowFocusChangedListener);
    }
}
