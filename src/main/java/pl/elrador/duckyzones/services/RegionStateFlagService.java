/*
 * Answers allow or deny questions for state flags at a location. isAllowed uses the specific flag
 * if it resolves. Otherwise it uses the build flag, and otherwise the caller's default, which is
 * true in the two-argument form. isDirectlyAllowed uses only the given flag and skips the build
 * fallback.
 */
package pl.elrador.duckyzones.services;

import java.util.Optional;

import org.bukkit.Location;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;

public class RegionStateFlagService {

    private final RegionFlagResolver resolver;

    public RegionStateFlagService(RegionFlagResolver resolver) {
        this.resolver = resolver;
    }

    public boolean isAllowed(Location location, RegionFlag<FlagState> flag) {
        return isAllowed(location, flag, true);
    }

    public boolean isAllowed(Location location, RegionFlag<FlagState> flag, boolean defaultAllowed) {
        Optional<ResolvedRegionFlag<FlagState>> specific = resolver.resolveWithSource(location, flag);
        if (specific.isPresent()) {
            // A set value other than ALLOW counts as denied and does not fall through to the build
            // flag.
            return specific.get().value() == FlagState.ALLOW;
        }

        // Fall back to the build flag when the specific flag is not set
        Optional<ResolvedRegionFlag<FlagState>> build = resolver.resolveWithSource(location, RegionFlags.BUILD);
        return build.map(resolved -> resolved.value() == FlagState.ALLOW).orElse(defaultAllowed);
    }

    public boolean isDirectlyAllowed(Location location, RegionFlag<FlagState> flag, boolean defaultAllowed) {
        // Uses resolveState, not resolveWithSource, and applies the default whenever the flag does
        // not resolve.
        return resolver.resolveState(location, flag)
                .map(state -> state == FlagState.ALLOW)
                .orElse(defaultAllowed);
    }
}
