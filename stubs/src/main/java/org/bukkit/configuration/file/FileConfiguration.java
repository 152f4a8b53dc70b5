// Stand-in for the server API's FileConfiguration: a root section that is read from and written to a file.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private MemorySection defaults;

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null) {
            Files.createDirectories(folder.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        try (BufferedReader buffered = new BufferedReader(reader)) {
            loadFromString(buffered.lines().collect(Collectors.joining("\n")));
        }
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemorySection() { };
        }
        defaults.set(path, value);
    }

    // Used for a plugin's config: the copy in its jar answers keys the file on disk lacks.
    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    @Override
    protected MemorySection defaultSection() {
        return defaults;
    }

    // Writes every default value the configuration does not set itself into it.
    protected void copyDefaults() {
        if (defaults != null) {
            defaults.getValues(true).forEach((path, value) -> {
                if (!(value instanceof MemorySection) && !isSet(path)) {
                    set(path, value);
                }
            });
        }
    }
}
