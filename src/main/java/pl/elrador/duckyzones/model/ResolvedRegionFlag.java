/*
 * A flag's resolved value, with its priority, the ids of the contributing regions, and whether
 * those sources conflicted.
 */
package pl.elrador.duckyzones.model;

import java.util.List;

import pl.elrador.duckyzones.flags.RegionFlag;

public record ResolvedRegionFlag<T>(
        RegionFlag<T> flag,
        T value,
        int priority,
        List<String> sourceRegionIds,
        boolean conflict
) {
}
