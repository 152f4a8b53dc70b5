/*
 * Decides whether a player may enter a zone by running a fixed sequence of checks and returning
 * the first one that fails as a denial carrying a message key. Bypass permissions are checked
 * first and skip every other check. Next come the blocked items and effects, then the required
 * items and effects, then the health and level bounds. The plain zone permission is checked last,
 * so any earlier failure takes precedence over a missing permission.
 */
package pl.elrador.duckyzones.services;

import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.model.ZoneAccessResult;

public class ZoneAccessEvaluator {

    /**
     * Order decides the reported reason: a player with a blocked item and no permission gets
     * reason-blocked-blocks. Bounds are inclusive, so with minHealth 10, a health of exactly 10
     * passes.
     */
    public ZoneAccessResult evaluate(Player player, Zone zone) {
        // Lowercasing with Locale.ROOT makes a zone named "Arena" map to the node
        // duckyzones.zone.arena regardless of the server's default locale.
        String zoneName = zone.getName().toLowerCase(Locale.ROOT);

        if (hasBypass(player, zoneName)) {
            return ZoneAccessResult.bypassed();
        }
        if (hasBlockedItem(player, zone)) {
            return ZoneAccessResult.denied("reason-blocked-blocks");
        }
        if (hasBlockedEffect(player, zone)) {
            return ZoneAccessResult.denied("reason-blocked-effects");
        }
        if (isMissingRequiredItem(player, zone)) {
            return ZoneAccessResult.denied("reason-missing-required-items");
        }
        if (isMissingRequiredEffect(player, zone)) {
            return ZoneAccessResult.denied("reason-missing-required-effects");
        }
        if (player.getHealth() < zone.getMinHealth()) {
            return ZoneAccessResult.denied("reason-low-health");
        }
        if (player.getHealth() > zone.getMaxHealth()) {
            return ZoneAccessResult.denied("reason-high-health");
        }
        if (player.getLevel() < zone.getMinLevel()) {
            return ZoneAccessResult.denied("reason-low-level");
        }
        if (player.getLevel() > zone.getMaxLevel()) {
            return ZoneAccessResult.denied("reason-high-level");
        }
        if (!hasZonePermission(player, zoneName)) {
            return ZoneAccessResult.denied("reason-no-permission");
        }
        return ZoneAccessResult.allowed();
    }

    private boolean hasBypass(Player player, String zoneName) {
        // Any one of these five grants a bypass, including operator status.
        return player.hasPermission("duckyzones.zone." + zoneName + ".bypass") || player.hasPermission("duckyzones.zones.bypass")
                || player.hasPermission("duckyzones.*") || player.hasPermission("*") || player.isOp();
    }

    private boolean hasBlockedItem(Player player, Zone zone) {
        // Stops at the first blocked item found in the inventory; an empty blocked list never
        // denies.
        return zone.getBlockedItems().stream().anyMatch(item -> player.getInventory().contains(item));
    }

    private boolean hasBlockedEffect(Player player, Zone zone) {
        return player.getActivePotionEffects().stream().anyMatch(effect -> {
            PotionEffectType type = effect.getType();
            int amplifier = effect.getAmplifier();
            // A null lookup means this effect type is not blocked. Otherwise the amplifier must
            // match exactly, so an entry of 1 denies amplifier 1 but not 0 or 2.
            Integer blockedAmplifier = zone.getBlockedEffects().get(type);
            // -1 blocks the effect at any amplifier
            return blockedAmplifier != null && (blockedAmplifier == -1 || blockedAmplifier == amplifier);
        });
    }

    private boolean isMissingRequiredItem(Player player, Zone zone) {
        // An empty required list imposes no requirement; otherwise every listed item must be in
        // the inventory.
        return !zone.getRequiredItems().isEmpty() && !zone.getRequiredItems().stream().allMatch(item -> player.getInventory().contains(item));
    }

    private boolean isMissingRequiredEffect(Player player, Zone zone) {
        return !zone.getRequiredEffects().isEmpty() && !zone.getRequiredEffects().entrySet().stream().allMatch(entry -> hasRequiredEffect(player, entry));
    }

    private boolean hasRequiredEffect(Player player, Map.Entry<PotionEffectType, Integer> entry) {
        PotionEffectType type = entry.getKey();
        int requiredAmplifier = entry.getValue();
        // The required amplifier is a minimum, unlike blocked effects: a requirement of 1 accepts
        // amplifier 1 or 2 and rejects 0.
        return player.getActivePotionEffects().stream().anyMatch(effect -> effect.getType().equals(type) && effect.getAmplifier() >= requiredAmplifier);
    }

    private boolean hasZonePermission(Player player, String zoneName) {
        return player.hasPermission("duckyzones.zone." + zoneName);
    }
}
