/*
 * Declares callbacks for a control-node change, a node addition, and a node deletion that also
 * takes an int.
 */
package com.huawei.animation.physical;

interface SpringAdapter$AdapterObserve {
    void onControlNodeChange();

    void onNodeAdd(SpringNode springNode);

    void onNodesDelete(SpringNode springNode, int i);
}
