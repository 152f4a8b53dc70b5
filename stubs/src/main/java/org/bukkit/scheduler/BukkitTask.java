// Stand-in for the server API's BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
