/*
 * Guards player actions against region rules and cancels them when they are denied, usually with a
 * denial message sent to the player. Block breaking and placing are delegated to the block action
 * resolver. Item use and throwing go to the item restriction service. All other actions query the
 * state-flag service with the flag that fits the action, checked at the block, entity, vehicle or
 * player location involved. Projectile damage is traced back to its shooter, so that ranged
 * actions by a player are judged the same as direct ones.
 */
package pl.elrador.duckyzones.listeners;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;

import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.model.RegionActionResult;
import pl.elrador.duckyzones.services.RegionBlockActionResolver;
import pl.elrador.duckyzones.services.RegionItemRestrictionService;
import pl.elrador.duckyzones.services.RegionMessageService;
import pl.elrador.duckyzones.services.RegionStateFlagService;

public class RegionProtectionListener implements Listener {

    /**
     * Clicking any of these blocks needs CHEST_ACCESS. Blocks not listed here are not treated as
     * containers and fall through to the later checks.
     */
    private static final Set<Material> CONTAINERS = EnumSet.of(
            Material.CHEST,
            Material.TRAPPED_CHEST,
            Material.BARREL,
            Material.FURNACE,
            Material.BLAST_FURNACE,
            Material.SMOKER,
            Material.HOPPER,
            Material.DISPENSER,
            Material.DROPPER,
            Material.BREWING_STAND,
            Material.CRAFTER,
            Material.CHISELED_BOOKSHELF
    );

    private final RegionBlockActionResolver blockActionResolver;
    private final RegionStateFlagService stateFlags;
    private final RegionItemRestrictionService itemRestrictionService;
    private final RegionMessageService messageService;

    public RegionProtectionListener(
            RegionBlockActionResolver blockActionResolver,
            RegionStateFlagService stateFlags,
            RegionItemRestrictionService itemRestrictionService,
            RegionMessageService messageService
    ) {
        this.blockActionResolver = blockActionResolver;
        this.stateFlags = stateFlags;
        this.itemRestrictionService = itemRestrictionService;
        this.messageService = messageService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // The resolver decides the outcome. On denial, the message is sent at the broken block's
        // location.
        RegionActionResult result = blockActionResolver.canBreak(event.getPlayer(), event.getBlock());
        if (!result.isAllowed()) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // canPlace already sends the denial message, so this handler only cancels.
        if (!canPlace(event.getPlayer(), event.getBlockPlaced(), event.getBlockPlaced().getType())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockMultiPlace(BlockMultiPlaceEvent event) {
        // Every block replaced by a multi-block placement is checked, using the placed block's
        // material for each one. The first denial cancels the event and stops the loop, so the
        // player gets at most one message.
        for (BlockState state : event.getReplacedBlockStates()) {
            if (!canPlace(event.getPlayer(), state.getBlock(), event.getBlockPlaced().getType())) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * ignoreCancelled is not set, because clicks in air arrive already cancelled and still need
     * their item checks.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        Block clicked = event.getClickedBlock();
        // A click in air arrives cancelled, as there is no block to use, while its item is still
        // used; it is left alone only once the item use is denied too.
        if (clicked == null ? event.useItemInHand() == Event.Result.DENY : event.isCancelled()) {
            return;
        }

        // Item rules run first and are checked at the player's location, so they also cover clicks
        // in air. Each denial returns at once, so only one message is sent.
        if (item != null && itemRestrictionService.checkItemUse(player, player.getLocation(), item).isPresent()) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, player.getLocation());
            return;
        }

        if (item != null && itemRestrictionService.isThrowableMaterial(item.getType())
                && itemRestrictionService.checkThrow(player.getLocation(), item.getType()).isPresent()) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, player.getLocation());
            return;
        }

        // Every remaining rule depends on a clicked block.
        if (clicked == null) {
            return;
        }

        Material type = clicked.getType();
        // Lighters are judged at the clicked block's location, whatever the block's type.
        if (isLighter(item) && !stateFlags.isAllowed(clicked.getLocation(), RegionFlags.LIGHTER)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
            return;
        }

        if (type == Material.RESPAWN_ANCHOR && !stateFlags.isAllowed(clicked.getLocation(), RegionFlags.RESPAWN_ANCHORS)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
            return;
        }

        if (CONTAINERS.contains(type) && !stateFlags.isAllowed(clicked.getLocation(), RegionFlags.CHEST_ACCESS)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
            return;
        }

        if ((type == Material.ANVIL || type == Material.CHIPPED_ANVIL || type == Material.DAMAGED_ANVIL) && !stateFlags.isAllowed(clicked.getLocation(), RegionFlags.USE_ANVIL)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
            return;
        }

        // This uses the same flag that canCraft checks for the workbench view, so opening a
        // crafting table and crafting in it follow one rule.
        if (type == Material.CRAFTING_TABLE && !stateFlags.isDirectlyAllowed(clicked.getLocation(), RegionFlags.PERMIT_WORKBENCHES, true)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
            return;
        }

        // This is the last rule, so no return is needed after the denial.
        if (isUsableMechanism(type) && !stateFlags.isAllowed(clicked.getLocation(), RegionFlags.USE)) {
            cancelInteraction(event);
            messageService.sendActionDenied(player, clicked.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent event) {
        if (!stateFlags.isAllowed(event.getBed().getLocation(), RegionFlags.SLEEP)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getBed().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityMount(EntityMountEvent event) {
        // Only players are restricted; mobs mounting an entity pass. The flag is read at the
        // mount's location.
        if (event.getEntity() instanceof Player player
                && !stateFlags.isAllowed(event.getMount().getLocation(), RegionFlags.RIDE)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, event.getMount().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVehicleEnter(VehicleEnterEvent event) {
        if (event.getEntered() instanceof Player player
                && !stateFlags.isAllowed(event.getVehicle().getLocation(), RegionFlags.RIDE)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, event.getVehicle().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent event) {
        // Placements with no player, for which getPlayer returns null, are not restricted.
        if (event.getPlayer() != null
                && event.getEntity() instanceof Vehicle
                && !stateFlags.isAllowed(event.getBlock().getLocation(), RegionFlags.VEHICLE_PLACE)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), event.getBlock().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVehicleDamage(VehicleDamageEvent event) {
        // Damage with no attacker, or from a non-player attacker, passes. A projectile fired by a
        // player counts as that player.
        if (rootAttacker(event.getAttacker()) instanceof Player player
                && !stateFlags.isAllowed(event.getVehicle().getLocation(), RegionFlags.VEHICLE_DESTROY)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, event.getVehicle().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVehicleDestroy(VehicleDestroyEvent event) {
        if (rootAttacker(event.getAttacker()) instanceof Player player
                && !stateFlags.isAllowed(event.getVehicle().getLocation(), RegionFlags.VEHICLE_DESTROY)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, event.getVehicle().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onAnimalDamage(EntityDamageByEntityEvent event) {
        // Only Animals are protected here; any other entity passes at once.
        if (!(event.getEntity() instanceof Animals)) {
            return;
        }

        Entity damager = rootAttacker(event.getDamager());
        if (damager instanceof Player player
                && !stateFlags.isAllowed(event.getEntity().getLocation(), RegionFlags.DAMAGE_ANIMALS)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, event.getEntity().getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onVillagerInteract(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (!(entity instanceof Villager) && !(entity instanceof WanderingTrader)) {
            return;
        }

        // Both the player's and the trader's locations must allow trading, so a trade across a
        // region border is blocked from either side.
        if (!stateFlags.isDirectlyAllowed(event.getPlayer().getLocation(), RegionFlags.VILLAGER_TRADE, true)
                || !stateFlags.isDirectlyAllowed(entity.getLocation(), RegionFlags.VILLAGER_TRADE, true)) {
            event.setCancelled(true);
            messageService.sendActionDenied(event.getPlayer(), entity.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMerchantOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // The merchant window is judged only by the player's location.
        if (event.getView().getType() == InventoryType.MERCHANT
                && !stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.VILLAGER_TRADE, true)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, player.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMerchantClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Clicks are checked again, so a merchant window that is already open cannot be used once
        // the player's location denies trading.
        if (event.getView().getType() == InventoryType.MERCHANT
                && !stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.VILLAGER_TRADE, true)) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, player.getLocation());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        if (!canCraft(player, event.getView().getType())) {
            event.setCancelled(true);
            messageService.sendActionDenied(player, player.getLocation());
        }
    }

    /**
     * PrepareItemCraftEvent is not cancellable, so the result slot is cleared instead.
     */
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (!(event.getView().getPlayer() instanceof Player player)) {
            return;
        }

        if (!canCraft(player, event.getView().getType())) {
            // An empty result leaves nothing to take. No message is sent, since this event fires
            // each time the crafting grid changes.
            event.getInventory().setResult(new ItemStack(Material.AIR));
        }
    }

    /**
     * Sends the denial message as a side effect, so callers only need to cancel.
     */
    private boolean canPlace(Player player, Block block, Material material) {
        RegionActionResult result = blockActionResolver.canPlace(player, block, material);
        if (!result.isAllowed()) {
            messageService.sendActionDenied(player, block.getLocation());
            return false;
        }
        return true;
    }

    /**
     * WORKBENCH is the crafting table grid and CRAFTING is the player's own inventory grid. Any
     * other view type is allowed.
     */
    private boolean canCraft(Player player, InventoryType type) {
        if (type == InventoryType.WORKBENCH) {
            return stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.PERMIT_WORKBENCHES, true);
        }
        if (type == InventoryType.CRAFTING) {
            return stateFlags.isDirectlyAllowed(player.getLocation(), RegionFlags.INVENTORY_CRAFT, true);
        }
        return true;
    }

    /**
     * Denies both block use and item use, so no part of the click takes effect.
     */
    private void cancelInteraction(PlayerInteractEvent event) {
        event.setCancelled(true);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
    }

    private boolean isLighter(ItemStack item) {
        return item != null && (item.getType() == Material.FLINT_AND_STEEL || item.getType() == Material.FIRE_CHARGE);
    }

    /**
     * Tags cover doors, trapdoors and fence gates. The name suffixes catch any button or pressure
     * plate, e.g. OAK_BUTTON matches _BUTTON.
     */
    private boolean isUsableMechanism(Material material) {
        String name = material.name();
        return Tag.DOORS.isTagged(material)
                || Tag.TRAPDOORS.isTagged(material)
                || Tag.FENCE_GATES.isTagged(material)
                || name.endsWith("_BUTTON")
                || name.endsWith("_PRESSURE_PLATE")
                || name.endsWith("_DOOR")
                || name.endsWith("_TRAPDOOR")
                || material == Material.LEVER
                || material == Material.BIG_DRIPLEAF;
    }

    /**
     * A projectile whose shooter is an entity resolves to that shooter. A shooter that is not an
     * entity leaves the projectile itself, and a null damager is returned unchanged.
     */
    private Entity rootAttacker(Entity damager) {
        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) {
            return shooter;
        }
        return damager;
    }
}
