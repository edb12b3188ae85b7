package com.huawei.camera2.api.platform.service;

/**
 * ToFService service.
 */


public interface SmartAssistantService {
    /**
     * Add a callback which gets called when tof scene change.
     * @param callback The callback {@link SmartAssistantCallback}.
     */
    void addSmartAssistantCallback(SmartAssistantCallback callback);

    /**
     * Remove a callback which gets called when tof scene change.
     * @param callback The callback {@link SmartAssistantCallback}.
     */
    void removeSmartAssistantCallback(SmartAssistantCallback callback);

    /**
     * ToF scene change callback for components.
     */
    abstract class SmartAssistantCallback {

        /**
         * on ToF scene enter result callback.
         * @param sceneId current detect scene id
         */
        public abstract void onAutoSwitchEnter(int sceneId);

        /**
         * on ToF scene exit result callback.
         * @param sceneId current detect scene id
         */
        public abstract void onManualSwitchExit(int sceneId);

        /**
         * on ToF scene conflict callback.
         * @param enable true indicate in conflict
         */
        public abstract void onScenePositionConflict(boolean enable);

        /**
         * Tells whether the scene tip is shown; a receiver that shows nothing for it need not
         * override this.
         *
         * @param tipShow true when the tip is shown
         */
        public void onTipShow(boolean tipShow) {
        }

    }
}
