// Stand-in for the server API's CommandSender: whoever runs a command (a player or the console).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);

    boolean isOp();
}
