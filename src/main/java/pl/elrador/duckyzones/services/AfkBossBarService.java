/*
 * Keeps one boss bar for each AFK reward of a zone, for each player, stored under the player's
 * UUID. createBossBars shows the bars when called for a zone. updateBossBar is then called with
 * the seconds left and refreshes the title and the fill. removeBossBars or removeAllBossBars hide
 * the bars and drop them. The nested maps are plain HashMaps with no locking.
 */
package pl.elrador.duckyzones.services;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.model.AfkReward;
import pl.elrador.duckyzones.model.Zone;

public class AfkBossBarService {

    /**
     * Maps a player UUID to that player's reward-to-bar map; an inner map is removed once it
     * becomes empty.
     */
    private final Map<UUID, Map<AfkReward, BossBar>> playerBossBars = new HashMap<>();

    private final RegionPlaceholderService placeholderService;

    public AfkBossBarService(RegionPlaceholderService placeholderService) {
        this.placeholderService = placeholderService;
    }

    public void createBossBars(Player player, Zone zone) {
        Map<AfkReward, BossBar> bars = playerBossBars.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>());

        for (AfkReward reward : zone.getAfkRewards()) {
            // The title starts empty and is filled by the first updateBossBar call for this
            // reward.
            BossBar bossBar = Bukkit.createBossBar("", BarColor.GREEN, BarStyle.SEGMENTED_20);
            bossBar.addPlayer(player);

            // Map.put replaces any bar already stored for this reward.
            bars.put(reward, bossBar);
        }
    }

    public void updateBossBar(Player player, AfkReward reward, long timeRemaining) {
        // A missing player or reward yields null through the empty default map, so updates for
        // untracked rewards are ignored.
        BossBar bossBar = playerBossBars.getOrDefault(player.getUniqueId(), Map.of()).get(reward);
        if (bossBar == null) {
            return;
        }

        bossBar.setTitle(placeholderService.format(player, player.getLocation(),
                reward.getBossbarFormat(), Map.of("time", formatTime(timeRemaining))));

        // The fraction of the interval left is clamped to 0..1 because setProgress rejects values
        // outside that range; e.g. 45 s left of a 60 s interval gives 0.75.
        double progress = Math.max(0, Math.min(1, (double) timeRemaining / reward.getIntervalSeconds()));
        bossBar.setProgress(progress);
    }

    public void removeBossBars(Player player, Zone zone) {
        Map<AfkReward, BossBar> bars = playerBossBars.get(player.getUniqueId());
        if (bars == null) {
            return;
        }

        // Only the bars for this zone's rewards are removed, so bars belonging to other zones
        // stay.
        for (AfkReward reward : zone.getAfkRewards()) {
            BossBar bossBar = bars.remove(reward);
            if (bossBar != null) {
                bossBar.removePlayer(player);
                bossBar.setVisible(false);
            }
        }

        if (bars.isEmpty()) {
            playerBossBars.remove(player.getUniqueId());
        }
    }

    public void removeAllBossBars(UUID playerId) {
        Map<AfkReward, BossBar> bars = playerBossBars.remove(playerId);
        if (bars == null) {
            return;
        }

        for (BossBar bossBar : bars.values()) {
            // removeAll detaches every viewer of the bar, not just the owning player.
            bossBar.removeAll();
            bossBar.setVisible(false);
        }
    }

    public void clearAllBossBars() {
        // Keys are copied to an array first because removeAllBossBars removes entries from this
        // map; iterating keySet directly would throw ConcurrentModificationException.
        for (UUID playerId : playerBossBars.keySet().toArray(UUID[]::new)) {
            removeAllBossBars(playerId);
        }
    }

    /**
     * Formats seconds as MM:SS, e.g. 125 gives 02:05; minutes are not capped at 59.
     */
    private String formatTime(long totalSeconds) {
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
