// Stand-in for the server API's EntityExplodeEvent: an entity (TNT, creeper, fireball) exploding.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private final Location location;
    // Handlers remove blocks to spare them, so the list is a mutable copy.
    private final List<Block> blocks;
    private boolean cancelled;

    public EntityExplodeEvent(Entity what, Location location, List<Block> blocks) {
        super(what);
        this.location = location;
        // Copies the list; Bukkit keeps the caller's own list.
        this.blocks = new ArrayList<>(blocks);
    }

    public Location getLocation() {
        return location;
    }

    public List<Block> blockList() {
        return blocks;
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
