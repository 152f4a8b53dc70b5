/*
 * Cancels mob- and world-driven events inside regions when region flags forbid them. Most checks
 * use RegionStateFlagService.isDirectlyAllowed with true as the fallback, while trampling,
 * dripleaf and frosted-ice use isAllowed with no explicit fallback. Spawn denial additionally
 * consults the DENY_SPAWN type set through RegionFlagResolver. Every handler sets ignoreCancelled,
 * so events already cancelled elsewhere are skipped, and each returns after its first
 * cancellation.
 */
package pl.elrador.duckyzones.listeners;

import org.bukkit.Material;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.entity.Ravager;
import org.bukkit.entity.Snowman;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.EntityBlockFormEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;

import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionFlagResolver;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionMobListener implements Listener {

    private final RegionFlagResolver resolver;
    private final RegionStateFlagService stateFlags;

    public RegionMobListener(RegionFlagResolver resolver, RegionStateFlagService stateFlags) {
        this.resolver = resolver;
        this.stateFlags = stateFlags;
    }

    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        EntityType type = event.getEntityType();
        // A location with no DENY_SPAWN value counts as not denied; otherwise the spawning type
        // must be in the resolved set.
        boolean deniedBySet = resolver.resolveFlag(event.getLocation(), RegionFlags.DENY_SPAWN)
                .map(types -> types.contains(type))
                .orElse(false);
        // The final true is the fallback, so spawning stays allowed when no region sets the flag.
        if (deniedBySet || !stateFlags.isDirectlyAllowed(event.getLocation(), RegionFlags.MOB_SPAWNING, true)) {
            event.setCancelled(true);
        }
    }

    /**
     * Enderman and ravager checks run first and return on cancellation. The trampling check then
     * applies to any entity changing farmland, a turtle egg or a sniffer egg.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Enderman
                && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.ENDERMAN_GRIEF, true)) {
            event.setCancelled(true);
            return;
        }
        if (entity instanceof Ravager
                && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.RAVAGER_GRIEF, true)) {
            event.setCancelled(true);
            return;
        }
        if (isTrampled(event.getBlock().getType()) && !stateFlags.isAllowed(event.getBlock().getLocation(), RegionFlags.BLOCK_TRAMPLING)) {
            event.setCancelled(true);
        }
    }

    /**
     * Covers entities physically triggering blocks: trampling the same three block types, and
     * pressing big dripleaf, which has its own flag.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityInteract(EntityInteractEvent event) {
        Material type = event.getBlock().getType();
        if (isTrampled(type)
                && !stateFlags.isAllowed(event.getBlock().getLocation(), RegionFlags.BLOCK_TRAMPLING)) {
            event.setCancelled(true);
            return;
        }
        if (type == Material.BIG_DRIPLEAF
                && !stateFlags.isAllowed(event.getBlock().getLocation(), RegionFlags.USE_DRIPLEAF)) {
            event.setCancelled(true);
        }
    }

    /**
     * Snow golem trails are checked by entity type, and frosted ice by the block being formed,
     * whatever entity formed it.
     */
    @EventHandler(ignoreCancelled = true)
    public void onEntityBlockForm(EntityBlockFormEvent event) {
        if (event.getEntity() instanceof Snowman
                && !stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.SNOWMAN_TRAILS, true)) {
            event.setCancelled(true);
            return;
        }

        if (event.getNewState().getType() == Material.FROSTED_ICE
                && !stateFlags.isAllowed(event.getBlock().getLocation(), RegionFlags.FROSTED_ICE_FORM)) {
            event.setCancelled(true);
        }
    }

    /**
     * Breaks by players are left to other handling; only non-player removers are checked against
     * the painting and item-frame flags.
     */
    @EventHandler(ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent event) {
        Entity remover = event.getRemover();
        if (remover instanceof Player) {
            return;
        }
        if (event.getEntity() instanceof Painting
                && !stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), RegionFlags.ENTITY_PAINTING_DESTROY, true)) {
            event.setCancelled(true);
            return;
        }
        if (event.getEntity() instanceof ItemFrame && !stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), RegionFlags.ENTITY_ITEM_FRAME_DESTROY, true)) {
            event.setCancelled(true);
        }
    }

    /**
     * The blocks that count as trampled: farmland, turtle eggs and sniffer eggs.
     */
    private boolean isTrampled(Material material) {
        return material == Material.FARMLAND || material == Material.TURTLE_EGG || material == Material.SNIFFER_EGG;
    }
}
