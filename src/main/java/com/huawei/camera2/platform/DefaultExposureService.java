/*
 * Broadcasts whether exposure is persisted to every registered persist listener. The service is
 * itself such a listener, so one onExposurePersist call reaches all registered ones.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExposureService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultExposureService extends ExposureService.ExposurePersistListener implements ExposureService {
    private List<ExposurePersistListener> exposurePersistListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addExposurePersistListener(ExposurePersistListener listener) {
        // An already registered listener is not added again, so it gets one notification per
        // change.
        if (exposurePersistListeners.contains(listener)) {
            return;
        }
        exposurePersistListeners.add(listener);
    }

    @Override
    public void removeExposurePersistListener(ExposurePersistListener listener) {
        exposurePersistListeners.remove(listener);
    }

    @Override
    public void onExposurePersist(boolean isPersist) {
        for (ExposurePersistListener listener : exposurePersistListeners) {
            listener.onExposurePersist(isPersist);
        }
    }
}
