// Stand-in for the PlaceholderAPI plugin: present and enabled, so plugins hook into PlaceholderAPI.
package standin;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlaceholderApiPlugin extends JavaPlugin {
    // Expansions belong to this plugin: they go when it is disabled.
    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
