// Stand-in for the server API's VehicleDamageEvent: a vehicle being hit.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

public class VehicleDamageEvent extends VehicleEvent implements Cancellable {
    // Null when no entity did it.
    private final Entity attacker;
    private boolean cancelled;

    public VehicleDamageEvent(Vehicle vehicle, Entity attacker) {
        super(vehicle);
        this.attacker = attacker;
    }

    public Entity getAttacker() {
        return attacker;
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
