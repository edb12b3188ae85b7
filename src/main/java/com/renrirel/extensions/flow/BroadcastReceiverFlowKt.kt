/*
 * Turns matching broadcasts into a Flow; each collector registers its own receiver, which is
 * unregistered when collection ends.
 */
package com.renrirel.extensions.flow

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow

fun Context.broadcastReceiverFlow(intentFilter: IntentFilter): Flow<Intent> = channelFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // trySend never suspends; with the conflated buffer an unread intent is replaced by a
            // newer one, and null intents are dropped.
            intent?.let { trySend(it).isSuccess }
        }
    }
    registerReceiver(receiver, intentFilter)
    // Failures while unregistering are ignored
    awaitClose { try { unregisterReceiver(receiver) } catch (e: Exception) {} }
}.buffer(CONFLATED)
