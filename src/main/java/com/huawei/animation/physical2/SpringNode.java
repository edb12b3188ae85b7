package com.huawei.animation.physical2;

/**
 * A node of a spring chain, known by its index in the chain.
 */
public abstract class SpringNode {
    /**
     * Set once at construction, so a node keeps the same index for its whole life.
     */
    private final int index;

    /**
     * Creates the node.
     *
     * @param index its index in the chain
     */
    protected SpringNode(int index) {
        this.index = index;
    }

    /**
     * Gets the node's index in the chain.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }
}
