// Stand-in for the server API's BlockIgniteEvent: a block catching fire, and from what.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit's, reports no igniting player, entity or block, only the cause.
 */
public class BlockIgniteEvent extends BlockEvent implements Cancellable {
    private final IgniteCause cause;
    private boolean cancelled;

    public BlockIgniteEvent(Block block, IgniteCause cause) {
        super(block);
        this.cause = cause;
    }

    public IgniteCause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum IgniteCause {
        LAVA,
        FLINT_AND_STEEL,
        SPREAD,
        LIGHTNING,
        FIREBALL,
        EXPLOSION,
        ARROW
    }
}
