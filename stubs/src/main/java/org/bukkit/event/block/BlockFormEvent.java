// Stand-in for the server API's BlockFormEvent: snow, ice and the like forming at a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockFormEvent extends BlockGrowEvent {

    public BlockFormEvent(Block block, BlockState newState) {
        super(block, newState);
    }
}
