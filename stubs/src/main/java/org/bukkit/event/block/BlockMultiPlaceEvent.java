// Stand-in for the server API's BlockMultiPlaceEvent: one placement filling several positions (beds, doors).
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;

public class BlockMultiPlaceEvent extends BlockPlaceEvent {
    private final List<BlockState> replacedBlockStates;

    public BlockMultiPlaceEvent(Block placedBlock, Player player, List<BlockState> replacedBlockStates) {
        super(placedBlock, player);
        this.replacedBlockStates = List.copyOf(replacedBlockStates);
    }

    public List<BlockState> getReplacedBlockStates() {
        return replacedBlockStates;
    }
}
