/*
 * Stand-in for org.greenrobot.eventbus.d_2, a shrunk (renamed) class of the EventBus library that the app's code
 * calls and the published library doesn't hold: the main-thread poster, a HandlerPoster.
 */
package org.greenrobot.eventbus;

import android.os.Looper;

/**
 * The poster of events to subscribers that run on the main thread: a HandlerPoster on the given looper that hands
 * the looper back after at most {@link #MAX_MILLIS_INSIDE_HANDLE_MESSAGE} ms of delivering.
 */
public final class d_2 extends HandlerPoster {
    /**
     * How long one handleMessage may deliver events before it gives the looper back, in ms.
     */
    public static final int MAX_MILLIS_INSIDE_HANDLE_MESSAGE = 10;

    /**
     * Creates the poster.
     *
     * @param eventBus the bus whose events are posted
     * @param looper the looper of the thread that delivers them
     */
    public d_2(EventBus eventBus, Looper looper) {
        super(eventBus, looper, MAX_MILLIS_INSIDE_HANDLE_MESSAGE);
    }
}
