package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * The `transform` of `combineInternal` that emits the combined values as a list
 */
class FlatMapListCombineEmitLambda<R, T>(private val outer: FlatMapListCombineFlow<R, T>) {
    /**
     * The array is copied into a list on each emit, since combineInternal may reuse its array.
     */
    suspend operator fun invoke(
        collector: FlowCollector<List<TaggedValue<T, R>>>,
        values: Array<TaggedValue<T, R>>,
    ) {
        values
            .toList()
            .let { collector.emit(it) }
    }
}
