/*
 * Declares one callback through which an implementer receives an integer offset.
 */
package com.huawei.camera2.commonui;

public interface NotchCompatible {
    void adaptLayoutForNotch(int offset);
}
