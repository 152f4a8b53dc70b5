// Stand-in for the server API's EntityPickupItemEvent: a living entity picking an item up.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    /**
     * Holds no Item, unlike Bukkit's.
     */
    public EntityPickupItemEvent(LivingEntity entity) {
        super(entity);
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
