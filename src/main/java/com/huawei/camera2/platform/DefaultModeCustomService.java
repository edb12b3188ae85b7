/*
 * Fans out mode-customization events to registered callbacks and remembers the last page index
 * reported, which getPage returns. Callbacks are held once each in a copy-on-write list, so they
 * can be added or removed while an event is being delivered.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ModeCustomService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default mode custom service
 *
 */
public class DefaultModeCustomService implements ModeCustomService, ModeCustomService.ModeCustomCallback {

    /**
     * callbacks
     */
    private List<ModeCustomCallback> modeCustomCallbacks = new CopyOnWriteArrayList<>();

    /**
     * current page
     */
    private int page = 0;

    @Override
    public void addCallBack(ModeCustomCallback callBack) {
        // Duplicates are ignored, so each callback is notified once per event.
        if (!modeCustomCallbacks.contains(callBack)) {
            modeCustomCallbacks.add(callBack);
        }
    }

    /**
     * get page
     *
     * @return page
     */
    public int getPage() {
        return page;
    }

    @Override
    public void onEnterModeCustom(int mode, int templateMode) {
        for (ModeCustomCallback callback : modeCustomCallbacks) {
            callback.onEnterModeCustom(mode, templateMode);
        }
    }

    @Override
    public void onPageChanged(int pageIndex) {
        // The page is stored before the callbacks run, so a callback that calls getPage already
        // sees the new index.
        page = pageIndex;
        for (ModeCustomCallback callback : modeCustomCallbacks) {
            callback.onPageChanged(pageIndex);
        }
    }

    @Override
    public void removeCallback(ModeCustomCallback callBack) {
        modeCustomCallbacks.remove(callBack);
    }

}
