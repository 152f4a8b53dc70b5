// Stand-in for the server API's PluginManager: loaded plugins and event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
