/*
 * Enforces region flags on item pickup and drops, experience drops, consumables, fishing, bows,
 * thrown projectiles, commands and chat. Plain allow/deny checks go through
 * RegionStateFlagService, item-based checks through RegionItemRestrictionService, and set-valued
 * flags and the chorus fruit state through RegionFlagResolver; ThrownMaterialResolver supplies the
 * item type behind a projectile. Refused drops, consumption, fishing, bow shots, throws and
 * commands also send a denial message, while pickup, experience and chat changes are silent.
 */
package pl.elrador.duckyzones.listeners;

import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExpEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.services.RegionFlagResolver;
import pl.elrador.duckyzones.services.RegionItemRestrictionService;
import pl.elrador.duckyzones.services.RegionMessageService;
import pl.elrador.duckyzones.services.RegionStateFlagService;
import pl.elrador.duckyzones.services.ThrownMaterialResolver;

public class RegionGameplayListener implements Listener {
    private final RegionFlagResolver resolver;
    private final RegionStateFlagService stateFlags;
    private final RegionItemRestrictionService itemRestrictionService;
    private final ThrownMaterialResolver thrownMaterialResolver;
    private final RegionMessageService messageService;

    public RegionGameplayListener(RegionFlagResolver resolver,
                                  RegionStateFlagService stateFlags,
                                  RegionItemRestrictionService itemRestrictionService,
                                  ThrownMaterialResolver thrownMaterialResolver,
                                  RegionMessageService messageService) {
        this.resolver = resolver;
        this.stateFlags = stateFlags;
        this.itemRestrictionService = itemRestrictionService;
        this.thrownMaterialResolver = thrownMaterialResolver;
        this.messageService = messageService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        // Only player pickups are checked; mobs picking up items are unaffected.
        if (event.getEntity() instanceof Player && !stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), RegionFlags.ITEM_PICKUP, true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getPlayer().getLocation(), RegionFlags.ITEM_DROP, true)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getPlayer().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExp(BlockExpEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getBlock().getLocation(), RegionFlags.EXP_DROPS, true)) {
            // Zeroes the experience instead of cancelling, so the block still breaks.
            event.setExpToDrop(0);
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!stateFlags.isDirectlyAllowed(event.getEntity().getLocation(), RegionFlags.EXP_DROPS, true)) {
            // Zeroing dropped experience leaves the death itself and its item drops intact.
            event.setDroppedExp(0);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        // Refused when the item restriction service reports a restriction, or when the item is
        // chorus fruit and CHORUS_FRUIT_TELEPORT resolves to DENY, an unset flag counting as
        // ALLOW. && binds tighter than ||, so the flag lookup happens only for chorus fruit.
        if (itemRestrictionService.checkItemUse(event.getPlayer(), event.getPlayer().getLocation(), item).isPresent()
                || item.getType() == Material.CHORUS_FRUIT
                && resolver.resolveState(event.getPlayer().getLocation(), RegionFlags.CHORUS_FRUIT_TELEPORT).orElse(FlagState.ALLOW) == FlagState.DENY) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getPlayer().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only a complete ban on FISHING_ROD at the player's location stops fishing.
        if (itemRestrictionService.isCompletelyDisabled(event.getPlayer().getLocation(), Material.FISHING_ROD)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getPlayer().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        // Checks the bow item actually used, so a crossbow is matched by its own material; shots
        // by non-players and events with no bow item pass.
        if (event.getEntity() instanceof Player player && event.getBow() != null
                && itemRestrictionService.isCompletelyDisabled(player.getLocation(), event.getBow().getType())) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, player.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        if (!(projectile.getShooter() instanceof Player player)) {
            return;
        }
        // A projectile whose item cannot be determined is let through.
        Material material = thrownMaterialResolver.resolveMaterial(projectile).orElse(null);
        if (material == null) {
            return;
        }
        // Either a throw restriction or a complete ban on the material cancels the launch.
        if (itemRestrictionService.checkThrow(player.getLocation(), material).isPresent()
                || itemRestrictionService.isCompletelyDisabled(player.getLocation(), material)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, player.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        String root = rootCommand(event.getMessage());
        // ALLOWED_CMDS, when set, works as a whitelist matched against the full root: with
        // {"spawn"}, "/Spawn now" gives "spawn" and passes, while "/plugin:spawn" gives
        // "plugin:spawn" and is refused. When unset, every command goes on to the block-list
        // check.
        Set<String> allowed = resolver.resolveFlag(event.getPlayer().getLocation(), RegionFlags.ALLOWED_CMDS).orElse(null);
        if (allowed != null && !allowed.contains(root)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getPlayer().getLocation());
            return;
        }

        // An unset block-list counts as empty. A blocked name also holds when typed with a plugin's
        // prefix, so "/plugin:home" is refused where "home" is.
        Set<String> blocked = resolver.resolveFlag(event.getPlayer().getLocation(), RegionFlags.BLOCKED_CMDS).orElse(Set.of());
        // For a root without a colon, indexOf returns -1 and the substring starts at 0, so "home"
        // is simply tested twice.
        if (blocked.contains(root) || blocked.contains(root.substring(root.indexOf(':') + 1))) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getPlayer().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // A sender where SEND_CHAT is denied loses the whole message; otherwise recipients
        // standing where RECEIVE_CHAT is denied are dropped from delivery.
        if (!stateFlags.isDirectlyAllowed(event.getPlayer().getLocation(), RegionFlags.SEND_CHAT, true)) {
            event.setCancelled(true);
            return;
        }
        event.getRecipients().removeIf(recipient -> !stateFlags.isDirectlyAllowed(recipient.getLocation(), RegionFlags.RECEIVE_CHAT, true));
    }

    /**
     * Strips one leading slash, keeps text up to the first space and lowercases it: "  /Home set "
     * trims to "/Home set" and yields "home".
     */
    private String rootCommand(String message) {
        String trimmed = message == null ? "" : message.trim();
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        int space = trimmed.indexOf(' ');
        if (space >= 0) {
            trimmed = trimmed.substring(0, space);
        }
        return trimmed.toLowerCase(Locale.ROOT);
    }
}
