// Stand-in for the server API's PlayerInteractEvent: a player clicking air or a block, maybe with an item.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    // Null for an empty hand.
    private final ItemStack item;
    // Null for clicks in air.
    private final Block clickedBlock;
    private Result useInteractedBlock;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.useInteractedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public Result useInteractedBlock() {
        return useInteractedBlock;
    }

    public void setUseInteractedBlock(Result useInteractedBlock) {
        this.useInteractedBlock = useInteractedBlock;
    }

    public Result useItemInHand() {
        return useItemInHand;
    }

    public void setUseItemInHand(Result useItemInHand) {
        this.useItemInHand = useItemInHand;
    }

    // Cancelled means the block is not used, so a click in air starts out cancelled while its item
    // is still used.
    @Override
    public boolean isCancelled() {
        return useInteractedBlock == Result.DENY;
    }

    // Cancelling denies both sides; uncancelling turns each denied side back to the default.
    @Override
    public void setCancelled(boolean cancel) {
        useInteractedBlock = cancel ? Result.DENY : useInteractedBlock == Result.DENY ? Result.DEFAULT : useInteractedBlock;
        useItemInHand = cancel ? Result.DENY : useItemInHand == Result.DENY ? Result.DEFAULT : useItemInHand;
    }
}
