// Stand-in for the server API's ProjectileLaunchEvent: a projectile being launched.
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;

/**
 * Extends EntityEvent directly, where the server API's class extends EntitySpawnEvent, so it has
 * no getLocation here.
 */
public class ProjectileLaunchEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public ProjectileLaunchEvent(Projectile projectile) {
        super(projectile);
    }

    @Override
    public Projectile getEntity() {
        return (Projectile) super.getEntity();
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
