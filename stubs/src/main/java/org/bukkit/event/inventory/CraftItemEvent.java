// Stand-in for the server API's CraftItemEvent: taking the result out of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(HumanEntity whoClicked, Inventory inventory, int slot, ClickType click) {
        super(whoClicked, inventory, slot, click);
    }
}
