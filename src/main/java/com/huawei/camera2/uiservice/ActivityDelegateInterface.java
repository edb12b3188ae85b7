package com.huawei.camera2.uiservice;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Interface of activity delegate <br>
 * <b>Functional Features</b> <br>
 * <li>Delegate the method calls of activity。</li> <br>
 */
public interface ActivityDelegateInterface {

    /** The following methods are same as activity. */
    void onResume();

    /**
     * These mirror the Activity lifecycle callbacks of the same names and are expected to be
     * forwarded in the same order.
     */
    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    /**
     * Returns whether the key event was consumed.
     */
    boolean onKeyEvent(KeyEvent event);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Returns true when the back press has been handled, so the activity should not apply its
     * default behavior.
     */
    boolean onBackPressed();
}
