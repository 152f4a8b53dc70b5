// Stand-in for the server API's OfflinePlayer: a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOp();

    boolean isOnline();

    // Null while the player is offline.
    Player getPlayer();
}
