package com.huawei.pluginmarket.model.data;

import java.util.List;

/**
 * Holds file detail data passed to OnGetFileDetailListener.onSuccess.
 */
public class FileDetailWrapper {
    private List<FileDetail> fileDetailList;

    /**
     * Gets the file detail list.
     *
     * @return file detail list
     */
    public List<FileDetail> getFileDetailList() {
        return fileDetailList;
    }

    /**
     * Sets the file detail list.
     *
     * @param fileDetailList file detail list
     */
    public void setFileDetailList(List<FileDetail> fileDetailList) {
        this.fileDetailList = fileDetailList;
    }
}
