// Stand-in for the server API's ItemStack: a material, an amount and item meta, usable without a server.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    // Null until meta is set; getItemMeta then hands out blank meta.
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    // A copy: changes show on the stack only once passed back through setItemMeta. Air has no meta.
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new StandInItemMeta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((StandInItemMeta) itemMeta).copy();
        // Always true in this stub; Bukkit's returns false when the meta does not apply to the
        // material.
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && type == other.type && amount == other.amount
                && Objects.equals(meta, other.meta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
