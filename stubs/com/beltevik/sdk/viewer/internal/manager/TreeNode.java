/*
 * Stand-in for com.beltevik.sdk.viewer.internal.manager.TreeNode, part of the 3D capture SDK that no registry
 * serves: a place in the tree of request managers (an activity and its fragments).
 */
package com.beltevik.sdk.viewer.internal.manager;

import com.beltevik.sdk.viewer.RequestManager;

import java.util.Set;

/**
 * A place in the tree of request managers (an activity and its fragments): it gives the managers
 * below it.
 */
public interface TreeNode {
    /**
     * Returns the request managers of the descendants of this node.
     *
     * @return the managers
     */
    Set<RequestManager> getDescendants();
}
