package com.huawei.camera2.uiservice;

import android.view.KeyEvent;

/**
 * delegate of activity
 */
public interface IActivityDelegate {
    /**
     * delegate to <code>Activity#onResume</code>
     */
    void onResume();

    /**
     * delegate to <code>Activity#onPause</code>
     */
    void onPause();

    /**
     * delegate to <code>Activity#onDestroy</code>
     */
    void onDestroy();

    /**
     * delegate to <code>Activity#onBackPressed</code>
     */
    boolean onBackPressed();

    /**
     * delegate to <code>Activity#onKeyDown/Activity#onKeyUp/Activity#onKeyLongPress</code>
     */
    boolean onKeyEvent(KeyEvent event);
}
