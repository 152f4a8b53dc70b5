// Stand-in for the server API's RegisteredServiceProvider: one registration in the services manager.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(Class<T> getService, T getProvider, Plugin getPlugin, ServicePriority getPriority) {
}
