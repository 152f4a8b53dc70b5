/*
 * Captures one chat line from a player as the answer to a prompt. request stores a callback with a
 * 30-second deadline, closes the player's inventory and sends the prompt. The player's next chat
 * message is cancelled so it isn't broadcast, and it is handed to the callback on the main thread.
 * A newer request replaces any pending one.
 */
package pl.elrador.duckyzones.services;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;

import pl.elrador.duckyzones.util.TextFormatter;

public class ChatInputManager implements Listener {

    private final Plugin plugin;
    // Accessed from the async chat thread and the main thread
    private final Map<UUID, PendingInput> pendingInputs = new ConcurrentHashMap<>();

    public ChatInputManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void request(Player player, String prompt, Consumer<String> consumer) {
        pendingInputs.put(player.getUniqueId(), new PendingInput(consumer, System.currentTimeMillis() + 30_000));
        player.closeInventory();
        player.sendMessage(TextFormatter.color(prompt));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Removing the entry before checking the deadline makes each request single-use, even when
        // it has expired.
        PendingInput pendingInput = pendingInputs.remove(event.getPlayer().getUniqueId());
        if (pendingInput == null) {
            return;
        }

        event.setCancelled(true);
        if (System.currentTimeMillis() > pendingInput.expiresAt()) {
            event.getPlayer().sendMessage(TextFormatter.color("&cTime to enter a value has expired."));
            return;
        }

        String message = event.getMessage();
        // The chat event fires off the main thread, so the callback is scheduled onto the main
        // thread, where Bukkit API calls are allowed.
        Bukkit.getScheduler().runTask(plugin, () -> pendingInput.consumer().accept(message));
    }

    private record PendingInput(Consumer<String> consumer, long expiresAt) {
    }
}
