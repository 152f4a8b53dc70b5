/*
 * Once per second it walks the online players and applies the heal and feed flags that resolve at
 * each player's current location. Heal and feed keep separate per-player timestamp maps, so their
 * intervals run independently of each other. start schedules the repeating task and shutdown
 * cancels it and clears both maps.
 */
package pl.elrador.duckyzones.services;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

import pl.elrador.duckyzones.flags.RegionFlags;

public class RegionPlayerTickService {

    private final Plugin plugin;
    private final RegionFlagResolver resolver;
    /**
     * Epoch milliseconds of the last applied heal or drain per player. A missing entry counts as
     * 0, so a player's first eligible tick acts at once.
     */
    private final Map<UUID, Long> lastHeal = new HashMap<>();
    private final Map<UUID, Long> lastFeed = new HashMap<>();
    private BukkitTask task;

    public RegionPlayerTickService(Plugin plugin, RegionFlagResolver resolver) {
        this.plugin = plugin;
        this.resolver = resolver;
    }

    public void start() {
        // Bukkit runs this on the main thread, first after 20 ticks and then every 20 ticks, which
        // is about once a second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void shutdown() {
        if (task != null) {
            task.cancel();
        }
        lastHeal.clear();
        lastFeed.clear();
    }

    private void tick() {
        long now = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyHeal(player, now);
            applyFeed(player, now);
        }
    }

    private void applyHeal(Player player, long now) {
        // The delay is in seconds. A delay or amount of 0, the default when no region sets the
        // flag, disables healing, and a negative amount drains health.
        int delay = resolver.resolveFlag(player.getLocation(), RegionFlags.HEAL_DELAY).orElse(0);
        int amount = resolver.resolveFlag(player.getLocation(), RegionFlags.HEAL_AMOUNT).orElse(0);
        if (delay <= 0 || amount == 0 || !ready(lastHeal, player.getUniqueId(), delay, now)) {
            return;
        }
        // Falls back to 20 when the player has no max-health attribute.
        double maxHealth = player.getAttribute(Attribute.MAX_HEALTH) == null ? 20.0D : player.getAttribute(Attribute.MAX_HEALTH).getValue();
        double min = resolver.resolveFlag(player.getLocation(), RegionFlags.HEAL_MIN_HEALTH).orElse(0.0D);
        // The maximum flag defaults to the player's real maximum health.
        double max = resolver.resolveFlag(player.getLocation(), RegionFlags.HEAL_MAX_HEALTH).orElse(maxHealth);
        double target = player.getHealth() + amount;
        if (amount > 0) {
            // Healing stops at the lower of the flag maximum and real max health, e.g. 15 health,
            // +4, max flag 18 gives 18; health already above that stays.
            target = Math.max(player.getHealth(), Math.min(target, Math.min(max, maxHealth)));
        } else {
            // Draining stops at the minimum flag, never below 0, e.g. 5 health, -4, min 3 gives 3;
            // health already below that stays.
            target = Math.min(player.getHealth(), Math.max(target, Math.max(0.0D, min)));
        }
        // The final clamp keeps the value within 0 to max health, the range setHealth accepts.
        player.setHealth(Math.max(0.0D, Math.min(maxHealth, target)));
        // Recorded even when health did not change, so the interval counts from the last eligible
        // tick.
        lastHeal.put(player.getUniqueId(), now);
    }

    private void applyFeed(Player player, long now) {
        int delay = resolver.resolveFlag(player.getLocation(), RegionFlags.FEED_DELAY).orElse(0);
        int amount = resolver.resolveFlag(player.getLocation(), RegionFlags.FEED_AMOUNT).orElse(0);
        if (delay <= 0 || amount == 0 || !ready(lastFeed, player.getUniqueId(), delay, now)) {
            return;
        }
        // The bounds default to 0 and 20, the game's food range.
        int min = resolver.resolveFlag(player.getLocation(), RegionFlags.FEED_MIN_HUNGER).orElse(0);
        int max = resolver.resolveFlag(player.getLocation(), RegionFlags.FEED_MAX_HUNGER).orElse(20);
        int target = player.getFoodLevel() + amount;
        // As with health, a food level already past the bound in the amount's direction stays.
        if (amount > 0) {
            target = Math.max(player.getFoodLevel(), Math.min(target, Math.min(max, 20)));
        } else {
            target = Math.min(player.getFoodLevel(), Math.max(target, Math.max(0, min)));
        }
        // Clamped to 0–20 in case the flag bounds fall outside that range.
        player.setFoodLevel(Math.max(0, Math.min(20, target)));
        lastFeed.put(player.getUniqueId(), now);
    }

    private boolean ready(Map<UUID, Long> lastRun, UUID playerId, int delaySeconds, long now) {
        // Example: delay 5, last run at 10000 ms. At 14999 the gap is 4999 < 5000, so it is not
        // ready; at 15000 it is. The 1000L makes the product long, so a large delay cannot
        // overflow int.
        return now - lastRun.getOrDefault(playerId, 0L) >= delaySeconds * 1000L;
    }
}
