/*
 * Checks the entry rules of a zone: blocked and required items and effects, health and level
 * bounds, and permission, with a bypass permission and op able to enter. The tests also check the
 * feedback shown when entry is refused, the command run to send the player back, and the elytra
 * ban. Players are moved or teleported into vault at x 15 and the test asserts where they end up,
 * which greetings, titles, boss bars, sounds and console commands followed, and what they did not
 * get. Refused players stay at x 0, so refusal means the move is undone and nothing that belongs
 * to being inside takes effect.
 */
package pl.elrador.duckyzones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandInBossBar;
import standin.StandInPlayer;

/**
 * Vault holds every entry rule and the full feedback, plain sets only a bad sound name, and sky
 * bans elytra.
 */
class ZoneEntryRequirementsTest extends PluginTestBase {

    /**
     * In the test below, INVISIBILITY at -1 keeps out any amplifier (3 is refused), while SPEED at
     * 1 keeps out amplifier 1 but not 2. NIGHT_VISION at 1 refuses amplifier 0 and accepts 2.
     */
    private static final String ZONES = """
            zones:
              vault:
                world: world
                corner1: "10,0,10"
                corner2: "20,100,20"
                blocked-items: [ENDER_PEARL]
                blocked-effects: {INVISIBILITY: -1, SPEED: 1}
                required-items: [COMPASS, CLOCK]
                required-effects: {NIGHT_VISION: 1}
                min-health: 10
                max-health: 18
                min-level: 5
                max-level: 30
                zone-effects: {HASTE: 0}
                flags: {greeting: "Hi %player%"}
                afk-rewards: [{interval: 1, commands: ["pay %player%"]}]
                entry-deny-title: "&cNo entry"
                entry-deny-subtitle: "%reason%"
                entry-deny-actionbar: "! %reason%"
                entry-deny-bossbar: "%reason%"
                entry-deny-sound: entity.villager.no
                zone-teleport-back-command: "/spawn %player%"
              plain:
                world: world
                corner1: "-20,0,-20"
                corner2: "-10,100,-10"
                entry-deny-sound: no.such.sound
              sky:
                world: world
                corner1: "30,0,30"
                corner2: "40,100,40"
                elytra-disabled: true
            """;
    /**
     * Bob meets no rule in vault, but this message is the one he gets, so the required-item check
     * runs before the permission check.
     */
    private static final String NO_ITEM = "§cYou lack an item this zone requires.";

    /**
     * Breaks one rule at a time, in the order the checks run, and fixes it before the next
     * attempt.
     */
    @Test
    void walkingInIsRefusedWithTheReasonOfEachUnmetRuleUntilAllAreMet() throws Exception {
        start(ZONES);
        StandInPlayer player = server.join("Alice");
        player.addPermission("duckyzones.zone.vault");
        player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL));
        refused(player, "carry an item that is not allowed");
        // Clears slot 0, which holds the pearl added just above.
        player.getInventory().setItem(0, null);
        player.addPotionEffect(effect(PotionEffectType.INVISIBILITY, 3));
        refused(player, "have an effect that is not allowed");
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        player.addPotionEffect(effect(PotionEffectType.SPEED, 1));
        refused(player, "have an effect that is not allowed");
        // Only the blocked amplifier keeps out; one of the two required items is not enough.
        player.addPotionEffect(effect(PotionEffectType.SPEED, 2));
        player.getInventory().addItem(new ItemStack(Material.COMPASS));
        refused(player, "lack an item this zone requires");
        player.getInventory().addItem(new ItemStack(Material.CLOCK));
        player.addPotionEffect(effect(PotionEffectType.NIGHT_VISION, 0));
        refused(player, "lack an effect this zone requires");
        player.addPotionEffect(effect(PotionEffectType.NIGHT_VISION, 2));
        // The health the player starts with is above max-health 18.
        refused(player, "health is too high");
        player.setHealth(5);
        refused(player, "health is too low");
        // 18 passes, so max-health is inclusive.
        player.setHealth(18);
        // The level the player starts with is under min-level 5.
        refused(player, "level is too low");
        player.setLevel(31);
        refused(player, "level is too high");
        // 30 passes, so max-level is inclusive.
        player.setLevel(30);
        player.removePermission("duckyzones.zone.vault");
        refused(player, "permission to enter");

        player.addPermission("duckyzones.zone.vault");
        player.clearReceived();
        // Every rule now holds, so the move stands, the greeting fills %player%, and the zone
        // effect HASTE is applied.
        player.move(at(15, 64, 15));
        assertEquals(15, player.getLocation().getBlockX());
        assertEquals(List.of("Hi Alice"), player.getMessages());
        assertTrue(hasEffect(player, PotionEffectType.HASTE));
        assertEquals(List.of(), server.getErrors());
    }

    @Test
    void aDenialShowsTheZonesFeedbackAndLeavesThePlayerUntracked() throws Exception {
        start(ZONES);
        StandInPlayer player = server.join("Bob");
        // The move is undone, leaving Bob at x 0.
        player.move(at(15, 64, 15));
        assertEquals(0, player.getLocation().getBlockX());
        assertEquals(List.of(NO_ITEM), player.getMessages());
        // The title takes its subtitle from %reason% and uses fade-in 10, stay 40 and fade-out 10.
        assertEquals(List.of(new StandInPlayer.Title("§cNo entry", NO_ITEM, 10, 40, 10)), player.getTitles());
        assertEquals(List.of("! " + NO_ITEM), player.getActionBarMessages());
        assertEquals(List.of(NO_ITEM), player.getBossBars().stream().map(StandInBossBar::getTitle).toList());
        assertEquals(List.of(Sound.ENTITY_VILLAGER_NO), player.getSounds());
        // The teleport-back command runs from the console on the next tick.
        assertEquals(List.of(), server.getDispatchedCommands());
        server.tick();
        // The leading slash is dropped and %player% is filled in.
        assertEquals(List.of("spawn Bob"), server.getDispatchedCommands());
        // The boss bar stays for the first 59 ticks and is gone after 60.
        server.tick(58);
        assertEquals(1, player.getBossBars().size());
        server.tick();
        assertEquals(List.of(), player.getBossBars());
        // Refused: no zone effect, no AFK payout, no greeting.
        server.tick(40);
        assertEquals(List.of("spawn Bob"), server.getDispatchedCommands());
        assertFalse(hasEffect(player, PotionEffectType.HASTE));
        assertEquals(List.of(NO_ITEM), player.getMessages());

        // A zone that sets no feedback and a bad sound name: the reason alone, and a warning.
        player.clearReceived();
        // Bob lacks plain's permission, and plain sets no feedback.
        player.move(at(-15, 64, -15));
        assertEquals(List.of("§cYou do not have permission to enter this zone."), player.getMessages());
        assertEquals(List.of(), player.getTitles());
        assertEquals(List.of(), player.getActionBarMessages());
        assertEquals(List.of(), player.getBossBars());
        assertEquals(List.of(), player.getSounds());
        // The bad sound name is reported as a warning rather than thrown.
        assertTrue(server.getLog().stream().anyMatch(line -> line.startsWith("[WARNING]") && line.contains("no.such.sound")));
        server.tick();
        // plain has no teleport-back command, so the only dispatched command is still the earlier
        // one.
        assertEquals(List.of("spawn Bob"), server.getDispatchedCommands());
        assertEquals(List.of(), server.getErrors());
    }

    /**
     * All three carry a blocked pearl and arrive by teleport rather than by moving.
     */
    @Test
    void bypassEntersAndARefusedTeleportIsNotCountedAsInside() throws Exception {
        start(ZONES);
        StandInPlayer op = server.join("Op");
        op.setOp(true);
        StandInPlayer bypass = server.join("Cara");
        bypass.addPermission("duckyzones.zone.vault.bypass");
        StandInPlayer refused = server.join("Dan");
        refused.addPermission("duckyzones.zone.vault");
        for (StandInPlayer player : List.of(op, bypass, refused)) {
            player.getInventory().addItem(new ItemStack(Material.ENDER_PEARL));
            player.teleport(at(15, 64, 15));
        }
        // Twenty ticks give time for the AFK rewards to run.
        server.tick(20);
        assertEquals(15, op.getLocation().getBlockX());
        assertEquals(15, bypass.getLocation().getBlockX());
        // The teleport is undone for Dan, who has the permission but still carries the pearl.
        assertEquals(0, refused.getLocation().getBlockX());
        // Op and Cara both stay inside, but only Cara's greeting is checked here.
        assertEquals(List.of("Hi Cara"), bypass.getMessages());
        // Both who entered are paid, and Dan gets only the teleport-back command.
        assertTrue(server.getDispatchedCommands().containsAll(List.of("pay Op", "pay Cara", "spawn Dan")));
        assertFalse(server.getDispatchedCommands().contains("pay Dan"));
        assertFalse(hasEffect(refused, PotionEffectType.HASTE));
        // Dan is not shown any AFK boss bar.
        assertEquals(List.of(), refused.getBossBars().stream().filter(bar -> bar.getTitle().contains("AFK")).toList());
        // Dan's only message is the refusal.
        assertEquals(1, refused.getMessages().size());
    }

    /**
     * Shows that the elytra is taken off and the player told once on each entry into sky.
     */
    @Test
    void elytraZoneStopsGlidingTakesTheElytraOffAndSaysSoOncePerVisit() throws Exception {
        start(ZONES);
        StandInPlayer player = server.join("Erin");
        player.addPermission("duckyzones.zone.sky");
        player.getInventory().setChestplate(new ItemStack(Material.ELYTRA));
        player.setGliding(true);
        // The move into sky stops gliding and moves the elytra from the chest slot into the
        // inventory.
        player.move(at(35, 64, 35));
        assertFalse(player.isGliding());
        assertNull(player.getInventory().getChestplate());
        assertTrue(player.getInventory().contains(Material.ELYTRA));
        String message = "§cElytra cannot be used in §esky§c.";
        assertEquals(List.of(message), player.getMessages());
        // Gliding cannot be turned back on while inside.
        assertTrue(server.callEvent(new EntityToggleGlideEvent(player, true)).isCancelled());
        player.move(at(36, 64, 35));
        // Moving within sky does not repeat the message.
        assertEquals(List.of(message), player.getMessages());

        // Back again with a full inventory: told again, the elytra dropped at the player's feet.
        player.move(at(0.5, 64, 0.5));
        // Slots 0 to 35 are the storage slots, so filling them all leaves no room for the elytra.
        for (int slot = 0; slot < 36; slot++) {
            player.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        player.getInventory().setChestplate(new ItemStack(Material.ELYTRA));
        player.move(at(35, 64, 35));
        // A new visit brings the message again.
        assertEquals(List.of(message, message), player.getMessages());
        assertNull(player.getInventory().getChestplate());
        // With no free slot, the elytra is dropped as an item entity.
        assertEquals(1, server.getWorld("world").getEntities().stream()
                .filter(entity -> entity instanceof Item item && item.getItemStack().getType() == Material.ELYTRA).count());
        assertEquals(List.of(), server.getErrors());
    }

    /**
     * Every refusal leaves the player at x 0 with exactly one message, and that message names the
     * reason.
     */
    private void refused(StandInPlayer player, String reason) {
        player.clearReceived();
        player.move(at(15, 64, 15));
        assertEquals(0, player.getLocation().getBlockX(), reason);
        assertEquals(1, player.getMessages().size(), reason);
        assertTrue(player.getMessages().get(0).contains(reason), player.getMessages().get(0));
    }

    private static PotionEffect effect(PotionEffectType type, int amplifier) {
        // Lasts 1000 ticks, with the ambient and particles flags both false.
        return new PotionEffect(type, 1000, amplifier, false, false);
    }

    private static boolean hasEffect(StandInPlayer player, PotionEffectType type) {
        return player.getActivePotionEffects().stream().anyMatch(effect -> effect.getType().equals(type));
    }
}
