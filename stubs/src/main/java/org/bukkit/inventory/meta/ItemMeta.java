// Stand-in for the server API's ItemMeta: an item's name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    // Null while unset.
    String getDisplayName();

    void setDisplayName(String name);

    // Null while unset.
    List<String> getLore();

    void setLore(List<String> lore);

    PersistentDataContainer getPersistentDataContainer();
}
