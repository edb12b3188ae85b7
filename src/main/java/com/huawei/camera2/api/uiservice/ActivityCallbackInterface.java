/*
 * Declares one listener type for each activity event (resume, pause, destroy, activity result,
 * back press, window focus change, key event), each paired with an add and a remove method.
 * Callers subscribe to an event and unsubscribe later by passing the same listener object, so they
 * must keep the reference they added.
 */
package com.huawei.camera2.api.uiservice;

import android.content.Intent;
import android.view.KeyEvent;

public interface ActivityCallbackInterface {
    interface OnActivityResumeListener {
        void onResume();
    }

    interface OnActivityPauseListener {
        void onPause();
    }

    interface OnActivityDestroyListener {
        void onDestroy();
    }

    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Unlike the void callbacks, the back-press and key-event listeners return a boolean to
     * whoever dispatches the event.
     */
    interface OnBackPressedListener {
        boolean onBackPressed();
    }

    interface OnKeyEventListener {
        boolean onKeyEvent(KeyEvent event);
    }

    void addOnActivityResultListener(OnActivityResultListener listener);

    void removeOnActivityResultListener(OnActivityResultListener listener);

    void addOnActivityResumeListener(OnActivityResumeListener listener);

    void removeOnActivityResumeListener(OnActivityResumeListener listener);

    void addOnActivityPauseListener(OnActivityPauseListener listener);

    void removeOnActivityPauseListener(OnActivityPauseListener listener);

    void addOnActivityDestroyListener(OnActivityDestroyListener listener);

    void removeOnActivityDestroyListener(OnActivityDestroyListener listener);

    void addOnBackPressListener(OnBackPressedListener listener);

    void removeOnBackPressListener(OnBackPressedListener listener);

    interface OnWindowFocusChangedListener {
        void onWindowFocusChanged(boolean focused);
    }

    void addOnWindowFocusChangedListener(OnWindowFocusChangedListener listener);

    void removeOnWindowFocusChangedListener(OnWindowFocusChangedListener listener);

    void addOnKeyEventListener(OnKeyEventListener listener);

    void removeOnKeyEventListener(OnKeyEventListener listener);
}
