/*
 * Builds and sends player messages, passing raw text through RegionPlaceholderService to fill
 * placeholders for the player and location. sendActionDenied uses the DENY_MESSAGE flag resolved
 * at the given location and falls back to the region.action-denied entry from the messages file.
 */
package pl.elrador.duckyzones.services;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.managers.MessagesManager;

/**
 * Sends player-facing messages resolved through region placeholders.
 */
public class RegionMessageService {

    private final RegionFlagResolver resolver;
    private final MessagesManager messagesManager;
    private final RegionPlaceholderService placeholderService;

    public RegionMessageService(RegionFlagResolver resolver,
                                MessagesManager messagesManager,
                                RegionPlaceholderService placeholderService) {
        this.resolver = resolver;
        this.messagesManager = messagesManager;
        this.placeholderService = placeholderService;
    }

    public void sendActionDenied(Player player, Location location) {
        // Resolved at the given location, which may differ from where the player stands.
        String raw = resolver.resolveFlag(location, RegionFlags.DENY_MESSAGE)
                .orElse(messagesManager.getMessage("region.action-denied"));
        player.sendMessage(format(raw, player, location));
    }

    public String format(String raw, Player player, Location location) {
        return placeholderService.format(player, location, raw);
    }

    /**
     * Same as the three-argument form, but also passes extra placeholder values to the placeholder
     * service.
     */
    public String format(String raw, Player player, Location location, Map<String, String> extra) {
        return placeholderService.format(player, location, raw, extra);
    }
}
