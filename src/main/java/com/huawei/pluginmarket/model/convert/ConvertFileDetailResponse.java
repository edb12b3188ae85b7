package com.huawei.pluginmarket.model.convert;

import com.huawei.pluginmarket.model.data.FileDetail;
import com.huawei.pluginmarket.model.data.FileDetailWrapper;

import java.util.List;

/**
 * Convert ConvertFileDetailResponse.
 */
public class ConvertFileDetailResponse {
    /**
     * Wrap the file detail list.
     *
     * @param list fileDetailList
     * @return FileDetailWrapper
     */
    public static FileDetailWrapper convertToFileDetailWrapper(List<FileDetail> list) {
        // The list is stored as given, so a null list produces a wrapper holding null.
        FileDetailWrapper wrapper = new FileDetailWrapper();
        wrapper.setFileDetailList(list);
        return wrapper;
    }
}
