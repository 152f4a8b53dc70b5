/*
 * Builds every region-management chest menu and stamps each clickable item with hidden
 * persistent-data tags so that a click handler can tell what was clicked. Each open method looks
 * up the region through ZoneManager and collects, filters and sorts the entries it shows. It then
 * creates an inventory whose RegionGuiHolder records the menu type, region, flag, page, search
 * text, category and status filter, draws the frame and places content and control items. Every
 * item passes through actionItem, which sets its name, lore and action string, and most then pass
 * through tagged, which adds region id, flag id, page and an optional value. Paged menus share
 * maxPage and clampPage.
 */
package pl.elrador.duckyzones.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

import pl.elrador.duckyzones.flags.FlagState;
import pl.elrador.duckyzones.flags.FlagType;
import pl.elrador.duckyzones.flags.RegionFlag;
import pl.elrador.duckyzones.flags.RegionFlagCategory;
import pl.elrador.duckyzones.flags.RegionFlagRegistry;
import pl.elrador.duckyzones.flags.RegionFlags;
import pl.elrador.duckyzones.gui.RegionFlagStatusFilter;
import pl.elrador.duckyzones.gui.RegionGuiHolder;
import pl.elrador.duckyzones.gui.RegionGuiType;
import pl.elrador.duckyzones.managers.ZoneManager;
import pl.elrador.duckyzones.model.ResolvedRegionFlag;
import pl.elrador.duckyzones.model.Zone;
import pl.elrador.duckyzones.util.TextFormatter;

/**
 * GUI builder and action factory for region management menus. Slot numbers throughout assume a
 * 54-slot chest, six rows of nine: row 0 (slots 0-8) and row 5 (45-53) are frame and controls, and
 * rows 1-4 (slots 9-44) hold up to 36 content items per page.
 */
public class RegionGuiService {

    /**
     * Action identifiers written under actionKey on clickable items. Purely decorative items such
     * as frame panes and info displays get the string "none" instead of one of these.
     */
    public static final String ACTION_REGION_OPEN = "region-open";
    public static final String ACTION_REGION_DELETE = "region-delete";
    public static final String ACTION_REGION_FLAGS = "region-flags";
    public static final String ACTION_REGION_PRIORITY = "region-priority";
    public static final String ACTION_REGION_BACK = "region-back";
    public static final String ACTION_REGION_TELEPORT = "region-teleport";
    public static final String ACTION_REGION_OVERLAPS = "region-overlaps";
    public static final String ACTION_REGION_RESOLVED = "region-resolved";
    public static final String ACTION_FLAG_CLICK = "flag-click";
    public static final String ACTION_FLAG_REMOVE = "flag-remove";
    public static final String ACTION_PAGE = "page";
    public static final String ACTION_SEARCH_REGION = "search-region";
    public static final String ACTION_SEARCH_MATERIAL = "search-material";
    public static final String ACTION_SEARCH_ENTITY = "search-entity";
    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_STATUS_FILTER = "status-filter";
    public static final String ACTION_SET_ADD = "set-add";
    public static final String ACTION_SET_REMOVE = "set-remove";
    public static final String ACTION_MATERIAL_TOGGLE = "material-toggle";
    public static final String ACTION_ENTITY_TOGGLE = "entity-toggle";
    public static final String ACTION_LOCATION_SET = "location-set";
    public static final String ACTION_LOCATION_TELEPORT = "location-teleport";
    public static final String ACTION_LOCATION_REMOVE = "location-remove";
    public static final String ACTION_PRIORITY_DELTA = "priority-delta";
    public static final String ACTION_PRIORITY_INPUT = "priority-input";
    public static final String ACTION_PRIORITY_RESET = "priority-reset";
    public static final String ACTION_DELETE_CONFIRM = "delete-confirm";
    public static final String ACTION_DELETE_CANCEL = "delete-cancel";

    /**
     * Used only to build the namespaced keys below, so every tag lives in this plugin's namespace.
     */
    private final Plugin plugin;
    private final ZoneManager zoneManager;
    private final RegionFlagResolver resolver;
    /**
     * Key for the action string that actionItem writes on every item it builds.
     */
    private final NamespacedKey actionKey;
    /**
     * The next four keys are written only by tagged: region id, flag id, page number and a free
     * value such as a material name or a priority delta.
     */
    private final NamespacedKey regionKey;
    private final NamespacedKey flagKey;
    private final NamespacedKey pageKey;
    private final NamespacedKey valueKey;

    /**
     * All keys are created once here and shared, so the reader of a click uses the same key
     * instances that wrote the tags.
     */
    public RegionGuiService(Plugin plugin, ZoneManager zoneManager, RegionFlagResolver resolver) {
        this.plugin = plugin;
        this.zoneManager = zoneManager;
        this.resolver = resolver;
        this.actionKey = new NamespacedKey(plugin, "gui-action");
        this.regionKey = new NamespacedKey(plugin, "region-id");
        this.flagKey = new NamespacedKey(plugin, "flag-id");
        this.pageKey = new NamespacedKey(plugin, "page");
        this.valueKey = new NamespacedKey(plugin, "value");
    }

    /**
     * The key getters below let the click handler read back the tags this class writes.
     */
    public NamespacedKey actionKey() {
        return actionKey;
    }

    public NamespacedKey regionKey() {
        return regionKey;
    }

    public NamespacedKey flagKey() {
        return flagKey;
    }

    public NamespacedKey pageKey() {
        return pageKey;
    }

    public NamespacedKey valueKey() {
        return valueKey;
    }

    /**
     * A null or blank search shows every region. Otherwise the match is a case-insensitive
     * substring of the id, so "spa" matches "Spawn".
     */
    public void openRegionList(Player player, int page, String search) {
        List<Zone> regions = zoneManager.getRegions().stream()
                .filter(region -> search == null || search.isBlank()
                        || region.getId().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                .sorted(Comparator.comparing(Zone::getId, String.CASE_INSENSITIVE_ORDER))
                .toList();
        // Example: 37 matching regions give ceil(37/36) = 2 pages, so valid pages are 0 and 1.
        // Zero regions still give one empty page.
        int maxPage = maxPage(regions.size(), 36);
        int safePage = clampPage(page, maxPage);
        // The holder keeps the clamped page and the raw search text, so the menu can be rebuilt
        // with the same filter.
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.REGION_LIST, null, null, safePage, search, null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Region Management"));
        // The frame has to be drawn before the controls, because the controls in slots 45 to 53
        // overwrite frame panes.
        fillFrame(inventory);

        // Content fills slots 9 to 44. On page 1 the list entries at indexes 36 to 71 land in
        // slots 9, 10 and so on.
        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < regions.size(); slot++) {
            Zone region = regions.get(start + slot);
            inventory.setItem(9 + slot, regionItem(region));
        }

        // On page 0 this button carries page -1 and the last page's Next button carries maxPage.
        // Reopening through this method clamps either value back into range, so the buttons never
        // need to be hidden.
        inventory.setItem(45, pageItem("&ePrevious", safePage - 1));
        inventory.setItem(49, actionItem(Material.ANVIL, "&e&lSearch region",
                List.of("&7Click to enter an ID or partial ID."),
                ACTION_SEARCH_REGION));
        inventory.setItem(51, actionItem(Material.COMPASS, "&e&lResolved flags here",
                List.of("&7Resolved flag diagnostics for your location."),
                ACTION_REGION_RESOLVED));
        inventory.setItem(53, pageItem("&eNext", safePage + 1));
        player.openInventory(inventory);
    }

    /**
     * If the region has gone, this menu closes the inventory with a message, while most of the
     * other open methods fall back to the region list.
     */
    public void openRegionMenu(Player player, String regionId) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            player.closeInventory();
            player.sendMessage(TextFormatter.color("&cThis region no longer exists."));
            return;
        }

        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.REGION_MENU, regionId, null, 0, "", null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Region: " + regionId));
        fillFrame(inventory);

        inventory.setItem(11, infoItem(region));
        // Each button is tagged with the region id so the click handler knows which region to act
        // on without reading the holder.
        inventory.setItem(13, tagged(actionItem(Material.HOPPER, "&e&lFlags",
                List.of("&7Click to manage flags."), ACTION_REGION_FLAGS), regionId, null, 0, null));
        inventory.setItem(15, tagged(actionItem(Material.NETHER_STAR,
                "&e&lPriority: &f" + region.getPriority(),
                List.of("&7Click to change priority."), ACTION_REGION_PRIORITY), regionId, null, 0, null));
        // Point 1 and Point 2 are shown as the region's min and max corners, with the MAP lore
        // from locationLore.
        inventory.setItem(20, infoLocationItem("&e&lPoint 1", region.getMin()));
        inventory.setItem(22, infoLocationItem("&e&lPoint 2", region.getMax()));
        inventory.setItem(24, tagged(actionItem(Material.ENDER_PEARL, "&e&lTeleport",
                List.of("&7Uses the teleport flag if it is set."), ACTION_REGION_TELEPORT), regionId, null, 0, null));
        // overlapItem asks ZoneManager for overlaps every time this menu opens, so the count shown
        // is always current.
        inventory.setItem(29, tagged(overlapItem(region), regionId, null, 0, null));
        inventory.setItem(31, tagged(actionItem(Material.COMPASS, "&e&lResolved flags here",
                List.of("&7Show resolved flags at your location."), ACTION_REGION_RESOLVED), regionId, null, 0, null));
        inventory.setItem(40, tagged(actionItem(Material.BARRIER, "&c&lDelete region",
                List.of("&7Requires confirmation."), ACTION_REGION_DELETE), regionId, null, 0, null));
        // Back carries no region tag because it leads to the region list, which needs no region.
        inventory.setItem(45, actionItem(Material.ARROW, "&eBack", List.of(), ACTION_REGION_BACK));
        player.openInventory(inventory);
    }

    /**
     * A null category means every category. The status filter keeps all flags, only flags set on
     * the region, or only unset ones.
     */
    public void openFlags(Player player, String regionId, int page, RegionFlagCategory category, RegionFlagStatusFilter statusFilter) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            player.closeInventory();
            player.sendMessage(TextFormatter.color("&cThis region no longer exists."));
            return;
        }

        // The registry order is kept, with no sorting. && binds tighter than ||, so each ACTIVE or
        // UNSET test is checked as one pair.
        List<RegionFlag<?>> flags = RegionFlagRegistry.getAll().stream()
                .filter(flag -> category == null || flag.getMeta().category() == category)
                .filter(flag -> statusFilter == RegionFlagStatusFilter.ALL
                        || statusFilter == RegionFlagStatusFilter.ACTIVE && region.getFlags().containsKey(flag)
                        || statusFilter == RegionFlagStatusFilter.UNSET && !region.getFlags().containsKey(flag))
                .toList();
        int maxPage = maxPage(flags.size(), 36);
        int safePage = clampPage(page, maxPage);
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.FLAGS, regionId, null, safePage, "", category, statusFilter),
                54,
                TextFormatter.color("&6Flags: " + regionId));
        fillFrame(inventory);

        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < flags.size(); slot++) {
            RegionFlag<?> flag = flags.get(start + slot);
            // Every flag item carries the region id, the flag id and the current page, so a click
            // can reopen the same page after the flag changes.
            inventory.setItem(9 + slot, tagged(flagItem(region, flag), regionId, flag.getId(), safePage, null));
        }
        // pageItem already tags the page. Wrapping it in tagged again adds the region id, which
        // the flag list needs to rebuild itself.
        inventory.setItem(45, tagged(pageItem("&ePrevious", safePage - 1), regionId, null, safePage - 1, null));
        inventory.setItem(47, tagged(actionItem(Material.HOPPER,
                "&e&lCategory: &f" + (category == null ? "All" : category.getDisplayName()),
                List.of("&7Click to change category."), ACTION_CATEGORY), regionId, null, 0, null));
        // The status filter is shown by its enum constant name, for example ACTIVE.
        inventory.setItem(49, tagged(actionItem(Material.COMPARATOR,
                "&e&lFilter: &f" + statusFilter.name(),
                List.of("&7Click to change filter."), ACTION_STATUS_FILTER), regionId, null, 0, null));
        inventory.setItem(53, tagged(pageItem("&eNext", safePage + 1), regionId, null, safePage + 1, null));
        player.openInventory(inventory);
    }

    /**
     * A missing flag value is treated as an empty set, so the menu still opens and shows only the
     * controls.
     */
    public void openSetValues(Player player, String regionId, RegionFlag<Set<String>> flag, int page) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        Set<String> values = region.getFlagValue(flag).orElse(Set.of());
        // The values are sorted case-insensitively so their order is stable between openings,
        // because the underlying Set has no defined order.
        List<String> sorted = values.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.SET_VALUES, regionId, flag.getId(), page, "", null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6List: " + flag.getId()));
        fillFrame(inventory);

        // Only the starting index is clamped here. The holder and the tags still record the raw
        // page, so a stale page number is kept on the items and in the holder; the page buttons
        // step from the page shown.
        int safePage = clampPage(page, maxPage(sorted.size(), 36));
        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < sorted.size(); slot++) {
            String value = sorted.get(start + slot);
            // Each entry carries the value string itself under valueKey, so a right click can
            // remove that exact entry.
            inventory.setItem(9 + slot, tagged(actionItem(Material.PAPER, "&f" + value,
                    List.of("&cRight click &8- &7Remove"), ACTION_SET_REMOVE), regionId, flag.getId(), page, value));
        }
        // The paging buttons sit at 48 and 50 here, beside the Add button at 49, not at the usual
        // 45 and 53.
        inventory.setItem(48, tagged(pageItem("&ePrevious", safePage - 1), regionId, flag.getId(), safePage - 1, null));
        inventory.setItem(49, tagged(actionItem(Material.EMERALD, "&a&lAdd value",
                List.of(), ACTION_SET_ADD), regionId, flag.getId(), page, null));
        inventory.setItem(50, tagged(pageItem("&eNext", safePage + 1), regionId, flag.getId(), safePage + 1, null));
        // Back returns to the region's flag list through ACTION_REGION_FLAGS, tagged with the
        // region only.
        inventory.setItem(45, tagged(actionItem(Material.ARROW, "&eBack", List.of(), ACTION_REGION_FLAGS), regionId, null, 0, null));
        player.openInventory(inventory);
    }

    public void openMaterialSet(Player player, String regionId, RegionFlag<Set<Material>> flag, int page, String search) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        // The materials in the flag's set are shown as BLOCKED by materialItem, and all the others
        // as ALLOWED.
        Set<Material> active = region.getFlagValue(flag).orElse(Set.of());
        // AIR is left out because it cannot be shown as an item, and legacy types because they
        // only duplicate current ones. The candidate materials depend on the flag: the two item
        // flags list items, and every other flag lists blocks.
        List<Material> materials = Arrays.stream(Material.values())
                .filter(material -> material != Material.AIR && !material.isLegacy())
                .filter(material -> materialCandidate(flag, material))
                .filter(material -> search == null || search.isBlank() || material.name().contains(normalizeMaterialSearch(search)))
                .sorted(Comparator.comparing(Enum::name))
                .toList();
        int maxPage = maxPage(materials.size(), 36);
        int safePage = clampPage(page, maxPage);
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.MATERIAL_SET, regionId, flag.getId(), safePage, search, null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Materials: " + flag.getId()));
        fillFrame(inventory);

        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < materials.size(); slot++) {
            Material material = materials.get(start + slot);
            boolean enabled = active.contains(material);
            // The material's enum name is stored as the item's value, so a toggle click can
            // resolve it back to a Material whatever icon was drawn.
            inventory.setItem(9 + slot, tagged(materialItem(material, enabled), regionId, flag.getId(), safePage, material.name()));
        }
        inventory.setItem(45, tagged(pageItem("&ePrevious", safePage - 1), regionId, flag.getId(), safePage - 1, null));
        inventory.setItem(49, tagged(actionItem(Material.ANVIL, "&e&lSearch material",
                List.of(), ACTION_SEARCH_MATERIAL), regionId, flag.getId(), safePage, null));
        inventory.setItem(53, tagged(pageItem("&eNext", safePage + 1), regionId, flag.getId(), safePage + 1, null));
        player.openInventory(inventory);
    }

    public void openEntitySet(Player player, String regionId, RegionFlag<Set<EntityType>> flag, int page, String search) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        Set<EntityType> active = region.getFlagValue(flag).orElse(Set.of());
        // Only entity types that are both spawnable and alive are offered, and they are filtered
        // by the same normalized substring search as materials.
        List<EntityType> entities = Arrays.stream(EntityType.values())
                .filter(EntityType::isSpawnable)
                .filter(EntityType::isAlive)
                .filter(type -> search == null || search.isBlank() || type.name().contains(normalizeMaterialSearch(search)))
                .sorted(Comparator.comparing(Enum::name))
                .toList();
        int safePage = clampPage(page, maxPage(entities.size(), 36));
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.ENTITY_SET, regionId, flag.getId(), safePage, search, null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Blocked mobs: " + regionId));
        fillFrame(inventory);

        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < entities.size(); slot++) {
            EntityType entityType = entities.get(start + slot);
            // The entity type's enum name is stored as the value, so the toggle click can identify
            // the type even when the icon is a plain SPAWNER.
            inventory.setItem(9 + slot, tagged(entityItem(entityType, active.contains(entityType)), regionId, flag.getId(), safePage, entityType.name()));
        }
        inventory.setItem(45, tagged(pageItem("&ePrevious", safePage - 1), regionId, flag.getId(), safePage - 1, null));
        inventory.setItem(49, tagged(actionItem(Material.ANVIL, "&e&lSearch entity",
                List.of(), ACTION_SEARCH_ENTITY), regionId, flag.getId(), safePage, null));
        inventory.setItem(53, tagged(pageItem("&eNext", safePage + 1), regionId, flag.getId(), safePage + 1, null));
        player.openInventory(inventory);
    }

    /**
     * A small 27-slot menu with no frame. It shows the current value and offers set, teleport and
     * remove actions for a single location flag.
     */
    public void openLocation(Player player, String regionId, RegionFlag<Location> flag) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        Location location = region.getFlagValue(flag).orElse(null);
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.LOCATION, regionId, flag.getId(), 0, "", null, RegionFlagStatusFilter.ALL),
                27,
                TextFormatter.color("&6Location: " + flag.getId()));
        inventory.setItem(11, tagged(actionItem(Material.COMPASS, "&eSet to my location",
                List.of(), ACTION_LOCATION_SET), regionId, flag.getId(), 0, null));
        // When nothing is set, the display item is built with the action "none" and left untagged,
        // so it is inert.
        inventory.setItem(13, location == null
                ? actionItem(Material.GRAY_DYE, "&8Not set", List.of(), "none")
                : infoLocationItem("&eCurrent value", location));
        // The teleport button is drawn even when no location is set, in which case its lore reads
        // "Not set.".
        inventory.setItem(15, tagged(actionItem(Material.ENDER_PEARL, "&eTeleport to location",
                locationLore(location), ACTION_LOCATION_TELEPORT), regionId, flag.getId(), 0, null));
        inventory.setItem(22, tagged(actionItem(Material.BARRIER, "&cRemove value",
                List.of(), ACTION_LOCATION_REMOVE), regionId, flag.getId(), 0, null));
        player.openInventory(inventory);
    }

    /**
     * No frame is drawn here. The six step buttons share one action, and each carries its signed
     * amount as a string value, for example "-10", for the handler to apply.
     */
    public void openPriority(Player player, String regionId) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.PRIORITY, regionId, null, 0, "", null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Priority: " + regionId));
        inventory.setItem(10, tagged(deltaItem(-100), regionId, null, 0, "-100"));
        inventory.setItem(11, tagged(deltaItem(-10), regionId, null, 0, "-10"));
        inventory.setItem(12, tagged(deltaItem(-1), regionId, null, 0, "-1"));
        // The middle item only shows the current priority. It carries the action "none" and has no
        // tags.
        inventory.setItem(13, actionItem(Material.NETHER_STAR,
                "&e&lPriority: &f" + region.getPriority(),
                List.of(), "none"));
        inventory.setItem(14, tagged(deltaItem(1), regionId, null, 0, "1"));
        inventory.setItem(15, tagged(deltaItem(10), regionId, null, 0, "10"));
        inventory.setItem(16, tagged(deltaItem(100), regionId, null, 0, "100"));
        inventory.setItem(22, tagged(actionItem(Material.WRITABLE_BOOK, "&eSet manually",
                List.of(), ACTION_PRIORITY_INPUT), regionId, null, 0, null));
        inventory.setItem(31, tagged(actionItem(Material.BARRIER, "&cReset to 0",
                List.of(), ACTION_PRIORITY_RESET), regionId, null, 0, null));
        inventory.setItem(45, tagged(actionItem(Material.ARROW, "&eBack", List.of(), ACTION_REGION_OPEN), regionId, null, 0, null));
        player.openInventory(inventory);
    }

    /**
     * Overlaps are listed without paging, so only the first 36 returned by ZoneManager appear.
     */
    public void openOverlaps(Player player, String regionId) {
        Zone region = zoneManager.getRegion(regionId).orElse(null);
        if (region == null) {
            openRegionList(player, 0, "");
            return;
        }

        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.OVERLAPS, regionId, null, 0, "", null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Overlaps: " + regionId));
        fillFrame(inventory);
        List<Zone> overlaps = zoneManager.getOverlappingRegions(region);
        for (int slot = 0; slot < Math.min(36, overlaps.size()); slot++) {
            // regionItem tags each entry with ACTION_REGION_OPEN and its own id, so a click moves
            // into that overlapping region's menu.
            inventory.setItem(9 + slot, regionItem(overlaps.get(slot)));
        }
        inventory.setItem(45, tagged(actionItem(Material.ARROW, "&eBack", List.of(), ACTION_REGION_OPEN), regionId, null, 0, null));
        player.openInventory(inventory);
    }

    /**
     * Flags are resolved at the player's position when the menu opens, and only flags that resolve
     * to a value are listed, in registry order.
     */
    public void openResolvedFlags(Player player, int page) {
        List<ResolvedRegionFlag<?>> resolved = new ArrayList<>();
        for (RegionFlag<?> flag : RegionFlagRegistry.getAll()) {
            // cast drops the wildcard so the flag can be passed to the generic resolver method.
            // The result's type matches the flag's own.
            resolver.resolveWithSource(player.getLocation(), cast(flag)).ifPresent(resolved::add);
        }
        int maxPage = maxPage(resolved.size(), 36);
        int safePage = clampPage(page, maxPage);
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.RESOLVED_FLAGS, null, null, safePage, "", null, RegionFlagStatusFilter.ALL),
                54,
                TextFormatter.color("&6Active flags"));
        fillFrame(inventory);

        int start = safePage * 36;
        for (int slot = 0; slot < 36 && start + slot < resolved.size(); slot++) {
            inventory.setItem(9 + slot, resolvedItem(resolved.get(start + slot)));
        }
        inventory.setItem(45, pageItem("&ePrevious", safePage - 1));
        inventory.setItem(53, pageItem("&eNext", safePage + 1));
        player.openInventory(inventory);
    }

    /**
     * The region is not looked up here. Both buttons only carry its id for the handler to act on.
     */
    public void openDeleteConfirm(Player player, String regionId) {
        Inventory inventory = Bukkit.createInventory(
                new RegionGuiHolder(RegionGuiType.DELETE_CONFIRM, regionId, null, 0, "", null, RegionFlagStatusFilter.ALL),
                27,
                TextFormatter.color("&cConfirm deletion"));
        inventory.setItem(11, tagged(actionItem(Material.LIME_CONCRETE, "&a&lCONFIRM",
                List.of(), ACTION_DELETE_CONFIRM), regionId, null, 0, null));
        inventory.setItem(15, tagged(actionItem(Material.RED_CONCRETE, "&c&lCANCEL",
                List.of(), ACTION_DELETE_CANCEL), regionId, null, 0, null));
        player.openInventory(inventory);
    }

    /**
     * A missing world shows an empty name, not a failure. The item opens the region when clicked,
     * and its lore also announces a right-click remove for the handler to honor.
     */
    private ItemStack regionItem(Zone region) {
        return tagged(actionItem(Material.GRASS_BLOCK,
                "&6&l" + region.getId(),
                List.of(
                        "&7World: &f" + (region.getWorld() == null ? "" : region.getWorld().getName()),
                        "&7Type: &fCUBOID",
                        "&7Priority: &e" + region.getPriority(),
                        "&7Flags: &f" + region.getFlags().size(),
                        "&7Volume: &f" + region.getBlockVolume() + " blocks",
                        "&7",
                        "&eLeft click &8- &7Manage region",
                        "&cRight click &8- &7Remove"),
                ACTION_REGION_OPEN), region.getId(), null, 0, null);
    }

    /**
     * Corners are shown as block coordinates, for example x 12.7 shows as 12. The item has no
     * click action.
     */
    private ItemStack infoItem(Zone region) {
        Location min = region.getMin();
        Location max = region.getMax();
        return actionItem(Material.BOOK,
                "&e&lInformation",
                List.of(
                        "&7ID: &f" + region.getId(),
                        "&7World: &f" + (region.getWorld() == null ? "" : region.getWorld().getName()),
                        "&7Type: &fCUBOID",
                        "&7Priority: &e" + region.getPriority(),
                        "&7Flag count: &f" + region.getFlags().size(),
                        "&7",
                        "&7Min:",
                        "&8- &fX: " + min.getBlockX(),
                        "&8- &fY: " + min.getBlockY(),
                        "&8- &fZ: " + min.getBlockZ(),
                        "&7",
                        "&7Max:",
                        "&8- &fX: " + max.getBlockX(),
                        "&8- &fY: " + max.getBlockY(),
                        "&8- &fZ: " + max.getBlockZ()),
                "none");
    }

    /**
     * The count covers every overlap, but only the first 8 ids are listed, each with its priority
     * in brackets, to keep the tooltip short.
     */
    private ItemStack overlapItem(Zone region) {
        List<Zone> overlaps = zoneManager.getOverlappingRegions(region);
        List<String> lore = new ArrayList<>();
        lore.add("&7Count: &f" + overlaps.size());
        lore.add("&7");
        lore.add("&7Regions:");
        overlaps.stream().limit(8).forEach(overlap -> lore.add("&8- &f" + overlap.getId() + " &8(&e" + overlap.getPriority() + "&8)"));
        lore.add("&7");
        lore.add("&eClick to view");
        return actionItem(Material.CHAINMAIL_CHESTPLATE, "&e&lOverlapping regions", lore, ACTION_REGION_OVERLAPS);
    }

    /**
     * The value is read through an unchecked cast, and an unset flag gives null, which drives the
     * grey color, the NOT SET text and the "Add flag" hint.
     */
    private ItemStack flagItem(Zone region, RegionFlag<?> flag) {
        Object value = region.getFlagValue(cast(flag)).orElse(null);
        Material material = flagMaterial(flag, value);
        // The ternaries nest as null then grey, DENY or FALSE then red, and anything else green. A
        // set or location value is therefore always green.
        String color = value == null ? "&8" : value == FlagState.DENY || Boolean.FALSE.equals(value) ? "&c" : "&a";
        List<String> lore = new ArrayList<>();
        lore.add("&7ID: &f" + flag.getId());
        lore.add("&7Type: &f" + flag.getType());
        lore.add("&7");
        flag.getMeta().description().forEach(line -> lore.add("&7" + line));
        lore.add("&7");
        lore.add("&7Value: " + valueText(value));
        lore.add("&7");
        lore.add(value == null ? "&aLeft click &8- &7Add flag" : "&eLeft click &8- &7Change value");
        lore.add("&cRight click &8- &7Remove");
        return actionItem(material, color + "&l" + flag.getMeta().displayName(), lore, ACTION_FLAG_CLICK);
    }

    /**
     * Only STATE and BOOLEAN flags get a dye icon that reflects the value. Every other type uses
     * the icon from its metadata whether or not it is set.
     */
    private Material flagMaterial(RegionFlag<?> flag, Object value) {
        if (flag.getType() != FlagType.STATE && flag.getType() != FlagType.BOOLEAN) {
            return flag.getMeta().icon();
        }
        if (value == null) {
            return Material.GRAY_DYE;
        }
        return value == FlagState.DENY || Boolean.FALSE.equals(value) ? Material.RED_DYE : Material.LIME_DYE;
    }

    /**
     * The pattern checks run in order. Sets show only their size, for example three entries give
     * "3 values", and any other type falls back to its toString.
     */
    private String valueText(Object value) {
        if (value == null) {
            return "&8NOT SET";
        }
        if (value instanceof FlagState state) {
            return state == FlagState.ALLOW ? "&aALLOW" : "&cDENY";
        }
        if (value instanceof Boolean bool) {
            return bool ? "&aTRUE" : "&cFALSE";
        }
        if (value instanceof Set<?> set) {
            return "&f" + set.size() + " values";
        }
        return "&f" + value;
    }

    /**
     * Some materials have no item form and cannot be displayed, so they are drawn as STONE while
     * the name and lore keep the real material.
     */
    private ItemStack materialItem(Material material, boolean active) {
        return actionItem(material.isItem() ? material : Material.STONE,
                "&f&l" + material.name(),
                List.of(
                        "&7Material: &f" + material.name(),
                        "&7",
                        active ? "&7Status: &cBLOCKED" : "&7Status: &aALLOWED",
                        "&7",
                        active ? "&eLeft click &8- &7Remove from list" : "&eLeft click &8- &7Add to list"),
                ACTION_MATERIAL_TOGGLE);
    }

    private ItemStack entityItem(EntityType entityType, boolean active) {
        return actionItem(entityIcon(entityType),
                "&f&l" + entityType.name(),
                List.of(
                        "&7EntityType: &f" + entityType.name(),
                        "&7",
                        active ? "&7Status: &cBLOCKED" : "&7Status: &aALLOWED",
                        "&7",
                        "&eLeft click &8- &7Toggle"),
                ACTION_ENTITY_TOGGLE);
    }

    /**
     * The conflict note appears only when the resolver reports that more than one source region
     * competed for the value.
     */
    private ItemStack resolvedItem(ResolvedRegionFlag<?> resolved) {
        List<String> lore = new ArrayList<>();
        lore.add("&7Value: &f" + resolved.value());
        lore.add("&7Priority: &e" + resolved.priority());
        lore.add("&7");
        lore.add("&7Source regions:");
        resolved.sourceRegionIds().forEach(region -> lore.add("&8- &f" + region));
        if (resolved.conflict()) {
            lore.add("&cConflict resolved deterministically.");
        }
        return actionItem(resolved.flag().getMeta().icon(), "&e" + resolved.flag().getId(), lore, "none");
    }

    private ItemStack infoLocationItem(String name, Location location) {
        return actionItem(Material.MAP, name, locationLore(location), "none");
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale is, so x 12.5
     * always prints as "12.50" and yaw 90 as "90.0".
     */
    private List<String> locationLore(Location location) {
        if (location == null) {
            return List.of("&8Not set.");
        }
        return List.of(
                "&7World: &f" + (location.getWorld() == null ? "" : location.getWorld().getName()),
                "&7X: &f" + String.format(Locale.US, "%.2f", location.getX()),
                "&7Y: &f" + String.format(Locale.US, "%.2f", location.getY()),
                "&7Z: &f" + String.format(Locale.US, "%.2f", location.getZ()),
                "&7Yaw: &f" + String.format(Locale.US, "%.1f", location.getYaw()),
                "&7Pitch: &f" + String.format(Locale.US, "%.1f", location.getPitch()));
    }

    /**
     * The sign decides both the color and the pane color. Delta -10 gives a red "-10" and 10 gives
     * a green "+10". Zero is never passed by the shown calls.
     */
    private ItemStack deltaItem(int delta) {
        return actionItem(delta < 0 ? Material.RED_STAINED_GLASS_PANE : Material.LIME_STAINED_GLASS_PANE,
                (delta < 0 ? "&c" : "&a") + (delta > 0 ? "+" : "") + delta,
                List.of(), ACTION_PRIORITY_DELTA);
    }

    /**
     * Page buttons carry only the target page, with no region or flag. Menus that need those wrap
     * the result in tagged again.
     */
    private ItemStack pageItem(String name, int page) {
        return tagged(actionItem(Material.ARROW, name, List.of(), ACTION_PAGE), null, null, page, null);
    }

    /**
     * If the item has no meta, for example for AIR, it is returned bare, with no name, lore or
     * action tag. Each lore line is color-translated separately.
     */
    private ItemStack actionItem(Material material, String name, List<String> lore, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(TextFormatter.color(name));
            meta.setLore(lore.stream().map(TextFormatter::color).toList());
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The meta is changed in place and the same ItemStack is returned, so calls can be chained.
     * Page is always written, even 0, while region, flag and value are written only when not null.
     */
    private ItemStack tagged(ItemStack item, String regionId, String flagId, int page, String value) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (regionId != null) {
                meta.getPersistentDataContainer().set(regionKey, PersistentDataType.STRING, regionId);
            }
            if (flagId != null) {
                meta.getPersistentDataContainer().set(flagKey, PersistentDataType.STRING, flagId);
            }
            meta.getPersistentDataContainer().set(pageKey, PersistentDataType.INTEGER, page);
            if (value != null) {
                meta.getPersistentDataContainer().set(valueKey, PersistentDataType.STRING, value);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * One pane is built and placed in every frame slot. The top row is always filled, while the
     * bottom row is limited by the inventory size, so a 27-slot inventory would get only the top
     * row.
     */
    private void fillFrame(Inventory inventory) {
        ItemStack pane = actionItem(Material.BLACK_STAINED_GLASS_PANE, " ", List.of(), "none");
        for (int slot = 0; slot < 9; slot++) {
            inventory.setItem(slot, pane);
        }
        for (int slot = 45; slot < 54 && slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, pane);
        }
    }

    /**
     * The match is by identity against the two flag constants. These two flags list items and all
     * other material-set flags list blocks.
     */
    private boolean materialCandidate(RegionFlag<Set<Material>> flag, Material material) {
        if (flag == RegionFlags.DISABLE_COMPLETELY || flag == RegionFlags.DISABLE_THROW) {
            return material.isItem();
        }
        return material.isBlock();
    }

    /**
     * Spaces and hyphens become underscores and the text is upper-cased to match enum names. For
     * example " iron-ore " becomes "IRON_ORE".
     */
    private String normalizeMaterialSearch(String search) {
        return search == null ? "" : search.trim().replace(' ', '_').replace('-', '_').toUpperCase(Locale.ROOT);
    }

    /**
     * Only five types have a matching head or skull. Every other entity type falls back to a
     * SPAWNER icon.
     */
    private Material entityIcon(EntityType entityType) {
        return switch (entityType) {
            case ZOMBIE -> Material.ZOMBIE_HEAD;
            case SKELETON -> Material.SKELETON_SKULL;
            case CREEPER -> Material.CREEPER_HEAD;
            case ENDER_DRAGON -> Material.DRAGON_HEAD;
            case WITHER_SKELETON -> Material.WITHER_SKELETON_SKULL;
            default -> Material.SPAWNER;
        };
    }

    /**
     * The page count is at least one, so an empty list still gives a valid page 0. Example: 72
     * entries give exactly 2 pages and 73 give 3.
     */
    private int maxPage(int count, int perPage) {
        return Math.max(1, (int) Math.ceil(count / (double) perPage));
    }

    /**
     * Example with maxPage 2: page -1 becomes 0, page 5 becomes 1, and page 1 stays 1.
     */
    private int clampPage(int page, int maxPage) {
        return Math.max(0, Math.min(page, maxPage - 1));
    }

    /**
     * The warning is suppressed because the generic type cannot be checked at runtime. Callers
     * pass the flag straight back to methods that match it with its own value type.
     */
    @SuppressWarnings("unchecked")
    private <T> RegionFlag<T> cast(RegionFlag<?> flag) {
        return (RegionFlag<T>) flag;
    }
}
