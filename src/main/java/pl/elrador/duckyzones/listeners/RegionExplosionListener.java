/*
 * Blocks explosions, explosion damage and fire according to region flags at the block or entity
 * location. flagForExplosion maps the exploding entity to one flag, so priming, the blast itself
 * and the blast's damage to entities are all checked against the same flag. Every check calls
 * RegionStateFlagService.isDirectlyAllowed with true as its third argument.
 */
package pl.elrador.duckyzones.listeners;

import org.bukkit.Location;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.Wither;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.TNTPrimeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionExplosionListener implements Listener {
    private final RegionStateFlagService stateFlags;

    public RegionExplosionListener(RegionStateFlagService stateFlags) {
        this.stateFlags = stateFlags;
    }

    @EventHandler(ignoreCancelled = true)
    public void onTntPrime(TNTPrimeEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.TNT, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onExplosionPrime(ExplosionPrimeEvent event) {
        // Cancelling at priming stops the explosion before it happens; the flag is read at the
        // exploding entity's own location.
        if (!stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), flagForExplosion(event.getEntity()), true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        RegionFlag<FlagState> flag = flagForExplosion(event.getEntity());
        if (!stateFlags.isDirectlyAllowed(event.getLocation(), flag, true)) {
            // Emptying the block list as well means no blocks break even if the event is later
            // uncancelled.
            event.blockList().clear();
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // Block-sourced explosions, such as beds or respawn anchors, have no entity to map, so
        // they always use OTHER_EXPLOSION.
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.OTHER_EXPLOSION, true)) {
            event.blockList().clear();
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onExplosionDamage(EntityDamageByEntityEvent event) {
        RegionFlag<FlagState> flag = flagForExplosion(event.getDamager());
        // This handler sees every entity-on-entity hit, so damagers mapped to OTHER_EXPLOSION,
        // ordinary melee among them, are skipped. A creeper blast hurting a player is checked
        // against CREEPER_EXPLOSION at the victim's location.
        if (flag != RegionFlags.OTHER_EXPLOSION && !stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), flag, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFireSpread(BlockSpreadEvent event) {
        // Matches by material name, so any new block whose name contains "FIRE", such as FIRE or
        // SOUL_FIRE, counts as fire spreading.
        if (event.getNewState().getType().name().contains("FIRE")
                && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.FIRE_SPREAD, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockIgnite(BlockIgniteEvent event) {
        Location location = event.getBlock().getLocation();
        // Lava ignition is checked against LAVA_FIRE first and returns when denied; when allowed
        // it still falls through to the FIRE_SPREAD check below.
        if (event.getCause() == BlockIgniteEvent.IgniteCause.LAVA
                && !stateFlags.isDirectlyAllowed(location, RegionFlags.LAVA_FIRE, true)) {
            event.setCancelled(true);
            return;
        }
        // With FIRE_SPREAD denied, every ignite cause except flint and steel is cancelled,
        // including lava ignition that LAVA_FIRE allowed.
        if (!stateFlags.isDirectlyAllowed(location, RegionFlags.FIRE_SPREAD, true)
                && event.getCause() != BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.FIRE_SPREAD, true)) {
            event.setCancelled(true);
        }
    }

    /**
     * Checked in order, first match wins; entities not listed, including non-explosive damagers,
     * get OTHER_EXPLOSION.
     */
    private RegionFlag<FlagState> flagForExplosion(Entity entity) {
        if (entity instanceof TNTPrimed) {
            return RegionFlags.TNT;
        }
        if (entity instanceof Creeper) {
            return RegionFlags.CREEPER_EXPLOSION;
        }
        // Wither skulls share GHAST_FIREBALL with fireballs; only the Wither entity itself maps to
        // WITHER_DAMAGE.
        if (entity instanceof Fireball || entity instanceof WitherSkull) {
            return RegionFlags.GHAST_FIREBALL;
        }
        if (entity instanceof Wither) {
            return RegionFlags.WITHER_DAMAGE;
        }
        if (entity instanceof EnderDragon) {
            return RegionFlags.ENDERDRAGON_BLOCK_DAMAGE;
        }
        return RegionFlags.OTHER_EXPLOSION;
    }
}
