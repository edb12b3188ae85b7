/*
 * Builds a flow that counts its runs and emits one value, wraps it with withDefault, and collects
 * it to a list inside runBlocking. The list must be just the source's value, without "default",
 * and the source must have run exactly once.
 */
package com.renrirel.extensions.flow;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;

public class FlowStateTest {
    @Test
    public void withDefaultCollectsTheSourceOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The Java form of a suspending block: the lambda gets the collector and a continuation,
        // and returns emit's result so a suspension passes back through.
        Flow<String> source = FlowKt.flow((collector, c) -> {
            runs.incrementAndGet();
            return collector.emit("value", c);
        });
        Flow<String> withDefault = Flow_StateKt.withDefault(source, "default");
        Object values = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, c) -> FlowKt.toList(withDefault, new ArrayList<String>(), (Continuation) c));
        assertEquals(List.of("value"), values);
        // A count of 2 would mean withDefault collected the source twice.
        assertEquals(1, runs.get());
    }
}
