package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

/**
 * Combines the inner flows of all list elements and emits the combined list. Each element
 * of the list is paired with the latest value of its inner flow
 */
class FlatMapListCombineLambda<R, T>(
    private val flowInlined: (T) -> Flow<R>,
) {
    /**
     * Without this branch an empty list would combine zero flows and emit nothing; here it emits
     * one empty list.
     */
    suspend operator fun invoke(collector: FlowCollector<List<TaggedValue<T, R>>>, list: List<T>) {
        if (list.isEmpty()) {
            flowOf(emptyList<TaggedValue<T, R>>())
        } else {
            // List order is kept: position i of each emitted list holds element i with its latest
            // value.
            list
                .map { FlatMapListCombineInnerFlow(flowInlined(it), it, this) }
                .toTypedArray()
                .let { FlatMapListCombineFlow(it) }
        }.collect(collector)
    }
}
