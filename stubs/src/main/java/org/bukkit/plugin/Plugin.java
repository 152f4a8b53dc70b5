// Stand-in for the server API's Plugin: what the plugin, bStats and the host ask of a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    FileConfiguration getConfig();
}
