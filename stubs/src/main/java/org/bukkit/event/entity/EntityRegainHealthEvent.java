// Stand-in for the server API's EntityRegainHealthEvent: an entity healing, and why.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    private final RegainReason regainReason;
    private boolean cancelled;

    public EntityRegainHealthEvent(Entity entity, RegainReason regainReason) {
        super(entity);
        this.regainReason = regainReason;
    }

    public RegainReason getRegainReason() {
        return regainReason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * Lists fewer reasons than the server API's enum, which also has values such as WITHER and
     * ENDER_CRYSTAL. The event also carries no heal amount.
     */
    public enum RegainReason {
        REGEN,
        SATIATED,
        EATING,
        MAGIC,
        MAGIC_REGEN,
        CUSTOM
    }
}
