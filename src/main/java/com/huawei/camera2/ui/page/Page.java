/*
 * Lifecycle, visibility and back handling shared by pages run through a PageSwitcher.
 */
package com.huawei.camera2.ui.page;

public interface Page {
    void hide();

    boolean isFullScreenPageShowing();

    boolean isNeedDisableFlash();

    boolean onBackPressed();

    void onPause();

    void onRestart();

    void onResume();

    void onStop();

    void setPageSwitcher(PageSwitcher pageSwitcher);

    void show();
}
