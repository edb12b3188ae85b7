/*
 * Declares a registry of child Moveable objects that also acts as a Moveable.Refresher.
 */
package com.huawei.camera2.api.uicontroller;

public interface IMoveManager extends Moveable.Refresher {
    void addChildMoveable(Moveable moveable);

    void remove(Moveable moveable);

    void removeAll();
}
