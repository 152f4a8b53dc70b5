/*
 * Starts the plugin and checks three start-up parts: the API service other plugins load, the
 * update check against a local HTTP server, and the metrics config under plugins/bStats. The API
 * test uses two overlapping zones of equal priority with conflicting flags, so priority alone
 * cannot pick a winner. The update-check test restarts the server with different answers and waits
 * on the log through awaitLog.
 */
package pl.elrador.duckyzones;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import pl.elrador.duckyzones.api.DuckyZonesApi;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;
import standin.StandInPlayer;

class ApiUpdateCheckMetricsTest extends PluginTestBase {

    private static final String ZONES = """
            zones:
              inner-core:
                world: world
                corner1: "8,0,8"
                corner2: "12,100,12"
                priority: 5
                flags: {pvp: deny, heal-amount: 4}
              arena:
                world: world
                corner1: "5,0,5"
                corner2: "20,100,20"
                priority: 5
                flags: {pvp: allow, heal-amount: 2}
            """;

    @Test
    void anotherPluginReadsRegionsAndFlagsThroughTheApi() throws Exception {
        start(ZONES);
        // The API is loaded from the services manager, the way another plugin would reach it.
        DuckyZonesApi api = Bukkit.getServicesManager().load(DuckyZonesApi.class);
        StandInPlayer alice = server.join("Alice");
        alice.addPermission("duckyzones.zone.arena");
        // At (18, 64, 18) Alice is inside arena only, while overlap at (10, 64, 10) lies in both
        // boxes.
        alice.teleport(at(18, 64, 18));
        server.tick();
        Location overlap = at(10, 64, 10);

        // Both lists put arena before inner-core although the config names inner-core first, and
        // names match regardless of case.
        assertEquals(List.of("arena", "inner-core"), api.getRegions().stream().map(Zone::getId).toList());
        assertEquals("inner-core", api.getRegion("INNER-CORE").orElseThrow().getId());
        assertEquals(List.of("arena", "inner-core"), api.getRegionsAt(overlap).stream().map(Zone::getId).toList());
        // With equal priorities the primary region at the overlap is arena.
        assertEquals("arena", api.getPrimaryRegionAt(overlap).orElseThrow().getId());
        assertTrue(api.isInsideRegion(overlap) && api.isInsideRegion(overlap, "Inner-Core"));
        assertFalse(api.isInsideRegion(at(0.5, 64, 0.5)) || api.isInsideRegion(alice.getLocation(), "inner-core")
                || api.isInsideRegion(overlap, "nope"));
        // Same priority: DENY wins over ALLOW, from the region that denies.
        ResolvedRegionFlag<?> pvp = api.resolveFlagWithSource(overlap, RegionFlags.PVP).orElseThrow();
        assertEquals(List.of("DENY", List.of("inner-core"), 5, true),
                List.of(pvp.value().toString(), pvp.sourceRegionIds(), pvp.priority(), pvp.conflict()));
        // Alice stands only in arena, so its heal amount of 2 comes back.
        assertEquals(Optional.of(2), api.resolveFlag(alice, RegionFlags.HEAL_AMOUNT));
        assertTrue(api.getRegisteredFlags().contains(RegionFlags.PVP));
        assertEquals(Optional.of(RegionFlags.HEAL_AMOUNT), api.getRegisteredFlag("heal-amount"));
        // %player% and %region% come from the player, %k% from the map, and &e becomes the
        // section-sign code.
        assertEquals("§eAlice in arena: v", api.format(alice, null, "&e%player% in %region%: %k%", Map.of("k", "v")));
        assertFalse(api.isPlaceholderApiEnabled());

        // Null arguments: empty results.
        assertEquals(List.of(), api.getRegionsAt(null));
        assertEquals(Optional.empty(), api.getPrimaryRegionAt(null));
        assertFalse(api.isInsideRegion(null) || api.isInsideRegion(null, "arena") || api.isInsideRegion(overlap, null));
        assertEquals(Optional.empty(), api.resolveFlag((Location) null, RegionFlags.PVP));
        assertEquals(Optional.empty(), api.resolveFlag((Player) null, RegionFlags.PVP));
        assertEquals(Optional.empty(), api.resolveFlagWithSource(overlap, null));
        assertEquals(Optional.empty(), api.getRegisteredFlag(null));
        // With no player the player placeholder is empty and the region count 0, giving "|0"; null
        // text gives an empty string.
        assertEquals("|0", api.format(null, null, "%player%|%region_count%", null));
        assertEquals("", api.format(alice, overlap, null));
    }

    @Test
    void updateCheckLogsItsAnswerOffTheMainThread() throws Exception {
        // The latch holds the handler back for up to five seconds, so the test sees start return
        // before the check gets an answer.
        CountDownLatch answer = new CountDownLatch(1);
        // A one-element array, so the handler lambda reads whichever answer the test set last.
        String[] latest = {"1.2.0\nnotes"};
        // Port 0 on loopback lets the system pick a free port, read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/latest", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = latest[0].getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "update-check-url: \"http://127.0.0.1:" + http.getAddress().getPort() + "/latest\"\n";
        try {
            start(url);
            // The server is held back from answering, yet the start is done: the check runs off the main thread.
            assertTrue(server.getLog().stream().noneMatch(line -> line.contains("update") || line.contains("version")));
            answer.countDown();
            // Only the first line of the body counts as the version, so the notes after the line
            // break are ignored.
            awaitLog("[INFO] [DuckyZones] A new version is available: 1.2.0 (running 1.0.0).");
            server.shutdown();

            // The latch is already released, so this request is answered at once; the leading v
            // and -SNAPSHOT suffix still match the running 1.0.0.
            latest[0] = "v1.0.0-SNAPSHOT";
            start(url);
            awaitLog("[INFO] [DuckyZones] DuckyZones is up to date (1.0.0).");
            server.shutdown();
        } finally {
            http.stop(0);
        }
        // The HTTP server is stopped by now, so the request fails and a warning with the address
        // is logged.
        start(url);
        awaitLog("[WARNING] [DuckyZones] Could not check for updates at http://127.0.0.1:");
        server.shutdown();

        // Empty address: no check (a started one would fail at once on it; shutdown waits for async tasks).
        start("update-check-url: \"\"\n");
        server.shutdown();
        assertTrue(server.getLog().stream().noneMatch(line -> line.contains("update") || line.contains("version")));
    }

    @Test
    void metricsAreCreatedAtStart() throws Exception {
        start(null);
        String bStatsConfig = Files.readString(new File(root, "plugins/bStats/config.yml").toPath());
        // Metrics fills in its defaults beside the switch the test wrote, which stays off.
        assertTrue(bStatsConfig.contains("enabled: false") && bStatsConfig.contains("serverUuid:"), bStatsConfig);
    }

    /**
     * Polls the log every 50 ms up to 100 times, about five seconds, for a line starting with
     * prefix, then fails showing the whole log.
     */
    private void awaitLog(String prefix) throws InterruptedException {
        for (int i = 0; i < 100 && server.getLog().stream().noneMatch(line -> line.startsWith(prefix)); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.getLog().stream().anyMatch(line -> line.startsWith(prefix)), prefix + " in " + server.getLog());
    }
}
