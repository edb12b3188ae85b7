package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector value placed in [FilterByFlowMapFilterFlow] that emits filtered list
 */
class FilterByFlowMapFilterCollector<T, R>(
    private val collector: FlowCollector<List<TaggedValue<T, R>>>,
    private val outer: FilterByFlowMapFilterFlow<T, R>,
) : FlowCollector<List<TaggedValue<T, R>>> {
    /**
     * Filtering keeps the element order of the combined list and may emit an empty list when
     * nothing matches.
     */
    override suspend fun emit(value: List<TaggedValue<T, R>>) {
        value.filter { outer.predicate(it.value) }.let { collector.emit(it) }
    }
}
