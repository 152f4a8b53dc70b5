// Stand-in for the server API's InventoryClickEvent: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity whoClicked;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int slot, ClickType click) {
        super(whoClicked, inventory);
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ClickType getClick() {
        return click;
    }

    /**
     * Indexes the event's own inventory, giving null outside 0..size-1, where the server API reads
     * a raw slot across the whole view.
     */
    public ItemStack getCurrentItem() {
        Inventory inventory = getInventory();
        return slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
