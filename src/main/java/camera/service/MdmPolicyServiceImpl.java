/*
 * Forwards changes to the video recording policy to every registered MdmPolicyCallback in
 * registration order. The list is copy-on-write, so listeners can unregister during a dispatch.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.MdmPolicyService;
import com.huawei.camera2.api.platform.service.MdmPolicyService.MdmPolicyCallback;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MdmPolicyServiceImpl extends MdmPolicyCallback implements MdmPolicyService {
    private CopyOnWriteArrayList<MdmPolicyCallback> callbacks = new CopyOnWriteArrayList();

    @Override
    public void addMdmPolicyCallback(MdmPolicyCallback callback) {
        // A callback that is already registered is not added again.
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    @Override
    public void onVideoPolicyChanged(boolean disallowVideoRecording) {
        Iterator it = this.callbacks.iterator();
        while (it.hasNext()) {
            ((MdmPolicyCallback) it.next()).onVideoPolicyChanged(disallowVideoRecording);
        }
    }

    @Override
    public void removeMdmPolicyCallback(MdmPolicyCallback callback) {
        this.callbacks.remove(callback);
    }
}
