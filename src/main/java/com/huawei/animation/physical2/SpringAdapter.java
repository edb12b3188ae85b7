package com.huawei.animation.physical2;

import android.util.Log;

/**
 * Gives a spring animation its nodes: the current (controlling) node, and each node's next one.
 *
 * @param <T> the type of the nodes
 */
public abstract class SpringAdapter<T extends SpringNode> {
    private static final String TAG = "SpringAdapter";

    /**
     * Gets the node that controls the others.
     *
     * @return the current node, or null when there is none
     */
    public abstract T getCurrentNode();

    /**
     * Gets the node after a node.
     *
     * @param node the node
     * @return the next node, or null at the end
     */
    public abstract T getNextNode(T node);

    /**
     * Gets a node by its index.
     *
     * @param index the index
     * @return the node, or null for an index out of range
     */
    public abstract T getNode(int index);

    /**
     * Gets the number of nodes.
     *
     * @return the count
     */
    public abstract int getNodeCount();

    /**
     * Called once a node has been added.
     *
     * @param node the node added
     */
    protected void onNodeAdded(T node) {
        // The node must not be null, since its index is read for the log.
        Log.d(TAG, "node " + node.getIndex() + " added, count " + getNodeCount());
    }
}
