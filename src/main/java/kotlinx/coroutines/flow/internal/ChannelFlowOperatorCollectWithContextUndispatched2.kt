/*
 * Adds a public extension on the internal ChannelFlowOperator that forwards collection straight to
 * its flowCollect.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

@JvmSynthetic
public suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(
    collector: FlowCollector<T>
): Unit = flowCollect(collector)
