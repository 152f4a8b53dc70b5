package pl.elrador.duckyzones.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;

/**
 * What other plugins can ask DuckyZones; registered with the server's ServicesManager under this
 * interface.
 */
public interface DuckyZonesApi {

    List<Zone> getRegions();

    Optional<Zone> getRegion(String id);

    // Sorted by descending priority, then id.
    List<Zone> getRegionsAt(Location location);

    /**
     * The head of getRegionsAt's order, so the highest-priority region, or empty when none
     * contains the location.
     */
    Optional<Zone> getPrimaryRegionAt(Location location);

    boolean isInsideRegion(Location location);

    boolean isInsideRegion(Location location, String regionId);

    <T> Optional<T> resolveFlag(Location location, RegionFlag<T> flag);

    <T> Optional<T> resolveFlag(Player player, RegionFlag<T> flag);

    <T> Optional<ResolvedRegionFlag<T>> resolveFlagWithSource(Location location, RegionFlag<T> flag);

    Collection<RegionFlag<?>> getRegisteredFlags();

    Optional<RegionFlag<?>> getRegisteredFlag(String id);

    // Fills the plugin's placeholders (and PlaceholderAPI's when present) and colour codes.
    String format(Player player, Location location, String raw);

    /**
     * As format above, with the given name-to-value pairs filled in as well.
     */
    String format(Player player, Location location, String raw, Map<String, String> extraPlaceholders);

    /**
     * Tells whether format also fills PlaceholderAPI's placeholders.
     */
    boolean isPlaceholderApiEnabled();
}
