// Stand-in for the server API's EntityToggleGlideEvent: an entity starting or stopping elytra gliding.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private final boolean gliding;
    private boolean cancelled;

    public EntityToggleGlideEvent(LivingEntity entity, boolean isGliding) {
        super(entity);
        this.gliding = isGliding;
    }

    public boolean isGliding() {
        return gliding;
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
