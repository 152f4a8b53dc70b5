/*
 * Answers whether a material is blocked at a location using two material-set flags: one disables
 * an item entirely and the other disables only throwing it. Both are resolved through
 * RegionFlagResolver, which merges the sets of all tied highest-priority regions, so a material
 * listed by any of them is blocked. The boolean methods answer yes or no. checkItemUse and
 * checkThrow return a denial naming the first source region and its priority, or empty when
 * nothing applies.
 */
package pl.elrador.duckyzones.services;

import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.model.RegionRestrictionResult;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;

/**
 * Resolves item and throwable restrictions from region flags.
 */
public class RegionItemRestrictionService {

    private final RegionFlagResolver resolver;

    public RegionItemRestrictionService(RegionFlagResolver resolver) {
        this.resolver = resolver;
    }

    public boolean isCompletelyDisabled(Location location, Material material) {
        return containsMaterial(location, RegionFlags.DISABLE_COMPLETELY, material);
    }

    public boolean isThrowDisabled(Location location, Material material) {
        return containsMaterial(location, RegionFlags.DISABLE_THROW, material);
    }

    /**
     * Empty means no restriction and yields true; a present result from checkMaterial is always a
     * denial, so it yields false.
     */
    public boolean canUseItem(Player player, Location location, ItemStack item) {
        return checkItemUse(player, location, item).map(RegionRestrictionResult::allowed).orElse(true);
    }

    public Optional<RegionRestrictionResult> checkItemUse(Player player, Location location, ItemStack item) {
        // No item or an air stack has nothing to restrict.
        if (item == null || item.getType().isAir()) {
            return Optional.empty();
        }
        return checkMaterial(location, item.getType(), RegionFlags.DISABLE_COMPLETELY);
    }

    public Optional<RegionRestrictionResult> checkThrow(Location location, Material material) {
        return checkMaterial(location, material, RegionFlags.DISABLE_THROW);
    }

    /**
     * A fixed list of eight projectile materials that does not consult any flag.
     */
    public boolean isThrowableMaterial(Material material) {
        return material == Material.EGG
                || material == Material.SNOWBALL
                || material == Material.ENDER_PEARL
                || material == Material.EXPERIENCE_BOTTLE
                || material == Material.SPLASH_POTION
                || material == Material.LINGERING_POTION
                || material == Material.TRIDENT
                || material == Material.WIND_CHARGE;
    }

    private boolean containsMaterial(Location location, RegionFlag<Set<Material>> flag, Material material) {
        return resolver.resolveFlag(location, flag)
                .map(materials -> materials.contains(material))
                .orElse(false);
    }

    private Optional<RegionRestrictionResult> checkMaterial(Location location,
                                                            Material material,
                                                            RegionFlag<Set<Material>> flag) {
        Optional<ResolvedRegionFlag<Set<Material>>> resolved =
                resolver.resolveWithSource(location, flag);
        // An unset flag and a set without the material both give empty rather than an allowed
        // result.
        if (resolved.isPresent() && resolved.get().value().contains(material)) {
            var source = resolved.get();
            // The region is null when the resolver reports no sources.
            String region = source.sourceRegionIds().isEmpty() ? null : source.sourceRegionIds().get(0);
            return Optional.of(new RegionRestrictionResult(false, flag, region, source.priority()));
        }
        return Optional.empty();
    }
}
