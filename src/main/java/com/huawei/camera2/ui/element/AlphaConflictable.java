package com.huawei.camera2.ui.element;

/**
 * AlphaConflictable
 */

public interface AlphaConflictable {
    /**
     * setAlphaValue
     *
     * @param alpha             alpha
     * @param alphaOperatorType alphaOperatorType
     */
    void setAlphaValue(float alpha, int alphaOperatorType);
}
