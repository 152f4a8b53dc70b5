package pl.elrador.duckyzones.managers;

import pl.elrador.duckyzones.Main;

/**
 * The plugin's settings in config.yml. The zones in the same file are ZoneManager's; reload this
 * first, then ZoneManager.loadZones().
 */
public class ConfigManager {
    private final Main plugin;

    public ConfigManager(Main plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Re-reads config.yml from disk; zones already in memory stay until ZoneManager.loadZones
        // runs.
        plugin.reloadConfig();
    }

    // Empty means no update check.
    public String getUpdateCheckUrl() {
        return plugin.getConfig().getString("update-check-url", "");
    }
}
