// Stand-in for the server API's Block: one position of a world and the material there.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();

    Material getType();

    void setType(Material type);

    Block getRelative(BlockFace face);

    // A detached copy of this block; events carry one for the block's state after a change.
    BlockState getState();
}
