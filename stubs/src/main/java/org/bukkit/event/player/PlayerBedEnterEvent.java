// Stand-in for the server API's PlayerBedEnterEvent: a player lying down in a bed.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    private final Block bed;
    private boolean cancelled;

    public PlayerBedEnterEvent(Player who, Block bed) {
        super(who);
        this.bed = bed;
    }

    public Block getBed() {
        return bed;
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
