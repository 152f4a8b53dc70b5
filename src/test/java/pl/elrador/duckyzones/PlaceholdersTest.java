/*
 * Checks how placeholders are filled in zone messages and through the duckyzones_ PlaceholderAPI
 * expansion. Without PlaceholderAPI, the built-in %...% keys in greetings and deny messages are
 * resolved and unknown ones are left as typed. With it, the duckyzones_ keys also resolve, and
 * disabling DuckyZones alone unregisters the expansion. Both tests use the same three zones and
 * put the player where two of them overlap.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInServer;

class PlaceholdersTest extends PluginTestBase {

    /**
     * inner-core (8..12) sits inside arena (5..20) with a higher priority, 10 against 5, so a
     * player at 10.5,64,10.5 is in both and inner-core is the current region. far is never entered
     * but still counts toward a region count of 3.
     */
    private static final String ZONES = """
            zones:
              arena:
                world: world
                corner1: "5,0,5"
                corner2: "20,100,20"
                priority: 5
                flags:
                  pvp: allow
                  notify-enter: true
                  block-break: deny
                  deny-message: "&c%player% may not break %block_x%,%block_y%,%block_z% in %region%"
                  greeting: "&aHi %player% (%player_uuid%) %world% %x%/%block_z%: %region% p%priority% of %regions% [%region_count%] %region_inner_core_flag_pvp% %region_arena_flag_source_pvp% %region_inner-core_flag_priority_heal_amount% %region_arena_flag_count% %region_nope_id% %duckyzones_current_region%"
              inner-core:
                world: world
                corner1: "8,0,8"
                corner2: "12,100,12"
                priority: 10
                flags:
                  pvp: deny
                  heal-amount: 3
                  blocked-cmds: [tpa, home]
              far:
                world: world
                corner1: "100,0,100"
                corner2: "110,100,110"
            """;

    @Test
    void messagesFillBuiltInPlaceholdersWithoutPlaceholderApi() throws Exception {
        start(ZONES);
        StandInPlayer alice = enterOverlap(server.join("Alice"));
        alice.addPermission("duckyzones.region.notify");
        alice.teleport(at(10.5, 64, 10.5));
        server.tick();
        // Without PlaceholderAPI the plugin only logs this line and fills its own keys.
        assertTrue(server.getLog().contains("[INFO] [DuckyZones] PlaceholderAPI not found. External DuckyZones placeholders will be disabled."));
        // Only arena has notify-enter, so the notice says "entered arena"; Alice gets it because
        // she holds the notify permission. In the greeting, %region% is the top-priority region,
        // inner-core at p10. %regions% lists by priority, "inner-core, arena", with [2] regions.
        // %x% shows two decimals (10.50) and %block_z% the block (10). The underscore form
        // inner_core finds inner-core (DENY), arena is the source of its own pvp, inner-core's
        // heal-amount priority is 10, and arena has 5 flags. The unknown region and the
        // duckyzones_ key stay literal.
        assertEquals(List.of("§5§lDuckyZones §7> §eAlice entered arena",
                "§aHi Alice (" + alice.getUniqueId() + ") world 10.50/10: inner-core p10 of inner-core, arena [2] DENY arena 10 5"
                        + " %region_nope_id% %duckyzones_current_region%"), alice.getMessages());

        alice.clearReceived();
        // Block 18,64,18 is inside arena but outside inner-core, so arena's block-break deny
        // applies. The block coordinates and region fill arena's deny-message.
        BlockBreakEvent breaking = server.callEvent(new BlockBreakEvent(server.getWorld("world").getBlockAt(18, 64, 18), alice));
        assertTrue(breaking.isCancelled());
        assertEquals(List.of("§cAlice may not break 18,64,18 in arena"), alice.getMessages());
    }

    @Test
    void placeholderApiFillsTheExpansionKeysUntilDisabled() throws Exception {
        startWithPlaceholderApi();
        StandInPlayer bob = enterOverlap(server.join("Bob"));
        bob.teleport(at(10.5, 64, 10.5));
        server.tick();
        // With the expansion registered, the %duckyzones_current_region% at the end of the
        // greeting becomes inner-core, while the unknown %region_nope_id% still stays literal.
        assertTrue(bob.getMessages().get(0).endsWith(" %region_nope_id% inner-core"), bob.getMessages().get(0));

        // The keys become "%duckyzones_region_count%|%duckyzones_current_region%|...", one field
        // per key. The expected fields run in order: 3 zones, inner-core, the priority-ordered
        // list, priority 10, world, pvp DENY with source inner-core at priority 10, heal amount 3,
        // blocked-cmds sorted as "home, tpa", arena's priority 5, inner_core pvp DENY. The unknown
        // flag and unknown region give empty fields.
        String keys = "region_count current_region regions priority world flag_pvp flag_source_pvp flag_priority_pvp"
                + " flag_heal_amount flag_blocked_cmds region_arena_priority region_inner_core_flag_pvp flag_nope region_nope_id";
        assertEquals("3|inner-core|inner-core, arena|10|world|DENY|inner-core|10|3|home, tpa|5|DENY||",
                PlaceholderAPI.setPlaceholders(bob, ("%duckyzones_" + keys.replace(" ", "%|%duckyzones_") + "%")));
        // No player: only the keys that need none answer.
        assertEquals("3||arena", PlaceholderAPI.setPlaceholders(null,
                "%duckyzones_region_count%|%duckyzones_current_region%|%duckyzones_region_arena%"));

        // Only DuckyZones is disabled; PlaceholderAPI stays enabled, yet the duckyzones expansion
        // must be gone.
        plugin.setEnabled(false);
        assertTrue(server.getPluginManager().isPluginEnabled("PlaceholderAPI"));
        assertFalse(PlaceholderAPI.isRegistered("duckyzones"));
    }

    /**
     * Grants both overlapping zones' permissions and returns the same player so the call can wrap
     * server.join.
     */
    private static StandInPlayer enterOverlap(StandInPlayer player) {
        player.addPermission("duckyzones.zone.arena");
        player.addPermission("duckyzones.zone.inner-core");
        return player;
    }

    /** As start(ZONES), with the PlaceholderAPI stand-in loaded after DuckyZones, as the start's sorted jars are. */
    private void startWithPlaceholderApi() throws IOException {
        // The same setup as PluginTestBase.start: the zone config and a bStats config that turns
        // sending off.
        File dataFolder = new File(root, "plugins/DuckyZones");
        File bStats = new File(root, "plugins/bStats");
        dataFolder.mkdirs();
        bStats.mkdirs();
        Files.writeString(new File(dataFolder, "config.yml").toPath(), ZONES);
        Files.writeString(new File(bStats, "config.yml").toPath(), "enabled: false\n");
        server = new StandInServer(root);
        server.setEcho(false);
        // DuckyZones is loaded first from the test class path, so PlaceholderAPI is not yet known
        // when its description is read.
        plugin = (Main) server.loadPlugin(getClass().getClassLoader());
        // PlaceholderAPI is loaded from its plugin.yml under stubs/placeholderapi, after
        // DuckyZones.
        try (InputStream in = Files.newInputStream(Path.of("stubs/placeholderapi/plugin.yml"))) {
            server.loadPlugin(new PluginDescriptionFile(in));
        }
        server.enablePlugins();
        // Registration must still happen although PlaceholderAPI was loaded second.
        assertTrue(server.getLog().contains("[INFO] [DuckyZones] PlaceholderAPI expansion registered."));
        assertEquals(List.of(), server.getErrors());
    }
}
