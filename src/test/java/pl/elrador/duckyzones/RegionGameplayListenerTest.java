/*
 * Checks the item, experience, item-use, projectile, command and chat flags by firing events with
 * callEvent and reading back their cancel state, values and the messages players receive. quiet
 * spans x and z 100..110 and strict spans x 200..210 with z 100..110. Every test first calls
 * startWithPlayers, which starts the plugin and fills the three player fields. Alice stands in
 * quiet, Bob in strict, and Carol, who has no zone permission and is not moved, serves as the
 * unaffected control.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.BlockExpEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The gameplay flags. */
class RegionGameplayListenerTest extends PluginTestBase {

    // quiet has its own deny message; strict uses the messages file's.
    private static final String CONFIG = """
            zones:
              quiet:
                world: world
                corner1: "100,0,100"
                corner2: "110,100,110"
                flags:
                  item-pickup: deny
                  item-drop: deny
                  exp-drops: deny
                  chorus-fruit-teleport: deny
                  disable-completely: [FISHING_ROD, BOW, GOLDEN_APPLE]
                  disable-throw: [SPLASH_POTION]
                  blocked-cmds: [home]
                  send-chat: deny
                  deny-message: "&cNot in %region%!"
              strict:
                world: world
                corner1: "200,0,100"
                corner2: "210,100,110"
                flags:
                  allowed-cmds: [spawn, home]
                  blocked-cmds: [home]
                  receive-chat: deny
            """;

    /**
     * Set by startWithPlayers; they are unset until a test calls it.
     */
    private StandInPlayer alice;
    private StandInPlayer bob;
    private StandInPlayer carol;

    private void startWithPlayers() throws Exception {
        start(CONFIG);
        // Alice stands at 105,64,105 inside quiet and Bob at 205,64,105 inside strict.
        alice = player("Alice", "quiet", 105);
        bob = player("Bob", "strict", 205);
        carol = server.join("Carol");
    }

    @Test
    void itemsExpAndItemUseFollowTheirFlags() throws Exception {
        startWithPlayers();
        assertTrue(server.callEvent(new EntityPickupItemEvent(alice)).isCancelled());
        assertFalse(server.callEvent(new EntityPickupItemEvent(carol)).isCancelled());
        assertTrue(server.callEvent(new PlayerDropItemEvent(alice)).isCancelled());
        // The cancelled pickup sent nothing and the cancelled drop sent one message, built from
        // quiet's own deny-message with %region% filled.
        assertEquals(List.of("§cNot in quiet!"), alice.getMessages());
        // In quiet, experience is zeroed both for a broken block (5 to 0) and for a dying cow (3
        // to 0).
        assertEquals(0, server.callEvent(new BlockExpEvent(server.getWorld("world").getBlockAt(105, 64, 105), 5)).getExpToDrop());
        assertEquals(0, server.callEvent(new EntityDeathEvent(mob(105, EntityType.COW), List.of(), 3)).getDroppedExp());

        // Disabled items, and chorus fruit where its teleport is denied.
        assertTrue(consume(alice, Material.GOLDEN_APPLE));
        // Chorus fruit is not on the disable-completely list; it is cancelled because
        // chorus-fruit-teleport is denied. Bread is on neither list and passes.
        assertTrue(consume(alice, Material.CHORUS_FRUIT));
        assertFalse(consume(alice, Material.BREAD));
        assertTrue(server.callEvent(new PlayerFishEvent(alice)).isCancelled());
        assertTrue(server.callEvent(new EntityShootBowEvent(alice, new ItemStack(Material.BOW))).isCancelled());
        // A bow event with a null item is not cancelled, and a skeleton inside the zone is not a
        // player, so its bow shot passes too.
        assertFalse(server.callEvent(new EntityShootBowEvent(alice, null)).isCancelled());
        assertFalse(server.callEvent(new EntityShootBowEvent(mob(105, EntityType.SKELETON), new ItemStack(Material.BOW))).isCancelled());

        // Thrown potions go by their item; arrows map to no material and pass.
        assertTrue(thrown(alice, EntityType.POTION, Material.SPLASH_POTION));
        // Only SPLASH_POTION is on disable-throw, so a lingering potion passes.
        assertFalse(thrown(alice, EntityType.POTION, Material.LINGERING_POTION));
        assertFalse(thrown(alice, EntityType.ARROW, null));
        // Six messages: the drop, golden apple, chorus fruit, fishing, bow and splash potion
        // denials. The pickup added none.
        assertEquals(6, alice.getMessages().size());
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void typedCommandsFollowAllowThenBlockLists() throws Exception {
        startWithPlayers();
        // The match ignores case and arguments. /spawn is not blocked in quiet, so it reaches the
        // server and gets its unknown-command reply.
        alice.typeCommand("/HOME base");
        alice.typeCommand("/spawn");
        // The block-list entry also holds the command typed with a plugin's prefix.
        alice.typeCommand("/homes:home");
        assertEquals(List.of("§cNot in quiet!", "Unknown command: /spawn", "§cNot in quiet!"), alice.getMessages());
        // Not on the allow list; on both lists; on the allow list only.
        bob.typeCommand("/tpa Carol");
        bob.typeCommand("/home");
        bob.typeCommand("/Spawn here");
        // strict sets no deny-message, so both refusals use the messages file's text. Spawn passes
        // regardless of case.
        assertEquals(List.of("§cYou cannot do that here.", "§cYou cannot do that here.", "Unknown command: /Spawn"), bob.getMessages());
        // Outside every zone, /home is not blocked and falls through to the server.
        carol.typeCommand("/home");
        assertEquals(List.of("Unknown command: /home"), carol.getMessages());
    }

    @Test
    void chatIsNotSentFromOrReceivedWhereDenied() throws Exception {
        startWithPlayers();
        // Alice's own line reaches nobody, not even her, because send-chat is denied in quiet. Bob
        // receives no chat, because receive-chat is denied in strict.
        alice.chat("hello");
        carol.chat("hi all");
        assertEquals(List.of("<Carol> hi all"), alice.getMessages());
        assertEquals(List.of(), bob.getMessages());
        assertEquals(List.of("<Carol> hi all"), carol.getMessages());
    }

    /**
     * Grants the zone's permission, teleports to (x,64,105) and asserts the teleport succeeded. It
     * then ticks once so the region tracker records the player before any event is fired.
     */
    private StandInPlayer player(String name, String zone, double x) {
        StandInPlayer player = server.join(name);
        player.addPermission("duckyzones.zone." + zone);
        assertTrue(player.teleport(at(x, 64, 105)));
        server.tick();
        return player;
    }

    /**
     * Spawns the mob at (x,64,105), the same z as the zones' players.
     */
    private LivingEntity mob(double x, EntityType type) {
        return (LivingEntity) server.getWorld("world").spawnEntity(at(x, 64, 105), type);
    }

    /**
     * Returns whether the consume event for this item was cancelled.
     */
    private boolean consume(StandInPlayer player, Material item) {
        return server.callEvent(new PlayerItemConsumeEvent(player, new ItemStack(item))).isCancelled();
    }

    /**
     * Spawns the projectile at the player with the player as shooter and returns whether its
     * launch was cancelled. The item is set only when one is given, and the ThrownPotion cast
     * suits only potion entities, which is why arrows pass null.
     */
    private boolean thrown(StandInPlayer player, EntityType type, Material item) {
        Projectile projectile = (Projectile) server.getWorld("world").spawnEntity(player.getLocation(), type);
        projectile.setShooter(player);
        if (item != null) {
            ((ThrownPotion) projectile).setItem(new ItemStack(item));
        }
        return server.callEvent(new ProjectileLaunchEvent(projectile)).isCancelled();
    }
}
