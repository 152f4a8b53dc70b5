/*
 * Immutable outcome of an action check; allowed() carries no source flag or region, and priority
 * zero.
 */
package pl.elrador.duckyzones.model;

import pl.elrador.duckyzones.flags.RegionFlag;

public record RegionActionResult(boolean isAllowed, RegionFlag<?> sourceFlag, String sourceRegionId, int priority) {
    
    public static RegionActionResult allowed() {
        return new RegionActionResult(true, null, null, 0);
    }
}
