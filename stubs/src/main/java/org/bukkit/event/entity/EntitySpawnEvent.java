// Stand-in for the server API's EntitySpawnEvent: an entity appearing in a world.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntitySpawnEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public EntitySpawnEvent(Entity entity) {
        super(entity);
    }

    public Location getLocation() {
        return getEntity().getLocation();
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
