// Stand-in for the server API's PluginCommand: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String permission, String usage, Plugin plugin) {
        super(permission, usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    // Without an executor of its own the command goes to its plugin, as a plugin's main class is one.
    public CommandExecutor getExecutor() {
        return executor != null ? executor : (CommandExecutor) plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
