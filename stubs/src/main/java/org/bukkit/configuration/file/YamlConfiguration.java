// Stand-in for the server API's YamlConfiguration: a configuration read and written as YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                Logger.getLogger("standin").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("standin").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    public String saveToString() {
        if (options.copyDefaults()) {
            copyDefaults();
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        // Lines are never wrapped here; the server API wraps long scalars at the options' width,
        // 80 by default.
        dumper.setWidth(Integer.MAX_VALUE);
        Map<String, Object> values = toPlainMap();
        String body = values.isEmpty() ? "" : new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dumper), dumper).dump(values);
        return headerLines() + body;
    }

    private String headerLines() {
        String header = options.header();
        if (header == null || header.isEmpty()) {
            return "";
        }
        StringBuilder lines = new StringBuilder();
        for (String line : header.split("\n", -1)) {
            lines.append(line.isEmpty() ? "#" : "# " + line).append('\n');
        }
        return lines.append('\n').toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            // Comments in the text are dropped and the header is not read back; the server API's
            // YamlConfiguration by default keeps both and writes them out again on save.
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML", e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a mapping", null);
        }
        getKeys(false).forEach(key -> set(key, null));
        if (root != null) {
            ((Map<?, ?>) root).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }
}
