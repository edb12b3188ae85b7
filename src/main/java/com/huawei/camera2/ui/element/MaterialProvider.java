package com.huawei.camera2.ui.element;

import com.huawei.camera2.ui.element.materialview.MaterialItem;

import java.util.List;

/**
 * A data provider which play material data for each mode items .
 */
public interface MaterialProvider {
    /**
     * Materials shown for one mode item.
     */
    public List<MaterialItem> getMaterialList();

    public String getSdkProvider();

    public String getTabName();

    public String getTitleName();
}
