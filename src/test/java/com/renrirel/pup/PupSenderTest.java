/*
 * Tests PupSender against a fake MessageTransport that records each frame it gets, returns a fixed
 * success flag and ignores the subscribed handler, so no answer ever arrives. The send helper
 * blocks on the sender's send to get a deferred answer, then blocks again until that answer
 * completes. Frame comparisons skip byte 0, the counter.
 */
package com.renrirel.pup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renrirel.api.Response;
import com.renrirel.bluetooth.OutgoingMessage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sending to the external flash: each message is encoded as counter, little-endian id and payload, and is sent
 * again, up to its retransmission count, while the transport fails or no answer comes in time.
 * (Under Robolectric: the coroutine workers reach android.os.Build, which only the sandbox can initialise.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PupSenderTest {
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    /**
     * The transport writes here on coroutine worker threads while the test thread reads, hence a
     * concurrent list.
     */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // Cancels the sender's pending retries so they do not keep running into the next test.
        CoroutineScopeKt.cancel(scope, null);
    }

    private Response send(OutgoingMessage message, boolean transportSucceeds) throws Exception {
        PupSender sender = new PupSender(scope, new MessageTransport() {
            @Override public boolean isAvailable() { return true; }
            // Seen from Java this is a suspend function; returning the Boolean directly, never
            // COROUTINE_SUSPENDED, completes the call at once.
            @Override public Object send(byte[] data, Continuation<? super Boolean> c) {
                sent.add(data);
                return transportSucceeds;
            }
            @Override public void subscribe(Function1<? super byte[], Unit> handler) { }
        });
        // This first runBlocking only yields the deferred; the second one waits for its final
        // Response.
        CompletableDeferred<Response> answer = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> sender.send(message, c));
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> answer.await(c));
    }

    @Test
    public void aMessageWantingNoAnswerIsEncodedAndSentOnce() throws Exception {
        assertSame(Response.SuccessNoResponse.INSTANCE, send(new OutgoingMessage.Ack(300), true));

        assertEquals(1, sent.size());
        // id 1 little-endian, then the low byte of 300
        assertArrayEquals(new byte[] {1, 0, 44}, Arrays.copyOfRange(sent.get(0), 1, 4));
        // Counter, two id bytes and one payload byte; 300 keeps only its low byte, 300 - 256 = 44.
        assertEquals(4, sent.get(0).length);
    }

    @Test
    public void aFailingTransportIsTriedThreeTimesThenTheMessageTimesOut() throws Exception {
        assertSame(Response.Timeout.INSTANCE, send(new OutgoingMessage.LedFlashEnable(true), false));

        // Each failed transport call counts as one of the three sends made before Timeout.
        assertEquals(3, sent.size());
        assertArrayEquals(new byte[] {7, 0, 1}, Arrays.copyOfRange(sent.get(2), 1, 4));
    }

    @Test
    public void anUnansweredMessageIsSentAgainAfterEachTimeout() throws Exception {
        long start = System.nanoTime();
        assertSame(Response.Timeout.INSTANCE, send(OutgoingMessage.Ping.INSTANCE, true));

        assertEquals(3, sent.size());
        // This is only a lower bound: 3 × 300 ms = 900 ms, because the transport succeeds but no
        // answer comes.
        assertTrue("three waits of 300 ms", System.nanoTime() - start >= 900_000_000L);
    }
}
