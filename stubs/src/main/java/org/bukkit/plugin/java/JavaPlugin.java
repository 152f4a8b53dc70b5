// Stand-in for the server API's JavaPlugin: the base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.PluginSetup;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private final PluginSetup setup;
    private final File configFile;
    private FileConfiguration config;
    private boolean enabled;

    // The host hands each plugin its server, description and folder while it constructs the main class.
    protected JavaPlugin() {
        setup = PluginSetup.current();
        configFile = new File(setup.dataFolder(), "config.yml");
    }

    /**
     * Takes the first loaded plugin that is an instance of the type; the server instead uses the
     * plugin that owns the class's plugin class loader.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        return Arrays.stream(Bukkit.getPluginManager().getPlugins())
                .filter(type::isInstance)
                .map(type::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(type.getName() + " is not a loaded plugin"));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    // Called by the host only.
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public final String getName() {
        return setup.description().getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return setup.description();
    }

    @Override
    public final File getDataFolder() {
        return setup.dataFolder();
    }

    @Override
    public final Logger getLogger() {
        return setup.logger();
    }

    @Override
    public final Server getServer() {
        return setup.server();
    }

    public PluginCommand getCommand(String name) {
        // Looks up only the bare name; the server's getCommand also tries the name prefixed with
        // the plugin's lowercased name and a colon before giving null.
        PluginCommand command = setup.server().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    // As on a real server, the config.yml inside the jar answers keys the file on disk lacks.
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(getDataFolder(), resourcePath);
        // An existing file is skipped silently here, while the server logs a warning that it
        // already exists.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Throws where the server's saveResource logs the IOException at SEVERE and returns.
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getResource(String filename) {
        URL url = setup.resources().apply(filename);
        if (url == null) {
            return null;
        }
        try {
            // Uncached, so a plugin jar is not held open after the stream is closed.
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
