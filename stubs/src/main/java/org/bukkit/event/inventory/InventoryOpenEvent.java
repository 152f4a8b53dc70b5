// Stand-in for the server API's InventoryOpenEvent: a player about to open an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity player;
    private boolean cancelled;

    public InventoryOpenEvent(HumanEntity player, Inventory inventory) {
        super(player, inventory);
        this.player = player;
    }

    public HumanEntity getPlayer() {
        return player;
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
