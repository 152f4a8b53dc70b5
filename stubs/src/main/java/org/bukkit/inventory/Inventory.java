// Stand-in for the server API's Inventory: numbered slots of item stacks, optionally owned by a holder.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    InventoryType getType();

    // The plugin tells its own screens apart by their holder.
    InventoryHolder getHolder();

    // Null for an empty slot.
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    boolean contains(Material material);

    // Returns what did not fit, keyed by the index of the argument it came from.
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
