package com.huawei.animation.physical2;

/**
 * The data of a node added to a spring chain: its index and start value.
 */
public class SpringNodeData extends SpringValueNode {
    /**
     * Creates the node data.
     *
     * @param index the node's index in the chain, which must equal its position there
     * @param value its start value
     */
    public SpringNodeData(int index, float value) {
        // Starts at rest: the velocity is zero until resetNode sets it.
        super(index, value);
    }
}
