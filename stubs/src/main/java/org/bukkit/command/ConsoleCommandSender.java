// Stand-in for the server API's ConsoleCommandSender: the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
