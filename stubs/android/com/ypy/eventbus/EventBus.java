// Stand-in replacing the com.ypy.eventbus repackaging of EventBus: delegates all work to
// de.greenrobot:eventbus 2.4.0 (subscriber methods onEvent, onEventMainThread,
// onEventBackgroundThread, onEventAsync).
package com.ypy.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    /** A new, independent bus (also the implicit super constructor of event classes extending this). */
    public EventBus() {
        super();
    }

    /** The process-wide bus used by register/unregister/post in the app. */
    public static EventBus getDefault() {
        EventBus bus = defaultInstance;
        if (bus == null) {
            synchronized (EventBus.class) {
                bus = defaultInstance;
                if (bus == null) {
                    bus = new EventBus();
                    defaultInstance = bus;
                }
            }
        }
        return bus;
    }
}
