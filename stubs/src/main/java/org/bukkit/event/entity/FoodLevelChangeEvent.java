// Stand-in for the server API's FoodLevelChangeEvent: a human's food level about to change to a new value.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private final int foodLevel;
    private boolean cancelled;

    public FoodLevelChangeEvent(HumanEntity what, int foodLevel) {
        super(what);
        this.foodLevel = foodLevel;
    }

    public int getFoodLevel() {
        return foodLevel;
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
