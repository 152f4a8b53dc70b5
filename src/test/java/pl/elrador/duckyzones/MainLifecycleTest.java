/*
 * Starts the plugin with one SPEED-granting zone and checks both directions of its lifecycle.
 * Enabling should write messages.yml, load the zone, register the pvp flag, register 13 listener
 * classes and the DuckyZonesApi service, and schedule three tasks. Disabling should strip the zone
 * effect from a player inside, leave another player's own effect alone, unregister the service,
 * cancel every task and log no error. The root, server and plugin fields come from PluginTestBase
 * and are filled by start.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.api.DuckyZonesApi;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.listeners.RegionGuiListener;
import pl.elrador.duckyzones.listeners.ZoneListener;
import pl.elrador.duckyzones.services.MobEntryTracker;
import pl.elrador.duckyzones.services.PlayerRegionTracker;
import standin.StandInPlayer;

class MainLifecycleTest extends PluginTestBase {

    /**
     * One zone whose box runs from x and z 5 to 20 and y 0 to 100 in "world", with a SPEED zone
     * effect.
     */
    private static final String ARENA = """
            zones:
              arena:
                world: world
                corner1: "5,0,5"
                corner2: "20,100,20"
                zone-effects: {SPEED: 1}
            """;

    @Test
    void enableWiresEverythingAndDisableCleansUp() throws Exception {
        start(ARENA);
        assertTrue(new File(root, "plugins/DuckyZones/messages.yml").isFile());
        assertEquals(1, plugin.getZoneManager().getZones().size());
        assertTrue(RegionFlagRegistry.get("pvp").isPresent());
        // Thirteen is the full listener count. containsAll checks only four of them by class, so
        // adding or removing a listener changes this number.
        assertEquals(13, server.getListenerClasses(plugin).size());
        assertTrue(server.getListenerClasses(plugin).containsAll(List.of(ZoneListener.class,
                PlayerRegionTracker.class, MobEntryTracker.class, RegionGuiListener.class)));
        assertNotNull(server.getServicesManager().load(DuckyZonesApi.class));
        // The AFK countdown, the mob entry check and the heal/feed tick.
        assertEquals(3, server.getPendingTaskCount(plugin));

        StandInPlayer inside = server.join("Alice");
        // The player gets the arena's zone permission before moving in; (10,64,10) lies inside the
        // 5..20 box on x and z.
        inside.addPermission("duckyzones.zone.arena");
        inside.teleport(at(10, 64, 10));
        // The tracker reads the regions one tick after a teleport.
        server.tick();
        StandInPlayer outside = server.join("Bob");
        // Bob stands outside the arena and carries his own SPEED effect (200 ticks, amplifier 0).
        // After disable he must keep it, which shows that only zone-granted effects are removed.
        outside.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 200, 0, false, false));
        assertTrue(hasSpeed(inside));

        // Disabling must undo the zone's state on online players, not just stop the tasks.
        server.disablePlugins();
        assertFalse(hasSpeed(inside));
        assertTrue(hasSpeed(outside));
        assertNull(server.getServicesManager().load(DuckyZonesApi.class));
        // Every task scheduled at enable, three counted above, must be cancelled.
        assertEquals(0, server.getPendingTaskCount(plugin));
        assertEquals(List.of(), server.getErrors());
    }

    /**
     * True when any active effect is SPEED, whatever its amplifier or duration.
     */
    private static boolean hasSpeed(StandInPlayer player) {
        return player.getActivePotionEffects().stream().anyMatch(effect -> effect.getType().equals(PotionEffectType.SPEED));
    }
}
