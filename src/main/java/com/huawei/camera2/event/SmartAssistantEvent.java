/*
 * Wraps one action name string, set once at construction with no setter.
 */
package com.huawei.camera2.event;

public class SmartAssistantEvent {
    public static class ManualSwitchFunction {
        private String actionName;

        public ManualSwitchFunction(String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return actionName;
        }
    }

}
