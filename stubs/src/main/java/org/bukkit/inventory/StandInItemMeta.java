// Stand-in for the server's item meta implementation: display name, lore and persistent data, copied on every hand-over.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Map<NamespacedKey, Object> data = new LinkedHashMap<>();
    private final PersistentDataContainer container = new Container();

    StandInItemMeta copy() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.data.putAll(data);
        return copy;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        // Hands out the stored unmodifiable list itself, while the server's meta gives a fresh
        // mutable copy, so a caller that edits the returned lore fails here.
        return lore;
    }

    // Stored unmodifiable, so copies may share it.
    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(lore, other.lore) && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, data);
    }

    @Override
    public String toString() {
        return "name=" + displayName + ", lore=" + lore + ", data=" + data;
    }

    // Values are kept as the complex type; reading with another type than written fails like a bad cast.
    private final class Container implements PersistentDataContainer {
        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // A null value is stored here, while the server's container refuses a null value.
            data.put(key, type.getComplexType().cast(value));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().cast(data.get(key));
        }

        @Override
        public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
            C value = get(key, type);
            return value == null ? defaultValue : value;
        }
    }
}
