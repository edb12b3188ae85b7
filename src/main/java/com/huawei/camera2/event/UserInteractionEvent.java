/*
 * Declares an empty class whose instances carry no data.
 */
package com.huawei.camera2.event;

public class UserInteractionEvent {
    public static class OnUserInteraction {
    }
}
