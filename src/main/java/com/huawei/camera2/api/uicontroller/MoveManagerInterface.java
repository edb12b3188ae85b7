package com.huawei.camera2.api.uicontroller;

/**
 * <b>Description:</b><br/>
 *     Manager of the moveables
 */

public interface MoveManagerInterface extends Moveable.Refresher {

    /**
     * add one moveable object which can change the layout when the layout of itself has changed
     * @param moveable: the moveable object to add
     */
    void addChildMoveable(Moveable moveable);

    /**
     * remove one moveable object
     * @param moveable the moveable object to remove
     */
    void remove(Moveable moveable);

    /**
     * remove all moveable objects
     */
    void removeAll();
}
