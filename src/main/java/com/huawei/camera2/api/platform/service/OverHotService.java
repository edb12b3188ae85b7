/*
 * Reports a boolean over-hot state, handles effect-bar toggle clicks by mode index, and accepts
 * callbacks told of state changes.
 */
package com.huawei.camera2.api.platform.service;

public interface OverHotService {

    boolean processEffectBarToggleClicked(int currentModeIndex);

    boolean isOverHot();

    void addCallback(OverHotCallback callBack);

    void removeCallback(OverHotCallback callBack);

    abstract class OverHotCallback {

        public abstract void onOverHotChanged(boolean isOverHot);

    }
}
