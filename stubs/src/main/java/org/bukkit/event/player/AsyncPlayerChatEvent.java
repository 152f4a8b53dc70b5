// Stand-in for the server API's AsyncPlayerChatEvent: a chat line a player sent, before it reaches its recipients.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    // The host's own set: handlers remove players from it to keep the line from them.
    private final Set<Player> recipients;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player who, String message, Set<Player> players) {
        super(who);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() {
        return message;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
