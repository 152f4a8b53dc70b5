// Stand-in for the server API's Cancellable: events a handler may stop.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
