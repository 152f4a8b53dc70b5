// Stand-in host: an inventory, numbered slots of item stacks with a holder and a title.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    // Every material stacks to 64 here; the stand-in keeps no per-material stack sizes.
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final String title;
    private final InventoryType type;
    private final ItemStack[] slots;
    // addItem fills slots below this (a player's armour slots are not filled by it).
    private final int storageSize;

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this(holder, size, size, title, type);
    }

    StandInInventory(InventoryHolder holder, int size, int storageSize, String title, InventoryType type) {
        this.holder = holder;
        this.title = title;
        this.type = type;
        this.slots = new ItemStack[size];
        this.storageSize = storageSize;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    // The slots as they are, null for empty ones.
    public ItemStack[] getContents() {
        return Arrays.copyOf(slots, slots.length);
    }

    @Override
    public boolean contains(Material material) {
        return Arrays.stream(slots).anyMatch(item -> item != null && item.getType() == material);
    }

    // Tops up similar stacks first, then fills empty slots; what does not fit is returned by argument index.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null item throws NullPointerException here, while Bukkit refuses a null item with
            // IllegalArgumentException.
            int left = items[i].getAmount();
            for (int slot = 0; slot < storageSize && left > 0; slot++) {
                ItemStack present = slots[slot];
                if (present != null && similar(present, items[i]) && present.getAmount() < MAX_STACK) {
                    int moved = Math.min(left, MAX_STACK - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < storageSize && left > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack placed = items[i].clone();
                    placed.setAmount(Math.min(left, MAX_STACK));
                    slots[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack leftover = items[i].clone();
                leftover.setAmount(left);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    private static boolean similar(ItemStack a, ItemStack b) {
        return a.getType() == b.getType() && Objects.equals(a.getItemMeta(), b.getItemMeta());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + title + ", " + Arrays.toString(slots) + "}";
    }
}
