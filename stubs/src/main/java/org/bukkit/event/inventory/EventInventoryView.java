// Stand-in for the server's inventory views: one player looking at one inventory, of that inventory's type.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

// Built by the events themselves, so hosts and tests only hand over the player and the inventory.
final class EventInventoryView implements InventoryView {
    private final HumanEntity player;
    private final Inventory inventory;

    EventInventoryView(HumanEntity player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return inventory.getType();
    }
}
