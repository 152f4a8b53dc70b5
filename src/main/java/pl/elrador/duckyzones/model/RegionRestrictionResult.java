/*
 * Immutable verdict of a restriction check, with the deciding flag, its region and priority.
 */
package pl.elrador.duckyzones.model;

import pl.elrador.duckyzones.flags.RegionFlag;

public record RegionRestrictionResult(
        boolean allowed,
        RegionFlag<?> flag,
        String sourceRegionId,
        int priority
) {
}
