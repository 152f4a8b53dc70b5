/*
 * Cancels piston pushes and pulls that touch any location where the pistons flag is denied. Both
 * handlers first check the piston's own block. They then check, for each moved block, its current
 * location and the neighbouring location in the event's direction, and cancel at the first denial.
 */
package pl.elrador.duckyzones.listeners;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionPistonListener implements Listener {

    private final RegionStateFlagService stateFlags;

    public RegionPistonListener(RegionStateFlagService stateFlags) {
        this.stateFlags = stateFlags;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (!canMove(event.getBlock())) {
            event.setCancelled(true);
            return;
        }

        for (Block block : event.getBlocks()) {
            // The destination is checked as well as the origin. For example, a block at x=10
            // pushed east lands at x=11, so both positions must allow pistons.
            if (!canMove(block) || !canMove(block.getRelative(event.getDirection()))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (!canMove(event.getBlock())) {
            event.setCancelled(true);
            return;
        }

        for (Block block : event.getBlocks()) {
            if (!canMove(block) || !canMove(block.getRelative(event.getDirection()))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * All piston checks in this class go through this method, so they all use the same flag and
     * the same service call.
     */
    private boolean canMove(Block block) {
        return stateFlags.isDirectlyAllowed(block.getLocation(), RegionFlags.PISTONS, true);
    }
}
