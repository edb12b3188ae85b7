/*
 * Stand-in for com.huawei.hiai.vision.visionkit.IVisionCallback of the maker's HiAI vision SDK: the binder callback
 * handed to the vision service (IHwVisionService) with a detection request.
 */
package com.huawei.hiai.vision.visionkit;

import android.os.IInterface;

/**
 * Binder callback handed with a detection request; the app only passes its binder.
 */
public interface IVisionCallback extends IInterface {
}
