/*
 * Immutable outcome of an entry check: the denying flag, its source region and a message, all null
 * in allowed().
 */
package pl.elrador.duckyzones.model;

import pl.elrador.duckyzones.flags.RegionFlag;

public record RegionEntryResult(
        boolean isAllowed,
        RegionFlag<?> deniedBy,
        String sourceRegionId,
        String message
) {
    
    public static RegionEntryResult allowed() {
        return new RegionEntryResult(true, null, null, null);
    }
}
