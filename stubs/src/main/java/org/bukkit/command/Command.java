// Stand-in for the server API's Command: a named command with its permission and usage.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private final String permission;
    private final String usage;

    protected Command(String name, String permission, String usage) {
        this.name = name;
        this.permission = permission;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
