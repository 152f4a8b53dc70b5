/*
 * Shows a denied player the feedback configured for a zone: a title, an action bar, a temporary
 * boss bar and a sound. Each one is read from that zone's config section and skipped when its key
 * is absent. The reason text is substituted into %reason% and is also passed as the "reason"
 * placeholder to RegionPlaceholderService. The config is fetched again on every call, so edited
 * values apply to later denials. The zone's teleport-back command string is also exposed here.
 */
package pl.elrador.duckyzones.services;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.model.Zone;

public class ZoneDenialFeedbackService {

    private final Main plugin;
    private final RegionPlaceholderService placeholderService;

    public ZoneDenialFeedbackService(Main plugin, RegionPlaceholderService placeholderService) {
        this.plugin = plugin;
        this.placeholderService = placeholderService;
    }

    public void showFeedback(Player player, Zone zone, String reasonMessage) {
        FileConfiguration config = plugin.getConfig();
        // The zone name is used as written, not lowercased as it is for permission nodes.
        String path = "zones." + zone.getName();

        sendTitle(player, config, path, reasonMessage);
        sendActionBar(player, config, path, reasonMessage);
        showBossBar(player, config, path, reasonMessage);
        playSound(player, config, path, zone);
    }

    public String getTeleportBackCommand(Zone zone) {
        // Returns null when the zone has no teleport-back command configured.
        return plugin.getConfig().getString("zones." + zone.getName() + ".zone-teleport-back-command");
    }

    private void sendTitle(Player player, FileConfiguration config, String path, String reasonMessage) {
        String title = config.getString(path + ".entry-deny-title");
        String subtitle = config.getString(path + ".entry-deny-subtitle");
        // The title is sent if either part is configured; the missing part becomes an empty
        // string.
        if (title == null && subtitle == null) {
            return;
        }
        // Timings are in ticks: 10 fade in, 40 stay, 10 fade out, about 0.5 s, 2 s and 0.5 s at 20
        // ticks per second.
        player.sendTitle(
                format(player, applyReason(Objects.toString(title, ""), reasonMessage), reasonMessage),
                format(player, applyReason(Objects.toString(subtitle, ""), reasonMessage), reasonMessage),
                10,
                40,
                10
        );
    }

    private void sendActionBar(Player player, FileConfiguration config, String path, String reasonMessage) {
        String actionBar = config.getString(path + ".entry-deny-actionbar");
        if (actionBar == null) {
            return;
        }
        TextComponent component = new TextComponent(
                format(player, applyReason(actionBar, reasonMessage), reasonMessage)
        );
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, component);
    }

    private void showBossBar(Player player, FileConfiguration config, String path, String reasonMessage) {
        String bossBarText = config.getString(path + ".entry-deny-bossbar");
        if (bossBarText == null) {
            return;
        }
        // A new bar is created on each denial and is not stored anywhere, so only the scheduled
        // task below removes it.
        BossBar bossBar = Bukkit.createBossBar(
                format(player, applyReason(bossBarText, reasonMessage), reasonMessage),
                BarColor.RED,
                BarStyle.SEGMENTED_10
        );
        bossBar.addPlayer(player);
        bossBar.setVisible(true);

        // Hide the boss bar again after 3 seconds
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            bossBar.removePlayer(player);
            bossBar.setVisible(false);
        }, 60L);
    }

    private void playSound(Player player, FileConfiguration config, String path, Zone zone) {
        String soundName = config.getString(path + ".entry-deny-sound");
        if (soundName == null) {
            return;
        }
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught below
            // so that a bad config entry only logs a warning.
            Sound sound = Sound.valueOf(normalizeSoundName(soundName));
            // Played at the player's own location with volume and pitch 1.0.
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Invalid sound in config for zone " + zone.getName() + ": " + soundName);
        }
    }

    private String applyReason(String message, String reasonMessage) {
        // Replaces every occurrence of %reason% literally, before placeholder formatting runs.
        return message.replace("%reason%", reasonMessage);
    }

    private String format(Player player, String message, String reasonMessage) {
        // The reason is also passed under the key "reason", so the placeholder service receives it
        // alongside the text that already has %reason% replaced.
        return placeholderService.format(player, player.getLocation(), message, Map.of("reason", reasonMessage));
    }

    // Turns names like "entity.villager.no" into enum constant form
    private String normalizeSoundName(String soundName) {
        // For example, "entity.villager.no" becomes "ENTITY_VILLAGER_NO".
        return soundName.toUpperCase(Locale.ROOT).replace('.', '_');
    }
}
