// Stand-in for the server API's SculkBloomEvent: a sculk catalyst spreading sculk.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class SculkBloomEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public SculkBloomEvent(Block block) {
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
