/*
 * Keeps an ordered list of spring nodes plus a current index, and shifts value and velocity state
 * along that list by an offset. getNode and getNextNode return null outside the list. applyOffset
 * moves state between neighbouring nodes through copyNodeState, which clears the velocity of
 * whichever node sits at the current index.
 */
package com.huawei.animation.physical2;

import java.util.ArrayList;

public final class SpringChain extends SpringAdapter<SpringNode> {
    /**
     * Starts at 0 and changes only through setCurrentIndex, which ignores out-of-range indices.
     */
    private int currentIndex = 0;
    private ArrayList nodes = new ArrayList();

    private void copyNodeState(SpringNode springNode, SpringNode toCopy) {
        SpringValueNode node = (SpringValueNode) springNode;
        SpringValueNode copy = (SpringValueNode) toCopy;
        // The node at the current index takes the source's value with zero velocity; every other
        // node also takes the source's velocity.
        if (springNode.getIndex() == this.currentIndex) {
            node.resetNode(copy.getValue(), 0.0f);
        } else {
            node.resetNode(copy.getValue(), copy.getVelocity());
        }
    }

    @Override
    public final SpringNode getCurrentNode() {
        return getNode(this.currentIndex);
    }

    @Override
    public final SpringNode getNextNode(SpringNode node) {
        if (node == null) {
            return null;
        }
        // Past the last node, getNode's range check makes this null.
        return getNode(node.getIndex() + 1);
    }

    @Override
    public final SpringNode getNode(int index) {
        if (isValidIndex(index)) {
            return (SpringNode) this.nodes.get(index);
        }
        return null;
    }

    @Override
    public final int getNodeCount() {
        return this.nodes.size();
    }

    public final void addNode(SpringNodeData data) {
        this.nodes.add(data);
        onNodeAdded(data);
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final boolean isValidIndex(int index) {
        return index < this.nodes.size() && index >= 0;
    }

    public final void applyOffset(int offset) {
        int j;
        // An offset of 0 copies each node onto itself, which only zeroes the current node's
        // velocity.
        if (offset >= 0) {
            /* Move value from next node to current node */
            for (j = 0; j < this.nodes.size(); ++j) {
                /* Refer to the next or the last node. */
                int index = j + offset;
                // Walking forward reads each source before it is overwritten; with 4 nodes and
                // offset 2, nodes 0 and 1 take nodes 2 and 3, and nodes 2 and 3 both take node 3.
                SpringNode nextNode = (index >= this.nodes.size()) ?
                        (SpringNode) this.nodes.get(this.nodes.size() - 1) :
                        (SpringNode) this.nodes.get(index);
                SpringNode node = (SpringNode) this.nodes.get(j);
                if (nextNode instanceof SpringValueNode && node instanceof SpringValueNode) {
                    copyNodeState(node, nextNode);
                } else {
                    // Stops at the first pair that are not both SpringValueNode, leaving later
                    // nodes unchanged.
                    break;
                }
            }
        } else {
            /* Move value from pre node to current node */
            for (j = this.nodes.size() - 1; j >= 0; --j) {
                /* Refer to the pre or the first node. */
                int index = j + offset;
                // Walking backward mirrors the forward case; with 4 nodes and offset -1, node 3
                // takes node 2, and node 0 keeps its own state.
                SpringNode preNode = (index < 0) ?
                        (SpringNode) this.nodes.get(0) :
                        (SpringNode) this.nodes.get(index);
                SpringNode node = (SpringNode) this.nodes.get(j);
                if (preNode instanceof SpringValueNode && node instanceof SpringValueNode) {
                    copyNodeState(node, preNode);
                } else {
                    break;
                }
            }
        }
    }

    public final void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            this.currentIndex = index;
        }
    }
}
