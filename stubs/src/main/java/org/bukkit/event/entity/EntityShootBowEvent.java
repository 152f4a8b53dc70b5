// Stand-in for the server API's EntityShootBowEvent: a living entity firing a bow or crossbow.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    // Null when the shot came without a bow item.
    private final ItemStack bow;
    private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter, ItemStack bow) {
        super(shooter);
        this.bow = bow;
    }

    public ItemStack getBow() {
        return bow;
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
