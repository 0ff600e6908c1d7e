/*
 * Runnable whose behaviour depends on kind. Any non-zero kind treats target as an AppUpdater and
 * runs payload as a Runnable, but only under a freshness check. Kind zero passes token and payload
 * to an EventRelay's listener.
 */
package app.tasks;

import ui.AppUpdater;

public final class DelayedTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final int token;
    public final int kind;

    public DelayedTask(Object target, int token, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind != 0) {
            AppUpdater app = (AppUpdater) target;
            // Only run if the request is still the current one and the activity is alive.
            if (token == app.requestId && !app.activity.isFinishing() && !app.activity.isDestroyed()) {
                ((Runnable) payload).run();
            }
            return;
        }
        // Kind zero requires target to be an EventRelay, or this cast throws ClassCastException.
        EventRelay relay = (EventRelay) target;
        relay.listener.onEvent(token, payload);
    }
}
