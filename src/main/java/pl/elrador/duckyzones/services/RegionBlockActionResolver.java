/*
 * Decides whether a block may be broken or placed by resolving a chain of flags at the block's
 * location and stopping at the first one that decides. The order is the material deny list, then
 * the material allow list, then the action's own state flag, then BUILD, then PASSTHROUGH, and
 * finally a default allow. Each result carries the deciding flag, its first source region and its
 * priority.
 */
package pl.elrador.duckyzones.services;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.model.RegionActionResult;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;

public class RegionBlockActionResolver {

    private final RegionFlagResolver resolver;

    public RegionBlockActionResolver(RegionFlagResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Breaking is judged by the material the block has now.
     */
    public RegionActionResult canBreak(Player player, Block block) {
        return resolveMaterialAwareAction(
                block,
                block.getType(),
                RegionFlags.BLOCK_BREAK_DENY,
                RegionFlags.BLOCK_BREAK_ALLOW,
                RegionFlags.BLOCK_BREAK
        );
    }

    /**
     * Placing is judged by the material being placed, at the destination block's location.
     */
    public RegionActionResult canPlace(Player player, Block destinationBlock, Material placedMaterial) {
        return resolveMaterialAwareAction(
                destinationBlock,
                placedMaterial,
                RegionFlags.BLOCK_PLACE_DENY,
                RegionFlags.BLOCK_PLACE_ALLOW,
                RegionFlags.BLOCK_PLACE
        );
    }

    private RegionActionResult resolveMaterialAwareAction(Block block,
                                                          Material material,
                                                          RegionFlag<Set<Material>> denyFlag,
                                                          RegionFlag<Set<Material>> allowFlag,
                                                          RegionFlag<FlagState> stateFlag) {
        Optional<ResolvedRegionFlag<Set<Material>>> deniedMaterials = resolver.resolveWithSource(block.getLocation(), denyFlag);
        // A deny list decides only when it contains the material; otherwise resolution falls
        // through to the allow list.
        if (deniedMaterials.isPresent() && deniedMaterials.get().value().contains(material)) {
            return denied(deniedMaterials.get());
        }

        Optional<ResolvedRegionFlag<Set<Material>>> allowedMaterials = resolver.resolveWithSource(block.getLocation(), allowFlag);
        // A set allow list is exclusive and ends resolution: with allow {STONE}, placing DIRT is
        // denied with the allow flag as cause, and the state flags below are never consulted.
        if (allowedMaterials.isPresent()) {
            return allowedMaterials.get().value().contains(material)
                    ? allowed(allowedMaterials.get())
                    : denied(allowedMaterials.get());
        }

        Optional<ResolvedRegionFlag<FlagState>> explicit = resolver.resolveWithSource(block.getLocation(), stateFlag);
        if (explicit.isPresent()) {
            return explicit.get().value() == FlagState.ALLOW
                    ? allowed(explicit.get())
                    : denied(explicit.get());
        }

        Optional<ResolvedRegionFlag<FlagState>> build = resolver.resolveWithSource(block.getLocation(), RegionFlags.BUILD);
        if (build.isPresent()) {
            return build.get().value() == FlagState.ALLOW
                    ? allowed(build.get())
                    : denied(build.get());
        }

        Optional<ResolvedRegionFlag<FlagState>> passthrough = resolver.resolveWithSource(block.getLocation(), RegionFlags.PASSTHROUGH);
        if (passthrough.isPresent()) {
            return passthrough.get().value() == FlagState.ALLOW
                    ? allowed(passthrough.get())
                    : denied(passthrough.get());
        }

        // With none of the flags set, the action is allowed with no flag or source attached.
        return RegionActionResult.allowed();
    }

    private RegionActionResult allowed(ResolvedRegionFlag<?> resolved) {
        return new RegionActionResult(true, resolved.flag(), firstSource(resolved), resolved.priority());
    }

    private RegionActionResult denied(ResolvedRegionFlag<?> resolved) {
        return new RegionActionResult(false, resolved.flag(), firstSource(resolved), resolved.priority());
    }

    private String firstSource(ResolvedRegionFlag<?> resolved) {
        // Only the first source region is reported; an empty source list yields null.
        return resolved.sourceRegionIds().isEmpty() ? null : resolved.sourceRegionIds().get(0);
    }
}
