// Stand-in for the server API's BlockFadeEvent: a block melting, drying or oxidising away.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFadeEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public BlockFadeEvent(Block block) {
        super(block);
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
