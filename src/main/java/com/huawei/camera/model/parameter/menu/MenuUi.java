package com.huawei.camera.model.parameter.menu;

import android.view.View;

/**
 * View side of a menu parameter, refreshed through updateMenuUis.
 */
public interface MenuUi {

    /**
     * Update {@link MenuParameter}'s State to Ui.
     * @param animation
     */
    void updateUi(boolean animation);
    
    boolean onBackPressed();

    void release();

    /**
     * Moves the selection to the given position in the support list.
     */
    void setSupportIndex(int index);
    
    View getView();

}
