/*
 * Full-screen cover with SimpleFullScreenView defaults: main UI areas hidden, capture disabled.
 */
package com.huawei.camera2.api.platform;

import android.view.View;

public class BlackScreenEmptyCoverView extends SimpleFullScreenView {
    public BlackScreenEmptyCoverView(View fullScreenView) {
        super(fullScreenView);
    }
}
