// Stand-in for the server API's BlockPlaceEvent: a player placing a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean cancelled;

    /**
     * Unlike Bukkit's, keeps no replaced state, clicked block or item in hand.
     */
    public BlockPlaceEvent(Block placedBlock, Player player) {
        super(placedBlock);
        this.player = player;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public Player getPlayer() {
        return player;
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
