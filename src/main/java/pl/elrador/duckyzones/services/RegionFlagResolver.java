/*
 * Works out one effective value of a region flag at a location from the regions that overlap
 * there. Only regions that set the flag take part, and among them only those with the highest
 * priority. State flags resolve to DENY if any of those denies, set flags merge all their sets,
 * and every other type takes the value of the first region by case-insensitive name. Results carry
 * their source regions and a conflict marker, and conflicts of the last kind are logged at fine
 * level once per distinct combination until clearConflictLogCache is called.
 */
package pl.elrador.duckyzones.services;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.RegionFlagCarrier;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;

/**
 * Resolves effective flag values from overlapping protected regions.
 */
public class RegionFlagResolver {

    private final ZoneManager zoneManager;
    private final Logger logger;
    /**
     * Keys of conflicts already logged, so repeated lookups do not repeat the same log line; it
     * grows until cleared.
     */
    private final Set<String> loggedConflicts = new HashSet<>();

    public RegionFlagResolver(ZoneManager zoneManager, Logger logger) {
        this.zoneManager = zoneManager;
        this.logger = logger;
    }

    public <T> Optional<T> resolveFlag(Player player, RegionFlag<T> flag) {
        return resolveFlag(player.getLocation(), flag);
    }

    public <T> Optional<T> resolveFlag(Location location, RegionFlag<T> flag) {
        return resolveWithSource(location, flag).map(ResolvedRegionFlag::value);
    }

    public Optional<FlagState> resolveState(Location location, RegionFlag<FlagState> flag) {
        return resolveFlag(location, flag);
    }

    public <T> Optional<ResolvedRegionFlag<T>> resolveWithSource(Location location, RegionFlag<T> flag) {
        return resolveFromRegions(getApplicableRegions(location), flag);
    }

    public List<Zone> getApplicableRegions(Location location) {
        return zoneManager.getRegionsAt(location);
    }

    public List<Zone> getHighestPriorityRegions(Location location) {
        List<Zone> allRegions = getApplicableRegions(location);
        if (allRegions.isEmpty()) {
            return List.of();
        }

        // Takes the first region's priority as the highest, so the result is right only when
        // getRegionsAt lists regions by descending priority.
        int highestPriority = allRegions.get(0).getPriority();
        return allRegions.stream()
                .filter(zone -> zone.getPriority() == highestPriority)
                .toList();
    }

    public <T> Optional<ResolvedRegionFlag<T>> resolveFromRegions(List<? extends RegionFlagCarrier> regions, RegionFlag<T> flag) {
        return resolveFromCarriers(regions, flag, this::logConflictOnce);
    }

    public static <T> Optional<ResolvedRegionFlag<T>> resolveFromCarriers(List<? extends RegionFlagCarrier> regions,
                                                                          RegionFlag<T> flag,
                                                                          ConflictLogger conflictLogger) {
        // Regions that leave the flag unset are dropped first, so a lower-priority region that
        // sets it still beats a higher one that does not.
        List<RegionFlagCarrier> regionsWithFlag = regions.stream()
                .filter(region -> region.getFlagValue(flag).isPresent())
                .map(region -> (RegionFlagCarrier) region)
                .sorted(regionOrder())
                .toList();

        if (regionsWithFlag.isEmpty()) {
            return Optional.empty();
        }

        // The list is non-empty here, so orElse(0) is not reached.
        int priority = regionsWithFlag.stream()
                .mapToInt(RegionFlagCarrier::getPriority)
                .max()
                .orElse(0);
        // Keeps every region tied at the top priority, sorted by name ignoring case; for flags
        // that are neither state nor set, the first of these wins.
        List<RegionFlagCarrier> highest = regionsWithFlag.stream()
                .filter(region -> region.getPriority() == priority)
                .sorted(regionOrder())
                .toList();

        // For example, a state flag with A at priority 10 set to ALLOW and B at 10 set to DENY
        // resolves to DENY from B.
        return switch (flag.getType()) {
            case STATE -> resolveStateFlag(flag, highest, priority);
            case STRING_SET, ENTITY_TYPE_SET, MATERIAL_SET -> resolveSetFlag(flag, highest, priority);
            default -> resolveDeterministicFlag(flag, highest, priority, conflictLogger);
        };
    }

    /**
     * Falls back from the specific flag to BUILD and then to defaultAllowed; an unset specific
     * flag with BUILD resolved to DENY returns false.
     */
    public boolean isAllowed(Location location, RegionFlag<FlagState> specificFlag, boolean defaultAllowed) {
        Optional<FlagState> specific = resolveState(location, specificFlag);
        if (specific.isPresent()) {
            return specific.get() == FlagState.ALLOW;
        }

        Optional<FlagState> buildFallback = resolveState(location, RegionFlags.BUILD);
        return buildFallback.map(flagState -> flagState == FlagState.ALLOW).orElse(defaultAllowed);
    }

    public void clearConflictLogCache() {
        loggedConflicts.clear();
    }

    private static <T> Optional<ResolvedRegionFlag<T>> resolveStateFlag(RegionFlag<T> flag,
                                                                        List<RegionFlagCarrier> regions,
                                                                        int priority) {
        boolean anyDeny = regions.stream()
                .map(region -> region.getFlagValue(flag).orElse(null))
                .anyMatch(value -> value == FlagState.DENY);
        // The cast works only when the flag's value type is FlagState.
        T value = flag.getValueType().cast(anyDeny ? FlagState.DENY : FlagState.ALLOW);
        // Sources are only the regions whose value equals the result; A ALLOW and B DENY give DENY
        // with sources [B].
        List<String> sourceRegionIds = regions.stream()
                .filter(region -> Objects.equals(region.getFlagValue(flag).orElse(null), value))
                .map(RegionFlagCarrier::getName)
                .toList();

        // A conflict means the tied regions hold more than one distinct value.
        boolean conflict = regions.stream()
                .map(region -> region.getFlagValue(flag).orElse(null))
                .distinct()
                .count() > 1;
        return Optional.of(new ResolvedRegionFlag<>(flag, value, priority, sourceRegionIds, conflict));
    }

    private static <T> Optional<ResolvedRegionFlag<T>> resolveSetFlag(RegionFlag<T> flag,
                                                                      List<RegionFlagCarrier> regions,
                                                                      int priority) {
        // Insertion order keeps entries in region order with duplicates dropped; a value that is
        // not a Set adds nothing.
        Set<Object> merged = new LinkedHashSet<>();
        for (RegionFlagCarrier region : regions) {
            Object value = region.getFlagValue(flag).orElse(null);
            if (value instanceof Set<?> set) {
                merged.addAll(set);
            }
        }

        T value = flag.getValueType().cast(merged);
        List<String> sourceRegionIds = regions.stream().map(RegionFlagCarrier::getName).toList();
        // Every tied region is a source, and more than one region counts as a conflict even if
        // their sets are equal.
        return Optional.of(new ResolvedRegionFlag<>(flag, value, priority, sourceRegionIds, regions.size() > 1));
    }

    private static <T> Optional<ResolvedRegionFlag<T>> resolveDeterministicFlag(RegionFlag<T> flag,
                                                                                List<RegionFlagCarrier> regions,
                                                                                int priority,
                                                                                ConflictLogger conflictLogger) {
        // The list is non-empty and every region in it sets the flag, so get(0) and orElseThrow
        // cannot fail here.
        RegionFlagCarrier selected = regions.get(0);
        T value = selected.getFlagValue(flag).orElseThrow();
        boolean conflict = regions.stream()
                .map(region -> region.getFlagValue(flag).orElse(null))
                .anyMatch(regionValue -> !Objects.equals(regionValue, value));

        // On a conflict only the winner is listed. For example, "Hi" in region beta and "Hello" in
        // region Alpha at the same priority give "Hello" with sources [Alpha], since names compare
        // ignoring case.
        List<String> sourceRegionIds = conflict
                ? List.of(selected.getName())
                : regions.stream().map(RegionFlagCarrier::getName).toList();
        if (conflict) {
            conflictLogger.log(flag.getId(), priority, regions.stream().map(RegionFlagCarrier::getName).toList(), selected.getName());
        }
        return Optional.of(new ResolvedRegionFlag<>(flag, value, priority, sourceRegionIds, conflict));
    }

    private void logConflictOnce(String flag, int priority, List<String> regionIds, String winnerRegion) {
        // The key covers flag, priority, every region name in order and the winner, so a change to
        // any of them logs again.
        String key = flag + ":" + priority + ":" + String.join(",", regionIds) + ":" + winnerRegion;
        if (!loggedConflicts.add(key)) {
            return;
        }

        logger.fine("[RegionFlagResolver] Conflicting flag '" + flag + "' at priority " + priority
                + ". Regions: " + String.join(", ", regionIds)
                + ". Using value from region '" + winnerRegion + "'.");
    }

    private static Comparator<RegionFlagCarrier> regionOrder() {
        // Highest priority first, then names in case-insensitive order, which gives tied regions a
        // fixed winner.
        return Comparator.comparingInt(RegionFlagCarrier::getPriority)
                .reversed()
                .thenComparing(RegionFlagCarrier::getName, String.CASE_INSENSITIVE_ORDER);
    }

    @FunctionalInterface
    public interface ConflictLogger {
        /**
         * Lets callers of the static resolveFromCarriers choose how conflicts are reported.
         */
        void log(String flag, int priority, List<String> regionIds, String winnerRegion);
    }
}
