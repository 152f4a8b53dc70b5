// Stand-in for the server API's MemorySection: a configuration node held in memory as ordered maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    // The root section of a configuration.
    protected MemorySection() {
        this(null, "");
    }

    private MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    // Values missing here are looked up in the defaults of the same path (only the root has defaults).
    protected MemorySection defaultSection() {
        if (parent == null) {
            return null;
        }
        MemorySection parentDefaults = parent.defaultSection();
        return parentDefaults == null ? null : parentDefaults.getConfigurationSectionOrNull(name);
    }

    private MemorySection getConfigurationSectionOrNull(String key) {
        return map.get(key) instanceof MemorySection section ? section : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        collect(values, "", deep);
        return values;
    }

    private void collect(Map<String, Object> into, String prefix, boolean deep) {
        map.forEach((key, value) -> {
            into.put(prefix + key, value);
            if (deep && value instanceof MemorySection section) {
                section.collect(into, prefix + key + ".", true);
            }
        });
    }

    @Override
    public boolean isSet(String path) {
        // Never looks at defaults; the server API's isSet also counts a default when the root's
        // copyDefaults option is on.
        return getOwn(path) != null;
    }

    @Override
    public Object get(String path) {
        Object value = getOwn(path);
        if (value != null) {
            return value;
        }
        MemorySection defaults = defaultSection();
        return defaults == null ? null : defaults.get(path);
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return path.isEmpty() ? this : map.get(path);
        }
        MemorySection child = getConfigurationSectionOrNull(path.substring(0, dot));
        return child == null ? null : child.getOwn(path.substring(dot + 1));
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            MemorySection child = getConfigurationSectionOrNull(head);
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = (MemorySection) createSection(head);
            }
            child.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof MemorySection section) {
            // A section taken from elsewhere is copied, so it gets this node as its parent.
            set(path, section.toPlainMap());
        } else if (value instanceof Map<?, ?> values) {
            // A Map becomes a child section here; the server API's set stores the Map itself, so
            // getConfigurationSection on that path gives null there.
            MemorySection section = new MemorySection(this, path);
            values.forEach((key, child) -> section.set(String.valueOf(key), child));
            map.put(path, section);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = getConfigurationSectionOrNull(head);
            if (child == null) {
                child = createSection(head);
            }
            return child.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section at path, this returns that defaults section
        // itself; the server API instead creates an empty section at path here and returns it.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public long getLong(String path, long def) {
        // Goes through get, so a configured default wins over def, as in the two-argument
        // getDouble and getBoolean; in the server API def takes the configured default's place.
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0D);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    // Scalars in the list are read as text, as a YAML list of numbers or words is meant as strings here.
    @Override
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    strings.add(item.toString());
                }
            }
        }
        return strings;
    }

    // Plain maps and lists for the YAML writer.
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> plain = new LinkedHashMap<>();
        map.forEach((key, value) -> plain.put(key, value instanceof MemorySection section ? section.toPlainMap() : value));
        return plain;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', " + toPlainMap() + "]";
    }
}
