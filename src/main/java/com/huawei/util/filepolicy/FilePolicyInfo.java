/*
 * Mutable holder for one file label: a label name, its value and an integer flag. setFilePolicy
 * reads all three to decide whether to write a label to a file.
 */
package com.huawei.util.filepolicy;

public class FilePolicyInfo {
    private String mLabelName;

    private String mLabelValue;

    /**
     * Any int is stored as is. setFilePolicy passes it straight to setLabel and compares it with
     * the file's current flag.
     */
    private int mFlag;

    public FilePolicyInfo(String labelName, String labelValue, int flag) {
        mLabelName = labelName;
        mLabelValue = labelValue;
        mFlag = flag;
    }

    public int getFlag() {
        return this.mFlag;
    }

    public String getLabelName() {
        return this.mLabelName;
    }

    public String getLabelValue() {
        return this.mLabelValue;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public void setLabelName(String labelName) {
        this.mLabelName = labelName;
    }

    public void setLabelValue(String labelValue) {
        this.mLabelValue = labelValue;
    }

    @Override
    public String toString() {
        // Prints null fields as "null" through string concatenation, so it is safe to call on a
        // partly filled instance.
        return "FilePolicyInfo { mLabelName = " + this.mLabelName + ", mLabelValue = " + this.mLabelValue + ", mFlag = " + this.mFlag + " }";
    }
}
