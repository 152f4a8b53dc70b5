// Stand-in host: a crafting table's grid (slots 1-9) with its result (slot 0), for crafting events in tests.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class StandInCraftingInventory extends StandInInventory implements CraftingInventory {
    public StandInCraftingInventory(InventoryHolder holder) {
        super(holder, 10, "Crafting", InventoryType.WORKBENCH);
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
