// Stand-in for the server API's CraftingInventory: a crafting grid with its result slot.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    void setResult(ItemStack result);
}
