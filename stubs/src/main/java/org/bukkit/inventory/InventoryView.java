// Stand-in for the server API's InventoryView: the screen a player has open.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
    InventoryType getType();

    HumanEntity getPlayer();
}
