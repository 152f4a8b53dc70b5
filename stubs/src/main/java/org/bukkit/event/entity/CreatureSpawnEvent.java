// Stand-in for the server API's CreatureSpawnEvent: a mob (living entity) spawning.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;

/**
 * No spawn reason here, unlike Bukkit's getSpawnReason().
 */
public class CreatureSpawnEvent extends EntitySpawnEvent {

    public CreatureSpawnEvent(LivingEntity entity) {
        super(entity);
    }
}
