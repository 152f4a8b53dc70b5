/*
 * Resolves the text after "region_" into a value taken from one named zone. parse lowercases the
 * text and matches it against every zone id and the id's underscore spelling, longest first,
 * splitting it into a zone and a remaining key. resolve maps that key to a flag value, the flag's
 * source or priority, or a fixed property such as id, world, volume or corner coordinates. An
 * empty Optional means no zone matched. A matched zone with an unknown key yields "". Flag keys
 * read only the zone's own setting, with that zone as the sole source.
 */
package pl.elrador.duckyzones.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Location;

import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;

public final class RegionScopedPlaceholderResolver {

    private RegionScopedPlaceholderResolver() {
    }

    /**
     * Matches against every region ZoneManager returns, not only those at some location.
     */
    public static Optional<String> resolve(ZoneManager zoneManager, String rawParams) {
        return resolve(zoneManager.getRegions(), rawParams);
    }

    /**
     * Takes the region collection directly, so callers in this package can pass any set of zones.
     */
    static Optional<String> resolve(Collection<Zone> regions, String rawParams) {
        return parse(regions, rawParams).map(scoped -> resolve(scoped.region(), scoped.placeholder()));
    }

    /**
     * A Location becomes "world,x,y,z" with two decimals. A collection is sorted by string form
     * and joined with ", " so its output order is stable. null gives "".
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Location location) {
            return formatLocation(location);
        }
        if (value instanceof Collection<?> collection) {
            return collection.stream()
                    .map(String::valueOf)
                    .sorted()
                    .collect(Collectors.joining(", "));
        }
        return String.valueOf(value);
    }

    private static Optional<ScopedPlaceholder> parse(Collection<Zone> regions, String rawParams) {
        if (rawParams == null || rawParams.isBlank()) {
            return Optional.empty();
        }

        // Zone ids are lowercased in regionTokens too, so matching ignores case on both sides.
        String normalized = rawParams.toLowerCase(Locale.ROOT);
        List<RegionToken> tokens = new ArrayList<>();
        for (Zone region : regions) {
            tokens.addAll(regionTokens(region));
        }
        // Longest tokens first, so a region id that prefixes another does not win
        tokens.sort(Comparator.comparingInt((RegionToken token) -> token.token().length()).reversed());

        // An exact match means the key "id". A token followed by "_" hands the rest over as the
        // key. With ids "spawn" and "spawn_pvp", the text "spawn_pvp_priority" reaches "spawn_pvp"
        // first and gets the key "priority".
        for (RegionToken token : tokens) {
            if (normalized.equals(token.token())) {
                return Optional.of(new ScopedPlaceholder(token.region(), "id"));
            }
            if (normalized.startsWith(token.token() + "_")) {
                // E.g. token "spawn" and text "spawn_flag_pvp" give the key "flag_pvp".
                String placeholder = normalized.substring(token.token().length() + 1);
                return Optional.of(new ScopedPlaceholder(token.region(), placeholder));
            }
        }
        return Optional.empty();
    }

    private static List<RegionToken> regionTokens(Zone region) {
        String id = region.getId().toLowerCase(Locale.ROOT);
        // An id like "my-zone" can also be matched as "my_zone". When the id has no hyphen, only
        // one token is produced.
        String underscoreId = id.replace('-', '_');
        if (id.equals(underscoreId)) {
            return List.of(new RegionToken(region, id));
        }
        return List.of(new RegionToken(region, id), new RegionToken(region, underscoreId));
    }

    private static String resolve(Zone region, String placeholder) {
        // The two specific prefixes must be tested before the generic "flag_". Otherwise
        // "flag_source_pvp" would look up a flag called "source-pvp". "flag_count" is excluded so
        // it reaches the switch.
        if (placeholder.startsWith("flag_source_")) {
            return resolveDirectFlag(region, placeholder.substring("flag_source_".length()))
                    .map(resolved -> String.join(", ", resolved.sourceRegionIds()))
                    .orElse("");
        }
        if (placeholder.startsWith("flag_priority_")) {
            return resolveDirectFlag(region, placeholder.substring("flag_priority_".length()))
                    .map(resolved -> String.valueOf(resolved.priority()))
                    .orElse("");
        }
        if (placeholder.startsWith("flag_") && !placeholder.equals("flag_count")) {
            return resolveDirectFlag(region, placeholder.substring("flag_".length()))
                    .map(resolved -> valueToString(resolved.value()))
                    .orElse("");
        }

        return switch (placeholder) {
            // Keys for current region lists and counts describe only this one zone, so the list is
            // its id and the count is "1".
            case "", "id", "name", "region", "current_region", "primary_region" -> region.getId();
            case "regions", "current_regions" -> region.getId();
            case "region_count", "current_region_count" -> "1";
            case "priority", "highest_priority" -> String.valueOf(region.getPriority());
            // A zone without a world gives "".
            case "world" -> region.getWorld() == null ? "" : region.getWorld().getName();
            case "flags", "flag_count" -> String.valueOf(region.getFlags().size());
            case "volume", "block_volume" -> String.valueOf(region.getBlockVolume());
            case "min_x" -> coordinate(region.getMin(), Axis.X);
            case "min_y" -> coordinate(region.getMin(), Axis.Y);
            case "min_z" -> coordinate(region.getMin(), Axis.Z);
            case "max_x" -> coordinate(region.getMax(), Axis.X);
            case "max_y" -> coordinate(region.getMax(), Axis.Y);
            case "max_z" -> coordinate(region.getMax(), Axis.Z);
            case "min_block_x" -> blockCoordinate(region.getMin(), Axis.X);
            case "min_block_y" -> blockCoordinate(region.getMin(), Axis.Y);
            case "min_block_z" -> blockCoordinate(region.getMin(), Axis.Z);
            case "max_block_x" -> blockCoordinate(region.getMax(), Axis.X);
            case "max_block_y" -> blockCoordinate(region.getMax(), Axis.Y);
            case "max_block_z" -> blockCoordinate(region.getMax(), Axis.Z);
            // Unknown keys give "" here, whereas applyRegionScopedPlaceholders keeps the original
            // token only when no zone matched at all.
            default -> "";
        };
    }

    private static Optional<ResolvedRegionFlag<?>> resolveDirectFlag(Zone region, String rawFlagId) {
        // Underscores become hyphens, e.g. "allow_pvp" is looked up as "allow-pvp". An
        // unregistered id, or a flag the zone does not set, gives an empty Optional.
        String flagId = rawFlagId.toLowerCase(Locale.ROOT).replace('_', '-');
        Optional<RegionFlag<?>> flag = RegionFlagRegistry.get(flagId);
        return flag.flatMap(regionFlag -> directFlagValue(region, cast(regionFlag)));
    }

    /**
     * Wraps the zone's own value with its priority and its id as the only source.
     */
    private static <T> Optional<ResolvedRegionFlag<T>> directFlagValue(Zone region, RegionFlag<T> flag) {
        return region.getFlagValue(flag)
                .map(value -> new ResolvedRegionFlag<>(flag, value, region.getPriority(), List.of(region.getId()), false));
    }

    /**
     * A Location without a world gives "", not a partial string.
     */
    private static String formatLocation(Location location) {
        if (location == null || location.getWorld() == null) {
            return "";
        }
        return location.getWorld().getName() + ","
                + coordinate(location, Axis.X) + ","
                + coordinate(location, Axis.Y) + ","
                + coordinate(location, Axis.Z);
    }

    private static String coordinate(Location location, Axis axis) {
        if (location == null) {
            return "";
        }
        return String.format(Locale.US, "%.2f", switch (axis) {
            case X -> location.getX();
            case Y -> location.getY();
            case Z -> location.getZ();
        });
    }

    private static String blockCoordinate(Location location, Axis axis) {
        if (location == null) {
            return "";
        }
        return String.valueOf(switch (axis) {
            case X -> location.getBlockX();
            case Y -> location.getBlockY();
            case Z -> location.getBlockZ();
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> RegionFlag<T> cast(RegionFlag<?> flag) {
        return (RegionFlag<T>) flag;
    }

    /**
     * One matchable spelling of a zone id.
     */
    private record RegionToken(Zone region, String token) {
    }

    /**
     * The matched zone plus the key left after its id.
     */
    private record ScopedPlaceholder(Zone region, String placeholder) {
    }

    private enum Axis {
        X,
        Y,
        Z
    }
}
