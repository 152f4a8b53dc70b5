// Stand-in for the server API's HangingBreakByEntityEvent: a hanging entity broken by an entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;

public class HangingBreakByEntityEvent extends HangingEvent implements Cancellable {
    // Null when no entity did it.
    private final Entity remover;
    private boolean cancelled;

    public HangingBreakByEntityEvent(Hanging hanging, Entity remover) {
        super(hanging);
        this.remover = remover;
    }

    public Entity getRemover() {
        return remover;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
