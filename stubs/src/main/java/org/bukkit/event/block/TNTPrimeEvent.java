// Stand-in for the server API's TNTPrimeEvent: a TNT block being lit.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class TNTPrimeEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public TNTPrimeEvent(Block block) {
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
