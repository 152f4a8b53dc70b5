// Stand-in for the server API's Tag: named groups of materials, as the plugin tests membership.
package org.bukkit;

import java.util.EnumSet;

public interface Tag<T> {
    Tag<Material> DOORS = EnumSet.of(Material.OAK_DOOR, Material.SPRUCE_DOOR, Material.IRON_DOOR)::contains;
    Tag<Material> TRAPDOORS = EnumSet.of(Material.OAK_TRAPDOOR, Material.IRON_TRAPDOOR)::contains;
    Tag<Material> FENCE_GATES = EnumSet.of(Material.OAK_FENCE_GATE)::contains;

    boolean isTagged(T item);
}
