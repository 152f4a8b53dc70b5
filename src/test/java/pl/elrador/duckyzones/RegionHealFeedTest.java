/*
 * Runs the heal and feed flags on three zones strung along x, with z 0..10, over 20-tick steps.
 * spa raises health by 4 up to 18 and food by 3 up to 19 every 60 ticks. swamp lowers health by 4
 * down to 3 and food by 5 down to 2 every tick. idle sets amounts with no delay. Each player is
 * placed at z 5 with a chosen health and food level; the test then checks the values after the
 * first application and that nothing changes again within the delay.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RegionHealFeedTest extends PluginTestBase {

    private static final String ZONES = """
            zones:
              spa:
                world: world
                corner1: "10,0,0"
                corner2: "20,100,10"
                flags: {heal-amount: 4, heal-delay: 60, heal-max-health: 18, feed-amount: 3, feed-delay: 60, feed-max-hunger: 19}
              swamp:
                world: world
                corner1: "30,0,0"
                corner2: "40,100,10"
                flags: {heal-amount: -4, heal-delay: 1, heal-min-health: 3, feed-amount: -5, feed-delay: 1, feed-min-hunger: 2}
              idle:
                world: world
                corner1: "50,0,0"
                corner2: "60,100,10"
                flags: {heal-amount: 4, feed-amount: 4}
            """;

    @Test
    void healAndFeedChangeByTheAmountsWithinTheBoundsAtTheDelays() throws Exception {
        start(ZONES);
        // 15 + 4 = 19 is capped at heal-max-health 18, and food goes 10 + 3 = 13. With a 60-tick
        // delay this is the only change in the first 20 ticks.
        StandInPlayer alice = player("Alice", 15, 15, 10);
        // With max health set to 16, 14 + 4 stops at 16, below the flag's 18. Food 19 already
        // equals feed-max-hunger and stays.
        StandInPlayer weak = player("Weak", 15, 14, 19);
        weak.setMaxHealth(16);
        // In swamp, health 5 drops to the floor of 3 and food 4 drops to 2 over 20 one-tick
        // intervals, and neither goes lower.
        StandInPlayer bob = player("Bob", 35, 5, 4);
        // Already above the heal maximum: healing takes nothing away.
        StandInPlayer hale = player("Hale", 15, 20, 10);
        // No delay set: the flags stay off.
        StandInPlayer dave = player("Dave", 55, 10, 10);

        server.tick(20);
        assertEquals(18.0, alice.getHealth());
        assertEquals(13, alice.getFoodLevel());
        assertEquals(16.0, weak.getHealth());
        assertEquals(19, weak.getFoodLevel());
        assertEquals(3.0, bob.getHealth());
        assertEquals(2, bob.getFoodLevel());
        assertEquals(20.0, hale.getHealth());
        assertEquals(10.0, dave.getHealth());
        assertEquals(10, dave.getFoodLevel());

        // Within the delay nothing changes again.
        alice.setHealth(10);
        // Ticks 20 to 40 are still inside spa's 60-tick delay, so Alice's reset health of 10
        // stays.
        server.tick(20);
        assertEquals(10.0, alice.getHealth());
        assertEquals(13, alice.getFoodLevel());
        assertEquals(List.of(), server.getErrors());
    }

    /**
     * Grants duckyzones.zones.bypass, moves to (x,64,5) and only then sets health and food, so the
     * values under test are the ones given here.
     */
    private StandInPlayer player(String name, int x, double health, int food) {
        StandInPlayer player = server.join(name);
        player.addPermission("duckyzones.zones.bypass");
        player.move(at(x, 64, 5));
        player.setHealth(health);
        player.setFoodLevel(food);
        return player;
    }
}
