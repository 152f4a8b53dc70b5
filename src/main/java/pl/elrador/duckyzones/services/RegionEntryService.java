/*
 * Decides whether a player may move from one location to another. It checks, in order, the exit
 * rule of the regions being left, the entry rule of the regions being entered and a player-count
 * limit at the destination, and the first check that denies wins. Flag values come from the shared
 * RegionFlagResolver and player counts from a pluggable RegionPopulationProvider. A denial carries
 * the deciding flag, the first source region and a message taken from region flags or the default
 * messages, with placeholders filled in by the placeholder service.
 */
package pl.elrador.duckyzones.services;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.model.RegionEntryCause;
import pl.elrador.duckyzones.model.RegionEntryResult;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;

/**
 * Centralizes entry, exit and player-count checks.
 */
public class RegionEntryService {

    private final RegionFlagResolver resolver;
    private final MessagesManager messagesManager;
    private final RegionPopulationProvider populationProvider;
    private final RegionPlaceholderService placeholderService;

    public RegionEntryService(RegionFlagResolver resolver,
                              MessagesManager messagesManager,
                              RegionPopulationProvider populationProvider,
                              RegionPlaceholderService placeholderService) {
        this.resolver = resolver;
        this.messagesManager = messagesManager;
        this.populationProvider = populationProvider;
        this.placeholderService = placeholderService;
    }

    /**
     * Checks whether a destination is allowed for the player.
     *
     * @param player player attempting movement
     * @param from origin location, may be null
     * @param destination destination location
     * @param cause movement cause
     * @param previousRegionIds ids of the regions the player was previously in
     * @return allowed or deny result
     */
    public RegionEntryResult canEnter(Player player,
                                      Location from,
                                      Location destination,
                                      RegionEntryCause cause,
                                      Set<String> previousRegionIds) {
        // A null destination leaves nothing to check, and holders of the bypass permission skip
        // all three checks.
        if (destination == null || player.hasPermission("duckyzones.region.protection.bypass")) {
            return RegionEntryResult.allowed();
        }

        // Exit comes before entry and entry before the limit, so a move that breaks several rules
        // reports the exit denial.
        RegionEntryResult exit = checkExit(player, from, destination, cause, previousRegionIds);
        if (!exit.isAllowed()) {
            return exit;
        }

        RegionEntryResult entry = checkEntry(player, destination, previousRegionIds);
        if (!entry.isAllowed()) {
            return entry;
        }

        return checkPlayerLimit(player, destination);
    }

    private RegionEntryResult checkExit(Player player,
                                        Location from,
                                        Location destination,
                                        RegionEntryCause cause,
                                        Set<String> previousRegionIds) {
        // With no origin there is no region to leave, so exit rules cannot apply.
        if (from == null) {
            return RegionEntryResult.allowed();
        }

        // Resolved at the origin; for a state flag a single DENY among the highest-priority
        // regions makes the result DENY, and its sources are the denying regions.
        Optional<ResolvedRegionFlag<FlagState>> exit = resolver.resolveWithSource(from, RegionFlags.EXIT);
        if (exit.isEmpty() || exit.get().value() != FlagState.DENY) {
            return RegionEntryResult.allowed();
        }

        // Only deny when the player actually leaves one of the denying regions
        boolean leavingSource = exit.get().sourceRegionIds().stream().anyMatch(regionId ->
                previousRegionIds.contains(regionId) && resolver.getApplicableRegions(destination).stream()
                .noneMatch(region -> region.getId().equalsIgnoreCase(regionId)));
        // Leaving means some denying region is in previousRegionIds (exact match) and no region at
        // the destination has that id (ignoring case). For example, sources [spawn], previous
        // {spawn} and no regions at the destination give true, while a destination still inside
        // spawn gives false.
        if (!leavingSource) {
            return RegionEntryResult.allowed();
        }

        // EXIT_OVERRIDE resolving to true at the origin lifts the denial for any cause; an unset
        // value counts as false.
        if (resolver.resolveFlag(from, RegionFlags.EXIT_OVERRIDE).orElse(false)) {
            return RegionEntryResult.allowed();
        }

        // Teleport-like causes may leave only when EXIT_VIA_TELEPORT resolves to ALLOW at the
        // origin; an unset value keeps the denial.
        if (isTeleportCause(cause)
                && resolver.resolveState(from, RegionFlags.EXIT_VIA_TELEPORT).orElse(null) == FlagState.ALLOW) {
            return RegionEntryResult.allowed();
        }

        // The result and message name only the first source region, or null when the source list
        // is empty.
        String sourceRegion = firstSource(exit.get().sourceRegionIds());
        return new RegionEntryResult(false, RegionFlags.EXIT, sourceRegion,
                movementMessage(player, from, sourceRegion, RegionFlags.EXIT_DENY_MESSAGE, "region.exit-denied"));
    }

    private RegionEntryResult checkEntry(Player player,
                                         Location destination,
                                         Set<String> previousRegionIds) {
        Optional<ResolvedRegionFlag<FlagState>> entry = resolver.resolveWithSource(destination, RegionFlags.ENTRY);
        if (entry.isEmpty() || entry.get().value() != FlagState.DENY) {
            return RegionEntryResult.allowed();
        }

        // Denies only when at least one denying region is new to the player, so moving about
        // inside a no-entry region the player already stands in stays allowed; sources [arena]
        // with previous {arena} give allowed.
        boolean enteringDeniedRegion = entry.get().sourceRegionIds().stream()
                .anyMatch(regionId -> !previousRegionIds.contains(regionId));
        if (!enteringDeniedRegion) {
            return RegionEntryResult.allowed();
        }

        String sourceRegion = firstSource(entry.get().sourceRegionIds());
        return new RegionEntryResult(false, RegionFlags.ENTRY, sourceRegion,
                movementMessage(player, destination, sourceRegion, RegionFlags.ENTRY_DENY_MESSAGE, "region.entry-denied"));
    }

    private RegionEntryResult checkPlayerLimit(Player player, Location destination) {
        Optional<ResolvedRegionFlag<Integer>> limitFlag = resolver.resolveWithSource(destination,
                RegionFlags.PLAYER_COUNT_LIMIT);
        // A missing limit, zero or a negative value means unlimited.
        if (limitFlag.isEmpty() || limitFlag.get().value() <= 0) {
            return RegionEntryResult.allowed();
        }

        ResolvedRegionFlag<Integer> resolved = limitFlag.get();
        // A player already inside one of the limited regions is never blocked by the limit, so
        // moving within a full region keeps working.
        if (populationProvider.containsPlayerInAny(player.getUniqueId(), resolved.sourceRegionIds())) {
            return RegionEntryResult.allowed();
        }

        int current = populationProvider.countUniquePlayers(resolved.sourceRegionIds());
        int limit = resolved.value();
        // The count excludes the entering player: with a limit of 5, a count of 4 lets the player
        // in and a count of 5 denies.
        if (current < limit) {
            return RegionEntryResult.allowed();
        }

        String sourceRegion = firstSource(resolved.sourceRegionIds());
        String message = limitMessage(player, destination, sourceRegion, current, limit);
        return new RegionEntryResult(false, RegionFlags.PLAYER_COUNT_LIMIT, sourceRegion, message);
    }

    /**
     * Picks the text from the most specific source: the dedicated exit or entry message flag, then
     * the generic DENY_MESSAGE flag, then the messages entry under defaultKey, with all flags
     * resolved at the given location.
     */
    private String movementMessage(Player player,
                                   Location location,
                                   String regionId,
                                   RegionFlag<String> dedicatedFlag,
                                   String defaultKey) {
        String raw = resolver.resolveFlag(location, dedicatedFlag)
                .or(() -> resolver.resolveFlag(location, RegionFlags.DENY_MESSAGE))
                .orElse(messagesManager.getMessage(defaultKey));
        // Movement denials have no counts, so the current and limit placeholders become 0.
        return format(raw, player, location, regionId, 0, 0);
    }

    /**
     * Falls back from the limit-specific message to the entry deny message, then the generic deny
     * message, then the default messages entry; the actual count and limit fill their
     * placeholders.
     */
    private String limitMessage(Player player,
                                Location location,
                                String regionId,
                                int current,
                                int limit) {
        String raw = resolver.resolveFlag(location, RegionFlags.PLAYER_COUNT_LIMIT_MESSAGE)
                .or(() -> resolver.resolveFlag(location, RegionFlags.ENTRY_DENY_MESSAGE))
                .or(() -> resolver.resolveFlag(location, RegionFlags.DENY_MESSAGE))
                .orElse(messagesManager.getMessage("region.player-count-limit-denied"));
        return format(raw, player, location, regionId, current, limit);
    }

    private String format(String raw,
                          Player player,
                          Location location,
                          String regionId,
                          int current,
                          int limit) {
        // Map.of rejects null values, so a missing world and a null region id are replaced with
        // empty strings.
        String world = location != null && location.getWorld() != null ? location.getWorld().getName() : "";
        return placeholderService.format(player, location, raw, Map.of(
                "world", world,
                "region", regionId == null ? "" : regionId,
                "current", String.valueOf(current),
                "limit", String.valueOf(limit)
        ));
    }

    /**
     * Causes that move a player without walking, which EXIT_VIA_TELEPORT can exempt from an exit
     * denial.
     */
    private boolean isTeleportCause(RegionEntryCause cause) {
        return cause == RegionEntryCause.TELEPORT
                || cause == RegionEntryCause.ENDER_PEARL
                || cause == RegionEntryCause.CHORUS_FRUIT
                || cause == RegionEntryCause.PORTAL
                || cause == RegionEntryCause.PLUGIN
                || cause == RegionEntryCause.RESPAWN;
    }

    /**
     * Returns null for an empty list, which leaves the region placeholder empty.
     */
    private String firstSource(List<String> sourceIds) {
        return sourceIds.isEmpty() ? null : sourceIds.get(0);
    }

    /**
     * Supplies player counts for regions.
     */
    public interface RegionPopulationProvider {

        /**
         * Its result is compared directly with the limit, and it is only called when the moving
         * player is in none of the given regions.
         */
        int countUniquePlayers(Collection<String> regionIds);

        /**
         * Checked before counting so a player already inside a limited region is not treated as a
         * newcomer.
         */
        boolean containsPlayerInAny(UUID playerId, Collection<String> regionIds);
    }
}
