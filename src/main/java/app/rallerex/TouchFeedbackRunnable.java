/*
 * Posts two touch events, with first arguments 0 then 1, to the owning function's event bus.
 * RalleRexFocusCallback runs it on the main thread when a touch starts focusing.
 */
package app.rallerex;

import events.BusEventHelper;

class TouchFeedbackRunnable implements Runnable {
    final RalleRexFocusCallback callback;

    TouchFeedbackRunnable(RalleRexFocusCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        RalleRexFocusCallback owner = this.callback;
        BusEventHelper.post(0, "touch", owner.function.env.getBus());
        BusEventHelper.post(1, "touch", owner.function.env.getBus());
    }
}
