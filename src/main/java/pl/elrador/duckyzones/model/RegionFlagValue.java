/*
 * Pairs a flag with a value of that same flag's type parameter.
 */
package pl.elrador.duckyzones.model;

import pl.elrador.duckyzones.flags.RegionFlag;

public record RegionFlagValue<T>(
        RegionFlag<T> flag,
        T value
) {
}
