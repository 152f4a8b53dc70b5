// Stand-in for the server API's InventoryEvent: events about an inventory a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    private final Inventory inventory;
    private final InventoryView view;

    protected InventoryEvent(HumanEntity player, Inventory inventory) {
        this.inventory = inventory;
        this.view = new EventInventoryView(player, inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView getView() {
        return view;
    }
}
