/*
 * Drops the tags from each combined list, keeping order and size.
 */
package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [TaggedValue] to its value
 */
class FlatMapListMapFlow<R>(private val source: Flow<List<TaggedValue<*, R>>>) : Flow<List<R>> {
    override suspend fun collect(collector: FlowCollector<List<R>>) {
        // For example, [(a, 1), (b, 2)] becomes [1, 2].
        source.collect(FlatMapListMapCollector(collector, this))
    }
}
