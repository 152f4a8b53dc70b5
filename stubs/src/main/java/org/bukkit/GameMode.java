// Stand-in for the server API's GameMode.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
