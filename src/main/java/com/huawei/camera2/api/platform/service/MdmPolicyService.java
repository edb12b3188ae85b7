package com.huawei.camera2.api.platform.service;

/**
 * MdmPolicy Service.
 */
public interface MdmPolicyService {

    /**
     * Add MdmPolicyCallback.
     *
     * @param callback callback
     */
    void addMdmPolicyCallback(MdmPolicyCallback callback);

    /**
     * Remove MdmPolicyCallback.
     *
     * @param callback callback
     */
    void removeMdmPolicyCallback(MdmPolicyCallback callback);

    /**
     * MDM policy callback.
     */
    public abstract class MdmPolicyCallback {

        /**
         * Called when getting video policy via MDM.
         * @param status MDM policy status.
         */
        public abstract void onVideoPolicyChanged(boolean status);

    }
}
