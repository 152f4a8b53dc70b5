// Stand-in for the server API's PlayerInteractEntityEvent: a player right-clicking an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Records no hand, unlike the server API's event, which also says which hand clicked.
 */
public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity clickedEntity;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player who, Entity clickedEntity) {
        super(who);
        this.clickedEntity = clickedEntity;
    }

    public Entity getRightClicked() {
        return clickedEntity;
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
