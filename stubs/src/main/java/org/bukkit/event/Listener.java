// Stand-in for the server API's Listener: marks classes whose @EventHandler methods get registered.
package org.bukkit.event;

public interface Listener {
}
