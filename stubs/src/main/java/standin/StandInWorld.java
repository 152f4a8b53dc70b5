// Stand-in host: a world; a material per block position (air where nothing was set) and the entities in it.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    private record Position(int x, int y, int z) {
    }

    private final String name;
    private final Map<Position, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // The same point for every world, unlike a real world's settable spawn.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    void setType(int x, int y, int z, Material type) {
        if (type.isAir()) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), type);
        }
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // No random offset, unlike a real natural drop.
        Item dropped = (Item) spawnEntity(location, EntityType.ITEM);
        StandInEntities.state(dropped).setProperty("ItemStack", item.clone());
        return dropped;
    }

    // No spawn event is fired: tests fire the spawn events they need themselves.
    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = StandInEntities.create(this, location.clone(), type);
        entities.add(entity);
        return entity;
    }

    // Spawned entities still in this world (players are not among them).
    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }
}
