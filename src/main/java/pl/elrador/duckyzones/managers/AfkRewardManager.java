package pl.elrador.duckyzones.managers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.model.AfkReward;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.AfkBossBarService;
import pl.elrador.duckyzones.services.RegionPlaceholderService;

/**
 * Pays each zone's AFK rewards to the players staying in it. PlayerRegionTracker starts and stops
 * the tracking as players enter and leave; once a second every reward's countdown drops by one,
 * its boss bar shows what is left, and at zero its commands run from the console and the interval
 * starts over.
 */
public class AfkRewardManager {

    private final Main plugin;
    private final RegionPlaceholderService placeholderService;
    private final AfkBossBarService bossBarService;
    /**
     * Per player, the tracked zones by id. The Zone kept is the one tracking started with, since
     * its AfkReward objects are the keys of the player's boss bars.
     */
    private final Map<UUID, Map<String, TrackedZone>> tracked = new HashMap<>();
    private final BukkitTask task;

    public AfkRewardManager(Main plugin, RegionPlaceholderService placeholderService) {
        this.plugin = plugin;
        this.placeholderService = placeholderService;
        this.bossBarService = new AfkBossBarService(placeholderService);
        // 20 ticks of delay and period is one second at full speed; a lagging server stretches
        // each counted second.
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void trackPlayerInZone(Player player, Zone zone) {
        // A zone without rewards is never tracked, so it gets no boss bars and no countdown.
        List<AfkReward> rewards = zone.getAfkRewards();
        if (rewards.isEmpty()) {
            return;
        }
        // A LinkedHashMap, so tick visits a player's zones in the order they were entered.
        Map<String, TrackedZone> zones = tracked.computeIfAbsent(player.getUniqueId(), id -> new LinkedHashMap<>());
        // A zone already tracked keeps its running countdown, so entering it again does not restart
        // the wait.
        if (zones.containsKey(zone.getId())) {
            return;
        }
        // remaining[i] pairs with rewards.get(i) of this same Zone object, which is why that
        // object is kept rather than looked up again.
        long[] remaining = rewards.stream().mapToLong(AfkReward::getIntervalSeconds).toArray();
        zones.put(zone.getId(), new TrackedZone(player, zone, remaining));

        bossBarService.createBossBars(player, zone);
        for (int i = 0; i < rewards.size(); i++) {
            bossBarService.updateBossBar(player, rewards.get(i), remaining[i]);
        }
    }

    public void removePlayerFromZone(Player player, Zone zone) {
        Map<String, TrackedZone> zones = tracked.get(player.getUniqueId());
        // Removing a zone that was never tracked, such as one without rewards, does nothing.
        TrackedZone removed = zones == null ? null : zones.remove(zone.getId());
        if (removed == null) {
            return;
        }
        bossBarService.removeBossBars(player, removed.zone());
        // A player with no tracked zone left is dropped, so the outer map only holds players with
        // at least one.
        if (zones.isEmpty()) {
            tracked.remove(player.getUniqueId());
        }
    }

    public void clearPlayer(UUID playerId) {
        // Drops every zone of the player at once, together with all of their boss bars.
        tracked.remove(playerId);
        bossBarService.removeAllBossBars(playerId);
    }

    /**
     * Called by the reload command before the tracker is cleared: that re-tracks every online player
     * from the new zones, so a zone that was removed stops paying and a player standing still keeps
     * earning without having to move first. Countdowns restart.
     */
    public void reload() {
        // A copy of the keys is walked because clearPlayer removes entries from tracked.
        tracked.keySet().stream().toList().forEach(this::clearPlayer);
    }

    public void shutdown() {
        task.cancel();
        tracked.clear();
        bossBarService.clearAllBossBars();
    }

    private void tick() {
        // Copies are walked because a reward command may kick the player or move them out of the
        // zone, which edits the maps through clearPlayer / removePlayerFromZone mid-loop.
        for (Map<String, TrackedZone> zones : List.copyOf(tracked.values())) {
            for (TrackedZone trackedZone : List.copyOf(zones.values())) {
                countDown(trackedZone);
            }
        }
    }

    private void countDown(TrackedZone trackedZone) {
        Player player = trackedZone.player();
        // The tracker reports no leave for a zone deleted meanwhile, so such a zone, or one the
        // player is no longer inside, is dropped here.
        Zone zone = trackedZone.zone();
        if (plugin.getZoneManager().getRegion(zone.getId()).isEmpty() || !zone.isInside(player.getLocation())) {
            removePlayerFromZone(player, zone);
            return;
        }
        List<AfkReward> rewards = zone.getAfkRewards();
        long[] remaining = trackedZone.remaining();
        for (int i = 0; i < rewards.size(); i++) {
            AfkReward reward = rewards.get(i);
            // With an interval of 60 the countdown starts at 60 and reaches 0 on the 60th tick, so
            // the first payment comes a minute after entering.
            remaining[i]--;
            if (remaining[i] <= 0) {
                pay(player, zone, reward);
                // Reset to the full interval, which the boss bar update right after then shows.
                remaining[i] = reward.getIntervalSeconds();
            }
            bossBarService.updateBossBar(player, reward, remaining[i]);
        }
    }

    private void pay(Player player, Zone zone, AfkReward reward) {
        Map<String, String> placeholders = Map.of("region", zone.getId(), "priority", String.valueOf(zone.getPriority()));
        for (String command : reward.getCommands()) {
            String filled = placeholderService.format(player, player.getLocation(), command.trim(), placeholders);
            // Placeholders are filled first, then one leading slash is dropped for
            // dispatchCommand.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), filled.startsWith("/") ? filled.substring(1) : filled);
        }
    }

    /**
     * remaining is changed in place, so the counts carry over from tick to tick inside the same
     * record.
     */
    private record TrackedZone(Player player, Zone zone, long[] remaining) {
    }
}
