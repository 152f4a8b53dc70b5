// Stand-in for the server API's BlockExpEvent: experience a block drops.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockExpEvent extends BlockEvent {
    private int expToDrop;

    public BlockExpEvent(Block block, int expToDrop) {
        super(block);
        this.expToDrop = expToDrop;
    }

    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int exp) {
        expToDrop = exp;
    }
}
