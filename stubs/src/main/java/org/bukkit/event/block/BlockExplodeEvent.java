// Stand-in for the server API's BlockExplodeEvent: a block (bed, respawn anchor) exploding.
package org.bukkit.event.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    // Handlers remove blocks to spare them, so the list is a mutable copy.
    private final List<Block> blocks;
    private boolean cancelled;

    public BlockExplodeEvent(Block block, List<Block> blocks) {
        super(block);
        this.blocks = new ArrayList<>(blocks);
    }

    public List<Block> blockList() {
        return blocks;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
