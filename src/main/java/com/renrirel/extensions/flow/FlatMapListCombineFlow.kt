/*
 * Uses the library's internal combineInternal, reachable through the file-level suppression, to
 * combine every tagged inner flow; each emission lists the latest tagged value of every flow, in
 * flowArray order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renrirel.extensions.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Combines all inner flows of [FlatMapListCombineLambda]
 */
class FlatMapListCombineFlow<R, T>(val flowArray: Array<out Flow<TaggedValue<T, R>>>) :
    Flow<List<TaggedValue<T, R>>> {
    override suspend fun collect(collector: FlowCollector<List<TaggedValue<T, R>>>) {
        // As with combine, no list is emitted until every inner flow has emitted at least once.
        collector.combineInternal(
            flowArray,
            FlatMapListCombineArrayFactory(this)::invoke,
            FlatMapListCombineEmitLambda(this)::invoke,
        )
    }
}
