// Stand-in host: a block, i.e. one position of a world; equal blocks are the same position.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;

record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setType(x, y, z, type);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public BlockState getState() {
        // Captures only the material; the server's state also keeps block data.
        return new StandInBlockState(this, getType());
    }
}
