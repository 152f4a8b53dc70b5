/*
 * Expands placeholder tokens in a message for a player, a location or both, then passes the text
 * through PlaceholderAPI and colour formatting. format first calls applyInternalPlaceholders,
 * which picks the effective location and asks the resolver for the regions covering it. It then
 * builds a map of built-in tokens plus caller extras and replaces each one literally. Finally it
 * rewrites any remaining %region_...% tokens against every known zone through
 * RegionScopedPlaceholderResolver. PlaceholderAPI runs only when a player is given and that plugin
 * is enabled, and colour formatting runs last on the fully substituted text.
 */
package pl.elrador.duckyzones.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.util.TextFormatter;

public class RegionPlaceholderService {

    /**
     * Captures everything between "%region_" and the next "%", ignoring case, e.g.
     * "%region_spawn_priority%" gives group "spawn_priority".
     */
    private static final Pattern REGION_SCOPED_PLACEHOLDER = Pattern.compile("%region_([^%]+)%", Pattern.CASE_INSENSITIVE);

    private final RegionFlagResolver resolver;
    private final ZoneManager zoneManager;

    public RegionPlaceholderService(RegionFlagResolver resolver, ZoneManager zoneManager) {
        this.resolver = resolver;
        this.zoneManager = zoneManager;
    }

    /**
     * A null or empty raw returns "" without any lookups. extraPlaceholders must be non-null
     * because applyInternalPlaceholders iterates it.
     */
    public String format(Player player, Location location, String raw, Map<String, String> extraPlaceholders) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }

        String processed = applyInternalPlaceholders(player, location, raw, extraPlaceholders);
        // Without a player or with PlaceholderAPI disabled, that plugin's tokens stay in the text
        // as written.
        if (player != null && isPlaceholderApiEnabled()) {
            processed = PlaceholderAPI.setPlaceholders(player, processed);
        }
        return TextFormatter.color(processed);
    }

    /**
     * Same as the four-argument form with no extra placeholders.
     */
    public String format(Player player, Location location, String raw) {
        return format(player, location, raw, Map.of());
    }

    /**
     * Checked on every call, so enabling or disabling PlaceholderAPI at runtime takes effect on
     * the next message.
     */
    public boolean isPlaceholderApiEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    public String applyInternalPlaceholders(Player player, Location location, String raw, Map<String, String> extraPlaceholders) {
        // An explicit location wins over the player's own. With neither, the location is null, the
        // region list is empty and every location and region value becomes "".
        Location effectiveLocation = location != null ? location : player == null ? null : player.getLocation();
        List<Zone> regions = effectiveLocation == null
                ? List.of()
                : resolver.getApplicableRegions(effectiveLocation);
        // The first region in the resolver's list is treated as primary and fills %region% and
        // %priority%, so the resolver's ordering decides which zone that is.
        Zone primaryRegion = regions.isEmpty() ? null : regions.get(0);

        // LinkedHashMap keeps insertion order, so replacements run in the order below. An extra
        // that reuses a built-in key overwrites its value but keeps its original position.
        Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("%player%", player == null ? "" : player.getName());
        placeholders.put("%player_uuid%", player == null ? "" : player.getUniqueId().toString());
        placeholders.put("%world%", effectiveLocation == null || effectiveLocation.getWorld() == null ? "" : effectiveLocation.getWorld().getName());
        placeholders.put("%x%", coordinate(effectiveLocation, Axis.X));
        placeholders.put("%y%", coordinate(effectiveLocation, Axis.Y));
        placeholders.put("%z%", coordinate(effectiveLocation, Axis.Z));
        placeholders.put("%block_x%", blockCoordinate(effectiveLocation, Axis.X));
        placeholders.put("%block_y%", blockCoordinate(effectiveLocation, Axis.Y));
        placeholders.put("%block_z%", blockCoordinate(effectiveLocation, Axis.Z));
        placeholders.put("%region%", primaryRegion == null ? "" : primaryRegion.getId());
        // Ids are joined with ", ", and an empty list gives "".
        placeholders.put("%regions%", regions.stream().map(Zone::getId).collect(Collectors.joining(", ")));
        placeholders.put("%region_count%", String.valueOf(regions.size()));
        placeholders.put("%priority%", primaryRegion == null ? "" : String.valueOf(primaryRegion.getPriority()));

        // Keys are wrapped in % when needed, e.g. "rank" becomes "%rank%", and null values become
        // "".
        for (Map.Entry<String, String> entry : extraPlaceholders.entrySet()) {
            placeholders.put(normalizePlaceholder(entry.getKey()), Objects.toString(entry.getValue(), ""));
        }

        String result = raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // String.replace is literal, so regex characters in keys or values have no special
            // meaning.
            result = result.replace(entry.getKey(), entry.getValue());
        }
        // Runs after the built-ins, so %region_count% has already been consumed and is never
        // looked up as a zone named "count".
        return applyRegionScopedPlaceholders(result);
    }

    /**
     * Values pass through quoteReplacement, so a "$" or "\" in a resolved value is inserted as
     * text instead of being read as a group reference.
     */
    private String applyRegionScopedPlaceholders(String raw) {
        Matcher matcher = REGION_SCOPED_PLACEHOLDER.matcher(raw);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            // Unknown region placeholders are left untouched
            String replacement = RegionScopedPlaceholderResolver.resolve(zoneManager, matcher.group(1)).orElse(matcher.group());
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private String normalizePlaceholder(String key) {
        // "%x%" is returned unchanged. "x" becomes "%x%", and "%x" becomes "%%x%" because it lacks
        // the closing sign.
        if (key.startsWith("%") && key.endsWith("%")) {
            return key;
        }
        return "%" + key + "%";
    }

    /**
     * Two decimals with the US locale, so the separator is always ".", e.g. 100.0 gives "100.00".
     */
    private String coordinate(Location location, Axis axis) {
        if (location == null) {
            return "";
        }
        return String.format(Locale.US, "%.2f", switch (axis) {
            case X -> location.getX();
            case Y -> location.getY();
            case Z -> location.getZ();
        });
    }

    /**
     * Block coordinates are the floor of the position, e.g. x = -0.5 gives "-1".
     */
    private String blockCoordinate(Location location, Axis axis) {
        if (location == null) {
            return "";
        }
        return String.valueOf(switch (axis) {
            case X -> location.getBlockX();
            case Y -> location.getBlockY();
            case Z -> location.getBlockZ();
        });
    }

    private enum Axis {
        X,
        Y,
        Z
    }
}
