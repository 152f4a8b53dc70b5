// Stand-in for the server API's ConfigurationSection: a node of a YAML configuration, dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    String getCurrentPath();

    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean isSet(String path);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    List<String> getStringList(String path);
}
