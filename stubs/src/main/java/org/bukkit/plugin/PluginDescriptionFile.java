// Stand-in for the server API's PluginDescriptionFile: the parts of plugin.yml the host and plugins read.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> yaml = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing name, main or version becomes the text "null" here, and an empty file fails
        // with a NullPointerException; the server rejects both with an
        // InvalidDescriptionException.
        name = String.valueOf(yaml.get("name"));
        main = String.valueOf(yaml.get("main"));
        version = String.valueOf(yaml.get("version"));
        List<String> allAuthors = new ArrayList<>(strings(yaml.get("author")));
        allAuthors.addAll(strings(yaml.get("authors")));
        authors = List.copyOf(allAuthors);
        depend = strings(yaml.get("depend"));
        softDepend = strings(yaml.get("softdepend"));
        commands = sections(yaml.get("commands"));
        permissions = sections(yaml.get("permissions"));
    }

    private static List<String> strings(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> items) {
            items.forEach(item -> list.add(String.valueOf(item)));
        } else if (value != null) {
            list.add(String.valueOf(value));
        }
        return List.copyOf(list);
    }

    // A command or permission written with no keys ("reload:") still counts, with an empty map.
    private static Map<String, Map<String, Object>> sections(Object value) {
        Map<String, Map<String, Object>> sections = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, body) -> {
                Map<String, Object> entries = new LinkedHashMap<>();
                if (body instanceof Map<?, ?> bodyMap) {
                    bodyMap.forEach((k, v) -> entries.put(String.valueOf(k), v));
                }
                sections.put(String.valueOf(key), entries);
            });
        }
        return sections;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
