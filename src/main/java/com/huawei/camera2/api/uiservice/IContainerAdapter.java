/*
 * Declares adding and removing external Android views, one at a time or all at once.
 */
package com.huawei.camera2.api.uiservice;

import android.view.View;

public interface IContainerAdapter {
    void addExternalView(View view);

    void removeAllExternalViews();

    void removeExternalView(View view);
}
