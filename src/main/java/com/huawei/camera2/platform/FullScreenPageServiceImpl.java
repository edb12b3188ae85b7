/*
 * Tracks which FullScreenView is shown and relays show and hide events to registered callbacks. It
 * extends FullScreenPageCallBack itself, so whoever shows or hides a page calls onShow and onHide
 * on this object. The view is recorded before callbacks run, so callbacks that query
 * getShownFullScreenView see the new state.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.FullScreenPageService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FullScreenPageServiceImpl extends FullScreenPageService.FullScreenPageCallBack
        implements FullScreenPageService {
    private List<FullScreenPageCallBack> fullScreenPageCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Holds the view from the latest onShow. It is null after onHide or before any show.
     */
    private FullScreenView showFullScreenView = null;

    @Override
    public void addFullScreenPageCallBack(FullScreenPageCallBack callBack) {
        // Duplicates, judged by equals, are skipped so each callback is notified once per event.
        if (!fullScreenPageCallBacks.contains(callBack)) {
            fullScreenPageCallBacks.add(callBack);
        }
    }

    @Override
    public void removeFullScreenPageCallBack(FullScreenPageCallBack callBack) {
        fullScreenPageCallBacks.remove(callBack);
    }

    @Override
    public FullScreenView getShownFullScreenView() {
        return showFullScreenView;
    }

    @Override
    public void onShow(FullScreenView fullScreenView) {
        showFullScreenView = fullScreenView;
        // Iteration runs over a copy-on-write snapshot, so callbacks may register or unregister
        // during the loop.
        for (FullScreenPageCallBack callBack : fullScreenPageCallBacks) {
            callBack.onShow(fullScreenView);
        }
    }

    @Override
    public void onHide() {
        showFullScreenView = null;
        for (FullScreenPageCallBack callBack : fullScreenPageCallBacks) {
            callBack.onHide();
        }
    }
}
