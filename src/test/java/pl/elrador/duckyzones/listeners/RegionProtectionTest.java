package pl.elrador.duckyzones.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.PluginTestBase;
import standin.StandInCraftingInventory;
import standin.StandInInventory;
import standin.StandInPlayer;

/**
 * Every test starts the plugin on CONFIG with Alice as an op, so each refusal below shows the
 * flags still bind an op.
 */
class RegionProtectionTest extends PluginTestBase {

    // base x/z 10..29 (top overlaps it at 20..29), list 40..49, tieA and tieB 60..69, pass 80..89.
    private static final String CONFIG = """
            zones:
              base:
                world: world
                corner1: "10,0,10"
                corner2: "29,100,29"
                priority: 1
                flags:
                  build: deny
                  block-break: allow
                  block-break-deny: [STONE, NOT_A_BLOCK]
                  chest-access: deny
                  inventory-craft: deny
                  villager-trade: deny
                  disable-completely: [DIAMOND_SWORD]
                  disable-throw: [SNOWBALL, BREAD]
                  deny-message: "&cNo, %player%, not in %region%"
              top: {world: world, corner1: "20,0,20", corner2: "29,100,29", priority: 5,
                flags: {build: allow, permit-workbenches: deny}}
              list: {world: world, corner1: "40,0,40", corner2: "49,100,49",
                flags: {block-place-allow: [DIRT], block-place-deny: [DIRT], block-place: allow}}
              tieA: {world: world, corner1: "60,0,60", corner2: "69,100,69", priority: 3, flags: {build: allow}}
              tieB: {world: world, corner1: "60,0,60", corner2: "69,100,69", priority: 3, flags: {build: deny}}
              pass: {world: world, corner1: "80,0,80", corner2: "89,100,89", flags: {passthrough: deny}}
            """;

    private StandInPlayer alice;

    @BeforeEach
    void join() throws Exception {
        start(CONFIG);
        alice = server.join("Alice");
        alice.setOp(true);
    }

    @AfterEach
    void noHandlerFailed() {
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void breakingFollowsTheFlagsWithTheRegionsDenyMessage() {
        // block-break ALLOW does not beat base's own deny list; NOT_A_BLOCK in that list leaves
        // STONE still counted.
        assertFalse(breaks(15, Material.STONE));
        // "&cNo, %player%, not in %region%" becomes §cNo, Alice, not in base.
        assertEquals(List.of("\u00a7cNo, Alice, not in base"), alice.getMessages());
        // block-break ALLOW wins over build DENY; no region: allowed without a message.
        assertTrue(breaks(15, Material.DIRT));
        assertTrue(breaks(0, Material.STONE));
        // Only the first refusal sent a message.
        assertEquals(1, alice.getMessages().size());
    }

    @Test
    void placingRunsDenyListAllowListStateBuildPassthroughAndPriority() {
        // base: no block-place, build DENY decides.
        assertFalse(places(15, Material.DIRT));
        // top (priority 5) outranks base's build; base's deny list, unset in top, still counts.
        assertTrue(places(25, Material.DIRT));
        assertFalse(breaks(25, Material.STONE));
        // The message is top's, the highest-priority region at 25,25, though base's list refused
        // the break.
        assertEquals("\u00a7cNo, Alice, not in top", last());
        // list: deny list before allow list, the (exclusive) allow list before block-place ALLOW.
        assertFalse(places(45, Material.DIRT));
        // STONE is not on the allow list, so block-place ALLOW is never reached; list has no
        // deny-message, so the default text goes out.
        assertFalse(places(45, Material.STONE));
        assertEquals("\u00a7cYou cannot do that here.", last());
        // A tie at one priority: DENY wins.
        assertFalse(places(65, Material.DIRT));
        // Nothing but passthrough: it decides; nothing at all: allowed.
        assertFalse(places(85, Material.DIRT));
        assertTrue(places(0, Material.DIRT));
        // A multi-block placement is refused when one of its positions is.
        assertTrue(cancelled(new BlockMultiPlaceEvent(block(5, Material.RED_BED), alice, List.of(block(15, Material.AIR).getState()))));
    }

    @Test
    void interactionsFollowItemBlockAndBuildFlags() {
        // A click in air has no block, so the item flags are read at Alice's place.
        alice.teleport(at(15, 64, 15));
        // A click in air arrives cancelled (no block to use); its item use is what gets refused.
        assertEquals(Event.Result.DENY, interact(new ItemStack(Material.DIAMOND_SWORD), null).useItemInHand());
        assertEquals(Event.Result.DENY, interact(new ItemStack(Material.SNOWBALL), null).useItemInHand());
        // Not a throwable the code knows, so the throw list does not reach it.
        assertEquals(Event.Result.DEFAULT, interact(new ItemStack(Material.BREAD), null).useItemInHand());
        // A click another plugin fully cancelled is left alone: no second deny message.
        PlayerInteractEvent cancelledByOther = new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, new ItemStack(Material.DIAMOND_SWORD), null);
        cancelledByOther.setCancelled(true);
        server.callEvent(cancelledByOther);
        // Two messages, for the sword and the snowball; the bread and the click cancelled
        // elsewhere add none.
        assertEquals(2, alice.getMessages().size());
        // An empty-handed click on a chest falls under chest-access DENY.
        assertTrue(interact(null, Material.CHEST).isCancelled());
        assertTrue(interact(new ItemStack(Material.FLINT_AND_STEEL), Material.STONE).isCancelled());
        // use unset: build DENY; permit-workbenches is read without the build fallback.
        assertTrue(interact(null, Material.OAK_DOOR).isCancelled());
        // permit-workbenches is unset here and build does not stand in for it, so the table is
        // usable.
        assertFalse(interact(null, Material.CRAFTING_TABLE).isCancelled());
        // A worn anvil is still an anvil: use-anvil unset, build DENY.
        assertTrue(interact(null, Material.CHIPPED_ANVIL).isCancelled());
        // The first message, for the sword, already carries base's deny message.
        assertEquals("\u00a7cNo, Alice, not in base", alice.getMessages().get(0));
    }

    @Test
    void sleepingRidingVehiclesAnimalsTradingAndCrafting() {
        assertTrue(cancelled(new PlayerBedEnterEvent(alice, block(15, Material.RED_BED))));
        Vehicle cart = (Vehicle) spawn(15, EntityType.MINECART);
        assertTrue(cancelled(new VehicleEnterEvent(cart, alice)));
        assertTrue(cancelled(new EntityMountEvent(alice, spawn(15, EntityType.PIG))));
        assertTrue(cancelled(new VehicleDestroyEvent(cart, alice)));
        assertTrue(cancelled(new EntityPlaceEvent(cart, alice, block(15, Material.STONE))));
        // With no player doing the placing, nothing is refused.
        assertFalse(cancelled(new EntityPlaceEvent(cart, null, block(15, Material.STONE))));
        // An arrow counts as its shooter's hit, on animals and vehicles alike.
        Projectile arrow = (Projectile) spawn(0, EntityType.ARROW);
        arrow.setShooter(alice);
        // Alice is still outside base, so the cow's place decides.
        assertTrue(cancelled(new EntityDamageByEntityEvent(arrow, spawn(15, EntityType.COW), DamageCause.PROJECTILE)));
        assertTrue(cancelled(new VehicleDamageEvent(cart, arrow)));
        assertTrue(cancelled(new VehicleDestroyEvent(cart, arrow)));
        // Trading needs the flag at both the player's and the villager's place.
        assertTrue(cancelled(new PlayerInteractEntityEvent(alice, spawn(15, EntityType.VILLAGER))));
        alice.teleport(at(15, 64, 15));
        // Reversed now: Alice inside, the trader outside, and still refused.
        assertTrue(cancelled(new PlayerInteractEntityEvent(alice, spawn(0, EntityType.WANDERING_TRADER))));
        alice.openInventory(new StandInInventory(null, 3, "Trade", InventoryType.MERCHANT));
        // A merchant inventory opened in base does not stay open.
        assertNull(alice.getOpenedInventory());
        // The 2x2 grid is denied here, the crafting table is not (no build fallback).
        StandInInventory grid = new StandInInventory(null, 5, "Grid", InventoryType.CRAFTING);
        // inventory-craft DENY covers the 2x2 grid of the player's own inventory.
        assertTrue(cancelled(new CraftItemEvent(alice, grid, 0, ClickType.LEFT)));
        StandInCraftingInventory table = new StandInCraftingInventory(alice);
        assertFalse(cancelled(new CraftItemEvent(alice, table, 0, ClickType.LEFT)));
        // At 25,25 top denies permit-workbenches, so preparing the table's recipe clears its
        // result.
        alice.teleport(at(25, 64, 25));
        table.setResult(new ItemStack(Material.CHEST));
        server.callEvent(new PrepareItemCraftEvent(alice, table));
        assertNull(table.getResult());
    }

    /**
     * True when the break went through, false when it was cancelled.
     */
    private boolean breaks(int xz, Material type) {
        return !cancelled(new BlockBreakEvent(block(xz, type), alice));
    }

    private boolean places(int xz, Material type) {
        return !cancelled(new BlockPlaceEvent(block(xz, type), alice));
    }

    /**
     * A null clicked type gives a click in air; otherwise a right click on the block at x/z 15.
     */
    private PlayerInteractEvent interact(ItemStack item, Material clicked) {
        Block block = clicked == null ? null : block(15, clicked);
        return server.callEvent(new PlayerInteractEvent(alice, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, item, block));
    }

    /**
     * Throws when Alice has received no message.
     */
    private String last() {
        List<String> messages = alice.getMessages();
        return messages.get(messages.size() - 1);
    }
}
