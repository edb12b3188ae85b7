/*
 * Wraps a list of MaterialItem and answers membership checks against it. The list is kept by
 * reference, so later changes to it show up here.
 */
package com.huawei.camera2.ui.element;

import com.huawei.camera2.ui.element.materialview.MaterialItem;

import java.util.List;

public class MaterialItemList {
    private static final String TAG = MaterialItemList.class.getSimpleName();
    private List<MaterialItem> mMaterialDataList;

    public MaterialItemList(List<MaterialItem> dataList) {
        mMaterialDataList = dataList;
    }

    public boolean contains(MaterialItem materialItem) {
        return mMaterialDataList.contains(materialItem);
    }
}
