// Stand-in host: a player's inventory; slots 0-35 hold items, 36-39 boots/leggings/chestplate/helmet, 40 off hand.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private static final int CHESTPLATE = 38;

    StandInPlayerInventory(InventoryHolder player) {
        super(player, 41, 36, "Inventory", InventoryType.PLAYER);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHESTPLATE);
    }

    @Override
    public void setChestplate(ItemStack item) {
        setItem(CHESTPLATE, item);
    }
}
