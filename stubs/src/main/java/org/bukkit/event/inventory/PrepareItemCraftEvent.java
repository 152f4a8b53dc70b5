// Stand-in for the server API's PrepareItemCraftEvent: a crafting grid changed and its result is being chosen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CraftingInventory;

public class PrepareItemCraftEvent extends InventoryEvent {

    public PrepareItemCraftEvent(HumanEntity player, CraftingInventory inventory) {
        super(player, inventory);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}
