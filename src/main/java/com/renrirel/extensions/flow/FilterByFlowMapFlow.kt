package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each list of [TaggedValue] to the list of their tags
 */
class FilterByFlowMapFlow<T, R>(private val source: Flow<List<TaggedValue<T, R>>>) :
    Flow<List<T>> {
    /**
     * The source is collected anew on each call, so this flow stays cold like its source.
     */
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        source.collect(FilterByFlowMapCollector(collector, this))
    }
}
