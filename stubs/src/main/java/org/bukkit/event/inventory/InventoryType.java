// Stand-in for the server API's InventoryType: the kinds of inventory screens.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST,
    PLAYER,
    // The player's own 2x2 crafting grid.
    CRAFTING,
    // The crafting table's 3x3 grid.
    WORKBENCH,
    MERCHANT,
    ANVIL,
    FURNACE,
    HOPPER,
    ENDER_CHEST
}
