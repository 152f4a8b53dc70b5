// Stand-in for the server API's BlockState: a block's material captured apart from the world.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Block getBlock();

    Material getType();

    // Changes only this state, not the block in the world.
    void setType(Material type);
}
