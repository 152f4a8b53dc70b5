// Stand-in host: a block state, a material captured for one block apart from the world.
package standin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

final class StandInBlockState implements BlockState {
    private final Block block;
    private Material type;

    StandInBlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public void setType(Material type) {
        this.type = type;
    }
}
