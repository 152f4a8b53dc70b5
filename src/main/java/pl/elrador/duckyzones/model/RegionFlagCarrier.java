/*
 * Contract for anything that holds a name, a priority and a map of flag values. getFlagValue looks
 * the flag up in getFlags and casts the stored value to the flag's declared value type.
 */
package pl.elrador.duckyzones.model;

import java.util.Map;
import java.util.Optional;

import pl.elrador.duckyzones.flags.RegionFlag;

public interface RegionFlagCarrier {

    String getName();

    int getPriority();

    Map<RegionFlag<?>, RegionFlagValue<?>> getFlags();

    default <T> Optional<T> getFlagValue(RegionFlag<T> flag) {
        RegionFlagValue<?> flagValue = getFlags().get(flag);
        // A flag that is absent from the map, or mapped to null, yields an empty Optional.
        if (flagValue == null) {
            return Optional.empty();
        }

        return Optional.of(flag.getValueType().cast(flagValue.value()));
    }
}
