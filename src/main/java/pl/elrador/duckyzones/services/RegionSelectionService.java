/*
 * Tracks per-player two-corner selections made with a tagged wooden axe. The selector item carries
 * a string in its persistent data container under a key in the plugin's namespace. isSelectorItem
 * checks that tag instead of the name or material, so renamed copies still count and ordinary axes
 * do not. setPosition snaps locations to whole block coordinates and stores them in a concurrent
 * map keyed by player UUID, and getSelection returns that same object.
 */
package pl.elrador.duckyzones.services;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

import pl.elrador.duckyzones.util.TextFormatter;

public class RegionSelectionService {

    private static final String SELECTOR_VALUE = "region-selector";
    private final NamespacedKey selectorKey;
    /**
     * Entries are created on demand by setPosition or getSelection.
     */
    private final Map<UUID, RegionSelection> selections = new ConcurrentHashMap<>();

    public RegionSelectionService(Plugin plugin) {
        this.selectorKey = new NamespacedKey(plugin, SELECTOR_VALUE);
    }

    public ItemStack createSelectorItem() {
        ItemStack item = new ItemStack(Material.WOODEN_AXE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The display name and lore are cosmetic; only the data tag below identifies the item.
            meta.setDisplayName(TextFormatter.color("&6&lDuckyZones Selector"));
            meta.setLore(List.of(
                    TextFormatter.color("&7Left click a block to set position 1."),
                    TextFormatter.color("&7Right click a block to set position 2.")
            ));
            // The stored value equals the key's own name, and isSelectorItem requires an exact
            // match.
            meta.getPersistentDataContainer().set(selectorKey, PersistentDataType.STRING, SELECTOR_VALUE);
            item.setItemMeta(meta);
        }
        return item;
    }

    public boolean isSelectorItem(ItemStack item) {
        // An item without meta cannot carry the tag.
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        String value = item.getItemMeta()
                .getPersistentDataContainer()
                .get(selectorKey, PersistentDataType.STRING);
        return SELECTOR_VALUE.equals(value);
    }

    /**
     * Positions other than 1 or 2 change nothing, though a selection entry is still created.
     */
    public void setPosition(Player player, int position, Location location) {
        RegionSelection selection = selections.computeIfAbsent(player.getUniqueId(), ignored -> new RegionSelection());
        if (position == 1) {
            selection.setPosition1(blockLocation(location));
        } else if (position == 2) {
            selection.setPosition2(blockLocation(location));
        }
    }

    public RegionSelection getSelection(Player player) {
        // Never returns null. The object is shared, so later setPosition calls show up in it.
        return selections.computeIfAbsent(player.getUniqueId(), ignored -> new RegionSelection());
    }

    private Location blockLocation(Location location) {
        // Drops the fractional part and the facing, e.g. (10.7, 64.2, -3.4) becomes (10, 64, -4).
        return new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public static final class RegionSelection {

        private Location position1;
        private Location position2;

        public Optional<Location> position1() {
            // Returns a clone, so callers cannot move the stored corner.
            return Optional.ofNullable(position1 == null ? null : position1.clone());
        }

        public Optional<Location> position2() {
            return Optional.ofNullable(position2 == null ? null : position2.clone());
        }

        /**
         * Only checks that both corners are set; their worlds are not compared.
         */
        public boolean isComplete() {
            return position1 != null && position2 != null;
        }

        /**
         * The setters are private, so only setPosition in the outer class writes the corners.
         */
        private void setPosition1(Location position1) {
            this.position1 = position1;
        }

        private void setPosition2(Location position2) {
            this.position2 = position2;
        }
    }
}
