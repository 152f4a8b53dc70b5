// Stand-in for the server API's PlayerKickEvent: a player being kicked off the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
    public PlayerKickEvent(Player player) {
        super(player);
    }
}
