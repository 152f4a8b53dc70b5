// Stand-in for the server API's PlayerInventory: a player's own slots plus armour.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getChestplate();

    // Null empties the slot.
    void setChestplate(ItemStack item);
}
