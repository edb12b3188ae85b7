package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

/**
 * Maps every list element to a flow whose values are transformed with block,
 * and emits the combined latest values as a list. An empty list emits an
 * empty list.
 */
suspend fun FlowCollector<Any?>.flatMapLatestCombine(
    list: List<Any?>,
    transform: (Any?) -> Flow<Any?>,
    block: (Any?, Any?) -> Any?
) {
    (if (list.isEmpty()) {
        // Guards the empty case, where combining zero flows would emit nothing and the collector
        // would never get a value.
        flowOf(listOf<Any?>())
    } else {
        // List order is kept, so position i in each emitted list matches element i of the input
        // list.
        val flows = list.map {
            IndexedFlow(
                transform(it),
                it,
                block
            )
        }.toTypedArray()

        // The combine is built afresh for each call, so a new list gets a new set of flows.
        CombinedFlows(flows)
    }).collect(this)
}
