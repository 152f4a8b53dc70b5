// Stand-in for the server API's Event: the base of every event the host fires.
package org.bukkit.event;

/**
 * No HandlerList here; Bukkit requires every event to supply getHandlers().
 */
public abstract class Event {
    // What a handler decided about one side of an interaction (see PlayerInteractEvent).
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
