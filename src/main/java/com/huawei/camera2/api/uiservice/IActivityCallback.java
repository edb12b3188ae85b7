/*
 * Declares paired add and remove registrations for activity destroy, pause, resume, back-press and
 * key-event listeners, whose five nested types follow.
 */
package com.huawei.camera2.api.uiservice;

import android.view.KeyEvent;

public interface IActivityCallback {
    /**
     * Each add method has a matching remove method that takes the same listener type.
     */
    void addOnActivityDestroyListener(OnActivityDestroyListener listener);

    void addOnActivityPauseListener(OnActivityPauseListener listener);

    void addOnActivityResumeListener(OnActivityResumeListener listener);

    void addOnBackPressListener(OnBackPressedListener listener);

    void addOnKeyEventListener(OnKeyEventListener listener);

    void removeOnActivityDestroyListener(OnActivityDestroyListener listener);

    void removeOnActivityPauseListener(OnActivityPauseListener listener);

    void removeOnActivityResumeListener(OnActivityResumeListener listener);

    void removeOnBackPressListener(OnBackPressedListener listener);

    void removeOnKeyEventListener(OnKeyEventListener listener);

    /**
     * The three lifecycle listeners take no arguments and return nothing.
     */
    public interface OnActivityDestroyListener {
        void onDestroy();
    }

    public interface OnActivityPauseListener {
        void onPause();
    }

    public interface OnActivityResumeListener {
        void onResume();
    }

    /**
     * Unlike the lifecycle listeners, back-press and key-event listeners return a boolean to the
     * caller.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    public interface OnKeyEventListener {
        boolean onKeyEvent(KeyEvent keyEvent);
    }
}
