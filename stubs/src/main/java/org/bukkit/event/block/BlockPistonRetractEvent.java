// Stand-in for the server API's BlockPistonRetractEvent: a (sticky) piston pulling blocks.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    private final List<Block> blocks;

    public BlockPistonRetractEvent(Block piston, List<Block> blocks, BlockFace direction) {
        super(piston, direction);
        this.blocks = List.copyOf(blocks);
    }

    public List<Block> getBlocks() {
        return blocks;
    }
}
