package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

/**
 * Combines the inner flows of all list elements and emits the list of elements tagged
 * with the latest values of their inner flows.
 */
class FilterByFlowCombineLambda<T, R>(
    private val flowInlined: (T) -> Flow<R>,
) {
    suspend operator fun invoke(collector: FlowCollector<List<TaggedValue<T, R>>>, list: List<T>) {
        // An empty list has no inner flows to combine, so a single empty list is emitted once
        // instead of never emitting.
        if (list.isEmpty()) {
            flowOf(emptyList<TaggedValue<T, R>>())
        } else {
            // Each element's flow is built here, once per collection; emission waits until every
            // inner flow has produced a value.
            list
                .map { FilterByFlowTagged(flowInlined(it), it, this) }
                .toTypedArray()
                .let { FlatMapListCombineFlow(it) }
        }.collect(collector)
    }
}
