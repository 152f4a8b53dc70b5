/*
 * Handles clicks in the region-management inventory menus. Each clickable item carries an action
 * string and optional region, flag, page and value tags in its persistent data; onInventoryClick
 * reads them, falling back to the open menu's holder, and handleAction dispatches on the action.
 * Most actions change a region through ZoneManager and then reopen a menu through
 * RegionGuiService, so the player sees the new state at once. Actions that need typed input
 * register a ChatInputManager callback that applies the value later. Edits pass a permission check
 * that messages the player on refusal, and flag ids are looked up in RegionFlagRegistry and cast
 * unchecked to the type each action expects.
 */
package pl.elrador.duckyzones.listeners;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.FlagType;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagCategory;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.flags.RegionWeather;
import pl.elrador.duckyzones.gui.RegionFlagStatusFilter;
import pl.elrador.duckyzones.gui.RegionGuiHolder;
import pl.elrador.duckyzones.managers.MessagesManager;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.services.ChatInputManager;
import pl.elrador.duckyzones.services.RegionGuiService;
import pl.elrador.duckyzones.util.TextFormatter;

public class RegionGuiListener implements Listener {

    private static final String PERMISSION_FLAGS = "duckyzones.region.flags";
    private static final String PERMISSION_FLAGS_EDIT = "duckyzones.region.flags.edit";
    private static final String PERMISSION_PRIORITY = "duckyzones.region.priority";
    private static final String PERMISSION_DELETE = "duckyzones.region.delete";
    private static final String PERMISSION_TELEPORT = "duckyzones.region.teleport";

    private final ZoneManager zoneManager;
    private final RegionGuiService guiService;
    private final ChatInputManager chatInputManager;
    private final MessagesManager messagesManager;

    public RegionGuiListener(ZoneManager zoneManager, RegionGuiService guiService, ChatInputManager chatInputManager, MessagesManager messagesManager) {
        this.zoneManager = zoneManager;
        this.guiService = guiService;
        this.chatInputManager = chatInputManager;
        this.messagesManager = messagesManager;
    }

    /**
     * Reacts only to inventories whose holder is a RegionGuiHolder and only to clicks made by
     * players; every other inventory click passes through untouched.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof RegionGuiHolder holder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Cancelled before the item checks, so clicks on empty slots, untagged items or
        // display-only items still move nothing in or out of the menu.
        event.setCancelled(true);

        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();

        String action = data.get(guiService.actionKey(), PersistentDataType.STRING);
        // An action of "none" marks an item that is shown but does nothing when clicked.
        if (action == null || "none".equals(action)) {
            return;
        }

        // Tags on the item win over the holder; an item without a region, flag or page tag uses
        // the values the menu itself was opened with.
        String regionId = data.getOrDefault(guiService.regionKey(), PersistentDataType.STRING, holder.regionId());
        String flagId = data.getOrDefault(guiService.flagKey(), PersistentDataType.STRING, holder.flagId());
        int page = data.getOrDefault(guiService.pageKey(), PersistentDataType.INTEGER, holder.page());
        String value = data.get(guiService.valueKey(), PersistentDataType.STRING);

        handleAction(player, holder, action, regionId, flagId, page, value, event.getClick());
    }

    private void handleAction(
            Player player,
            RegionGuiHolder holder,
            String action,
            String regionId,
            String flagId,
            int page,
            String value,
            ClickType click
    ) {
        // Unknown action strings fall through to the empty default branch and do nothing.
        switch (action) {
            case RegionGuiService.ACTION_PAGE -> openPage(player, holder, page);
            // The callback runs only after the player types a reply; each search result opens at
            // page 0 with the typed text as the filter.
            case RegionGuiService.ACTION_SEARCH_REGION -> chatInputManager.request(
                    player,
                    "&eEnter a region ID or part of an ID:",
                    input -> guiService.openRegionList(player, 0, input)
            );
            // castFlag runs inside the callback, so an unknown flag id throws when the reply
            // arrives, not at the click.
            case RegionGuiService.ACTION_SEARCH_MATERIAL -> chatInputManager.request(
                    player,
                    "&eEnter a material name:",
                    input -> guiService.openMaterialSet(player, regionId, castFlag(flagId), 0, input)
            );
            case RegionGuiService.ACTION_SEARCH_ENTITY -> chatInputManager.request(
                    player,
                    "&eEnter an entity name:",
                    input -> guiService.openEntitySet(player, regionId, castFlag(flagId), 0, input)
            );
            case RegionGuiService.ACTION_REGION_OPEN -> {
                // On a region entry, a right click jumps straight to the delete confirmation and
                // any other click opens the region's menu.
                if (click.isRightClick()) {
                    guiService.openDeleteConfirm(player, regionId);
                } else {
                    guiService.openRegionMenu(player, regionId);
                }
            }
            case RegionGuiService.ACTION_REGION_BACK -> guiService.openRegionList(player, 0, "");
            case RegionGuiService.ACTION_REGION_FLAGS -> guiService.openFlags(player, regionId, 0, null, RegionFlagStatusFilter.ALL);
            case RegionGuiService.ACTION_REGION_PRIORITY -> guiService.openPriority(player, regionId);
            case RegionGuiService.ACTION_REGION_DELETE -> guiService.openDeleteConfirm(player, regionId);
            case RegionGuiService.ACTION_REGION_OVERLAPS -> guiService.openOverlaps(player, regionId);
            case RegionGuiService.ACTION_REGION_RESOLVED -> guiService.openResolvedFlags(player, 0);
            case RegionGuiService.ACTION_REGION_TELEPORT -> teleportToRegion(player, regionId);
            // Cycles the category through nextCategory, where null is the uncategorised start
            // state that ACTION_REGION_FLAGS also uses. It keeps the status filter and restarts at
            // page 0 because the page count can change.
            case RegionGuiService.ACTION_CATEGORY -> guiService.openFlags(player, regionId, 0, nextCategory(holder.category()), holder.statusFilter());
            // Cycles the status filter and keeps the category; paging restarts at 0 for the same
            // reason.
            case RegionGuiService.ACTION_STATUS_FILTER -> guiService.openFlags(
                    player,
                    regionId,
                    0,
                    holder.category(),
                    holder.statusFilter().next()
            );
            case RegionGuiService.ACTION_FLAG_CLICK -> handleFlagClick(player, regionId, flagId, click, holder);
            case RegionGuiService.ACTION_FLAG_REMOVE -> removeFlag(player, regionId, flagId);
            case RegionGuiService.ACTION_SET_ADD -> addSetValue(player, regionId, flagId);
            case RegionGuiService.ACTION_SET_REMOVE -> {
                // isLeftClick and isRightClick also cover their shift variants. Middle clicks,
                // drops and number-key swaps remove nothing.
                if (click.isRightClick() || click.isLeftClick()) {
                    removeSetValue(player, regionId, flagId, value);
                }
            }
            case RegionGuiService.ACTION_MATERIAL_TOGGLE -> toggleMaterial(player, regionId, flagId, value, holder);
            case RegionGuiService.ACTION_ENTITY_TOGGLE -> toggleEntity(player, regionId, flagId, value, holder);
            case RegionGuiService.ACTION_LOCATION_SET -> setLocation(player, regionId, flagId);
            case RegionGuiService.ACTION_LOCATION_TELEPORT -> teleportToFlagLocation(player, regionId, flagId);
            // removeFlag makes its own permission check, but the location menu is reopened even
            // when that check fails.
            case RegionGuiService.ACTION_LOCATION_REMOVE -> {
                removeFlag(player, regionId, flagId);
                guiService.openLocation(player, regionId, castFlag(flagId));
            }
            case RegionGuiService.ACTION_PRIORITY_DELTA -> changePriority(player, regionId, value);
            case RegionGuiService.ACTION_PRIORITY_INPUT -> requestPriority(player, regionId);
            // Reset sets the priority to exactly 0 rather than removing it.
            case RegionGuiService.ACTION_PRIORITY_RESET -> {
                if (!requirePermission(player, PERMISSION_PRIORITY)) {
                    return;
                }
                zoneManager.setPriority(regionId, 0);
                guiService.openPriority(player, regionId);
            }
            case RegionGuiService.ACTION_DELETE_CONFIRM -> {
                if (!requirePermission(player, PERMISSION_DELETE)) {
                    return;
                }
                // The result of deleteRegion only decides whether the confirmation message is
                // sent; the region list reopens either way.
                if (zoneManager.deleteRegion(regionId)) {
                    player.sendMessage(message("region.deleted").replace("%region%", regionId));
                }
                guiService.openRegionList(player, 0, "");
            }
            case RegionGuiService.ACTION_DELETE_CANCEL -> guiService.openRegionMenu(player, regionId);
            default -> {
            }
        }
    }

    /**
     * Reopens the menu type recorded in the holder at the requested page and keeps its search
     * text, category and status filter. Menu types not listed here ignore paging.
     */
    private void openPage(Player player, RegionGuiHolder holder, int page) {
        switch (holder.type()) {
            case REGION_LIST -> guiService.openRegionList(player, page, holder.search());
            case FLAGS -> guiService.openFlags(player, holder.regionId(), page, holder.category(), holder.statusFilter());
            case MATERIAL_SET -> guiService.openMaterialSet(player, holder.regionId(), castFlag(holder.flagId()), page, holder.search());
            case ENTITY_SET -> guiService.openEntitySet(player, holder.regionId(), castFlag(holder.flagId()), page, holder.search());
            case SET_VALUES -> guiService.openSetValues(player, holder.regionId(), castFlag(holder.flagId()), page);
            case RESOLVED_FLAGS -> guiService.openResolvedFlags(player, page);
            default -> {
            }
        }
    }

    /**
     * Right click clears the flag whatever its type. Other clicks act by type: STATE and BOOLEAN
     * flags toggle in place, scalar types ask for chat input, and set and location types open
     * their own editor menu.
     */
    private void handleFlagClick(Player player, String regionId, String flagId, ClickType click, RegionGuiHolder holder) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        // An unknown flag id and a deleted region both produce the same "no longer exists" message
        // and close the inventory.
        RegionFlag<?> flag = RegionFlagRegistry.get(flagId).orElse(null);
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (flag == null || region == null) {
            player.closeInventory();
            player.sendMessage(message("region.region-no-longer-exists"));
            return;
        }

        if (click.isRightClick()) {
            removeFlag(player, regionId, flagId);
            guiService.openFlags(player, regionId, holder.page(), holder.category(), holder.statusFilter());
            return;
        }

        switch (flag.getType()) {
            case STATE -> {
                RegionFlag<FlagState> stateFlag = castFlag(flagId);
                FlagState current = region.getFlagValue(stateFlag).orElse(null);
                // An unset or DENY flag becomes ALLOW, and ALLOW becomes DENY, so the first click
                // on an unset flag allows it.
                setFlag(player, regionId, stateFlag, current == FlagState.ALLOW ? FlagState.DENY : FlagState.ALLOW);
                guiService.openFlags(player, regionId, holder.page(), holder.category(), holder.statusFilter());
            }
            case BOOLEAN -> {
                RegionFlag<Boolean> booleanFlag = castFlag(flagId);
                Boolean current = region.getFlagValue(booleanFlag).orElse(null);
                // Unset or false becomes true and true becomes false; Boolean.TRUE.equals treats
                // null as false.
                setFlag(player, regionId, booleanFlag, !Boolean.TRUE.equals(current));
                guiService.openFlags(player, regionId, holder.page(), holder.category(), holder.statusFilter());
            }
            case INTEGER, DOUBLE, STRING, GAMEMODE, WEATHER -> requestScalar(player, regionId, flag);
            case STRING_SET -> guiService.openSetValues(player, regionId, castFlag(flagId), 0);
            case ENTITY_TYPE_SET -> guiService.openEntitySet(player, regionId, castFlag(flagId), 0, "");
            case MATERIAL_SET -> guiService.openMaterialSet(player, regionId, castFlag(flagId), 0, "");
            case LOCATION -> guiService.openLocation(player, regionId, castFlag(flagId));
        }
    }

    /**
     * Invalid input leaves the flag unchanged and reopens no menu. A valid value reopens the flag
     * list at page 0 with no category and the ALL filter, not on the page the player left.
     */
    private void requestScalar(Player player, String regionId, RegionFlag<?> flag) {
        chatInputManager.request(player, "&eSet value: &f" + flag.getId(), input -> {
            Object parsed = parseScalar(player, flag, input);
            if (parsed == null) {
                return;
            }
            setFlag(player, regionId, cast(flag), parsed);
            guiService.openFlags(player, regionId, 0, null, RegionFlagStatusFilter.ALL);
        });
    }

    /**
     * NumberFormatException extends IllegalArgumentException, so one catch covers both bad numbers
     * and unknown enum names. Numbers and enum names are trimmed, and enum names are upper-cased,
     * so " creative " parses as GameMode.CREATIVE. STRING values are stored exactly as typed.
     * Non-scalar types return null without a message.
     */
    private Object parseScalar(Player player, RegionFlag<?> flag, String input) {
        try {
            return switch (flag.getType()) {
                case INTEGER -> Integer.parseInt(input.trim());
                case DOUBLE -> Double.parseDouble(input.trim());
                case STRING -> input;
                case GAMEMODE -> GameMode.valueOf(input.trim().toUpperCase(Locale.ROOT));
                case WEATHER -> RegionWeather.valueOf(input.trim().toUpperCase(Locale.ROOT));
                default -> null;
            };
        } catch (IllegalArgumentException exception) {
            // Number types get the number error and enum types get the generic invalid-value
            // error.
            player.sendMessage(message(flag.getType() == FlagType.INTEGER || flag.getType() == FlagType.DOUBLE
                    ? "region.invalid-number"
                    : "region.invalid-flag-value"));
            return null;
        }
    }

    /**
     * The permission is checked at click time, not when the reply arrives. The region is fetched
     * again inside the callback because it can be deleted while the player is typing.
     */
    private void addSetValue(Player player, String regionId, String flagId) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        RegionFlag<Set<String>> flag = castFlag(flagId);
        chatInputManager.request(player, "&eEnter a value:", input -> {
            Zone region = zoneManager.getRegion(regionId).orElse(null);
            if (region == null) {
                player.sendMessage(message("region.region-no-longer-exists"));
                return;
            }
            // Edits a copy of the stored set, and LinkedHashSet keeps insertion order for display.
            // A value that is already present is not duplicated, and the set cannot be empty after
            // an add, so it is stored directly without saveSetOrUnset.
            Set<String> values = new LinkedHashSet<>(region.getFlagValue(flag).orElse(Set.of()));
            values.add(normalizeSetValue(flag, input));
            zoneManager.setFlag(regionId, flag, values);
            guiService.openSetValues(player, regionId, flag, 0);
        });
    }

    /**
     * The value comes from the clicked item's value tag. Removing the last entry unsets the flag
     * through saveSetOrUnset, and the list reopens at page 0.
     */
    private void removeSetValue(Player player, String regionId, String flagId, String value) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        RegionFlag<Set<String>> flag = castFlag(flagId);
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            player.sendMessage(message("region.region-no-longer-exists"));
            return;
        }
        Set<String> values = new LinkedHashSet<>(region.getFlagValue(flag).orElse(Set.of()));
        values.remove(value);
        saveSetOrUnset(regionId, flag, values);
        guiService.openSetValues(player, regionId, flag, 0);
    }

    private void toggleMaterial(Player player, String regionId, String flagId, String materialName, RegionGuiHolder holder) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        // matchMaterial resolves the tag's name, and a name it cannot resolve makes the click do
        // nothing.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            return;
        }
        RegionFlag<Set<Material>> flag = castFlag(flagId);
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            player.sendMessage(message("region.region-no-longer-exists"));
            return;
        }
        Set<Material> values = new LinkedHashSet<>(region.getFlagValue(flag).orElse(Set.of()));
        // The toggle relies on add returning false when the material is already present, in which
        // case it is removed instead.
        if (!values.add(material)) {
            values.remove(material);
        }
        saveSetOrUnset(regionId, flag, values);
        // Reopens the same page with the same search so the player stays where they clicked.
        guiService.openMaterialSet(player, regionId, flag, holder.page(), holder.search());
    }

    private void toggleEntity(Player player, String regionId, String flagId, String entityName, RegionGuiHolder holder) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        // Unlike the material path, valueOf needs the item's value to be an exact EntityType
        // constant name.
        EntityType entityType = EntityType.valueOf(entityName);
        RegionFlag<Set<EntityType>> flag = castFlag(flagId);
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            player.sendMessage(message("region.region-no-longer-exists"));
            return;
        }
        Set<EntityType> values = new LinkedHashSet<>(region.getFlagValue(flag).orElse(Set.of()));
        if (!values.add(entityType)) {
            values.remove(entityType);
        }
        saveSetOrUnset(regionId, flag, values);
        guiService.openEntitySet(player, regionId, flag, holder.page(), holder.search());
    }

    private void setLocation(Player player, String regionId, String flagId) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        RegionFlag<Location> flag = castFlag(flagId);
        // Stores the player's current location, including facing, as the flag value.
        zoneManager.setFlag(regionId, flag, player.getLocation());
        guiService.openLocation(player, regionId, flag);
    }

    /**
     * If the region is gone or the flag is unset, nothing happens and no message is sent.
     */
    private void teleportToFlagLocation(Player player, String regionId, String flagId) {
        if (!requirePermission(player, PERMISSION_TELEPORT)) {
            return;
        }
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            return;
        }
        RegionFlag<Location> flag = castFlag(flagId);
        region.getFlagValue(flag).ifPresent(player::teleport);
    }

    private void teleportToRegion(Player player, String regionId) {
        if (!requirePermission(player, PERMISSION_TELEPORT)) {
            return;
        }
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            return;
        }
        // Falls back to the region's min corner when no TELEPORT flag is set. The TELEPORT_MESSAGE
        // is sent only when set, with %region% replaced and colour codes applied.
        Location location = region.getFlagValue(RegionFlags.TELEPORT).orElse(region.getMin());
        player.teleport(location);
        region.getFlagValue(RegionFlags.TELEPORT_MESSAGE)
                .ifPresent(message -> player.sendMessage(TextFormatter.color(message.replace("%region%", regionId))));
    }

    private void changePriority(Player player, String regionId, String rawDelta) {
        if (!requirePermission(player, PERMISSION_PRIORITY)) {
            return;
        }
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            return;
        }
        // The delta comes from the button's value tag. The sum is done in long and clamped to the
        // int range, so 2147483600 + 100 = 2147483700 is stored as 2147483647 instead of wrapping
        // negative.
        int delta = Integer.parseInt(rawDelta);
        long next = (long) region.getPriority() + delta;
        int priority = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, next));
        zoneManager.setPriority(regionId, priority);
        guiService.openPriority(player, regionId);
    }

    /**
     * Non-numeric input only sends the invalid-number message; the priority stays as it was and
     * the menu is not reopened.
     */
    private void requestPriority(Player player, String regionId) {
        if (!requirePermission(player, PERMISSION_PRIORITY)) {
            return;
        }
        chatInputManager.request(player, "&eEnter region priority:", input -> {
            try {
                int priority = Integer.parseInt(input.trim());
                zoneManager.setPriority(regionId, priority);
                guiService.openPriority(player, regionId);
            } catch (NumberFormatException exception) {
                player.sendMessage(message("region.invalid-number"));
            }
        });
    }

    /**
     * getValueType().cast checks the value at runtime and throws ClassCastException if the parsed
     * object does not match the flag's type. The confirmation shows the value through
     * String.valueOf.
     */
    private <T> void setFlag(Player player, String regionId, RegionFlag<T> flag, Object value) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        zoneManager.setFlag(regionId, flag, flag.getValueType().cast(value));
        player.sendMessage(message("region.flag-set")
                .replace("%region%", regionId)
                .replace("%flag%", flag.getId())
                .replace("%value%", String.valueOf(value)));
    }

    /**
     * Unknown flag ids are ignored without a message.
     */
    private void removeFlag(Player player, String regionId, String flagId) {
        if (!requirePermission(player, PERMISSION_FLAGS_EDIT)) {
            return;
        }
        RegionFlag<?> flag = RegionFlagRegistry.get(flagId).orElse(null);
        if (flag == null) {
            return;
        }
        zoneManager.removeFlag(regionId, flag);
        player.sendMessage(message("region.flag-removed").replace("%flag%", flag.getId()));
    }

    /**
     * An empty set removes the flag instead of being stored, so a cleared set is never kept as an
     * empty value.
     */
    private <T extends Set<?>> void saveSetOrUnset(String regionId, RegionFlag<T> flag, T values) {
        if (values.isEmpty()) {
            zoneManager.removeFlag(regionId, flag);
        } else {
            zoneManager.setFlag(regionId, flag, values);
        }
    }

    /**
     * For the two command-list flags, only the command name is kept: "/Home set" becomes "home".
     * Values for other set flags are only trimmed.
     */
    private String normalizeSetValue(RegionFlag<Set<String>> flag, String value) {
        if (flag == RegionFlags.BLOCKED_CMDS || flag == RegionFlags.ALLOWED_CMDS) {
            String normalized = value.trim();
            if (normalized.startsWith("/")) {
                normalized = normalized.substring(1);
            }
            int space = normalized.indexOf(' ');
            if (space >= 0) {
                normalized = normalized.substring(0, space);
            }
            return normalized.toLowerCase(Locale.ROOT);
        }
        return value.trim();
    }

    /**
     * Cycles null, PROTECTION, the following constants in declaration order, then back to null
     * after the last one.
     */
    private RegionFlagCategory nextCategory(RegionFlagCategory current) {
        RegionFlagCategory[] values = RegionFlagCategory.values();
        if (current == null) {
            return RegionFlagCategory.PROTECTION;
        }
        int next = current.ordinal() + 1;
        return next >= values.length ? null : values[next];
    }

    private String message(String key) {
        return TextFormatter.color(messagesManager.getMessage(key));
    }

    /**
     * Returns false and sends the no-permission message when the player lacks the node, so callers
     * just return.
     */
    private boolean requirePermission(Player player, String permission) {
        if (player.hasPermission(permission)) {
            return true;
        }
        player.sendMessage(message("no-permission"));
        return false;
    }

    /**
     * Unchecked: nothing is verified at runtime here, so a type mismatch only shows up where the
     * value is later used or cast.
     */
    @SuppressWarnings("unchecked")
    private <T> RegionFlag<T> cast(RegionFlag<?> flag) {
        return (RegionFlag<T>) flag;
    }

    /**
     * orElseThrow throws NoSuchElementException for an id missing from the registry.
     */
    @SuppressWarnings("unchecked")
    private <T> RegionFlag<T> castFlag(String flagId) {
        return (RegionFlag<T>) RegionFlagRegistry.get(flagId).orElseThrow();
    }
}
