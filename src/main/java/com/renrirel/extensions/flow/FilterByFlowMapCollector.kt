package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector value placed in [FilterByFlowMapFlow] that maps each [TaggedValue] to its tag
 */
class FilterByFlowMapCollector<T, R>(
    private val collector: FlowCollector<List<T>>,
    private val outer: FilterByFlowMapFlow<T, R>,
) : FlowCollector<List<TaggedValue<T, R>>> {
    /**
     * Tags keep the same order and count as the incoming list, which the filter step may already
     * have shortened.
     */
    override suspend fun emit(value: List<TaggedValue<T, R>>) {
        value.map { it.tag }.let { collector.emit(it) }
    }
}
