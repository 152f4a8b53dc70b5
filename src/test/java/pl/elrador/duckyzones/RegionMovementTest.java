/*
 * Walks players through zones that are slabs spanning x1..x2, z -10..10 and y 0..100, each built
 * by the zone helper. It covers greetings, titles and notices; forced game mode, time, weather,
 * collision and effects, and their restoring; entry and exit denial; the player limit; respawn
 * points; and join and quit. walker players join at block x 0, which lies inside any zone spanning
 * -5..5. inside players are teleported into place and ticked once so the region tracker records
 * them before they move.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.WeatherType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RegionMovementTest extends PluginTestBase {

    @Test
    void walkingThroughRegionsGreetsForcesStateAndRestoresIt() throws Exception {
        // garden covers 10..20, dusk 21..30 and odd 31..40, so single moves pass from one zone
        // straight into the next. The text block turns \\n into \n, which reaches the plugin as
        // the title/subtitle split seen below.
        start(zones(zone("garden", 10, 20, """
                flags:
                  greeting: "&aHi %player% in %region%"
                  greeting-title: 'Welcome\\nto the garden'
                  farewell: "Bye from %region%"
                  farewell-title: "So long"
                  notify-enter: true
                  notify-leave: true
                  game-mode: ADVENTURE
                  time-lock: "6000"
                  weather-lock: DOWNFALL
                  disable-collision: allow
                zone-effects: {SPEED: 1}"""),
                zone("dusk", 21, 30, "flags: {game-mode: CREATIVE, time-lock: \"+1000\"}"),
                zone("odd", 31, 40, "flags: {time-lock: noon}")));
        // Admin holds the notify permission and receives enter and leave notices; Bob holds none
        // and should receive nothing.
        StandInPlayer admin = server.join("Admin");
        admin.addPermission("duckyzones.region.notify");
        StandInPlayer bob = server.join("Bob");
        StandInPlayer alice = walker("Alice");

        assertTrue(alice.move(at(12, 64, 0)));
        assertEquals(List.of("Hi Alice in garden"), plain(alice));
        assertEquals(List.of(new StandInPlayer.Title("Welcome", "to the garden", 10, 50, 10)), alice.getTitles());
        assertEquals(List.of("DuckyZones > Alice entered garden"), plain(admin));
        assertEquals(List.of(), bob.getMessages());
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
        // "6000" locks Alice's clock at 6000, not relative to world time. dusk's "+1000" gives a
        // relative offset of 1000 instead.
        assertEquals(6000L, alice.getPlayerTime());
        assertFalse(alice.isPlayerTimeRelative());
        assertEquals(WeatherType.DOWNFALL, alice.getPlayerWeather());
        assertFalse(alice.isCollidable());
        assertTrue(hasSpeed(alice));

        // Once per change: steps inside send nothing more.
        alice.move(at(15, 64, 0));
        assertEquals(1, alice.getMessages().size());

        // Garden to dusk: farewell of the garden, its effect gone, the first own game mode kept.
        alice.clearReceived();
        alice.move(at(22, 64, 0));
        assertEquals(List.of("Bye from garden"), plain(alice));
        assertEquals("So long", alice.getTitles().get(0).title());
        assertEquals(List.of("DuckyZones > Alice entered garden", "DuckyZones > Alice left garden"), plain(admin));
        assertFalse(hasSpeed(alice));
        assertEquals(GameMode.CREATIVE, alice.getGameMode());
        assertEquals(1000L, alice.getPlayerTime());
        assertTrue(alice.isPlayerTimeRelative());
        // dusk sets neither weather nor collision, so both return to normal once garden is left.
        assertNull(alice.getPlayerWeather());
        assertTrue(alice.isCollidable());

        // A time lock that is no number shows world time; leaving every region restores the own mode.
        alice.move(at(35, 64, 0));
        assertNull(alice.getPlayerTime());
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void entryDenyKeepsWalkersAndTeleportsOutButNotThoseInside() throws Exception {
        // hall covers the join point. vault has an entry-specific message, shed only a general
        // deny-message, and hall has neither, so hall uses the default text.
        start(zones(zone("hall", -5, 5, "flags: {entry: deny}"),
                zone("vault", 50, 60, "flags: {entry: deny, entry-deny-message: \"Vault %region% is shut\"}"),
                zone("shed", 61, 70, "flags: {entry: deny, deny-message: \"Shed says no\"}")));
        // Joined inside: moving on inside is not an entry.
        StandInPlayer alice = walker("Alice");
        assertTrue(alice.move(at(3, 64, 3)));
        // Alice leaves hall freely and is refused on the way back. 40.2 and 40.9 share block 40,
        // so the second step records no new block change.
        alice.move(at(40.2, 64, 0.5));
        alice.move(at(40.9, 64, 0.5));
        alice.move(at(2, 64, 0.5));
        assertEquals(List.of("You cannot enter hall."), plain(alice));
        alice.clearReceived();

        // Pulled back to the last accepted block change, not to the sub-block step after it.
        alice.move(at(55, 64, 0));
        assertEquals(40.2, alice.getLocation().getX());
        // A command teleport into shed is refused too, and shed's general deny-message is used.
        assertFalse(alice.teleport(at(65, 64, 0), TeleportCause.COMMAND));
        assertEquals(List.of("Vault vault is shut", "Shed says no"), plain(alice));

        StandInPlayer admin = walker("Admin");
        // The protection bypass lets Admin walk straight into vault.
        admin.addPermission("duckyzones.region.protection.bypass");
        admin.move(at(55, 64, 0));
        assertEquals(55, admin.getLocation().getBlockX());
    }

    @Test
    void exitDenyHoldsPlayersUnlessOverriddenOrTeleportingWhereAllowed() throws Exception {
        // jail denies exit with the default message. cell lets teleports out and has its own
        // message. yard's exit-override lets players walk out.
        start(zones(zone("jail", 100, 110, "flags: {exit: deny}"),
                zone("cell", 120, 130, "flags: {exit: deny, exit-via-teleport: allow, exit-deny-message: \"Stay in %region%\"}"),
                zone("yard", 140, 150, "flags: {exit: deny, exit-override: true}")));
        StandInPlayer alice = inside("Alice", at(105, 64, 0));
        StandInPlayer bob = inside("Bob", at(125, 64, 0));
        StandInPlayer carol = inside("Carol", at(145, 64, 0));

        assertTrue(alice.move(at(107, 64, 0)));
        alice.move(at(115, 64, 0));
        // Both the walk to 115 and the command teleport are refused, so Alice stays at block 107
        // with one message for each.
        assertFalse(alice.teleport(at(0, 64, 0), TeleportCause.COMMAND));
        assertEquals(107, alice.getLocation().getBlockX());
        assertEquals(List.of("You cannot leave jail.", "You cannot leave jail."), plain(alice));

        bob.move(at(135, 64, 0));
        assertEquals(List.of("Stay in cell"), plain(bob));
        // Walking out of cell is refused, but an ender pearl teleport passes because
        // exit-via-teleport allows it.
        assertTrue(bob.teleport(at(0, 64, 0), TeleportCause.ENDER_PEARL));

        carol.move(at(160, 64, 0));
        assertEquals(160, carol.getLocation().getBlockX());
    }

    @Test
    void playerLimitRefusesTheNextPlayerButNotThoseInside() throws Exception {
        start(zones(zone("room", 200, 210, "flags: {player-count-limit: 1, player-count-limit-message: \"Full %current%/%limit%\"}")));
        StandInPlayer alice = walker("Alice");
        StandInPlayer bob = walker("Bob");
        alice.move(at(205, 64, 0));
        bob.move(at(205, 64, 0));
        // Alice fills the one-player room, so Bob is sent back to his join block 0 and told "Full
        // 1/1". Alice, already inside, still moves freely.
        assertEquals(0, bob.getLocation().getBlockX());
        assertEquals(List.of("Full 1/1"), plain(bob));
        alice.move(at(207, 64, 0));
        assertEquals(207, alice.getLocation().getBlockX());

        // Once Alice walks out to 220 the count drops to 0 and Bob gets in.
        alice.move(at(220, 64, 0));
        bob.move(at(205, 64, 0));
        assertEquals(205, bob.getLocation().getBlockX());
    }

    @Test
    void respawnUsesTheSpawnOfTheRegionDiedInAndTracksFromThere() throws Exception {
        // arena's spawn flag points at 400.5,64,0.5 in world, between arena and pit. pit denies
        // entry so a refused step can be seen.
        start(zones(zone("arena", 300, 310, "flags: {spawn: \"world,400.5,64,0.5\"}"),
                zone("pit", 410, 420, "flags: {entry: deny}")));
        StandInPlayer alice = inside("Alice", at(305, 64, 0));
        alice.die();
        alice.respawn();
        assertEquals(new Location(server.getWorld("world"), 400.5, 64, 0.5), alice.getLocation());
        server.tick();
        // A refused step leads back to where the player respawned, not to where they died.
        alice.move(at(415, 64, 0));
        // Refused at pit, Alice returns to x 400, where she respawned, not to 305, where she died.
        assertEquals(400, alice.getLocation().getBlockX());

        // Bob dies at 350, outside every zone, so he respawns at the default spot, block x 0.
        StandInPlayer bob = walker("Bob");
        bob.move(at(350, 64, 0));
        bob.die();
        bob.respawn();
        assertEquals(0, bob.getLocation().getBlockX());
    }

    @Test
    void joinAppliesSilentlyAndQuitClears() throws Exception {
        // lobby covers the join point and holds at most one player.
        start(zones(zone("lobby", -5, 5, """
                flags: {greeting: Hello, notify-enter: true, game-mode: ADVENTURE, player-count-limit: 1}
                zone-effects: {SPEED: 0}""")));
        StandInPlayer alice = walker("Alice");
        alice.addPermission("duckyzones.region.notify");
        // Joining inside applies the game mode and effect but sends no greeting or notice, even
        // though Alice holds the notify permission.
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
        assertTrue(hasSpeed(alice));
        assertEquals(List.of(), alice.getMessages());

        StandInPlayer bob = walker("Bob");
        // Bob leaves to x 20 and is refused on the way back while Alice fills lobby.
        bob.move(at(20, 64, 0));
        bob.move(at(0, 64, 0));
        assertEquals(20, bob.getLocation().getBlockX());

        // Quitting restores Alice's SURVIVAL mode, removes the zone effect and frees the slot, so
        // Bob now gets in.
        server.quit(alice);
        assertEquals(GameMode.SURVIVAL, alice.getGameMode());
        assertFalse(hasSpeed(alice));
        bob.move(at(0, 64, 0));
        assertEquals(0, bob.getLocation().getBlockX());
    }

    /**
     * Joins the player and grants duckyzones.zones.bypass; the player stays where the join put
     * them.
     */
    private StandInPlayer walker(String name) {
        StandInPlayer player = server.join(name);
        player.addPermission("duckyzones.zones.bypass");
        return player;
    }

    /**
     * The tick after the teleport lets the region tracker record the region, so later moves start
     * from inside it.
     */
    private StandInPlayer inside(String name, Location location) {
        StandInPlayer player = walker(name);
        player.teleport(location);
        server.tick();
        return player;
    }

    /**
     * Drops each § and the character after it, so "§aHi Alice" becomes "Hi Alice".
     */
    private static List<String> plain(StandInPlayer player) {
        return player.getMessages().stream().map(message -> message.replaceAll("\u00a7.", "")).toList();
    }

    private static boolean hasSpeed(StandInPlayer player) {
        return player.getActivePotionEffects().stream().anyMatch(effect -> effect.getType().equals(PotionEffectType.SPEED));
    }

    /**
     * Puts the indented zone blocks from zone under one zones: key.
     */
    private static String zones(String... zones) {
        return "zones:\n" + String.join("", zones);
    }

    /**
     * For example, zone("odd", 31, 40, "flags: {time-lock: noon}") yields "  odd:" followed by
     * world, corner1 "31,0,-10", corner2 "40,100,10" and the flags line. The inner indent(2) nests
     * the body under the name, and the outer one nests the whole zone under zones.
     */
    private static String zone(String name, int x1, int x2, String body) {
        return ("%s:\n  world: world\n  corner1: \"%d,0,-10\"\n  corner2: \"%d,100,10\"\n%s").formatted(name, x1, x2, body.indent(2)).indent(2);
    }
}
