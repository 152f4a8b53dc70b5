package pl.elrador.duckyzones.listeners;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.services.RegionSelectionService;

/**
 * Left click on a block with the selector sets corner 1, right click sets corner 2.
 */
public class RegionSelectionListener implements Listener {

    private final RegionSelectionService selectionService;
    private final MessagesManager messagesManager;

    public RegionSelectionListener(RegionSelectionService selectionService, MessagesManager messagesManager) {
        this.selectionService = selectionService;
        this.messagesManager = messagesManager;
    }

    // LOWEST, so the click is cancelled before the protection listeners (which ignore cancelled
    // events) could deny it: selecting works inside protected regions too.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        // Clicks in the air and physical actions give 0: a corner needs a clicked block.
        int position = switch (event.getAction()) {
            case LEFT_CLICK_BLOCK -> 1;
            case RIGHT_CLICK_BLOCK -> 2;
            default -> 0;
        };
        Block block = event.getClickedBlock();
        // Anything but a block click with the selector passes through untouched, to the other
        // listeners.
        if (position == 0 || block == null || !selectionService.isSelectorItem(event.getItem())) {
            return;
        }
        // The selector is a tool, not an axe: cancelling denies both the block use and the item use.
        event.setCancelled(true);

        // A block's location has whole coordinates, so the corner is the block itself, not the
        // exact spot clicked.
        Location location = block.getLocation();
        selectionService.setPosition(event.getPlayer(), position, location);
        // The coordinates are block numbers, e.g. clicking the block at 10, 64, -3 reports exactly
        // those.
        event.getPlayer().sendMessage(messagesManager.getMessage("selection.position-set")
                .replace("%position%", String.valueOf(position))
                .replace("%x%", String.valueOf(location.getBlockX()))
                .replace("%y%", String.valueOf(location.getBlockY()))
                .replace("%z%", String.valueOf(location.getBlockZ())));
    }
}
