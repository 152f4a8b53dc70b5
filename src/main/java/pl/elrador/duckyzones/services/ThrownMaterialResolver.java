/*
 * Maps a projectile entity to the item material it was thrown as. Fixed projectile types map to
 * their own item. A potion reports the type of the item it carries, so splash and lingering
 * potions stay distinct. Any other projectile, such as an arrow, or a null one, gives an empty
 * result.
 */
package pl.elrador.duckyzones.services;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.entity.WindCharge;

public class ThrownMaterialResolver {

    public Optional<Material> resolveMaterial(Projectile projectile) {
        if (projectile instanceof Egg) {
            return Optional.of(Material.EGG);
        }
        if (projectile instanceof Snowball) {
            return Optional.of(Material.SNOWBALL);
        }
        if (projectile instanceof EnderPearl) {
            return Optional.of(Material.ENDER_PEARL);
        }
        if (projectile instanceof ThrownExpBottle) {
            return Optional.of(Material.EXPERIENCE_BOTTLE);
        }
        if (projectile instanceof Trident) {
            return Optional.of(Material.TRIDENT);
        }
        if (projectile instanceof WindCharge) {
            return Optional.of(Material.WIND_CHARGE);
        }
        // A potion with no item gives an empty result instead of a material.
        if (projectile instanceof ThrownPotion potion && potion.getItem() != null) {
            return Optional.of(potion.getItem().getType());
        }
        return Optional.empty();
    }
}
