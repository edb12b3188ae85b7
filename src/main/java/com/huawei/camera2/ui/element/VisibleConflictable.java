/*
 * Lets several callers each hide a view under an ID of their own.
 */
package com.huawei.camera2.ui.element;

public interface VisibleConflictable {
    boolean setVisible(boolean visible, int mIdString);
}
