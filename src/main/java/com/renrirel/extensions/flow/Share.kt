package com.renrirel.extensions.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*

fun <T> Flow<T>.shareIn(scope: CoroutineScope) =
        this.buffer(Channel.CONFLATED)
                .shareIn(scope, SharingStarted.Eagerly)
