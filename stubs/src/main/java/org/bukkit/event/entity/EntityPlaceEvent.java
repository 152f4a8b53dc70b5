// Stand-in for the server API's EntityPlaceEvent: an entity item (boat, minecart, armor stand) placed on a block.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class EntityPlaceEvent extends EntityEvent implements Cancellable {
    // Null when no player placed it (e.g. a dispenser).
    private final Player player;
    private final Block block;
    private boolean cancelled;

    public EntityPlaceEvent(Entity entity, Player player, Block block) {
        super(entity);
        this.player = player;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlock() {
        return block;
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
