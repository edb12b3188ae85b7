/*
 * Relays video policy changes to every registered MdmPolicyCallback, and is itself such a callback
 * so it can receive the change directly.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.MdmPolicyService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMdmPolicyService extends MdmPolicyService.MdmPolicyCallback implements MdmPolicyService {
    private List<MdmPolicyCallback> callbackList;

    public DefaultMdmPolicyService() {
        this.callbackList = new CopyOnWriteArrayList();
    }

    @Override
    public void addMdmPolicyCallback(MdmPolicyCallback callback) {
        // Duplicates (by equals) are skipped; the copy-on-write list lets callbacks be removed
        // while onVideoPolicyChanged is iterating.
        if (!this.callbackList.contains(callback)) {
            this.callbackList.add(callback);
        }
    }

    @Override
    public void onVideoPolicyChanged(boolean isAllowed) {
        for (MdmPolicyCallback callback : this.callbackList) {
            callback.onVideoPolicyChanged(isAllowed);
        }
    }

    @Override
    public void removeMdmPolicyCallback(MdmPolicyCallback callback) {
        this.callbackList.remove(callback);
    }
}
