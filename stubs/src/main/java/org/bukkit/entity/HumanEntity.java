// Stand-in for the server API's HumanEntity: the side of a player that inventory screens see.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    String getName();

    PlayerInventory getInventory();

    // Fires InventoryOpenEvent; a cancelled open leaves the screen closed.
    void openInventory(Inventory inventory);

    void closeInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);
}
