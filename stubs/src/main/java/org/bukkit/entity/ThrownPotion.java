// Stand-in for the server API's ThrownPotion: a splash or lingering potion in flight.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ThrownPotion extends Projectile {
    // The potion item thrown, whose type tells splash from lingering.
    ItemStack getItem();

    void setItem(ItemStack item);
}
