// Stand-in for the server API's HangingEvent: events about a hanging entity (painting, item frame).
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

public abstract class HangingEvent extends Event {
    private final Hanging hanging;

    protected HangingEvent(Hanging hanging) {
        this.hanging = hanging;
    }

    public Hanging getEntity() {
        return hanging;
    }
}
