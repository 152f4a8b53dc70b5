/*
 * Answers PlaceholderAPI requests under the "duckyzones" identifier. onRequest lowercases the
 * parameter and first serves region_count and region_* lookups, which need no player. Every other
 * key is resolved at the online player's location through RegionFlagResolver: current region
 * names, their count, the top priority, the world name, and flag_* values looked up in
 * RegionFlagRegistry. Unknown keys and offline players yield an empty string.
 */
package pl.elrador.duckyzones.hooks.placeholderapi;

import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.RegionFlagResolver;
import pl.elrador.duckyzones.services.RegionScopedPlaceholderResolver;

public class DuckyZonesPlaceholderExpansion extends PlaceholderExpansion {
    private final Main plugin;
    private final ZoneManager zoneManager;
    private final RegionFlagResolver resolver;

    public DuckyZonesPlaceholderExpansion(Main plugin, ZoneManager zoneManager, RegionFlagResolver resolver) {
        this.plugin = plugin;
        this.zoneManager = zoneManager;
        this.resolver = resolver;
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "duckyzones";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        Player player = offlinePlayer == null ? null : offlinePlayer.getPlayer();
        // Matching is case-insensitive: "Region_Count" and "region_count" give the same result,
        // and Locale.ROOT keeps the lowercasing independent of the server's locale.
        String normalized = params.toLowerCase(Locale.ROOT);

        if ("region_count".equals(normalized)) {
            return String.valueOf(zoneManager.getRegions().size());
        }
        // Tested after the exact region_count match, so that key never reaches the scoped
        // resolver; only the text after "region_" is passed on.
        if (normalized.startsWith("region_")) {
            return RegionScopedPlaceholderResolver.resolve(zoneManager, normalized.substring("region_".length()))
                    .orElse("");
        }
        // Everything below reads the player's location, so an offline or absent player gets an
        // empty string.
        if (player == null) {
            return "";
        }

        Location location = player.getLocation();
        return switch (normalized) {
            // Aliases share one branch; the primary region is the first zone the resolver returns,
            // so the resolver's ordering decides which region is shown.
            case "current_region", "primary_region" -> primaryRegion(location).map(Zone::getId).orElse("");
            case "current_regions", "regions" -> resolver.getApplicableRegions(location).stream()
                    .map(Zone::getId)
                    .collect(Collectors.joining(", "));
            case "current_region_count" -> String.valueOf(resolver.getApplicableRegions(location).size());
            case "highest_priority", "priority" -> primaryRegion(location).map(region -> String.valueOf(region.getPriority())).orElse("");
            case "world" -> location.getWorld() == null ? "" : location.getWorld().getName();
            default -> resolveDynamicPlaceholder(location, normalized);
        };
    }

    private Optional<Zone> primaryRegion(Location location) {
        // Empty when no region applies at the location, which callers turn into an empty string.
        return resolver.getApplicableRegions(location).stream().findFirst();
    }

    private String resolveDynamicPlaceholder(Location location, String params) {
        // The longer prefixes are tested before "flag_" because "flag_source_pvp" also starts with
        // "flag_"; in the other order it would be looked up as a flag named "source-pvp".
        if (params.startsWith("flag_source_")) {
            return resolveFlag(location, params.substring("flag_source_".length()))
                    .map(resolved -> String.join(", ", resolved.sourceRegionIds()))
                    .orElse("");
        }
        if (params.startsWith("flag_priority_")) {
            return resolveFlag(location, params.substring("flag_priority_".length()))
                    .map(resolved -> String.valueOf(resolved.priority()))
                    .orElse("");
        }
        if (params.startsWith("flag_")) {
            return resolveFlag(location, params.substring("flag_".length()))
                    .map(resolved -> RegionScopedPlaceholderResolver.valueToString(resolved.value()))
                    .orElse("");
        }
        return "";
    }

    private Optional<ResolvedRegionFlag<?>> resolveFlag(Location location, String rawFlagId) {
        // Underscores become hyphens, so "flag_mob_damage" looks up the flag id "mob-damage"; an
        // id not in the registry gives an empty Optional and hence an empty string.
        String flagId = rawFlagId.toLowerCase(Locale.ROOT).replace('_', '-');
        Optional<RegionFlag<?>> flag = RegionFlagRegistry.get(flagId);
        // The wildcard flag is cast to a concrete type parameter so resolveWithSource can be
        // called; the result is only turned into text, so its type is never relied on.
        return flag.flatMap(regionFlag -> resolver.resolveWithSource(location, cast(regionFlag)));
    }

    @SuppressWarnings("unchecked")
    private <T> RegionFlag<T> cast(RegionFlag<?> flag) {
        return (RegionFlag<T>) flag;
    }
}
