/*
 * Cancels or weakens damage, healing, hunger and potion effects according to region flags at the
 * relevant location. PvP and firework damage are checked with RegionStateFlagService.isAllowed;
 * every other check uses isDirectlyAllowed, whose third argument is true for every flag except
 * INVINCIBLE. A projectile's damage is traced back to its shooter first, so an arrow counts as the
 * shooter's attack.
 */
package pl.elrador.duckyzones.listeners;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PotionSplashEvent;

import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionMessageService;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionCombatListener implements Listener {
    private final RegionStateFlagService stateFlags;
    private final RegionMessageService messageService;

    public RegionCombatListener(RegionStateFlagService stateFlags, RegionMessageService messageService) {
        this.stateFlags = stateFlags;
        this.messageService = messageService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Resolving the shooter lets an arrow fired by a player be treated as PvP; a projectile
        // whose shooter is not an entity, such as a dispenser, stays as the damager.
        Entity attacker = rootAttacker(event.getDamager());
        if (event.getEntity() instanceof Player victim && attacker instanceof Player playerAttacker) {
            if (!stateFlags.isAllowed(victim.getLocation(), RegionFlags.PVP)) {
                event.setCancelled(true);
                // The denial message goes to the attacker but names the victim's location, since
                // the PVP flag is read where the victim stands.
                messageService.sendActionDenied(playerAttacker, victim.getLocation());
            }
            // Returning after every player-on-player hit keeps the mob and firework checks below
            // from applying to it.
            return;
        }

        // Covers living non-player attackers, including mobs whose projectiles were traced back to
        // them by rootAttacker.
        if (event.getEntity() instanceof Player victim && attacker instanceof LivingEntity && !(attacker instanceof Player)) {
            if (!stateFlags.isDirectlyAllowed(victim.getLocation(), RegionFlags.MOB_DAMAGE, true)) {
                event.setCancelled(true);
            }
            return;
        }

        // Reached for damage to non-players and for damage to players from non-living attackers;
        // only fireworks are checked here, at the victim's location.
        if (event.getDamager() instanceof Firework && !stateFlags.isAllowed(event.getEntity().getLocation(), RegionFlags.FIREWORK_DAMAGE)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // INVINCIBLE is checked first and cancels every damage cause, so FALL_DAMAGE is consulted
        // only for players who are not invincible.
        if (stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.INVINCIBLE, false)) {
            event.setCancelled(true);
            return;
        }
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && !stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.FALL_DAMAGE, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onRegainHealth(EntityRegainHealthEvent event) {
        // Only SATIATED regeneration, the healing driven by food, is blocked; potions and other
        // regain reasons still heal.
        if (event.getEntity() instanceof Player player
                && event.getRegainReason() == EntityRegainHealthEvent.RegainReason.SATIATED
                && !stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.NATURAL_HEALTH_REGEN, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        // Only decreases are blocked: the new level is compared with the current one, so eating
        // can still raise it.
        if (event.getEntity() instanceof Player player
                && event.getFoodLevel() < player.getFoodLevel()
                && !stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.NATURAL_HUNGER_DRAIN, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPotionSplash(PotionSplashEvent event) {
        // Spares each entity standing where potion splash is denied, so the potion still affects
        // the others.
        event.getAffectedEntities().stream().filter(entity -> !stateFlags.isDirectlyAllowed(entity.getLocation(), RegionFlags.POTION_SPLASH, true))
                .forEach(entity -> event.setIntensity(entity, 0));
    }

    @EventHandler(ignoreCancelled = true)
    public void onAreaEffectCloud(AreaEffectCloudApplyEvent event) {
        AreaEffectCloud cloud = event.getEntity();
        // A cloud standing where splash is denied affects no one, wherever its targets stand;
        // otherwise only targets standing where splash is denied are removed.
        if (!stateFlags.isDirectlyAllowed(cloud.getLocation(), RegionFlags.POTION_SPLASH, true)) {
            event.getAffectedEntities().clear();
            return;
        }
        event.getAffectedEntities().removeIf(entity -> !stateFlags.isDirectlyAllowed(entity.getLocation(), RegionFlags.POTION_SPLASH, true));
    }

    private Entity rootAttacker(Entity damager) {
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) {
            return shooter;
        }
        return damager;
    }
}
