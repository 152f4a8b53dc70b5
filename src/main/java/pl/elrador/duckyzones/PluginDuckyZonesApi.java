/*
 * Implements the public DuckyZonesApi by delegating each call to the shared ZoneManager,
 * RegionFlagResolver and RegionPlaceholderService that Main passes in. Null arguments are caught
 * here and answered with empty lists, empty Optionals or false instead of being passed on. The
 * location-based lookups build on getRegionsAt, so they share its null handling. Main creates one
 * instance and registers it with the ServicesManager.
 */
package pl.elrador.duckyzones;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.api.DuckyZonesApi;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.RegionFlagResolver;
import pl.elrador.duckyzones.services.RegionPlaceholderService;

/**
 * Package-private and final, so outside code reaches it only through the DuckyZonesApi interface.
 */
final class PluginDuckyZonesApi implements DuckyZonesApi {
    private final ZoneManager zoneManager;
    private final RegionFlagResolver flagResolver;
    private final RegionPlaceholderService placeholderService;

    PluginDuckyZonesApi(
        ZoneManager zoneManager,
        RegionFlagResolver flagResolver,
        RegionPlaceholderService placeholderService
    ) {
        this.zoneManager = zoneManager;
        this.flagResolver = flagResolver;
        this.placeholderService = placeholderService;
    }

    @Override
    public List<Zone> getRegions() {
        return zoneManager.getRegions();
    }

    @Override
    public Optional<Zone> getRegion(String id) {
        return zoneManager.getRegion(id);
    }

    /**
     * A null location yields an immutable empty list; getPrimaryRegionAt and isInsideRegion go
     * through this method and inherit the same behaviour.
     */
    @Override
    public List<Zone> getRegionsAt(Location location) {
        if (location == null) {
            return List.of();
        }
        return zoneManager.getRegionsAt(location);
    }

    /**
     * "Primary" means the first region in the order ZoneManager returns; no sorting happens here.
     */
    @Override
    public Optional<Zone> getPrimaryRegionAt(Location location) {
        return getRegionsAt(location).stream().findFirst();
    }

    @Override
    public boolean isInsideRegion(Location location) {
        return !getRegionsAt(location).isEmpty();
    }

    /**
     * An unknown id gives an empty Optional, which becomes false, so a missing region and "not
     * inside" look the same to callers.
     */
    @Override
    public boolean isInsideRegion(Location location, String regionId) {
        if (location == null || regionId == null) {
            return false;
        }
        return zoneManager.getRegion(regionId)
            .map(region -> region.isInside(location))
            .orElse(false);
    }

    /**
     * Null location or flag short-circuits to empty without reaching the resolver.
     */
    @Override
    public <T> Optional<T> resolveFlag(Location location, RegionFlag<T> flag) {
        if (location == null || flag == null) {
            return Optional.empty();
        }
        return flagResolver.resolveFlag(location, flag);
    }

    @Override
    public <T> Optional<T> resolveFlag(Player player, RegionFlag<T> flag) {
        if (player == null || flag == null) {
            return Optional.empty();
        }
        return flagResolver.resolveFlag(player, flag);
    }

    /**
     * Same null guard as resolveFlag, but the result also carries the region the value came from.
     */
    @Override
    public <T> Optional<ResolvedRegionFlag<T>> resolveFlagWithSource(Location location, RegionFlag<T> flag) {
        if (location == null || flag == null) {
            return Optional.empty();
        }
        return flagResolver.resolveWithSource(location, flag);
    }

    /**
     * Calls ensureRegistered before reading the registry, so the result does not depend on whether
     * onEnable has already registered the flags.
     */
    @Override
    public Collection<RegionFlag<?>> getRegisteredFlags() {
        RegionFlags.ensureRegistered();
        return RegionFlagRegistry.getAll();
    }

    @Override
    public Optional<RegionFlag<?>> getRegisteredFlag(String id) {
        RegionFlags.ensureRegistered();
        return RegionFlagRegistry.get(id);
    }

    @Override
    public String format(Player player, Location location, String raw) {
        return placeholderService.format(player, location, raw);
    }

    /**
     * A null extra map is replaced with an empty Map.of(), so the placeholder service always gets
     * a non-null map.
     */
    @Override
    public String format(Player player, Location location, String raw, Map<String, String> extraPlaceholders) {
        return placeholderService.format(player, location, raw, extraPlaceholders == null ? Map.of() : extraPlaceholders);
    }

    @Override
    public boolean isPlaceholderApiEnabled() {
        return placeholderService.isPlaceholderApiEnabled();
    }
}
