/*
 * Checks the Bus through one event type and a collector whose handler is a sticky subscriber.
 * post() delivers to registered collectors and keeps the event, so later registrants get it when
 * they register. postNoSticky() delivers only to those registered at that moment and keeps
 * nothing. Registering an object with no handlers leaves later posts working.
 */
package com.huawei.camera2.api.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The camera's event bus: post() is sticky, postNoSticky() is not, and a failing registration is only logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusTest {
    /** An event of the bus. */
    public static class ModeChanged {
        /**
         * The payload each collector records.
         */
        final String mode;

        ModeChanged(String mode) {
            this.mode = mode;
        }
    }

    /** A collector that records what reaches it. */
    public static class Collector {
        /**
         * Kept in order of arrival and compared as a whole list, so a repeated delivery would fail
         * the checks.
         */
        final List<String> modes = new ArrayList<>();

        /**
         * sticky = true lets an event kept by post() reach this handler when its object registers
         * after the post.
         */
        @Subscribe(sticky = true)
        public void onModeChanged(ModeChanged event) {
            modes.add(event.mode);
        }
    }

    @Test
    public void aPostReachesRegisteredCollectorsAndStaysForLaterOnes() {
        Bus bus = new Bus();
        Collector early = new Collector();
        bus.register(early);

        ModeChanged event = new ModeChanged("photo");
        bus.post(event);
        Collector late = new Collector();
        // Registered after the post, so it can only have received "photo" from the kept event.
        bus.register(late);

        assertEquals(List.of("photo"), early.modes);
        assertEquals(List.of("photo"), late.modes);
        // The very same event object is kept, not a copy.
        assertSame(event, bus.getStickyEvent(ModeChanged.class));
    }

    @Test
    public void aNonStickyPostReachesOnlyThoseRegisteredAndUnregisteredOnesNoMore() {
        Bus bus = new Bus();
        Collector collector = new Collector();
        bus.register(collector);

        bus.postNoSticky(new ModeChanged("video"));
        // After unregister, the "night" post reaches no one.
        bus.unregister(collector);
        bus.postNoSticky(new ModeChanged("night"));
        Collector late = new Collector();
        bus.register(late);

        assertEquals(List.of("video"), collector.modes);
        // Empty even though the handler is sticky: postNoSticky() kept nothing for a later
        // registrant.
        assertEquals(List.of(), late.modes);
        assertNull(bus.getStickyEvent(ModeChanged.class));
    }

    @Test
    public void registeringAnObjectWithoutSubscriberMethodsIsOnlyLogged() {
        Bus bus = new Bus();

        // An Object has no @Subscribe methods; the call must not throw, and the bus stays usable
        // for the post below.
        bus.register(new Object());
        bus.post(new ModeChanged("pro"));

        assertEquals("pro", bus.getStickyEvent(ModeChanged.class).mode);
    }
}
