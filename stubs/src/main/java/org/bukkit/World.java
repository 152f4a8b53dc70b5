// Stand-in for the server API's World: named, with a block per position and entities in it.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Item dropItemNaturally(Location location, ItemStack item);

    Entity spawnEntity(Location location, EntityType type);
}
