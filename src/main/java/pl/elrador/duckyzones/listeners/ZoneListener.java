package pl.elrador.duckyzones.listeners;

import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.managers.AfkRewardManager;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.model.ZoneAccessResult;
import pl.elrador.duckyzones.services.ElytraRestrictionService;
import pl.elrador.duckyzones.services.RegionPlaceholderService;
import pl.elrador.duckyzones.services.ZoneAccessEvaluator;
import pl.elrador.duckyzones.services.ZoneDenialFeedbackService;

/**
 * The zone entry gate. Its handlers run at LOW, before PlayerRegionTracker's NORMAL ones: a denied
 * move is sent back to where it started, so the tracker sees no block change and never counts the
 * player as entered (no effects, AFK tracking or greeting for a zone the player was kept out of).
 */
public class ZoneListener implements Listener {

    private final ZoneManager zoneManager;
    private final MessagesManager messagesManager;
    private final ZoneDenialFeedbackService feedbackService;
    private final ElytraRestrictionService elytraRestrictionService;
    private final RegionPlaceholderService placeholderService;
    private final ZoneAccessEvaluator accessEvaluator = new ZoneAccessEvaluator();

    // AFK tracking starts and stops with the tracker's enter and leave, which only run for moves
    // this gate let through, so the gate itself needs nothing from the AFK manager.
    public ZoneListener(ZoneManager zoneManager,
                        MessagesManager messagesManager,
                        AfkRewardManager afkRewardManager,
                        ZoneDenialFeedbackService feedbackService,
                        ElytraRestrictionService elytraRestrictionService,
                        RegionPlaceholderService placeholderService) {
        this.zoneManager = zoneManager;
        this.messagesManager = messagesManager;
        this.feedbackService = feedbackService;
        this.elytraRestrictionService = elytraRestrictionService;
        this.placeholderService = placeholderService;
    }

    /**
     * Called by the reload command: zones may have changed, so every player gets the elytra
     * message again for the zone they are next restricted in.
     */
    public void clearCache() {
        elytraRestrictionService.clearAll();
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onMove(PlayerMoveEvent event) {
        // Zone membership only changes per block, so head turns and steps within a block are not
        // checked.
        if (event.getTo() == null || isSameBlock(event.getFrom(), event.getTo())) {
            return;
        }
        gate(event);
    }

    // PlayerTeleportEvent does not reach PlayerMoveEvent handlers, so it needs its own.
    @EventHandler(priority = EventPriority.LOW)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getTo() == null) {
            return;
        }
        // Not filtered by block: a teleport within the same block still reaches gate, where every
        // zone contains "from" and is skipped.
        gate(event);
    }

    /**
     * Starting to glide inside an elytra-disabled zone is refused. Entering such a zone is already
     * handled by PlayerRegionTracker, which enforces the first zone at the location; the same zone
     * is used here so the "message once per zone" cache stays consistent between the two.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onGlideToggle(EntityToggleGlideEvent event) {
        // Only the start of a glide is checked; stopping, and gliding by non-players, is never
        // cancelled.
        if (!event.isGliding() || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // findFirst is the highest-priority zone, so an elytra-disabled zone under a higher one
        // that allows gliding is not enforced.
        zoneManager.getRegionsAt(player.getLocation()).stream()
                .findFirst()
                .filter(Zone::isElytraDisabled)
                .ifPresent(zone -> {
                    event.setCancelled(true);
                    elytraRestrictionService.enforce(player, zone);
                });
    }

    /**
     * Checks the zones at the destination that the player is not already inside, highest priority
     * first; the first denial keeps the player out and is the only one reported.
     */
    private void gate(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        for (Zone zone : zoneManager.getRegionsAt(event.getTo())) {
            // Zones already holding the player are skipped, so moving around inside a zone is
            // never refused, even after its rules change.
            if (zone.isInside(from)) {
                continue;
            }
            ZoneAccessResult result = accessEvaluator.evaluate(player, zone);
            if (!result.isAllowed()) {
                // For a teleport this leaves the player where the teleport began, just as for a
                // walk.
                event.setTo(from);
                deny(player, zone, result.reasonKey());
                return;
            }
        }
    }

    private void deny(Player player, Zone zone, String reasonKey) {
        // Map.of rejects null values, so a zone's id must never be null here.
        Map<String, String> placeholders = Map.of("region", zone.getId(), "priority", String.valueOf(zone.getPriority()));
        // The player has not moved yet, so location placeholders resolve at the starting point,
        // not the refused destination.
        String reason = placeholderService.format(player, player.getLocation(), messagesManager.getMessage(reasonKey), placeholders);
        player.sendMessage(reason);
        feedbackService.showFeedback(player, zone, reason);

        // A null or blank command means the denial only sends the message and feedback.
        String command = feedbackService.getTeleportBackCommand(zone);
        if (command == null || command.isBlank()) {
            return;
        }
        // Trimmed and stripped of one leading slash before placeholders are filled: "/spawn" is
        // dispatched as "spawn".
        String filled = placeholderService.format(player, player.getLocation(), stripSlash(command.trim()), placeholders);
        // Run on the next tick: a teleport made inside this move event would be overridden by the
        // event's own destination, which was just set back to "from".
        Bukkit.getScheduler().runTask(Main.getPlugin(Main.class),
                () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), filled));
    }

    private String stripSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /**
     * Objects.equals tolerates a null world; the same coordinates in another world count as a
     * different block.
     */
    private boolean isSameBlock(Location from, Location to) {
        return Objects.equals(from.getWorld(), to.getWorld())
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ();
    }
}
