/*
 * Runs the plugin with one zone of AFK rewards and follows each player's boss bars and the console
 * commands paid, second by second. Players come in through enter, and bars are read in the order
 * the rewards are listed; the tests follow payouts until the player leaves, quits or the plugin is
 * disabled.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInBossBar;
import standin.StandInPlayer;

class AfkRewardsTest extends PluginTestBase {

    /**
     * 'soon' is not a number, so the start logs a warning naming it and only two bars appear; the
     * second reward sets no bar text and gets the default title seen below.
     */
    private static final String ZONES = """
            zones:
              farm:
                world: world
                corner1: "10,0,10"
                corner2: "20,100,20"
                afk-rewards:
                  - interval: 2
                    bossbar: "&eNext in %time%"
                    commands: ["give %player% diamond 1", "/say %player% in %region%"]
                  - interval: 4
                  - interval: soon
            """;

    @Test
    void barsCountDownEachRewardAndItIsPaidEachIntervalUntilThePlayerLeaves() throws Exception {
        start(ZONES);
        assertTrue(server.getLog().stream().anyMatch(line -> line.startsWith("[WARNING]") && line.contains("'soon'")));
        StandInPlayer player = enter("Eve");
        assertEquals(List.of("§eNext in 00:02", "§eAFK reward in §f00:04"), titles(player));
        assertEquals(List.of(1.0, 1.0), progress(player));
        // Twenty ticks take one second off each countdown; progress is time left over the
        // interval, so 1 of 2 gives 0.5 and 3 of 4 gives 0.75.
        server.tick(20);
        assertEquals(List.of("§eNext in 00:01", "§eAFK reward in §f00:03"), titles(player));
        assertEquals(List.of(0.5, 0.75), progress(player));
        assertEquals(List.of(), server.getDispatchedCommands());
        server.tick(20);
        // %player% and %region% are filled in, and the second command's leading slash is dropped.
        List<String> paid = List.of("give Eve diamond 1", "say Eve in farm");
        assertEquals(paid, server.getDispatchedCommands());
        assertEquals(List.of("§eNext in 00:02", "§eAFK reward in §f00:02"), titles(player));
        // Two more seconds pay the first reward again, four commands in all, and bring both bars
        // back to full.
        server.tick(40);
        assertEquals(4, server.getDispatchedCommands().size());
        assertEquals(List.of(1.0, 1.0), progress(player));

        // (0.5, 64, 0.5) is outside the 10 to 20 box, so both bars go and the next hundred ticks
        // pay nothing.
        player.move(at(0.5, 64, 0.5));
        assertEquals(List.of(), player.getBossBars());
        server.tick(100);
        assertEquals(4, server.getDispatchedCommands().size());
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void quittingAndDisablingRemoveTheBarsAndStopThePayouts() throws Exception {
        start(ZONES);
        StandInPlayer quitter = enter("Finn");
        StandInPlayer stayer = enter("Gus");
        server.quit(quitter);
        assertEquals(List.of(), quitter.getBossBars());
        server.tick(40);
        assertEquals(List.of("give Gus diamond 1", "say Gus in farm"), server.getDispatchedCommands());

        server.disablePlugins();
        assertEquals(List.of(), stayer.getBossBars());
        server.tick(100);
        assertEquals(2, server.getDispatchedCommands().size());
        assertEquals(List.of(), server.getErrors());
    }

    private StandInPlayer enter(String name) {
        StandInPlayer player = server.join(name);
        player.addPermission("duckyzones.zone.farm");
        player.move(at(15, 64, 15));
        return player;
    }

    private static List<String> titles(StandInPlayer player) {
        return player.getBossBars().stream().map(StandInBossBar::getTitle).toList();
    }

    private static List<Double> progress(StandInPlayer player) {
        return player.getBossBars().stream().map(StandInBossBar::getProgress).toList();
    }
}
