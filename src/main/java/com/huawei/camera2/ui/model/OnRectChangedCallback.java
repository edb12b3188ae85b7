/*
 * Single-method callback that hands a listener a newly computed rectangle.
 */
package com.huawei.camera2.ui.model;

import android.graphics.Rect;

interface OnRectChangedCallback {

    void onRectChanged(Rect rect);
}
