// Stand-in for the server API's Command: a named command with its permission and usage.
package org.bukkit.command;

public abstract class Command {
    private final String permission;
    private final String usage;

    protected Command(String permission, String usage) {
        this.permission = permission;
        this.usage = usage;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
