package pl.elrador.duckyzones.managers;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

import pl.elrador.duckyzones.Main;
import pl.elrador.duckyzones.util.TextFormatter;

/**
 * The texts of messages.yml in the plugin's folder, written from the bundled copy on first start
 * so server owners can edit them.
 */
public class MessagesManager {
    private static final String FILE_NAME = "messages.yml";

    private final Main plugin;
    // Volatile: chat events send messages off the main thread while a reload may swap the file.
    private volatile YamlConfiguration messages;

    public MessagesManager(Main plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), FILE_NAME);
        if (!file.exists()) {
            // replace is false and the call only happens when the file is missing, so an owner's
            // edits are never overwritten.
            plugin.saveResource(FILE_NAME, false);
        }
        // Bukkit logs a malformed file and loads it empty, after which every message shows as its
        // key.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    // A missing key shows as itself, so the owner sees which one to add.
    public String getMessage(String key) {
        String message = messages.getString(key);
        // Colour codes are applied on every call, to the text as stored.
        return message == null ? key : TextFormatter.color(message);
    }
}
