package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the given flows and emits their latest values as a list.
 */
class CombinedFlows(private val flows: Array<out Flow<Any?>>) :
    Flow<Any?> {

    /**
     * Nothing is emitted until every flow has emitted at least once; after that, each new value
     * emits the full list of latest values.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        combine(*flows) { it.toList() }.collect(collector)
}
