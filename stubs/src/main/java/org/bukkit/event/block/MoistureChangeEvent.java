// Stand-in for the server API's MoistureChangeEvent: farmland getting wetter or drier.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class MoistureChangeEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;

    public MoistureChangeEvent(Block block) {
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
