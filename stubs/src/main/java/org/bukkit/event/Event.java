// Stand-in for the server API's Event: the base of every event the host fires.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public boolean isAsynchronous() {
        return async;
    }

    // What a handler decided about one side of an interaction (see PlayerInteractEvent).
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
