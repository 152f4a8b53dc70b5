/*
 * Enforces a zone's no-elytra setting on a player. When the setting is enabled, it ends gliding,
 * moves a worn elytra from the chest slot into the inventory, drops it at the player if the
 * inventory is full, and sends a notice. The message cache holds the name of the last zone
 * announced, so repeated enforce calls in the same zone don't resend the message. Calling enforce
 * for a zone without the restriction, or calling clear, resets the cache for that player.
 */
package pl.elrador.duckyzones.services;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.model.Zone;

public class ElytraRestrictionService {

    private final MessagesManager messagesManager;

    private final RegionPlaceholderService placeholderService;
    
    /**
     * Maps a player UUID to the name of the zone whose message was last sent; names are compared
     * case-insensitively.
     */
    private final Map<UUID, String> messageCache = new HashMap<>();

    public ElytraRestrictionService(MessagesManager messagesManager, RegionPlaceholderService placeholderService) {
        this.messagesManager = messagesManager;
        this.placeholderService = placeholderService;
    }

    public void enforce(Player player, Zone zone) {
        if (!zone.isElytraDisabled()) {
            clear(player);
            return;
        }

        stopGliding(player);
        removeEquippedElytra(player);
        notifyOnce(player, zone);
    }

    public void clear(Player player) {
        messageCache.remove(player.getUniqueId());
    }

    public void clearAll() {
        messageCache.clear();
    }

    private void stopGliding(Player player) {
        if (player.isGliding()) {
            player.setGliding(false);
        }
    }

    private void removeEquippedElytra(Player player) {
        ItemStack chestPlate = player.getInventory().getChestplate();
        if (chestPlate == null || chestPlate.getType() != Material.ELYTRA) {
            return;
        }

        ItemStack elytra = chestPlate.clone();
        player.getInventory().setChestplate(null);

        // addItem returns the stacks that didn't fit, keyed by argument index; those stacks are
        // dropped at the player's position.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(elytra);
        leftover.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
    }

    private void notifyOnce(Player player, Zone zone) {
        UUID playerId = player.getUniqueId();
        // A missing cache entry never matches, because equalsIgnoreCase returns false for null.
        if (zone.getName().equalsIgnoreCase(messageCache.get(playerId))) {
            return;
        }

        // The region placeholder gets the zone id, while the cache is keyed on the zone name.
        player.sendMessage(placeholderService.format(player, player.getLocation(), getMessage(zone), Map.of(
                "region", zone.getId(),
                "priority", String.valueOf(zone.getPriority())
        )));

        messageCache.put(playerId, zone.getName());
    }

    private String getMessage(Zone zone) {
        // A null or blank zone message falls back to the shared elytra-disabled message.
        String zoneMessage = zone.getElytraDisabledMessage();
        if (zoneMessage != null && !zoneMessage.isBlank()) {
            return zoneMessage;
        }

        return messagesManager.getMessage("elytra-disabled");
    }
}
