/*
 * Checks that the plugin's region listeners cancel natural block changes, piston moves, mob
 * spawns, mob grief and painting breaks only where a region flag denies them. It also checks that
 * a mob walking into a region that denies mob entry is pushed back. Every case builds a Bukkit
 * event for a block or mob placed in a single row at y 64, z 105, fires it through the test
 * server, and asserts whether it came back cancelled. Because that row is fixed, the x coordinate
 * alone decides the region: calm spans x 100..110, built spans 200..210 and pen spans 300..310.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Painting;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.EntityBlockFormEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.block.MoistureChangeEvent;
import org.bukkit.event.block.SculkBloomEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

import standin.StandInEntities;

/** Natural changes, mobs and pistons. */
class RegionNaturalMobPistonTest extends PluginTestBase {

    // calm: nature and pistons; built: only build; pen: the mob flags.
    private static final String CONFIG = """
            region-flags:
              mob-entry:
                cooldown-ms: 600000
            zones:
              calm:
                world: world
                corner1: "100,0,100"
                corner2: "110,100,110"
                flags:
                  water-flow: deny
                  snow-fall: deny
                  copper-fade: deny
                  crop-growth: deny
                  mycelium-spread: deny
                  leaf-decay: deny
                  soil-dry: deny
                  sculk-growth: deny
                  lightning: deny
                  pistons: deny
              built:
                world: world
                corner1: "200,0,100"
                corner2: "210,100,110"
                flags:
                  build: deny
              pen:
                world: world
                corner1: "300,0,100"
                corner2: "310,100,110"
                flags:
                  deny-spawn: [ZOMBIE]
                  enderman-grief: deny
                  snowman-trails: deny
                  entity-painting-destroy: deny
                  use-dripleaf: deny
                  mob-entry: deny
                  disable-collision: allow
            """;

    /**
     * Each event names its blocks by x only, so 99 lies just outside calm and 100 lies just inside
     * it.
     */
    @Test
    void naturalChangesAreCancelledWhereTheirFlagDenies() throws Exception {
        // Loads the config, so every zone starts from the flags in CONFIG.
        start(CONFIG);
        // Water flowing in and out; lava and a non-liquid are not governed.
        assertTrue(fire(new BlockFromToEvent(blockAt(99, Material.WATER), blockAt(100, Material.AIR))));
        // Water inside calm flowing out to x 111 is cancelled as well, so water-flow guards both
        // directions across the edge.
        assertTrue(fire(new BlockFromToEvent(blockAt(105, Material.WATER), blockAt(111, Material.AIR))));
        // Both blocks lie outside every region, so nothing cancels the flow.
        assertFalse(fire(new BlockFromToEvent(blockAt(90, Material.WATER), blockAt(91, Material.AIR))));
        // Lava uses the same event, but water-flow leaves it alone.
        assertFalse(fire(new BlockFromToEvent(blockAt(104, Material.LAVA), blockAt(105, Material.AIR))));
        // A non-liquid source is not treated as flow.
        assertFalse(fire(new BlockFromToEvent(blockAt(103, Material.STONE), blockAt(102, Material.AIR))));
        // Forming and spreading go by the new block, fading and growing by the block itself.
        assertTrue(fire(new BlockFormEvent(blockAt(101, Material.AIR), state(101, Material.SNOW))));
        // A fade is judged by the block that fades, here copper at x 102 inside calm.
        assertTrue(fire(new BlockFadeEvent(blockAt(102, Material.COPPER_BLOCK))));
        // Copper oxidising arrives as a form event.
        assertTrue(fire(new BlockFormEvent(blockAt(102, Material.COPPER_BLOCK), state(102, Material.EXPOSED_COPPER))));
        // A grow event carries the new state at the same x, so either rule places it inside calm.
        assertTrue(fire(new BlockGrowEvent(blockAt(103, Material.WHEAT), state(103, Material.WHEAT))));
        // The spread's new state is mycelium at x 104, which mycelium-spread denies.
        assertTrue(fire(new BlockSpreadEvent(blockAt(104, Material.DIRT), state(104, Material.MYCELIUM))));
        assertTrue(fire(new LeavesDecayEvent(blockAt(105, Material.OAK_LEAVES))));
        assertTrue(fire(new MoistureChangeEvent(blockAt(106, Material.FARMLAND))));
        assertTrue(fire(new SculkBloomEvent(blockAt(107, Material.SCULK))));
        // The bolt is spawned at x 108, inside calm, before its strike event is fired.
        assertTrue(fire(new LightningStrikeEvent(
                (LightningStrike) server.getWorld("world").spawnEntity(at(108, 64, 105), EntityType.LIGHTNING_BOLT))));
        // Natural flags never fall back to build.
        assertFalse(fire(new LeavesDecayEvent(blockAt(205, Material.OAK_LEAVES))));
        // The water flows from 205 to 206, both inside built, which denies only build, so the flow
        // goes ahead.
        assertFalse(fire(new BlockFromToEvent(blockAt(205, Material.WATER), blockAt(206, Material.AIR))));
    }

    /**
     * A piston move is cancelled when it carries a block across the edge of a region that denies
     * pistons.
     */
    @Test
    void pistonsCannotMoveBlocksAcrossADenyingEdge() throws Exception {
        start(CONFIG);
        // Stands at x 95, outside calm.
        Block outside = blockAt(95, Material.PISTON);
        // Pushing a block from outside into the region, and pulling one out of it.
        assertTrue(fire(new BlockPistonExtendEvent(outside, List.of(blockAt(99, Material.STONE)), BlockFace.EAST)));
        // The retracting piston pulls the block at x 100, just inside calm, west and out of the
        // region.
        assertTrue(fire(new BlockPistonRetractEvent(blockAt(98, Material.PISTON), List.of(blockAt(100, Material.STONE)), BlockFace.WEST)));
        // Moves outside; a piston inside with nothing to move.
        assertFalse(fire(new BlockPistonExtendEvent(outside, List.of(blockAt(96, Material.STONE), blockAt(97, Material.STONE)), BlockFace.EAST)));
        // The block at 97 is pulled west to 96, which is still outside.
        assertFalse(fire(new BlockPistonRetractEvent(outside, List.of(blockAt(97, Material.STONE)), BlockFace.WEST)));
        // The piston itself stands inside calm at x 105, and the event is cancelled even though
        // the block list is empty.
        assertTrue(fire(new BlockPistonExtendEvent(blockAt(105, Material.PISTON), List.of(), BlockFace.EAST)));
        // build: deny alone does not stop pistons.
        assertFalse(fire(new BlockPistonExtendEvent(blockAt(203, Material.PISTON), List.of(blockAt(204, Material.STONE)), BlockFace.EAST)));
    }

    /**
     * The pen zone carries the mob flags, and the built zone is used to show which of those
     * actions fall back to build.
     */
    @Test
    void mobFlagsCancelSpawnsGriefAndBreaks() throws Exception {
        start(CONFIG);
        // deny-spawn lists zombies only.
        assertTrue(fire(new CreatureSpawnEvent(mob(305, EntityType.ZOMBIE))));
        // A pig is not on the deny-spawn list.
        assertFalse(fire(new CreatureSpawnEvent(mob(305, EntityType.PIG))));
        // At x 295 the zombie is outside pen.
        assertFalse(fire(new CreatureSpawnEvent(mob(295, EntityType.ZOMBIE))));
        // enderman-grief covers an enderman changing a block inside pen.
        assertTrue(fire(new EntityChangeBlockEvent(mob(305, EntityType.ENDERMAN), blockAt(305, Material.GRASS_BLOCK))));
        // snowman-trails covers the snow a snow golem forms.
        assertTrue(fire(new EntityBlockFormEvent(mob(305, EntityType.SNOW_GOLEM), blockAt(306, Material.AIR), state(306, Material.SNOW))));
        // use-dripleaf covers a mob interacting with big dripleaf.
        assertTrue(fire(new EntityInteractEvent(mob(305, EntityType.PIG), blockAt(307, Material.BIG_DRIPLEAF))));
        // Trampling and frost walking fall back to build; enderman grief does not.
        assertTrue(fire(new EntityChangeBlockEvent(mob(205, EntityType.PIG), blockAt(205, Material.FARMLAND))));
        assertTrue(fire(new EntityInteractEvent(mob(205, EntityType.PIG), blockAt(206, Material.TURTLE_EGG))));
        assertTrue(fire(new EntityBlockFormEvent(mob(205, EntityType.ZOMBIE), blockAt(207, Material.WATER), state(207, Material.FROSTED_ICE))));
        // The same enderman change that pen cancels goes through in built.
        assertFalse(fire(new EntityChangeBlockEvent(mob(205, EntityType.ENDERMAN), blockAt(205, Material.GRASS_BLOCK))));
        // Paintings broken by mobs are guarded, not those broken by players.
        Painting painting = (Painting) server.getWorld("world").spawnEntity(at(305, 64, 105), EntityType.PAINTING);
        // The skeleton is the breaking entity, so entity-painting-destroy applies.
        assertTrue(fire(new HangingBreakByEntityEvent(painting, mob(305, EntityType.SKELETON))));
        // The breaker is a player who joined, and this flag leaves that case alone.
        assertFalse(fire(new HangingBreakByEntityEvent(painting, server.join("Alice"))));
    }

    /**
     * Shows that a mob is pushed back when it first crosses into pen, and that the push is not
     * repeated inside the cooldown.
     */
    @Test
    void mobWalkingIntoMobEntryDenyIsPushedBackOncePerCooldown() throws Exception {
        start(CONFIG);
        // Starts at x 298.5, outside pen's west face.
        LivingEntity zombie = mob(298.5, EntityType.ZOMBIE);
        // The zombie stands outside pen, so deny-spawn does not cancel this spawn event.
        server.callEvent(new CreatureSpawnEvent(zombie));
        // Crossing to x 300.5 enters pen through the face at x 300.
        walk(zombie, 300.5, 105.5);
        // The assertions are made only after two ticks have run, so the push is read after those
        // ticks.
        server.tick(2);
        // The push is 0.6 along negative x, back out through the west face, plus 0.15 upward.
        assertEquals("-0.6,0.15,0.0", push(zombie));
        // disable-collision: allow makes the mob non-collidable while it is inside pen.
        assertFalse(zombie.isCollidable());

        // Moving on inside gives no push.
        zombie.setVelocity(new Vector(0, 0, 0));
        // Velocity was zeroed just above, so any velocity read next can only come from a new push.
        walk(zombie, 301.5, 105.5);
        server.tick(2);
        // Moving from 300.5 to 301.5 stays inside pen and is not an entry, so no push is given.
        assertEquals("0.0,0.0,0.0", push(zombie));
        // Back in within the cooldown: no push; with no cooldown: pushed.
        walk(zombie, 299.5, 105.5);
        server.tick(2);
        // Collision comes back once the mob is outside again at x 299.5.
        assertTrue(zombie.isCollidable());
        walk(zombie, 300.5, 106.5);
        server.tick(2);
        // This entry comes within the 600000 ms cooldown, so no push is given.
        assertEquals("0.0,0.0,0.0", push(zombie));
        // Sets the cooldown on the live config without a reload, and the next entry is then
        // pushed.
        plugin.getConfig().set("region-flags.mob-entry.cooldown-ms", 0);
        // z 99.5 lies north of pen, whose z range starts at 100.
        walk(zombie, 300.5, 99.5);
        server.tick(2);
        // Enters through the face at z 100 this time.
        walk(zombie, 300.5, 100.5);
        server.tick(2);
        // The push now points along negative z, back out through the face just crossed, which
        // shows it follows the side of entry.
        assertEquals("0.0,0.15,-0.6", push(zombie));
    }

    // Adding 0.0 turns -0.0 into 0.0.
    private static String push(LivingEntity mob) {
        // Formats the velocity as x,y,z so that a whole push can be compared as one string.
        Vector velocity = mob.getVelocity();
        return (velocity.getX() + 0.0) + "," + (velocity.getY() + 0.0) + "," + (velocity.getZ() + 0.0);
    }

    private <E extends Event & Cancellable> boolean fire(E event) {
        // Fires the event through every registered listener and reports whether any of them
        // cancelled it.
        return server.callEvent(event).isCancelled();
    }

    /**
     * Puts a block of the given type at x, 64, 105 in the world and returns it, so the event sees
     * that type.
     */
    private Block blockAt(int x, Material type) {
        Block block = server.getWorld("world").getBlockAt(x, 64, 105);
        block.setType(type);
        return block;
    }

    /**
     * Returns a state at x, 64, 105 with its type changed; under Bukkit's BlockState rules the
     * block in the world keeps its old type until update() is called.
     */
    private BlockState state(int x, Material type) {
        BlockState state = server.getWorld("world").getBlockAt(x, 64, 105).getState();
        state.setType(type);
        return state;
    }

    /**
     * Spawns the mob at the centre of z 105, so it stays in the same row as the blocks.
     */
    private LivingEntity mob(double x, EntityType type) {
        return (LivingEntity) server.getWorld("world").spawnEntity(at(x, 64, 105.5), type);
    }

    /**
     * Moves the mob straight to the given x and z at y 64.
     */
    private void walk(LivingEntity mob, double x, double z) {
        StandInEntities.setLocation(mob, at(x, 64, z));
    }
}
