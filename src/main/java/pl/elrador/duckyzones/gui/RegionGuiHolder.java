/*
 * Carries the settings of one region menu screen as an InventoryHolder: which screen type, which
 * region and flag, the page, the search text, the flag category and the status filter. Each field
 * is set once in the constructor and only read through its accessor afterwards, so a changed
 * setting means building a new holder.
 */
package pl.elrador.duckyzones.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import pl.elrador.duckyzones.flags.RegionFlagCategory;

public class RegionGuiHolder implements InventoryHolder {
    private final RegionGuiType type;
    private final String regionId;
    private final String flagId;
    private final int page;
    private final String search;
    private final RegionFlagCategory category;
    private final RegionFlagStatusFilter statusFilter;

    public RegionGuiHolder(RegionGuiType type, String regionId, String flagId, int page, String search, RegionFlagCategory category, RegionFlagStatusFilter statusFilter) {
        this.type = type;
        this.regionId = regionId;
        this.flagId = flagId;
        this.page = page;
        // A null search becomes "" and a null filter becomes ALL, so search() and statusFilter()
        // never return null; regionId, flagId and category are stored as given and may be null.
        this.search = search == null ? "" : search;
        this.category = category;
        this.statusFilter = statusFilter == null ? RegionFlagStatusFilter.ALL : statusFilter;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public RegionGuiType type() {
        return type;
    }

    public String regionId() {
        return regionId;
    }

    public String flagId() {
        return flagId;
    }

    public int page() {
        return page;
    }

    public String search() {
        return search;
    }

    public RegionFlagCategory category() {
        return category;
    }

    public RegionFlagStatusFilter statusFilter() {
        return statusFilter;
    }
}
