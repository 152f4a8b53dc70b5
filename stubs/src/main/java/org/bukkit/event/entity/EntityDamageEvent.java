// Stand-in for the server API's EntityDamageEvent: an entity about to take damage, and why.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, carries no damage amount to read or change, only the cause.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause) {
        super(damagee);
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum DamageCause {
        ENTITY_ATTACK,
        PROJECTILE,
        ENTITY_EXPLOSION,
        BLOCK_EXPLOSION,
        FALL,
        FIRE,
        LAVA,
        DROWNING,
        VOID,
        MAGIC,
        STARVATION,
        CUSTOM
    }
}
