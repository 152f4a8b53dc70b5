// Stand-in for the server API's LightningStrikeEvent: lightning about to strike.
package org.bukkit.event.weather;

import org.bukkit.entity.LightningStrike;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Extends Event directly and has no world, unlike the server API's class, which extends
 * WeatherEvent.
 */
public class LightningStrikeEvent extends Event implements Cancellable {
    private final LightningStrike bolt;
    private boolean cancelled;

    public LightningStrikeEvent(LightningStrike bolt) {
        this.bolt = bolt;
    }

    public LightningStrike getLightning() {
        return bolt;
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
