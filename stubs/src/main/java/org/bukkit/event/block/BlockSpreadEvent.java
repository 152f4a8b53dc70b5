// Stand-in for the server API's BlockSpreadEvent: fire, mycelium, vines and the like spreading into a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * Bukkit's also carries the source block (getSource); this one has none.
 */
public class BlockSpreadEvent extends BlockFormEvent {

    public BlockSpreadEvent(Block block, BlockState newState) {
        super(block, newState);
    }
}
