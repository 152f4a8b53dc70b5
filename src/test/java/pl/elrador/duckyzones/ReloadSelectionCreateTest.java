/*
 * Checks three admin features against files on disk: the reload command re-reads config.yml and
 * messages.yml, the selector item records two corner positions from block clicks, and create turns
 * those positions into a saved region. Tests edit or read plugins/DuckyZones/config.yml under the
 * test root, run commands as players or the console, and assert the chat replies, the console log
 * and the zone manager's view of regions.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.model.Zone;
import standin.StandInPlayer;

/** The reload command, the selector, and creating a region from a selection. */
class ReloadSelectionCreateTest extends PluginTestBase {

    // a and b overlap on x 10..15; a forces adventure mode and outranks b until b's priority is edited.
    private static final String ZONES = """
            zones:
              a:
                world: world
                corner1: "10,0,10"
                corner2: "15,100,15"
                priority: 2
                flags: {greeting: "in a", game-mode: ADVENTURE}
              b:
                world: world
                corner1: "5,0,10"
                corner2: "15,100,15"
                priority: %d
                flags: {greeting: "in b"}
            """;

    @Test
    void reloadAppliesEditedFilesAndRestartsTracking() throws Exception {
        // With b at priority 1, zone a (priority 2) outranks it where they overlap.
        start(ZONES.formatted(1));
        StandInPlayer alice = server.join("Alice");
        alice.addPermission("duckyzones.zone.a");
        alice.addPermission("duckyzones.zone.b");
        // x 12 lies in both a and b, so a's forced adventure mode applies.
        alice.teleport(at(12, 64, 12));
        server.tick();
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
        alice.clearReceived();
        Path folder = root.toPath().resolve("plugins/DuckyZones");
        // The rewritten file raises b to priority 3 and caps b at one player.
        Files.writeString(folder.resolve("config.yml"), ZONES.formatted(3).replace("\"in b\"", "\"in b\", player-count-limit: 1"));
        Path messages = folder.resolve("messages.yml");
        // The reload message is changed so that the reply can show the new messages.yml was read.
        Files.writeString(messages, Files.readString(messages).replace("DuckyZones config, messages and zones reloaded.", "Fresh."));

        StandInPlayer bob = server.join("Bob");
        bob.addPermission("duckyzones.command");
        // Bob has only duckyzones.command, which is not enough to reload.
        bob.typeCommand("/duckyzones reload");
        assertEquals(List.of("§cYou do not have permission to do that."), bob.getMessages());
        // The edited files have no effect yet, so this move inside the zones shows no messages.
        alice.move(at(13, 64, 12));
        assertEquals(List.of(), alice.getMessages());

        // The console is allowed to reload.
        server.dispatchCommand(server.getConsoleSender(), "duckyzones reload");
        // The console's reply goes to the log and already uses the edited text.
        assertTrue(server.getLog().contains("[INFO] §aFresh."));
        // Alice is tracked again where she stands, silently: no repeated greeting, and she fills b.
        alice.move(at(14, 64, 12));
        assertEquals(List.of(), alice.getMessages());
        bob.addPermission("duckyzones.zone.b");
        bob.clearReceived();
        // x 6 is inside b only (x 5..15), and Alice already fills its limit of one.
        bob.move(at(6, 64, 12));
        assertEquals(List.of("§cThis region is full (§e1§c/§e1§c)."), bob.getMessages());
        // The game mode from before adventure mode was forced is still restored on leaving.
        alice.move(at(20, 64, 12));
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());

        bob.addPermission("duckyzones.reload");
        bob.clearReceived();
        bob.typeCommand("/duckyzones reload");
        // duckyzones.reload lets a player reload too.
        assertEquals(List.of("§aFresh."), bob.getMessages());
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void selectorSetsCornersWithoutUsingTheBlock() throws Exception {
        // Starts with no zones.
        start(null);
        StandInPlayer alice = server.join("Alice");
        alice.addPermission("duckyzones.command");
        // With only duckyzones.command the wand is refused; the first message in the list checked
        // below is that refusal.
        alice.performCommand("duckyzones wand");
        alice.setOp(true);
        alice.performCommand("duckyzones wand");
        // The wand lands in hotbar slot 0.
        ItemStack selector = alice.getInventory().getItem(0);
        assertEquals(Material.WOODEN_AXE, selector.getType());

        // A left click sets position 1 and a right click sets position 2.
        PlayerInteractEvent left = click(alice, Action.LEFT_CLICK_BLOCK, selector, 30, 5, -3);
        PlayerInteractEvent right = click(alice, Action.RIGHT_CLICK_BLOCK, selector, -25, 1, 3);
        // Each selector click is cancelled, and both the block use and the item use are denied, so
        // the axe neither breaks nor changes the block.
        for (PlayerInteractEvent event : List.of(left, right)) {
            assertTrue(event.isCancelled());
            assertEquals(Event.Result.DENY, event.useInteractedBlock());
            assertEquals(Event.Result.DENY, event.useItemInHand());
        }
        // A plain wooden axe and a click in the air select nothing.
        assertFalse(click(alice, Action.LEFT_CLICK_BLOCK, new ItemStack(Material.WOODEN_AXE), 1, 1, 1).isCancelled());
        // A click in the air has no block, so no position is set and no message is sent.
        server.callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, selector, null));
        assertEquals(List.of("§cYou do not have permission to do that.",
                "§aYou got the region selector. Left click a block for position 1, right click for position 2.",
                "§aPosition §e1 §aset to §e30, 5, -3§a.",
                "§aPosition §e2 §aset to §e-25, 1, 3§a."), alice.getMessages());

        // The wand needs a player, so the console is refused.
        server.dispatchCommand(server.getConsoleSender(), "duckyzones wand");
        assertTrue(server.getLog().contains("[INFO] §cOnly players can do that."));
    }

    @Test
    void createMakesRegionThatSurvivesReloadAndRestart() throws Exception {
        start(null);
        StandInPlayer alice = server.join("Alice");
        alice.setOp(true);
        // The corners are given out of order on purpose.
        select(alice, 30, 5, -3, 25, 1, 3);
        alice.performCommand("duckyzones create Market");
        assertEquals("§aRegion §eMarket §acreated from your selection.", last(alice));
        // Each axis is sorted, so the saved corner1 is the minimum corner 25,1,-3 and corner2 is
        // the maximum 30,5,3.
        assertTrue(Files.readString(root.toPath().resolve("plugins/DuckyZones/config.yml"))
                .contains("Market:\n    world: world\n    corner1: 25,1,-3\n    corner2: 30,5,3\n"));
        // Opens the region list GUI.
        alice.performCommand("duckyzones");
        // The list's first region slot.
        assertEquals("§6§lMarket", alice.getOpenedInventory().getItem(9).getItemMeta().getDisplayName());

        alice.performCommand("duckyzones reload");
        assertMarket();
        // A full restart has to rebuild Market from config.yml alone.
        server.shutdown();
        start(null);
        assertMarket();
    }

    @Test
    void createRefusesMissingIdIncompleteSelectionAndTakenOrDottedIds() throws Exception {
        // Zones a and b are loaded so that id clashes can be tested.
        start(ZONES.formatted(1));
        Path config = root.toPath().resolve("plugins/DuckyZones/config.yml");
        StandInPlayer alice = server.join("Alice");
        alice.setOp(true);
        alice.performCommand("duckyzones create");
        assertEquals("§cUsage: /duckyzones create <id>", last(alice));
        click(alice, Action.LEFT_CLICK_BLOCK, selectorOf(alice), 40, 1, 40);
        alice.performCommand("duckyzones create c");
        assertEquals("§cSelect both positions with the selector first.", last(alice));
        click(alice, Action.RIGHT_CLICK_BLOCK, selectorOf(alice), 50, 9, 50);
        // A is refused because a exists, so id clashes ignore case.
        alice.performCommand("duckyzones create A");
        assertEquals("§cA region named §eA §calready exists.", last(alice));
        alice.performCommand("duckyzones create c.d");
        assertEquals("§cRegion ids cannot contain a dot: §ec.d§c.", last(alice));
        // The refused attempts leave config.yml unchanged down to the byte.
        assertEquals(ZONES.formatted(1), Files.readString(config));
        assertEquals(2, plugin.getZoneManager().getRegions().size());
        // x 45 lies inside the selection 40..50, and no region covers it because none was created.
        assertEquals(List.of(), plugin.getZoneManager().getRegionsAt(at(45, 5, 45)));
    }

    /**
     * Checks that Market covers its minimum corner, ends at its maximum corner, and stops one
     * block past x 30.
     */
    private void assertMarket() {
        List<Zone> found = plugin.getZoneManager().getRegionsAt(at(25, 1, -3));
        assertEquals(List.of("Market"), found.stream().map(Zone::getId).toList());
        assertEquals(at(30, 5, 3), found.get(0).getMax());
        assertEquals(List.of(), plugin.getZoneManager().getRegionsAt(at(31, 5, 3)));
    }

    /**
     * Sets position 1 with a left click and position 2 with a right click.
     */
    private void select(StandInPlayer player, int x1, int y1, int z1, int x2, int y2, int z2) {
        ItemStack selector = selectorOf(player);
        click(player, Action.LEFT_CLICK_BLOCK, selector, x1, y1, z1);
        click(player, Action.RIGHT_CLICK_BLOCK, selector, x2, y2, z2);
    }

    /**
     * Runs the wand command only when hotbar slot 0 is empty, then returns what is in that slot.
     */
    private static ItemStack selectorOf(StandInPlayer player) {
        if (player.getInventory().getItem(0) == null) {
            player.performCommand("duckyzones wand");
        }
        return player.getInventory().getItem(0);
    }

    private PlayerInteractEvent click(StandInPlayer player, Action action, ItemStack item, int x, int y, int z) {
        // Fires a block click at the given coordinates and returns the event so that its cancel
        // and use results can be read.
        return server.callEvent(new PlayerInteractEvent(player, action, item, server.getWorld("world").getBlockAt(x, y, z)));
    }

    private static String last(StandInPlayer player) {
        List<String> messages = player.getMessages();
        return messages.get(messages.size() - 1);
    }
}
