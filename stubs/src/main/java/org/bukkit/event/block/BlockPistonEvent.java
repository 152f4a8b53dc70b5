// Stand-in for the server API's BlockPistonEvent: a piston moving in a direction.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, this stub has no isSticky check.
 */
public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final BlockFace direction;
    private boolean cancelled;

    protected BlockPistonEvent(Block piston, BlockFace direction) {
        super(piston);
        this.direction = direction;
    }

    public BlockFace getDirection() {
        return direction;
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
