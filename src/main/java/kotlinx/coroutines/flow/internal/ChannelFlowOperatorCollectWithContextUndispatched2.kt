package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

@JvmSynthetic
public suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(
    collector: FlowCollector<T>
): Unit = e(collector)
